/*
 * Binds family doctor service records to list rows that show either a group (when gid is set) or a
 * single doctor (when did is set), with avatar, text, expiry date and a coloured service status.
 * setData swaps the backing list and refreshes, and getView reuses rows through a Holder kept in
 * each view's tag. Each row has three click handlers. Each one shows a toast once the expiry
 * comparison is negative, and otherwise opens a consultation, telephone or health-service screen,
 * passing did when present and gid otherwise.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.AskDoctorSubmitActivity;
import com.pelbetia.activity.AskGroupSubmitActivity;
import com.pelbetia.activity.PrivateHealthServiceActivity;
import com.pelbetia.activity.TelephoneDetailActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.FamilyDoctorInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyPrivateDoctorAdapter extends BaseAdapter {
	private List<FamilyDoctorInfo> list = new ArrayList<FamilyDoctorInfo>();
	private Context mContext;

	public MyPrivateDoctorAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * The list is stored by reference, so it must not be null: getCount calls size on it.
	 */
	public void setData(List<FamilyDoctorInfo> mList) {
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
		final FamilyDoctorInfo info = list.get(position);
		Holder holder;
		// With no recycled view, the layout is inflated and its child views are cached in a Holder
		// set as the tag. A reused view reads that Holder back instead of searching the view tree
		// again.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_my_private_doctor_item, parent, false);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_hospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			holder.tv_doctorType = (TextView) convertView
					.findViewById(R.id.tv_doctorType);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_tuwen = (TextView) convertView
					.findViewById(R.id.tv_tuwen);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_health= (TextView) convertView
					.findViewById(R.id.tv_health);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// gid is checked first, so a record with both ids is drawn as a group. The
		// text-and-picture handler below checks did first, so it opens the single-doctor screen
		// for that same record.
		if (!TextUtils.isEmpty(info.gid)) {
			ImageLoaderUtils.displayImage("http://images.example/" + info.gid + "?"
					+ info.updatetime, holder.iv_image, R.drawable.pic_nomal);
			holder.tv_name.setText(info.orgnization);
			holder.tv_hospital.setText(info.area);
			// Groups hide tv_doctorType and the did branch makes it visible again, which matters
			// because recycled rows move between both kinds.
			holder.tv_doctorType.setVisibility(View.GONE);
			holder.tv_content.setText(info.skill);
			// A positive compareData result gives the orange #FDAD29 status, and zero or negative
			// gives the grey #888888 one. An exact zero therefore shows grey while the click
			// handlers, which block only negative results, still open their screens.
			if (TimeUtils.compareData(info.expire)>0) {
				holder.tv_status.setTextColor(Color.parseColor("#FDAD29"));
				holder.tv_status.setText("服务中");
			} else {
				holder.tv_status.setTextColor(Color.parseColor("#888888"));
				holder.tv_status.setText("已结束");
			}
			holder.tv_time.setText("到期时间："
					+ TimeUtils.millisToDate(info.expire));
		} else if (!TextUtils.isEmpty(info.did)) {
			ImageLoaderUtils.displayImage("http://images.example/" + info.did + "?"
					+ info.updatetime, holder.iv_image, R.drawable.pic_nomal);
			holder.tv_name.setText(info.name);
			holder.tv_hospital.setText(info.orgnization);
			holder.tv_doctorType.setText(info.title);
			holder.tv_doctorType.setVisibility(View.VISIBLE);
			holder.tv_content.setText(info.skill);
			if (TimeUtils.compareData(info.expire)>0) {
				holder.tv_status.setTextColor(Color.parseColor("#FDAD29"));
				holder.tv_status.setText("服务中");
			} else {
				holder.tv_status.setTextColor(Color.parseColor("#888888"));
				holder.tv_status.setText("已结束");
			}
			holder.tv_time.setText("到期时间："
					+ TimeUtils.millisToDate(info.expire));
		}
		// Listeners are set on every call because a recycled row may now show another record. Each
		// one captures this position's final info.
		holder.tv_tuwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TimeUtils.compareData(info.expire)<0){
					ToastUtil.show(mContext, "服务已经结束", true);
				}else{
					// Both consultation screens get flag 4. The doctor screen receives an
					// AskDoctorExpertInfo filled with only uuid and subject, and the group screen
					// gets the group id and a fixed title.
					if (!TextUtils.isEmpty(info.did)) {
						Intent intent = new Intent(mContext,
								AskDoctorSubmitActivity.class);
						intent.putExtra("flag", 4);
						AskDoctorExpertInfo doctorInfo = new AskDoctorExpertInfo();
						doctorInfo.uuid = info.did;
						doctorInfo.subject = info.subject;
						intent.putExtra("doctorInfo", doctorInfo);
						mContext.startActivity(intent);
					} else if (!TextUtils.isEmpty(info.gid)) {
						Intent intent = new Intent(mContext,
								AskGroupSubmitActivity.class);
						intent.putExtra("groupid", info.gid);
						intent.putExtra("flag", 4);
						intent.putExtra("title", "重点科室");
						mContext.startActivity(intent);
					}
				}
			}
		});
		holder.tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TimeUtils.compareData(info.expire)<0){
					ToastUtil.show(mContext, "服务已经结束", true);
				}else{
					Intent intent = new Intent(mContext,
							TelephoneDetailActivity.class);
					// Only one of the did or gid extras is sent, and did wins when both are set.
					if (!TextUtils.isEmpty(info.did)) {
						intent.putExtra("did", info.did);
					} else {
						intent.putExtra("gid", info.gid);
					}
					mContext.startActivity(intent);
				}
				
			}
		});
		holder.tv_health.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TimeUtils.compareData(info.expire)<0){
					ToastUtil.show(mContext, "服务已经结束", true);
				}else{
					Intent intent = new Intent(mContext, PrivateHealthServiceActivity.class);
					intent.putExtra("type", "family");
					if (!TextUtils.isEmpty(info.did)) {
						intent.putExtra("did", info.did);
					} else {
						intent.putExtra("gid", info.gid);
					}
					// sub_types must not be null. Only its first entry is forwarded, and an empty
					// list sends no sub_type extra.
					if(info.sub_types.size()!=0){
						intent.putExtra("sub_type", info.sub_types.get(0));
					}
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class Holder {
		public ImageView iv_image;
		public TextView tv_name;
		public TextView tv_hospital;
		public TextView tv_doctorType;
		public TextView tv_time;
		public TextView tv_status;
		public TextView tv_content;
		public TextView tv_tuwen;
		public TextView tv_health;
		public TextView tv_phone;
	}

}
