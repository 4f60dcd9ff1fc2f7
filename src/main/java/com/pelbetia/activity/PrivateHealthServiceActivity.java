/*
 * Screen for a health service that fires up to five background requests on creation and fills its
 * sections from the replies: basic personal info, the latest report analysis, a constitution
 * value, question answers and askpager status. Each request passes a handler message tagged with
 * one of the flag constants, and handleMessage dispatches on that flag to the matching parser and
 * view update. requestCount holds how many replies are still awaited, and the loading dialog is
 * dismissed once it drops to zero or below. When type is empty the question section is hidden and
 * the vipservice endpoints are used; otherwise the familyservice endpoints are used. Returning
 * from the edit screens with result 100 re-runs only the affected requests.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.activity2.AllQuestionReplyActivity;
import com.pelbetia.activity2.HealthEvaluationActivity;
import com.pelbetia.activity2.HealthRecordPersonaldataActivity;
import com.pelbetia.activity2.HealthRecordSomaActivity;
import com.pelbetia.activity2.PathographyActivity;
import com.pelbetia.activity2.ReportAnalyzeActivity;
import com.pelbetia.fragment.VipHealthServiceFragment;
import com.pelbetia.fragment.VipHealthServiceQuestionFragment;
import com.pelbetia.info.AskPagersInfo;
import com.pelbetia.info.AskpagerStatus;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.info.ReportAnalyzeInfo;
import com.pelbetia.info.VipPersonalInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.SelectQuestionDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * Handles clicks for every view it registers, so onClick switches on the view id to decide which
 * section was tapped.
 */
public class PrivateHealthServiceActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;

	private ImageView iv_back;

	private ImageView iv_home;

	private RelativeLayout rl_tizhi;
	private RelativeLayout rl_info;

	private LinearLayout rl_report;
	private LinearLayout ll_question;

	private TextView tv_name_title;

	private TextView tv_sex_title;

	private TextView tv_age_title;

	private Button bt_perfect_info;

	private TextView tv_tizhi;

	private Button bt_question;
	private Button bt_report;

	private LinearLayout rl_info_reply;
	private LinearLayout rl_question_reply;
	private LinearLayout ll_info_fragment2;

	private TextView tv_report_reply;

	private TextView tv_infos;
	private TextView tv_report;
	private TextView tv_questions;

	private LinearLayout ll_info_fragment;

	private ImageView iv_question_bottom;

	/**
	 * Starts as an empty object rather than null, so the name check in onClick and the fragment
	 * arguments work before the info reply arrives; an empty name blocks asking questions.
	 */
	private VipPersonalInfo personalInfo = new VipPersonalInfo();

	private List<AskPagersInfo> askList;

	/**
	 * Starts empty so the question dialog and the reply-list intent get a list even if the status
	 * reply has not arrived or failed to parse.
	 */
	private List<AskpagerStatus> askStatuslist = new ArrayList<>();

	/**
	 * Stays null until a question reply parses; the question dialog receives whatever value it
	 * holds when opened.
	 */
	private List<QuestionReplyInfo> qInfos;

	private String did;

	private String gid;

	/**
	 * An empty or absent type selects the vipservice endpoints and hides the question section; any
	 * other value selects the familyservice endpoints.
	 */
	private String type = "";

	/**
	 * These five values are the message what codes that route each reply in handleMessage to its
	 * parser.
	 */
	private static final int tizhi_flag = 1;

	private static final int report_flag = 2;

	private static final int info_flag = 3;

	private static final int quesiton_flag = 4;

	private static final int query_askpager_status = 5;

	private String sub_type = "";

	/**
	 * Replies still awaited before the loading dialog is dismissed; handleMessage decrements it
	 * once per handled reply.
	 */
	private int requestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any of these extras may be absent, giving null, which TextUtils.isEmpty treats like an
		// empty string in every later check.
		type = getIntent().getStringExtra("type");
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		sub_type = getIntent().getStringExtra("sub_type");
		setContentView(R.layout.activity_vip_health_service);
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("健康服务");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// activityCount is not set in this class; the home icon shows only at 3 or more, or at -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		rl_info = (RelativeLayout) findViewById(R.id.rl_info);

		ll_info_fragment = (LinearLayout) findViewById(R.id.ll_info_fragment);
		ll_info_fragment.setVisibility(View.GONE);

		ll_info_fragment2 = (LinearLayout) findViewById(R.id.ll_info_fragment2);
		ll_info_fragment2.setVisibility(View.GONE);

		tv_name_title = (TextView) findViewById(R.id.tv_name_title);

		tv_sex_title = (TextView) findViewById(R.id.tv_sex_title);

		tv_age_title = (TextView) findViewById(R.id.tv_age_title);

		bt_perfect_info = (Button) findViewById(R.id.bt_perfect_info);
		bt_perfect_info.setOnClickListener(this);

		rl_info_reply = (LinearLayout) findViewById(R.id.rl_info_reply);

		rl_info_reply.setOnClickListener(this);

		tv_infos = (TextView) findViewById(R.id.tv_infos);

		ll_question = (LinearLayout) findViewById(R.id.ll_question);

		// The question row shows only when a type was passed, matching the extra question request
		// that initData makes in that case.
		if (TextUtils.isEmpty(type)) {
			ll_question.setVisibility(View.GONE);
		} else {
			ll_question.setVisibility(View.VISIBLE);
		}

		rl_question_reply = (LinearLayout) findViewById(R.id.rl_question_reply);

		rl_question_reply.setOnClickListener(this);

		tv_questions = (TextView) findViewById(R.id.tv_questions);

		bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setOnClickListener(this);

		iv_question_bottom = (ImageView) findViewById(R.id.iv_question_bottom);

		rl_report = (LinearLayout) findViewById(R.id.rl_report);

		rl_report.setOnClickListener(this);

		tv_report = (TextView) findViewById(R.id.tv_report);

		bt_report = (Button) findViewById(R.id.bt_report);

		bt_report.setOnClickListener(this);

		tv_report_reply = (TextView) findViewById(R.id.tv_report_reply);

		tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
		rl_tizhi = (RelativeLayout) findViewById(R.id.rl_tizhi);
		rl_tizhi.setOnClickListener(this);

		tv_name_title.setVisibility(View.GONE);

		tv_sex_title.setVisibility(View.GONE);
		tv_age_title.setVisibility(View.GONE);

		bt_perfect_info.setVisibility(View.GONE);

		// INVISIBLE keeps the report text's space in the layout, while the button and the name,
		// sex and age titles stay GONE until a reply decides which to show.
		tv_report.setVisibility(View.INVISIBLE);
		bt_report.setVisibility(View.GONE);

	}

	/**
	 * The count is set before any request goes out so no early reply can see a stale value. With a
	 * type it is 5 (question, info, report, constitution, status); without one it is 3, so when
	 * did or gid is set and the status request also goes out, the count reaches -1, which the
	 * less-or-equal test still handles.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(type)) {
			requestCount = 5;
			getQuestionData();
		} else {
			requestCount = 3;
		}

		// The loading dialog is shown before the requests are issued and closed from handleMessage
		// once the count runs out.
		showDialogFragment("");

		getInfoData();
		getReportData();
		getTizhi();
		queryAskpagerStatus();
	}

	/**
	 * Builds a new info fragment from the current personalInfo and swaps it into the collapsible
	 * info container, which stays hidden until the info row is tapped.
	 */
	public void replaceFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		VipHealthServiceFragment fragment = new VipHealthServiceFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", personalInfo);
		fragment.setArguments(bundle);
		ft.replace(R.id.ll_info_fragment, fragment, fragment.getClass().getSimpleName());
		// Allowing state loss lets the replace go through even when a reply arrives after the
		// activity has saved its state, where a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 刷新Fragment
	 */
	public void replaceFragment2(List<AskPagersInfo> mlist, String answers) {
		// Same replace pattern as replaceFragment, but into the second container, with the
		// question list and answer text as arguments.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		VipHealthServiceQuestionFragment fragment = new VipHealthServiceQuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (Serializable) mlist);
		bundle.putString("answer", answers);
		fragment.setArguments(bundle);
		ft.replace(R.id.ll_info_fragment2, fragment, fragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.rl_info:
			// The info row only gets this listener once setInfoData finds a record, so the toggle
			// cannot open an empty fragment area.
			if (ll_info_fragment.getVisibility() == View.VISIBLE) {
				ll_info_fragment.setVisibility(View.GONE);
			} else {
				ll_info_fragment.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_tizhi:
			intent = new Intent(mContext, HealthRecordSomaActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_perfect_info:
			intent = new Intent(mContext, HealthRecordPersonaldataActivity.class);
			intent.putExtra("health_type", type);
			startActivityForResult(intent, 10);
			break;

		case R.id.rl_info_reply:
			intent = new Intent(mContext, HealthEvaluationActivity.class);
			intent.putExtra("health_type", type);
			startActivity(intent);
			break;
		case R.id.rl_report:
			intent = new Intent(mContext, ReportAnalyzeActivity.class);
			intent.putExtra("service_type", type);
			startActivity(intent);
			break;
		case R.id.bt_report:
			intent = new Intent(mContext, PathographyActivity.class);
			intent.putExtra("service_type", type);
			startActivityForResult(intent, 20);
			break;
		case R.id.bt_question:
			// A name exists only after an info reply returned a record, so the user must fill in
			// basic info before asking.
			if (TextUtils.isEmpty(personalInfo.name)) {
				ToastUtil.show(mContext, "请先完善基本信息", true);
			} else {
				intent = new Intent(mContext, PrivateHealthServiceQuestionActivity.class);
				// did takes priority; gid is passed only when did is empty, so at most one of the
				// two reaches the question screen.
				if (!TextUtils.isEmpty(did)) {
					intent.putExtra("did", did);
				} else if (!TextUtils.isEmpty(gid)) {
					intent.putExtra("gid", gid);
				}
				intent.putExtra("_id", personalInfo._id);
				// The dialog receives the prepared intent instead of this activity starting it,
				// together with the current status list and replies.
				SelectQuestionDialog dialog = new SelectQuestionDialog(this, askStatuslist, qInfos, intent);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
			break;
		case R.id.rl_question_reply:
			intent = new Intent(mContext, AllQuestionReplyActivity.class);
			intent.putExtra("did", did);
			intent.putExtra("gid", gid);
			// The list is cast to Serializable to fit putExtra, which only works while the
			// concrete list type implements it, as ArrayList does.
			intent.putExtra("askStatuslist", (Serializable) askStatuslist);
			startActivity(intent);
			break;
		case R.id.ll_question:
			if (ll_info_fragment2.getVisibility() == View.VISIBLE) {
				ll_info_fragment2.setVisibility(View.GONE);
			} else {
				ll_info_fragment2.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	// 每次进入页面都要拉后台的数据
	private void queryAskpagerStatus() {
		// Sends nothing when both did and gid are empty, so that case gives no status reply to
		// decrement requestCount.
		Message message = handler.obtainMessage();
		message.what = query_askpager_status;
		if (!TextUtils.isEmpty(did)) {
			requestData(0, "http://203.0.113.1/users/query_askpager_status/doctor/" + uuid + "/" + did, null, message);
		} else if (!TextUtils.isEmpty(gid)) {
			requestData(0, "http://203.0.113.1/users/query_askpager_status/group/" + uuid + "/" + gid, null, message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 triggers a refresh; 10 reloads the info section and 20 the report
		// section, each without resetting requestCount or showing the dialog.
		if (requestCode == 10 && resultCode == 100) {
			getInfoData();
		} else if (requestCode == 20 && resultCode == 100) {
			getReportData();
		} else if (requestCode == 30 && resultCode == 100) {
			// Exactly two replies are expected here, from the question request and the status
			// request issued below.
			requestCount = 2;
			showDialogFragment("");
			getQuestionData();
			queryAskpagerStatus();
		}
	}

	/**
	 * Requests the constitution record; its reply is trimmed and appended to tv_tizhi in
	 * handleMessage.
	 */
	private void getTizhi() {
		Message msg = handler.obtainMessage();
		msg.what = tizhi_flag;
		requestData(0, "http://203.0.113.1/testrecords/" + uuid, null, msg);
	}

	/**
	 * Fetches the latest health info; type picks the vipservice or familyservice endpoint, and the
	 * reply goes to setInfoData.
	 */
	private void getInfoData() {
		Message msg = handler.obtainMessage();
		msg.what = info_flag;
		if (TextUtils.isEmpty(type)) {
			requestData(0, "http://203.0.113.1/query/vipservice/latest_health/" + uuid, null, msg);
		} else {
			requestData(0, "http://203.0.113.1/query/familyservice/latest_health/" + uuid, null, msg);
		}
	}

	private void getReportData() {
		Message msg = handler.obtainMessage();
		msg.what = report_flag;
		if (TextUtils.isEmpty(type)) {
			requestData(0, "http://203.0.113.1/query/vipservice/latest_baogao/" + uuid, null, msg);
		} else {
			requestData(0, "http://203.0.113.1/query/familyservice/latest_baogao/" + uuid, null, msg);
		}
	}

	/**
	 * With neither did nor gid set the URL ends after the uuid segment; otherwise it gains the
	 * target kind, its id and sub_type, e.g. did "7" and sub_type "a" give the base URL plus
	 * "/doctor/7/a".
	 */
	private void getQuestionData() {
		String url = "http://203.0.113.1/users/get_askpager_answer/" + uuid;
		if (!TextUtils.isEmpty(did)) {
			url = url + "/doctor/" + did + "/" + sub_type;
		} else if (!TextUtils.isEmpty(gid)) {
			url = url + "/group/" + gid + "/" + sub_type;
		}
		Message msg = handler.obtainMessage();
		msg.what = quesiton_flag;
		requestData(0, url, null, msg);
	}

	/**
	 * Only the first record of the parsed list is used; an empty list shows the complete-info
	 * button and clears the reply text instead.
	 */
	private void setInfoData(Object object) {
		List<VipPersonalInfo> vipList = (List<VipPersonalInfo>) object;
		if (vipList.size() != 0) {
			personalInfo = vipList.get(0);

			bt_perfect_info.setVisibility(View.GONE);

			// append adds the value after whatever text the view already holds, such as a label
			// set in the layout.
			tv_name_title.append(personalInfo.name);
			tv_name_title.setVisibility(View.VISIBLE);
			tv_sex_title.append("");
			if ("female".equalsIgnoreCase(personalInfo.sex)) {
				tv_sex_title.append("女");
			} else {
				tv_sex_title.append("男");
			}
			tv_sex_title.setVisibility(View.VISIBLE);
			tv_age_title.append(personalInfo.age);
			tv_age_title.setVisibility(View.VISIBLE);
			rl_info.setOnClickListener(this);

			replaceFragment();

			tv_infos.setVisibility(View.VISIBLE);
			// Shows the first suggestion as the reply, or a waiting notice when the suggestion
			// list is empty.
			if (personalInfo.suglist.size() == 0) {
				tv_infos.setText("等待回复");
			} else {
				tv_infos.setText(personalInfo.suglist.get(0).content);
			}
		} else {

			bt_perfect_info.setVisibility(View.VISIBLE);
			tv_infos.setVisibility(View.VISIBLE);
			tv_infos.setText("");
		}
	}

	/**
	 * Uses only the first report; the reply shown is the last element of its infos list, e.g.
	 * three replies show the third, and an empty list shows a waiting notice.
	 */
	private void setBaoGaoData(Object object) {
		List<ReportAnalyzeInfo> reportAnalyzeinfos = (List<ReportAnalyzeInfo>) object;
		if (reportAnalyzeinfos.size() != 0) {
			ReportAnalyzeInfo info = reportAnalyzeinfos.get(0);
			tv_report.setVisibility(View.VISIBLE);
			tv_report.setText(info.content);
			bt_report.setVisibility(View.GONE);
			tv_report_reply.setVisibility(View.VISIBLE);
			if (info.infos.size() == 0) {
				tv_report_reply.setText("等待回复");
			} else {
				tv_report_reply.setText(info.infos.get(info.infos.size() - 1).content);
			}
		} else {
			bt_report.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * the views directly.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies arriving after finish are ignored completely, including the requestCount
			// decrement, since the screen is going away.
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				Object object;
				switch (msg.what) {
				case query_askpager_status: // 获取状态
					object = onHandleErrorMessage(ParserManager.getAskpagerStatus(json));
					if (object != null) {
						askStatuslist = (List<AskpagerStatus>) object;
					}
					// Each case decrements whether parsing succeeded or not, so a failed reply
					// still counts toward closing the loading dialog.
					requestCount--;

					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					break;
				case tizhi_flag: // tizhi
					object = onHandleErrorMessage(ParserManager.getPhysicalParser(json));
					if (object != null) {
						List<PhysicalChangesInfo> physications;
						physications = (List<PhysicalChangesInfo>) object;
						if (physications.size() != 0) {
							String str = physications.get(0).tizhi;
							// The first two characters are dropped before appending, e.g. "xy123"
							// appends "123"; a two-character value appends an empty string and
							// shorter ones are skipped.
							if (!TextUtils.isEmpty(str) && str.length() >= 2) {
								str = str.substring(2);
								tv_tizhi.append(str);
							}
						}
					}

					requestCount--;

					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					break;
				case info_flag:
					object = onHandleErrorMessage(ParserManager.getPrivateDoctorHealthInfo(json));
					if (object != null) {
						setInfoData(object);
					}
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					break;
				case report_flag:
					object = onHandleErrorMessage(ParserManager.getReportAnalyzeList(json));
					if (object != null) {
						setBaoGaoData(object);
					}
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					break;
				case quesiton_flag:
					object = onHandleErrorMessage(ParserManager.getAskPackagesAnswerData(json));
					if (object != null) {
						List<Object> mList = (List<Object>) object;
						// The parsed result is a two-element list: index 0 holds the question
						// list, index 1 the replies, of which only the first is shown.
						askList = (List<AskPagersInfo>) mList.get(0);
						qInfos = (List<QuestionReplyInfo>) mList.get(1);
						// No replies shows one notice; a first reply with empty text shows the
						// waiting notice instead.
						if (qInfos.size() == 0) {
							tv_questions.setText("暂无回复");
						} else {
							if (TextUtils.isEmpty(qInfos.get(0).reply)) {
								tv_questions.setText("等待回复");
							} else {
								tv_questions.setText(qInfos.get(0).reply);
							}

						}
					}
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					break;
				default:
					break;
				}
				// Logs the remaining count after every handled message, including unknown what
				// codes that leave it unchanged.
				LogUtils.log("requestCount++++", "" + requestCount);
			}
		}
	};
}
