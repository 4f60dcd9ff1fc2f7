/*
 * Lists an organisation's news items with their title and publish time, both set straight from the
 * model without formatting. The constructor or setData supplies the list, which is held by
 * reference. getItem returns the model at a position and getItemId returns the position itself.
 * Rows reuse their inflated views through a Holder kept in the view's tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.GroupDetailNewsInfo;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 机构新闻中心列表
 */
public class GroupDetailNewsAdapter extends BaseAdapter {
	private Context context;
	private List<GroupDetailNewsInfo> list = new ArrayList<GroupDetailNewsInfo>();

	public GroupDetailNewsAdapter(Context mContext, List<GroupDetailNewsInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<GroupDetailNewsInfo> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_detail_news, parent, false);
			holder = new Holder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both text fields are written on every call, so a recycled row never keeps the previous
		// item's text.
		GroupDetailNewsInfo info = list.get(position);
		holder.tv_title.setText(info.title);
		// createtime 为日期文本，如 2016-04-21 16:30:06
		holder.tv_time.setText(info.createtime);
		return convertView;
	}

	private class Holder {
		public TextView tv_title;// 新闻标题
		public TextView tv_time;// 发布时间
	}
}
