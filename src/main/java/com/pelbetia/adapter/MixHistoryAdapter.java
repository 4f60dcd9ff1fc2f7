/*
 * Shows past search terms, with each entry's title bound to a single TextView row. The list comes
 * only from the constructor and is held by reference, so the row count follows that list's current
 * size.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.MixHistoryInfo;

import java.util.List;

import zjtr.client.android.R;

/**
 * 搜索历史
 */
public class MixHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<MixHistoryInfo> list;

	public MixHistoryAdapter(Context mContext, List<MixHistoryInfo> mList) {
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
			// Uses item_mix_search_word, the same row layout as the hot word list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mix_search_word, parent, false);
			holder = new Holder();
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_text.setText(list.get(position).title);
		return convertView;
	}

	private class Holder {
		public TextView tv_text;// 搜索词
	}
}
