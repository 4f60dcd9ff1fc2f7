/*
 * Left-hand menu of the home screen. Each resume refreshes the user's name and avatar and the
 * unread reply and message badges from the local database, then tells the listener so the main
 * page can update its menu button. Every menu entry shares one click handler; most entries first
 * pass a login check. Two entries instead ask the server for the user's physical-exam records, and
 * the inner Handler opens the matching screen from the first record.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.pelbetia.activity.ConstitustionTeaShopActivity;
import com.pelbetia.activity.LoginActivity;
import com.pelbetia.activity.MyCollectListActivity;
import com.pelbetia.activity.MyMessageActivity;
import com.pelbetia.activity.MyPhysicalChangesActivity;
import com.pelbetia.activity.MyPrivateDoctorActivity;
import com.pelbetia.activity.MyQuestionActivity;
import com.pelbetia.activity.MySubscribeActivity;
import com.pelbetia.activity.ReportOFPhysicalActivity;
import com.pelbetia.activity.SettingActivity;
import com.pelbetia.activity.VipPrivateClinicActivity;
import com.pelbetia.activity2.HealthChairActivity;
import com.pelbetia.activity2.HealthTravelActivity;
import com.pelbetia.activity2.HealthrecordServiceActivity;
import com.pelbetia.activity2.PersonHealthRecordActivity;
import com.pelbetia.activity2.TeaCustomActivity2;
import com.pelbetia.bloodsugar.BloodSugarIndexActivity;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.physical_examination.HealthReportActivity;
import com.pelbetia.physical_examination.PhysicalExaminationActivity;
import com.pelbetia.physical_examination.TJReportAnalyzeActivity;
import com.pelbetia.physical_examination.TjxmActivity;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.List;

import zjtr.client.android.R;

/**
 * 首页左侧菜单：用户信息、未读提示和个人相关页面入口
 */
@SuppressLint("ValidFragment")
public class SlidingLeftFragment extends BaseFragment implements OnClickListener {

	/**
	 * 未读数变化时通知首页内容页更新菜单按钮
	 */
	public interface OnChangeUpdateListener {
		/**
		 * Called after the unread badges are updated.
		 */
		void update();
	}

	/**
	 * May be null; showCount checks before calling it.
	 */
	private OnChangeUpdateListener updateListener;

	private ImageView iv_head;
	private TextView tv_name;
	private Button bt_login;
	private TextView tv_message_count;
	private TextView tv_question_count;

	/**
	 * Used as Message.what to tell apart the two exam-record queries that share one handler.
	 */
	private static final int physical_examination = 1;
	private static final int report_of_physical = 2;

	/**
	 * The listener arrives only through this constructor.
	 */
	public SlidingLeftFragment(OnChangeUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment system.
		View view = inflater.inflate(R.layout.fragment_sliding_left, null);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		bt_login = (Button) view.findViewById(R.id.bt_login);
		tv_message_count = (TextView) view.findViewById(R.id.tv_message_count);
		tv_question_count = (TextView) view.findViewById(R.id.tv_question_count);
		// Every id here must exist in the layout, or findViewById returns null and
		// setOnClickListener throws.
		int[] ids = new int[] { R.id.iv_head, R.id.bt_login, R.id.ll_my_message,
				R.id.ll_my_question, R.id.tv_my_subscribe, R.id.tv_my_collect,
				R.id.tv_my_private_doctor, R.id.tv_vip_clinic,
				R.id.tv_physical_changes, R.id.tv_health_service,
				R.id.tv_health_record, R.id.tv_blood_sugar,
				R.id.tv_physical_examination, R.id.tv_report_physical,
				R.id.tv_health_report, R.id.tv_report_analyze, R.id.tv_tjxm,
				R.id.tv_tea_custom, R.id.tv_tea_shop, R.id.tv_health_chair,
				R.id.tv_health_travel, R.id.tv_setting };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both refresh on every resume, so changes made on other screens show when the menu
		// returns.
		showUser();
		showCount();
	}

	/**
	 * 用户头像和名字，未登录时显示登录按钮
	 */
	private void showUser() {
		if (isLogin) {
			bt_login.setVisibility(View.GONE);
			UserInfo info = sqliteManager.getUserInfo(uuid);
			// The name from the database wins; if it is missing or empty, the saved login user is
			// shown instead.
			if (info != null && !TextUtils.isEmpty(info.name)) {
				tv_name.setText(info.name);
			} else {
				tv_name.setText(preference.getString("login_user", ""));
			}
			if (info != null) {
				// updatetime goes into the query string, so a changed avatar gets a different URL
				// and is loaded again rather than served from cache.
				ImageLoaderUtils.displayImage("http://images.example/" + info.uuid + "?" + info.updatetime, iv_head, R.drawable.pic_nomal);
			} else {
				iv_head.setImageResource(R.drawable.pic_nomal);
			}
		} else {
			bt_login.setVisibility(View.VISIBLE);
			tv_name.setText("未登录");
			iv_head.setImageResource(R.drawable.pic_nomal);
		}
	}

	/**
	 * 未读的医生回复和消息
	 */
	private void showCount() {
		// Reply counts are read only when logged in; the broadcast message count is read either
		// way.
		int questionCount = isLogin ? sqliteManager.getReplyCount(uuid) : 0;
		int messageCount = sqliteManager.getBroadcastReplyCount();
		setCount(tv_question_count, questionCount);
		setCount(tv_message_count, messageCount);
		if (updateListener != null) {
			updateListener.update();
		}
	}

	private void setCount(TextView tv, int count) {
		// Zero or a negative count hides the badge instead of showing "0".
		if (count > 0) {
			tv.setText(String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null when a branch opens nothing, so no activity is started below.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_head:
		case R.id.bt_login:
			// When already logged in, tapping the head or the login button does nothing.
			if (!isLogin) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("flag", "1");
			}
			break;
		case R.id.ll_my_message:
			// The target opens only when isStartLogin(true) returns false; otherwise this handler
			// starts nothing else.
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MyMessageActivity.class);
			}
			break;
		case R.id.ll_my_question:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MyQuestionActivity.class);
			}
			break;
		case R.id.tv_my_subscribe:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MySubscribeActivity.class);
			}
			break;
		case R.id.tv_my_collect:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MyCollectListActivity.class);
			}
			break;
		case R.id.tv_my_private_doctor:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MyPrivateDoctorActivity.class);
			}
			break;
		case R.id.tv_vip_clinic:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), VipPrivateClinicActivity.class);
			}
			break;
		case R.id.tv_physical_changes:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), MyPhysicalChangesActivity.class);
			}
			break;
		case R.id.tv_health_service:
			// Health service, tea custom, health chair, health travel and setting open without the
			// login check.
			intent = new Intent(getActivity(), HealthrecordServiceActivity.class);
			break;
		case R.id.tv_health_record:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), PersonHealthRecordActivity.class);
			}
			break;
		case R.id.tv_blood_sugar:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), BloodSugarIndexActivity.class);
			}
			break;
		case R.id.tv_physical_examination:
			if (!isStartLogin(true)) {
				// These two entries query the server first; the screen is chosen in the handler.
				users_query_tijians(physical_examination);
			}
			break;
		case R.id.tv_report_physical:
			if (!isStartLogin(true)) {
				users_query_tijians(report_of_physical);
			}
			break;
		case R.id.tv_health_report:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), HealthReportActivity.class);
			}
			break;
		case R.id.tv_report_analyze:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), TJReportAnalyzeActivity.class);
			}
			break;
		case R.id.tv_tjxm:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), TjxmActivity.class);
			}
			break;
		case R.id.tv_tea_custom:
			intent = new Intent(getActivity(), TeaCustomActivity2.class);
			break;
		case R.id.tv_tea_shop:
			if (!isStartLogin(true)) {
				intent = new Intent(getActivity(), ConstitustionTeaShopActivity.class);
			}
			break;
		case R.id.tv_health_chair:
			intent = new Intent(getActivity(), HealthChairActivity.class);
			break;
		case R.id.tv_health_travel:
			intent = new Intent(getActivity(), HealthTravelActivity.class);
			break;
		case R.id.tv_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 查询用户的体检记录，打开最近一次的检测项目或体检报告
	 */
	private void users_query_tijians(int what) {
		// The loading dialog is shown before the request goes out.
		showDialogFragment(null, "");
		Message msg = handler.obtainMessage();
		msg.what = what;
		// The uid_etcm preference is used as the key, falling back to the login user name when it
		// is empty.
		String key = preference.getString("uid_etcm", "");
		if (TextUtils.isEmpty(key)) {
			key = preference.getString("login_user", "");
		}
		// The response comes back to the handler below carrying what, so one handler serves both
		// entries.
		requestData(Method.GET, "http://203.0.113.10/users/query/tijians/" + key + "/" + uuid, null, msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The reply may arrive after the fragment has left its activity; it is ignored in that
			// case.
			if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
				Object object = onHandleErrorMessage(ParserManager.getReportOFPhysicalInfos(msg.obj.toString()));
				// A null result means the response was an error, and handling stops here.
				if (object == null) {
					return;
				}
				List<ReportOFPhysicalInfo> list = (List<ReportOFPhysicalInfo>) object;
				// The exam screen opens even with no records, just without the info extra.
				if (msg.what == physical_examination) {
					Intent intent = new Intent(getActivity(), PhysicalExaminationActivity.class);
					if (list.size() > 0) {
						intent.putExtra("info", list.get(0));
					}
					startActivity(intent);
				} else if (msg.what == report_of_physical) {
					// The report screen needs a record's _id, so with an empty list only a toast
					// is shown.
					if (list.size() > 0) {
						Intent intent = new Intent(getActivity(), ReportOFPhysicalActivity.class);
						intent.putExtra("_id", list.get(0)._id);
						startActivity(intent);
					} else {
						ToastUtil.show(getActivity(), "暂无体检报告", true);
					}
				}
			}
		}
	};
}
