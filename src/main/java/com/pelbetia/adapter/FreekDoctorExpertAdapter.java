/*
 * Lists expert doctors with photo, hospital, title, a fixed price, purchase count, a star rating
 * computed from rate and rated, and an online or booking label. The ids of online doctors live in
 * list_doctor. setData and setStringData each mark every doctor's isOnline as "1" or "0" against
 * that list and then sort with comparator, so whichever of the two arrives later, the doctors are
 * re-marked and the online ones move to the top. getView reads list_doctor again to pick the label
 * text and colour.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zjtr.client.android.R;

/**
 * 专家列表适配器
 */
public class FreekDoctorExpertAdapter extends BaseAdapter {

	private Context context;

	private List<AskDoctorExpertInfo> list;

	/**
	 * Starts empty rather than null, so setData can mark doctors before any online list arrives;
	 * getView treats null as "no status known" and hides the label.
	 */
	private List<String> list_doctor = new ArrayList<String>();

	public FreekDoctorExpertAdapter(Context mContext, List<AskDoctorExpertInfo> mlist) {
		this.context = mContext;
		this.list = mlist;
	}

	/**
	 * Marks and sorts the caller's list in place, since Collections.sort reorders the list object
	 * itself; category is not read.
	 */
	public void setData(List<AskDoctorExpertInfo> mlist, String category) {
		this.list = mlist;
		for (int i = 0; i < this.list.size(); i++) {
			if (list_doctor.contains(this.list.get(i).uuid)) {
				this.list.get(i).isOnline = "1";
			} else {
				this.list.get(i).isOnline = "0";
			}
		}
		Collections.sort(this.list, comparator);
		notifyDataSetChanged();
	}

	/**
	 * Re-marks the doctor list the adapter already holds against the new ids, so that list must be
	 * non-null.
	 */
	public void setStringData(List<String> mlist_doctor) {
		this.list_doctor = mlist_doctor;
		for (int i = 0; i < this.list.size(); i++) {
			if (list_doctor.contains(this.list.get(i).uuid)) {
				this.list.get(i).isOnline = "1";
			} else {
				this.list.get(i).isOnline = "0";
			}
		}
		Collections.sort(this.list, comparator);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		AskDoctorExpertInfo info = this.list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_ask_expert_item, parent, false);
			holder = new Holder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			holder.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_time2.setVisibility(View.GONE);
		if (this.list_doctor == null) {
			holder.tv_online.setVisibility(View.GONE);
		} else {
			// Online doctors show "(在线)" in blue, and all others show "(预约)" in black.
			if (this.list_doctor.contains(info.uuid)) {
				holder.tv_online.setText("(在线)");
				holder.tv_online.setTextColor(Color.parseColor("#27BCE4"));
			} else {
				holder.tv_online.setText("(预约)");
				holder.tv_online.setTextColor(Color.parseColor("#000000"));
			}
		}
		ImageLoaderUtils.displayImage("http://images.example/" + info.uuid + "?" + info.updatetime, holder.iv_image, R.drawable.pic_nomal);
		holder.tv_name.setText(info.name);
		holder.tv_hospital.setText(info.orgnization);
		if (TextUtils.isEmpty(info.title)) {
			holder.tv_doctorType.setVisibility(View.GONE);
		} else {
			holder.tv_doctorType.setVisibility(View.VISIBLE);
			holder.tv_doctorType.setText(info.title);
		}
		holder.tv_price.setText("￥0");
		holder.tv_buy.setText(info.bought + "人购买");
		float d = 0;
		// Empty fields or zero raters give 0 stars; otherwise the average is rate divided by
		// rated, e.g. rate "18" and rated "4" give 4.5. Without the zero check the float division
		// would give Infinity or NaN rather than throwing, and non-numeric text throws
		// NumberFormatException.
		if (TextUtils.isEmpty(info.rated) || TextUtils.isEmpty(info.rate) || Integer.parseInt(info.rated) == 0) {
			d = 0f;
		} else {
			d = Integer.parseInt(info.rate) / Float.parseFloat(info.rated);
		}
		holder.rg_bar.setRating(d);
		holder.tv_content.setText(info.skill);
		return convertView;
	}

	private class Holder {

		public ImageView iv_image;
		public TextView tv_name;
		public TextView tv_online;
		public TextView tv_hospital;
		public TextView tv_doctorType;
		public TextView tv_price;
		public TextView tv_buy;
		public RatingBar rg_bar;
		public TextView tv_content;
		public TextView tv_time2;
	}

	// Online doctors ("1") sort before the others ("0")
	public Comparator comparator = new Comparator() {

		@Override
		public int compare(Object object1, Object object2) {
			AskDoctorExpertInfo d1 = (AskDoctorExpertInfo) object1;
			AskDoctorExpertInfo d2 = (AskDoctorExpertInfo) object2;
			// Reversing the arguments sorts in descending string order, so "1" comes before "0".
			// isOnline must be set first, which both setters do, and Collections.sort is stable,
			// so each group keeps its incoming order.
			return d2.isOnline.compareTo(d1.isOnline);
		}
	};
}
