/*
 * Shows a consultation conversation as chat rows. Messages whose doctor field is "0" go on the
 * right with the user's avatar, and all others go on the left with the doctor avatar taken from
 * the AskDoctorMessageInfo. User details are read from the activity's sqliteManager. When a user
 * is missing, getUserData calls requestData with a message from this adapter's Handler, and
 * handleMessage parses that reply, stores it locally and refreshes so getView can then find it.
 * Rows with YangShengList entries show an image that opens PharmacyDialogActivity, and the left
 * avatar opens the doctor detail screen unless fromWhere or the vip flag rules it out.
 */
package com.pelbetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.PharmacyDialogActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.ChatInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

@SuppressLint("HandlerLeak")
public class NoChatAdapter extends BaseAdapter {
	private List<ChatInfo> list = new ArrayList<ChatInfo>();
	private BaseActivity context;
	private AskDoctorMessageInfo msgInfo;
	private String fromWhere = "";
	/**
	 * These are the what codes that handleMessage switches on, and each request's Message carries
	 * one so its reply reaches the matching branch.
	 */
	private static final int get_user_info = 6;
	private static final int get_doctor_info = 5;
	private String tizhi,category;
	private int flag;

	/**
	 * msg.obj must hold the reply text, because toString is called on it before the switch for
	 * every message code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			LogUtils.log("json+++", json);
			String did;
			UserInfo doctorInfo;
			AskDoctorExpertInfo doctorinfo;
			switch (msg.what) {
			case get_doctor_info:

				// A non-null parse result is cached and the list redrawn. A null result deletes
				// the cached doctor whose id travels in the message's "did" Bundle entry, which
				// getDoctorData puts there.
				Object obj_doctor = context
						.onHandleErrorMessage(ParserManager
								.getAskDoctorInfoExpertParser(json));
				if (obj_doctor != null) {
					doctorinfo = (AskDoctorExpertInfo) obj_doctor;
					context.sqliteManager.insert_doctor(doctorinfo);
					NoChatAdapter.this.notifyDataSetChanged();
				} else {
					did = msg.getData().getString("did");
					context.sqliteManager.delete_doctor(did);
				}
				break;
			// A null user parse is dropped, and nothing is removed from the cache.
			case get_user_info:
				Object obj_user = context
						.onHandleErrorMessage(ParserManager.getUserParse(json));
				if (obj_user != null) {
					doctorInfo = (UserInfo) obj_user;
					context.sqliteManager.insert_user(doctorInfo);
					NoChatAdapter.this.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	public NoChatAdapter(Context mcontext, List<ChatInfo> mlist,
			AskDoctorMessageInfo mInfo, String tizhi,String category,int flag) {
		// The cast throws unless the context is a BaseActivity, whose sqliteManager, requestData
		// and uuid this adapter uses throughout.
		this.context = (BaseActivity) mcontext;
		this.list = mlist;
		this.msgInfo = mInfo;
		this.tizhi=tizhi;
		this.category = category;
		this.flag = flag;
	}

	public void setData(List<ChatInfo> mlist, AskDoctorMessageInfo mInfo) {
		this.list = mlist;
		this.msgInfo = mInfo;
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
		final ChatInfo chatInfo = list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_chat_item, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_left = (LinearLayout) convertView
					.findViewById(R.id.ll_left);
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			holder.iv_yaofang = (ImageView) convertView
					.findViewById(R.id.iv_yaofang);
			holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.rl_right = (RelativeLayout) convertView
					.findViewById(R.id.rl_right);
			holder.tv_right = (TextView) convertView
					.findViewById(R.id.tv_right);
			holder.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_time.setText(TimeUtils
				.millisToDateTime2(chatInfo.createtime));
		// For example, doctor "0" shows the right bubble and hides the left one. Any other value,
		// null included, takes the left branch.
		if ("0".equals(chatInfo.doctor)) {
			holder.ll_left.setVisibility(View.GONE);
			holder.rl_right.setVisibility(View.VISIBLE);
			holder.tv_right.setText(chatInfo.content);
			UserInfo userInfo = context.sqliteManager.getUserInfo(chatInfo.uid);
			if (userInfo != null) {
				ImageLoaderUtils.displayImage("http://images.example/" + userInfo.uuid
						+ "?" + userInfo.updatetime, holder.iv_right,
						R.drawable.pic_nomal);
			} else {
				// The placeholder stays until the user is cached. requestUser is set after the
				// first call and nothing in this class clears it, so at most one user request is
				// made per adapter, and other missing users keep the placeholder.
				holder.iv_right.setImageResource(R.drawable.pic_nomal);
				getUserData(chatInfo.uid);
				requestUser = true;
			}
		} else {
			holder.ll_left.setVisibility(View.VISIBLE);
			holder.rl_right.setVisibility(View.GONE);
			holder.tv_left.setText(chatInfo.content);
			// msgInfo must not be null for left rows, because its did and updatetime form the
			// avatar address.
			LogUtils.log("postion++" + position, chatInfo.uid + "?"
					+ msgInfo.updatetime);
			ImageLoaderUtils.displayImage("http://images.example/" + msgInfo.did + "?"
					+ msgInfo.updatetime, holder.iv_left, R.drawable.pic_nomal);

		}
		// YangShengList must not be null. A non-empty list swaps the left text for iv_yaofang,
		// whose click passes the first entry.
		if (chatInfo.YangShengList.size() == 0) {
			holder.tv_left.setVisibility(View.VISIBLE);
			holder.iv_yaofang.setVisibility(View.GONE);
		} else {
			holder.tv_left.setVisibility(View.GONE);
			holder.iv_yaofang.setVisibility(View.VISIBLE);
		}
		holder.iv_yaofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PharmacyDialogActivity.class);
				intent.putExtra("info", chatInfo.YangShengList.get(0));
				context.startActivity(intent);
			}
		});
		// For example, a fromWhere of exactly "AskDoctorListFragment", or "HealthPlanFragment2" in
		// any case, skips the listener. So does a vip of "false" in any case.
		if((TextUtils.isEmpty(fromWhere) || (!fromWhere.equals("AskDoctorListFragment") && !fromWhere.equalsIgnoreCase("HealthPlanFragment2"))) && (TextUtils.isEmpty(msgInfo.vip) || !msgInfo.vip.equalsIgnoreCase("false"))){
			holder.iv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DoctorExpertDetailActivity.class);
					intent.putExtra("uuid", msgInfo.did);
					intent.putExtra("categary", category);
					intent.putExtra("flag", 2);
					intent.putExtra("tizhi", tizhi);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class Holder {
		public TextView tv_time;
		public LinearLayout ll_left;
		public TextView tv_left;
		public ImageView iv_yaofang;
		public RelativeLayout rl_right;
		public TextView tv_right;
		public ImageView iv_left;
		public ImageView iv_right;
	}

	private boolean requestUser = false;
	private boolean requstDoctor = false;

	/**
	 * A request is sent only when the id is non-empty, not cached locally, and no user request has
	 * been made yet. The message carries get_user_info, so handleMessage routes its reply to the
	 * user branch.
	 */
	public void getUserData(String id) {
		if (!TextUtils.isEmpty(id)
				&& context.sqliteManager.getUserInfo(id) == null
				&& !requestUser) {
			Message message = handler.obtainMessage();
			message.what = get_user_info;
			context.requestData(
					0,
					"http://203.0.113.10/getinfo/"
							+ ((BaseActivity) context).uuid
							+ "/" + id, null, message);
		}
	}

	/**
	 * This applies the same guards for a doctor. The id also goes into a Bundle so that a failed
	 * parse can delete that doctor's cached row.
	 */
	public void getDoctorData(String id) {
		if (!TextUtils.isEmpty(id)
				&& context.sqliteManager.getDoctorInfoByUid(id) == null
				&& !requstDoctor) {
			Message message = handler.obtainMessage();
			message.what = get_doctor_info;
			Bundle bundle = new Bundle();
			bundle.putString("did", id);
			message.setData(bundle);
			context.requestData(0, "http://203.0.113.10/doctor/getinfo/" + id, null,
					message);
		}
	}

	/**
	 * This affects only rows bound afterwards, because getView decides whether to attach the
	 * avatar listener each time it runs.
	 */
	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

}
