/*
 * Lists submitted custom tea and paste orders. Each row shows the creation time and a label built
 * from the record type and, when present, the constitution. setData replaces the list and
 * refreshes, and nothing is shown until it is called.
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

import com.pelbetia.info.HealthRecordInfo;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 健康日志：提交过的茶饮、膏方定制
 */
public class PersonHealthRecordAdapter extends BaseAdapter {
	private Context context;
	private List<HealthRecordInfo> list = new ArrayList<HealthRecordInfo>();

	public PersonHealthRecordAdapter(Context mContext) {
		this.context = mContext;
	}

	public void setData(List<HealthRecordInfo> mList) {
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
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HealthRecordInfo info = list.get(position);
		// createtime 为日期文本，如 2016-08-01 18:06:27
		holder.tv_time.setText(info.createtime);
		// Only the type "gaofang" maps to 膏方定制. Any other value, including null, is labelled 茶饮定制.
		String value = "gaofang".equals(info.type) ? "膏方定制" : "茶饮定制";
		// The constitution is added in full-width brackets only when teaInfo exists and its tizhi
		// is not empty. For example, tizhi 气虚质 gives 茶饮定制（气虚质）.
		if (info.teaInfo != null && !TextUtils.isEmpty(info.teaInfo.tizhi)) {
			value += "（" + info.teaInfo.tizhi + "）";
		}
		holder.tv_content.setText(value);
		// 日志没有图片
		holder.ll_pic.setVisibility(View.GONE);
		return convertView;
	}

	private class Holder {
		public TextView tv_time; // 时间
		public TextView tv_content; // 内容
		public LinearLayout ll_pic; // 图片数量布局
	}
}
