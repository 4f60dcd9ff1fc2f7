/*
 * Lists user reviews with a masked user identifier, the review text and the question the review
 * refers to. setData replaces the list by reference and refreshes. The identifier is cut down on
 * every bind, and the stored value is left unchanged.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.UserCommentInfo;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 用户评价列表：用户（中间打码）、评价内容、所问的问题
 */
public class UserCommentAdapter extends BaseAdapter {
	private Context context;
	private List<UserCommentInfo> list = new ArrayList<UserCommentInfo>();

	public UserCommentAdapter(Context mContext, List<UserCommentInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<UserCommentInfo> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserCommentInfo info = list.get(position);
		String name = info.pn;
		// 只显示前三位和后三位，中间打码
		if (name.length() >= 3) {
			// Six stars always replace the middle, whatever its length. An 11-character pn such as
			// 12345678901 shows as 123******901. For 3 to 5 characters the kept ends overlap, so
			// abcd shows as abc******bcd. Fewer than 3 characters show nothing.
			holder.tv_name.setText(name.substring(0, 3) + "******" + name.substring(name.length() - 3, name.length()));
		} else {
			holder.tv_name.setText("");
		}
		holder.tv_comment.setText(info.ratecontent);
		holder.tv_question.setText(info.question);
		return convertView;
	}

	private class Holder {
		public TextView tv_name;// 用户
		public TextView tv_comment;// 评价内容
		public TextView tv_question;// 问题
	}
}
