/*
 * Lists the user's questions with the question text, a status label built from the closed and
 * classfication fields, the update time and an unread badge. The badge state comes from the
 * hosting BaseActivity's sqliteManager and uuid, so the adapter needs a BaseActivity rather than a
 * plain Context. setData replaces the list and refreshes.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 我的提问列表：问题、状态、时间，有未读的回复时显示提示
 */
public class MyQuestionAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();

	public MyQuestionAdapter(BaseActivity mContext, List<AskDoctorMessageInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<AskDoctorMessageInfo> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, parent, false);
			holder = new Holder();
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AskDoctorMessageInfo info = list.get(position);
		holder.tv_question.setText(info.question);
		holder.tv_state.setText(getState(info));
		holder.tv_time.setText(TimeUtils.millisToDate(info.updatetime));
		// 推送来的回复未点开时为 0，点开列表项后置为已读
		if (context.sqliteManager.getReplyState(info.msgid, context.uuid) == 0) {
			// The lookup runs on every bind, so a recycled row's badge always matches the current
			// item. Any state other than 0 hides the badge.
			holder.iv_new.setVisibility(View.VISIBLE);
		} else {
			holder.iv_new.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * closed 为 "true" 时已关闭；classfication：0 新提问，1 已接诊，2 已回复，3 追加提问待回复
	 */
	private String getState(AskDoctorMessageInfo info) {
		// The checks run in order, so a closed question shows 已关闭 whatever its classfication. For
		// example, closed "TRUE" with classfication "2" gives 已关闭. Any classfication other than
		// "1" or "2", including "0", "3" or null, falls through to 等待回复.
		if ("true".equalsIgnoreCase(info.closed)) {
			return "已关闭";
		} else if ("1".equals(info.classfication)) {
			return "已接诊";
		} else if ("2".equals(info.classfication)) {
			return "已回复";
		}
		return "等待回复";
	}

	private class Holder {
		public TextView tv_question;// 问题
		public TextView tv_state;// 状态
		public TextView tv_time;// 时间
		public ImageView iv_new;// 未读提示
	}
}
