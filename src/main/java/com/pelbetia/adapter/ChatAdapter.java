/*
 * Shows a chat thread as rows. Messages whose doctor field is "0" are drawn on the right with the
 * logged-in user's avatar, and all others on the left with the sender's avatar. A message that
 * carries a YangShengList entry shows a tappable prescription icon in place of the left text.
 * Tapping the left avatar opens a group, department or doctor detail screen, chosen by isGroup and
 * the vip flags of the conversation record in info. getUserData and getDoctorData return a cached
 * photo or an empty string; on a cache miss they send a request, and the handler parses the reply
 * by its what code, stores it in SQLite and calls notifyDataSetChanged.
 */
package com.pelbetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.pelbetia.activity.DepartmentDetailActivity;
import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.GroupDetailActivity;
import com.pelbetia.activity.PharmacyDialogActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.ChatInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

@SuppressLint("HandlerLeak")
public class ChatAdapter extends BaseAdapter {

	/**
	 * Values for Message.what that tell handleMessage which parser and which table a reply belongs
	 * to.
	 */
	private static final int get_doctor_info = 5;
	private static final int get_user_info = 6;

	private List<ChatInfo> list = new ArrayList<ChatInfo>();

	private BaseActivity context;

	/**
	 * Conversation record: getView reads its updatetime for the left avatar URL, so it must be
	 * non-null whenever a left-side row is bound; the click listener reads its vip and gvip flags.
	 */
	private AskDoctorMessageInfo info;

	/**
	 * Stays false until setData sets it; it picks the screen opened from an avatar and the
	 * endpoint and table used for doctor lookups.
	 */
	private boolean isGroup = false;

	public ChatAdapter(Context mcontext, List<ChatInfo> mlist, AskDoctorMessageInfo mInfo) {
		this.context = (BaseActivity) mcontext;
		this.list = mlist;
		this.info = mInfo;
	}

	public void setData(List<ChatInfo> mlist, boolean mIsgroup, AskDoctorMessageInfo mInfo) {
		this.list = mlist;
		this.isGroup = mIsgroup;
		this.info = mInfo;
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
		final ChatInfo chatInfo = this.list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_chat_item, parent, false);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			holder.iv_yaofang = (ImageView) convertView.findViewById(R.id.iv_yaofang);
			holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
			holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_time.setText(TimeUtils.millisToDateTime2(chatInfo.createtime));
		// Comparing with the constant first means a null doctor field falls into the left-side
		// branch instead of throwing.
		if ("0".equals(chatInfo.doctor)) {
			holder.ll_left.setVisibility(View.GONE);
			holder.rl_right.setVisibility(View.VISIBLE);
			holder.tv_right.setText(chatInfo.content);
			// The right avatar is looked up by the activity's current uuid, not by the message, so
			// every right-side row shows the same picture.
			UserInfo userInfo = this.context.sqliteManager.getUserInfo(((BaseActivity) this.context).uuid);
			if (userInfo != null) {
				ImageLoaderUtils.displayImage("http://images.example/" + userInfo.uuid + "?" + userInfo.updatetime, holder.iv_right, R.drawable.pic_nomal);
			} else {
				holder.iv_right.setImageResource(R.drawable.pic_nomal);
			}
		} else {
			holder.ll_left.setVisibility(View.VISIBLE);
			holder.rl_right.setVisibility(View.GONE);
			holder.tv_left.setText(chatInfo.content);
			AskDoctorExpertInfo askDoctorExpertInfo = this.context.sqliteManager.getDoctorInfoByUid(chatInfo.uid);
			ImageLoaderUtils.displayImage("http://images.example/" + chatInfo.uid + "?" + this.info.updatetime, holder.iv_left, R.drawable.pic_nomal);
		}
		// These two views are set on every row, left or right, so a recycled row never keeps a
		// stale prescription icon; YangShengList must not be null.
		if (chatInfo.YangShengList.size() == 0) {
			holder.tv_left.setVisibility(View.VISIBLE);
			holder.iv_yaofang.setVisibility(View.GONE);
		} else {
			holder.tv_left.setVisibility(View.GONE);
			holder.iv_yaofang.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on each bind so that a recycled view captures this row's
		// chatInfo; the icon is visible only when the list has an element, so get(0) has one to
		// read.
		holder.iv_yaofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PharmacyDialogActivity.class);
				intent.putExtra("info", chatInfo.YangShengList.get(0));
				context.startActivity(intent);
			}
		});
		holder.iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isGroup) {
					Intent intent = new Intent();
					intent.putExtra("gid", chatInfo.uid);
					if (info != null) {
						// The match ignores case, so "TRUE" also opens the department screen; any
						// other value, including null, opens the group screen.
						if ("true".equalsIgnoreCase(info.gvip)) {
							intent.setClass(context, DepartmentDetailActivity.class);
						} else {
							intent.setClass(context, GroupDetailActivity.class);
						}
					}
					context.startActivity(intent);
				} else {
					// The doctor screen opens unless vip is "false" in any case, so a null or
					// empty vip also opens it; info must be non-null here.
					if (TextUtils.isEmpty(info.vip) || !info.vip.equalsIgnoreCase("false")) {
						Intent intent = new Intent(context, DoctorExpertDetailActivity.class);
						intent.putExtra("uuid", chatInfo.uid);
						intent.putExtra("flag", 2);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			Object obj_doctor;
			switch (msg.what) {
			case get_doctor_info:
				obj_doctor = ChatAdapter.this.context.onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(json));
				if (obj_doctor != null) {
					AskDoctorExpertInfo doctorInfo = (AskDoctorExpertInfo) obj_doctor;
					// The same parser serves both kinds of reply, and isGroup alone decides which
					// table receives the record.
					if (ChatAdapter.this.isGroup) {
						ChatAdapter.this.context.sqliteManager.insert_group(doctorInfo);
					} else {
						ChatAdapter.this.context.sqliteManager.insert_doctor(doctorInfo);
					}
					ChatAdapter.this.notifyDataSetChanged();
				}
				break;
			case get_user_info:
				obj_doctor = ChatAdapter.this.context.onHandleErrorMessage(ParserManager.getUserParse(json));
				if (obj_doctor != null) {
					UserInfo info = (UserInfo) obj_doctor;
					ChatAdapter.this.context.sqliteManager.insert_user(info);
					ChatAdapter.this.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	private class Holder {

		public TextView tv_time;
		public LinearLayout ll_left;
		public TextView tv_left;
		public ImageView iv_left;
		public ImageView iv_yaofang;
		public RelativeLayout rl_right;
		public TextView tv_right;
		public ImageView iv_right;
	}

	public String getUserData(String id) {
		if (TextUtils.isEmpty(id) || !this.context.isLogin) {
			return "";
		}
		String value = "";
		value = this.context.sqliteManager.get_user_photo(id);
		// On a cache miss the caller still gets an empty string now; the photo appears only after
		// the reply is stored and the list rebinds.
		if (TextUtils.isEmpty(value)) {
			Message message = this.handler.obtainMessage();
			message.what = get_user_info;
			// For another user's id the request path carries both the current uuid and the target
			// id; for the user's own id it carries only that id.
			if (!((BaseActivity) this.context).uuid.equals(id)) {
				this.context.requestData(0, "http://203.0.113.1/getinfo/" + ((BaseActivity) context).uuid + "/" + id, null, message);
			} else {
				this.context.requestData(0, "http://203.0.113.1/getinfo/" + id, null, message);
			}
		}
		return value;
	}

	/**
	 * While true, getDoctorData returns an empty string without checking the cache or sending a
	 * request.
	 */
	private boolean request_doctor = false;

	/**
	 * 获取医生头像
	 * 
	 * @param id
	 * @return
	 */
	public String getDoctorData(String id) {
		if (TextUtils.isEmpty(id) || this.request_doctor) {
			return "";
		}
		String value = "";
		value = this.context.sqliteManager.get_doctor_photo(id);
		if (TextUtils.isEmpty(value)) {
			Message message = this.handler.obtainMessage();
			message.what = get_doctor_info;
			// Group ids and doctor ids are fetched from different endpoints, matching the table
			// the handler picks by the same flag.
			if (this.isGroup) {
				this.context.requestData(0, "http://203.0.113.1/group/getinfo/" + id, null, message);
			} else {
				this.context.requestData(0, "http://203.0.113.1/doctor/getinfo/" + id, null, message);
			}
		}
		return value;
	}
}
