/*
 * Shows health-report entries as rows, each with a formatted time and a line of content. setData
 * replaces the backing list and redraws. setTitle chooses what the content line shows: a non-empty
 * title gives each entry's reading text or a waiting message, and an empty title gives a fixed
 * report label. The title is read only when rows are drawn, so a change appears on the next
 * redraw. Rows are compared with the row before them so that a run of equal time strings shows its
 * time label only once.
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

import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ReportOFPhysicalAdapter extends BaseAdapter {
	private Context context;
	private List<ReportOFPhysicalInfo> list=new ArrayList<ReportOFPhysicalInfo>();
	/**
	 * Empty by default, so until setTitle gets a non-empty value every row shows the fixed report
	 * label.
	 */
	private String title="";
	public ReportOFPhysicalAdapter(Context mContext) {
		this.context=mContext;
	}

	public void setData(List<ReportOFPhysicalInfo> mList){
		// Keeps the caller's list object, so later changes the caller makes to it show up on the
		// next redraw.
		list=mList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_person_health_record_item, parent,false);
			holder=new Holder();
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_pic=(LinearLayout) convertView.findViewById(R.id.ll_pic);
			holder.tv_pic=(TextView) convertView.findViewById(R.id.tv_pic);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		// Row 0 always shows its time. Each later row hides its time when its formatted time
		// equals the previous row's. For example, if rows 3 and 4 both format to the same string,
		// row 4's label becomes INVISIBLE, which keeps its space so rows stay aligned.
		String value=TimeUtils.millisToDateTime3(list.get(position).ct);
		if (position==0) {
			holder.tv_time.setVisibility(View.VISIBLE);
		}else {
			String value2=TimeUtils.millisToDateTime3(list.get(position-1).ct);
				if (value.equals(value2)) {
					holder.tv_time.setVisibility(View.INVISIBLE);
				}else {
					holder.tv_time.setVisibility(View.VISIBLE);
				}
		}
		holder.tv_time.setText(value);
		if (!TextUtils.isEmpty(title)) {
			if (!TextUtils.isEmpty(list.get(position).jiedu)) {
				holder.tv_content.setText(list.get(position).jiedu);
			}else{
				// Every status value, including ones other than "new" and "undo", sets the same
				// waiting text.
				if (list.get(position).status.equals("new")) {
					holder.tv_content.setText("正在等待解读");
				}else if (list.get(position).status.equals("undo")) {
					holder.tv_content.setText("正在等待解读");
				}else {
					holder.tv_content.setText("正在等待解读");
				}
			}
		}else{
			holder.tv_content.setText("天人中医亚健康检测报告");
		}
		return convertView;
	}
	private class Holder{
		public TextView tv_time;
		public TextView tv_content;
		public LinearLayout ll_pic;
		public TextView tv_pic;
	}
	public void setTitle(String title) {
		this.title=title;
	}
}
