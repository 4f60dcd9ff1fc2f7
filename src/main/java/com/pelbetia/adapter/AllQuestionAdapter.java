/*
 * Lists the user's submitted questionnaires. Each row shows the formatted update time and either
 * the doctor's reply or a waiting placeholder. setData swaps in the caller's list and refreshes.
 * Rows reuse inflated views through a Holder stored as the view's tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 已提交的问卷调查及医生回复
 */
public class AllQuestionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setData is called. setData replaces this
	 * reference rather than copying the list, so the caller's list is shown directly.
	 */
	private List<QuestionReplyInfo> list = new ArrayList<QuestionReplyInfo>();

	public AllQuestionAdapter(Context mContext) {
		this.context = mContext;
	}

	public void setData(List<QuestionReplyInfo> mList) {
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
		// A recycled convertView already carries its Holder in the tag, so findViewById runs only
		// for newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_all_question, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		QuestionReplyInfo info = list.get(position);
		// updatetime is turned into a String by concatenation before it is passed to the
		// formatter.
		holder.tv_time.setText(TimeUtils.millisToDate(info.updatetime + ""));
		// 医生还没有回复时显示等待回复
		if (TextUtils.isEmpty(info.reply)) {
			// TextUtils.isEmpty treats a null reply and an empty one alike, so both show the
			// placeholder.
			holder.tv_content.setText("等待回复");
		} else {
			holder.tv_content.setText(info.reply);
		}
		return convertView;
	}

	private class Holder {
		public TextView tv_time;// 提交时间
		public TextView tv_content;// 医生回复
	}
}
