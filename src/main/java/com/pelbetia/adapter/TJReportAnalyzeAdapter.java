/*
 * Lists report interpretations with their name and formatted creation time. The constructor and
 * setData both hold the caller's list by reference, and setData also refreshes the view. Rows
 * reuse inflated views through a Holder kept in the view's tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.TJReportAnalyzeInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 报告解读列表：名称和时间
 */
public class TJReportAnalyzeAdapter extends BaseAdapter {
	private Context context;
	private List<TJReportAnalyzeInfo> list = new ArrayList<TJReportAnalyzeInfo>();

	public TJReportAnalyzeAdapter(Context mContext, List<TJReportAnalyzeInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<TJReportAnalyzeInfo> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tj_report_analyze, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row shows only the current item.
		TJReportAnalyzeInfo info = list.get(position);
		holder.tv_name.setText(info.name);
		// ct is turned into text by concatenation before it is formatted.
		holder.tv_time.setText(TimeUtils.millisToDate(info.ct + ""));
		return convertView;
	}

	private class Holder {
		public TextView tv_name;// 名称
		public TextView tv_time;// 时间
	}
}
