/*
 * Lists constitution test results with the test time and the constitution name, plus a score line
 * when scoring is on. Each of the two loaders sets both the list and the showScore mode before
 * refreshing, so whichever was called last decides whether every row shows or hides its score.
 * Because rows are recycled, the score view's visibility is set again on each bind.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 体质变化：setData 为标准体系的测试记录，setData2 为辨证（寒热）体系的测试记录，后者显示得分
 */
public class MyPhysicalChangesAdapter extends BaseAdapter {
	private Context context;
	private List<PhysicalChangesInfo> list = new ArrayList<PhysicalChangesInfo>();
	/**
	 * 是否显示得分（标准体系的 score 是九种体质的分数串，不显示）
	 */
	private boolean showScore = false;

	public MyPhysicalChangesAdapter(Context mContext) {
		this.context = mContext;
	}

	/**
	 * Turns scores off for every row in the new list.
	 */
	public void setData(List<PhysicalChangesInfo> mList) {
		this.list = mList;
		this.showScore = false;
		notifyDataSetChanged();
	}

	/**
	 * Turns scores on, so each row shows the label followed by the raw score. For example, a score
	 * of 35 shows 得分：35.
	 */
	public void setData2(List<PhysicalChangesInfo> mList) {
		this.list = mList;
		this.showScore = true;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_physical_changes, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_tizhi = (TextView) convertView.findViewById(R.id.tv_tizhi);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PhysicalChangesInfo info = list.get(position);
		// createtime is passed straight to the millisecond formatter.
		holder.tv_time.setText(TimeUtils.millisToDate(info.createtime));
		holder.tv_tizhi.setText(info.tizhi);
		if (showScore) {
			holder.tv_score.setVisibility(View.VISIBLE);
			holder.tv_score.setText("得分：" + info.score);
		} else {
			holder.tv_score.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		public TextView tv_time;// 测试时间
		public TextView tv_tizhi;// 体质
		public TextView tv_score;// 得分
	}
}
