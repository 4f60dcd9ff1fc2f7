/*
 * Lists health assessments. Each row shows the formatted update time and one line of doctor
 * advice, chosen by priority. setData replaces the list and refreshes. The constructor takes no
 * list, so the adapter shows nothing until setData runs.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.HealthEvaluationInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 健康评估列表：时间和最新的医生建议
 */
public class HealthEvaluationAdapter extends BaseAdapter {
	private Context context;
	private List<HealthEvaluationInfo> list = new ArrayList<HealthEvaluationInfo>();

	public HealthEvaluationAdapter(Context mContext) {
		this.context = mContext;
	}

	public void setData(List<HealthEvaluationInfo> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_evaluation, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HealthEvaluationInfo info = list.get(position);
		holder.tv_time.setText(TimeUtils.millisToDate(info.updatetime));
		// 先显示最新的一条健康建议，没有时显示建议文本，都没有时显示等待评估
		if (info.suglist.size() != 0) {
			// The last element of suglist is treated as the newest. For example, with three
			// suggestions the one at index 2 is shown and the suggestion text is ignored.
			holder.tv_content.setText(info.suglist.get(info.suglist.size() - 1).content);
		} else if (!TextUtils.isEmpty(info.suggestion)) {
			holder.tv_content.setText(info.suggestion);
		} else {
			// Reached only when suglist is empty and suggestion is null or empty.
			holder.tv_content.setText("等待医生评估");
		}
		return convertView;
	}

	private class Holder {
		public TextView tv_time;// 时间
		public TextView tv_content;// 医生建议
	}
}
