/*
 * Shows a plain list of category names, one TextView per row. getItem returns the name and
 * getItemId returns the row position. The list from the constructor or setData is held by
 * reference, so its size is what getCount reports.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 中医问答库的分类列表
 */
public class AskDoctorMainAdapter extends BaseAdapter {
	private Context context;
	private List<String> list = new ArrayList<String>();

	public AskDoctorMainAdapter(Context mContext, List<String> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<String> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_doctor_main, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The string is shown as it is. Because the Holder is kept in the tag, the name view is
		// looked up only once per inflated row.
		holder.tv_name.setText(list.get(position));
		return convertView;
	}

	private class Holder {
		public TextView tv_name;// 分类名称
	}
}
