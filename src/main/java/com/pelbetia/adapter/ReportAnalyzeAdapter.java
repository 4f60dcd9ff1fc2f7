/*
 * Shows report interpretation records as a list, one row each with a date, the latest text for the
 * record and a count of attached photos. getView compares each record's formatted date with the
 * record above it, so the date appears only at the first row of each run of equal dates. setData
 * replaces the records and redraws; row views are recycled through a Holder kept in the view tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.info.ReportAnalyzeInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 报告解读列表
 */
public class ReportAnalyzeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 before setData is first called.
	 */
	private List<ReportAnalyzeInfo> list = new ArrayList<ReportAnalyzeInfo>();

	public ReportAnalyzeAdapter(Context mContext) {
		this.context = mContext;
	}

	/**
	 * The adapter keeps the caller's list itself, so later changes to it appear on the next
	 * redraw.
	 */
	public void setData(List<ReportAnalyzeInfo> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_person_health_record_item, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_pic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
			holder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String strCurrentTime = TimeUtils.millisToDateTime3(list.get(position).createtime);
		// The date label is shown on the first row and on any row whose formatted date differs
		// from the row above. For an equal date it becomes INVISIBLE rather than GONE, so the row
		// keeps its space. For example, three records where the first two share a day show dates
		// on rows 0 and 2 only.
		if (position == 0) {
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			String strNextTime = TimeUtils.millisToDateTime3(list.get(position - 1).createtime);
			if (strCurrentTime.equals(strNextTime)) {
				holder.tv_time.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_time.setVisibility(View.VISIBLE);
			}
		}
		holder.tv_time.setText(strCurrentTime);
		// Shows the last entry of infos when there is one, then the record's own content, and
		// falls back to a fixed waiting-for-reply text when both are empty; infos must not be
		// null.
		if (list.get(position).infos.size() != 0) {
			holder.tv_content.setText(list.get(position).infos.get(list.get(position).infos.size() - 1).content);
		} else if (!TextUtils.isEmpty(list.get(position).content)) {
			holder.tv_content.setText(list.get(position).content);
		} else {
			holder.tv_content.setText("等待回复");
		}

		// Counts the non-empty photo fields, from 1 to 3. When all three are empty, the photo
		// badge is hidden.
		if (!TextUtils.isEmpty(list.get(position).photo1) && !TextUtils.isEmpty(list.get(position).photo2) && !TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("3张");
		} else if (TextUtils.isEmpty(list.get(position).photo1) && !TextUtils.isEmpty(list.get(position).photo2) && !TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("2张");
		} else if (!TextUtils.isEmpty(list.get(position).photo1) && TextUtils.isEmpty(list.get(position).photo2) && !TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("2张");
		} else if (!TextUtils.isEmpty(list.get(position).photo1) && !TextUtils.isEmpty(list.get(position).photo2) && TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("2张");
		} else if (!TextUtils.isEmpty(list.get(position).photo1) && TextUtils.isEmpty(list.get(position).photo2) && TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("1张");
		} else if (TextUtils.isEmpty(list.get(position).photo1) && !TextUtils.isEmpty(list.get(position).photo2) && TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("1张");
		} else if (TextUtils.isEmpty(list.get(position).photo1) && TextUtils.isEmpty(list.get(position).photo2) && !TextUtils.isEmpty(list.get(position).photo3)) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			holder.tv_pic.setText("1张");
		} else {
			holder.ll_pic.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	private class Holder {
		public TextView tv_time; // 时间
		public TextView tv_content; // 内容
		public LinearLayout ll_pic; // 有图片时 显示数量 布局
		public TextView tv_pic; // 有图片时 显示数量
	}
}
