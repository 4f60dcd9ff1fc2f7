/*
 * Binds a list of ask-the-expert messages to rows that show the question, an optional reply, the
 * update time and, when the message names a doctor, that doctor's name and photo. Doctor details
 * come from the activity's SQLite cache. When a doctor is missing, getView asks the activity to
 * fetch it, and the inner handler parses the reply, inserts it into the cache and calls
 * notifyDataSetChanged, so the next bind finds the doctor. The context passed in must be a
 * BaseActivity, because both the cache and the request method are taken from it.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 问专家列表腺适配器
 * 
 * 
 */
public class AskDoctorListAdapter extends BaseAdapter {

	/**
	 * Only a default: the constructor and setData replace it with the caller's list, held by
	 * reference, so changes the caller makes to that list show after the next
	 * notifyDataSetChanged.
	 */
	private List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();

	private Context context;

	private SqliteManager sqliteManager;

	public AskDoctorListAdapter(Context mcontext, List<AskDoctorMessageInfo> mlist) {
		context = mcontext;
		this.list = mlist;
		// Casting here means a context that is not a BaseActivity fails at construction with a
		// ClassCastException rather than later in getView.
		this.sqliteManager = ((BaseActivity) mcontext).sqliteManager;
	}

	public void setData(List<AskDoctorMessageInfo> mlist) {
		this.list = mlist;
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_ask_doctor_content_list_item, parent, false);
			holder = new Holder();
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.ll_doctor = (LinearLayout) convertView.findViewById(R.id.ll_doctor);
			holder.iv_doctor = (ImageView) convertView.findViewById(R.id.iv_doctor);
			holder.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Views are recycled, so each visibility below is set on both branches; a row reused from
		// one that had a reply must have tv_reply hidden again.
		final AskDoctorMessageInfo info = this.list.get(position);
		holder.tv_question.setText(info.question.trim());
		if (TextUtils.isEmpty(info.replymsg)) {
			holder.tv_reply.setVisibility(View.GONE);
		} else {
			holder.tv_reply.setVisibility(View.VISIBLE);
			holder.tv_reply.setText(info.replymsg.trim());
		}
		holder.tv_time.setText(TimeUtils.millisToDate(info.updatetime));
		// An empty or null did means no doctor is attached, so the doctor block is hidden without
		// touching the cache.
		if (TextUtils.isEmpty(info.did)) {
			holder.ll_doctor.setVisibility(View.GONE);
		} else {
			AskDoctorExpertInfo mInfo = this.sqliteManager.getDoctorInfoByUid(info.did);
			if (mInfo == null) {
				holder.ll_doctor.setVisibility(View.GONE);
				// Doctor not cached yet: fetch it, the handler stores it and refreshes the list
				Message message = this.handler.obtainMessage();
				message.arg1 = position;
				((BaseActivity) this.context).requestData(0, "http://203.0.113.1/doctor/getinfo/" + info.did, null, message);
			} else {
				holder.ll_doctor.setVisibility(View.VISIBLE);
				holder.tv_doctor.setText(mInfo.name.trim());
				// Appending updatetime as a query makes the URL change whenever the doctor record
				// is updated.
				ImageLoaderUtils.displayImage("http://images.example/" + mInfo.uuid + "?" + mInfo.updatetime, holder.iv_doctor, R.drawable.pic_nomal);
			}
		}
		return convertView;
	}

	private class Holder {

		public TextView tv_question;
		public TextView tv_reply;
		public TextView tv_time;
		public TextView tv_from;
		public LinearLayout ll_doctor;
		public ImageView iv_doctor;
		public TextView tv_doctor;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * handleMessage runs on that thread and may call notifyDataSetChanged there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			// The parsed result passes through the activity's error handling, and only a non-null
			// result is treated as a doctor and cached.
			Object object = ((BaseActivity) AskDoctorListAdapter.this.context).onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(json));
			if (object != null) {
				AskDoctorExpertInfo info = (AskDoctorExpertInfo) object;
				AskDoctorListAdapter.this.sqliteManager.insertDoctor(info);
				// Rebinding now finds the doctor in SQLite for every row with this did, so those
				// rows show the doctor block.
				AskDoctorListAdapter.this.notifyDataSetChanged();
			}
		}
	};
}
