/*
 * Shows popular search words, binding each entry's sw text to a single TextView row. There is no
 * setData: the constructor's list is kept by reference and its size is the row count.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.HotwordInfo;

import java.util.List;

import zjtr.client.android.R;

/**
 * 热门搜索词
 */
public class MixSearchHotAdapter extends BaseAdapter {
	private Context context;
	private List<HotwordInfo> list;

	public MixSearchHotAdapter(Context mContext, List<HotwordInfo> mList) {
		this.context = mContext;
		this.list = mList;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mix_search_word, parent, false);
			holder = new Holder();
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Recycled rows already hold their Holder, so only setText runs for them.
		holder.tv_text.setText(list.get(position).sw);
		return convertView;
	}

	private class Holder {
		public TextView tv_text;// 热词
	}
}
