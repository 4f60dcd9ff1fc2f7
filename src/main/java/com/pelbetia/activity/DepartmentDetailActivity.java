/*
 * Shows a department's details: name, area, image, collapsible brief and skills, consultation
 * price, latest news title, and a pay icon for an active order. Data comes either from a
 * GroupExpertInfo passed as the "info" extra or, when that is missing, from a request by gid whose
 * response builds the object and calls initData again. Every request goes through the inherited
 * requestData with a Message from handler, and its what code picks the parser in handleMessage.
 * The order record in mInfo and the price string decide what a tap on the consultation row does.
 * Results returned from the payment and submission screens refresh that state.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupDetailNewsInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.UseOrderMessageInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CollapsibleTextView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

import zjtr.client.android.R;

public class DepartmentDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Null until it is passed in or built from the flag1 response; several click handlers check it
	 * before use.
	 */
	private GroupExpertInfo info = null;
	private boolean tuijian;
	private String gid = "";
	private ImageView iv_back, iv_brief, iv_group_image, iv_jiantou1,
			iv_jiantou2, iv_pay_solution;
	private Button bt_right;
	private LinearLayout ll_zixun, ll_yuyue, ll_phone, ll_private_service;
	private TextView tv_orgnization, tv_area, tv_money, tv_news;
	private CollapsibleTextView tv_brief, tv_skill;
	private String title = "重点科室";
	/**
	 * price stays empty until the zixun_price_flag response supplies one. While it is empty, the
	 * consultation row shows a toast instead of opening the payment list.
	 */
	private String productValue = "", price = "";
	/**
	 * Message what codes for handler. zixun_price_flag (3) also serves as the request code for the
	 * question submission screen, which onActivityResult tells apart from the payment list's
	 * literal 2.
	 */
	private static final int flag1 = 1;
	private static final int zixun_price_flag = 3;
	private static final int msg_order = 4;
	private static final int news_flag = 5;
	/**
	 * Order record from the msg_order response. It is null until one arrives, and onActivityResult
	 * may update its status locally.
	 */
	private UseOrderMessageInfo mInfo;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail2);
		info = (GroupExpertInfo) getIntent().getSerializableExtra("info");
		gid = getIntent().getStringExtra("gid");
		tuijian = getIntent().getBooleanExtra("tuijian", false);
		// initView must run first because initData writes into the views it finds. The news
		// request is sent whether or not info was supplied.
		initView();
		initData();
		getNewsData();
	}

	private void initView() {
		ImageView iv_home = ((ImageView) findViewById(R.id.iv_home));
		if(activityCount >= 3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DepartmentDetailActivity.this.screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("医生列表");
		bt_right.setOnClickListener(this);
		tv_orgnization = (TextView) findViewById(R.id.tv_orgnization);
		tv_area = (TextView) findViewById(R.id.tv_area);
		iv_brief = (ImageView) findViewById(R.id.iv_brief);
		tv_brief = (CollapsibleTextView) findViewById(R.id.tv_brief);
		tv_skill = (CollapsibleTextView) findViewById(R.id.tv_skill);
		iv_jiantou1 = (ImageView) findViewById(R.id.iv_jiantou1);
		iv_jiantou1.setOnClickListener(this);
		iv_jiantou2 = (ImageView) findViewById(R.id.iv_jiantou2);
		iv_jiantou2.setOnClickListener(this);
		iv_group_image = (ImageView) findViewById(R.id.iv_image);
		ll_zixun = (LinearLayout) findViewById(R.id.ll_zixun);
		ll_zixun.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_pay_solution = (ImageView) findViewById(R.id.iv_pay_solution);
		ll_yuyue = (LinearLayout) findViewById(R.id.ll_yuyue);
		ll_yuyue.setOnClickListener(this);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);
		ll_private_service = (LinearLayout) findViewById(R.id.ll_private_service);
		ll_private_service.setOnClickListener(this);
		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_news.setOnClickListener(this);
	}

	private void initData() {
		if (info != null) {
			tv_orgnization.setText(info.orgnization);
			// The image URL appends updatetime as a query, so the URL changes whenever that value
			// does.
			ImageLoaderUtils.displayImage("http://oss-bucket.example/" + info.uuid + "?"
					+ info.updatetime, iv_group_image, R.drawable.pic_nomal);
			ImageLoaderUtils.displayImage(info.bphoto, iv_brief,
					new ColorDrawable(Color.TRANSPARENT));
			tv_area.setText(info.area);
			tv_brief.setContent(info.brief);
			tv_skill.setContent(info.skill);
			// These requests are only sent once info exists; getChargeInfo combines gid with the
			// inherited uuid.
			getZixunPrice();
			getChargeInfo();
		} else {
			// With no info, the details are fetched. The flag1 response then calls initData again
			// with info set, which takes the branch above.
			getUnitData();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_yuyue:
			// Each login-guarded action proceeds only when isStartLogin(true) returns false.
			if (!isStartLogin(true)) {
				intent = new Intent(mContext, SubscribeSelectActivity.class);
				intent.putExtra("groupinfo", info);
				startActivity(intent);
			}
			break;
		case R.id.ll_private_service:
			// family must equal "true", ignoring case. For fetched data it comes from
			// String.valueOf, so a boolean true matches.
			if (!isStartLogin(true) && info != null) {
				// 开通此家庭医生服务
				if ("true".equalsIgnoreCase(info.family)) {
					intent = new Intent(mContext,
							GroupPrivateServiceActivity.class);
					intent.putExtra("groupInfo", info);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, "该科室未开通此项服务", true);
				}
			}
			break;
		case R.id.tv_news:
			intent = new Intent(mContext, GroupDetailNewsActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("tag", 1);
			startActivity(intent);
			break;

		case R.id.iv_jiantou1:
			tv_brief.requestLayout();
			break;
		case R.id.iv_jiantou2:
			tv_skill.requestLayout();
			break;
		case R.id.ll_zixun:
			// An order with an id takes priority over price. Status "new" opens question
			// submission. Status "inprocess" with msgstatus "new" only shows a toast, "inprocess"
			// with "assign" opens the chat, and "inprocess" with any other msgstatus does nothing.
			// Any other status opens the chat directly.
			if (mInfo != null && !TextUtils.isEmpty(mInfo._id)) {
				if ("new".equalsIgnoreCase(mInfo.status)) {
					intent = new Intent(mContext, AskGroupSubmitActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("payid", mInfo._id);
					intent.putExtra("groupid", info.uuid);
					intent.putExtra("title", title);
					startActivityForResult(intent, zixun_price_flag);
				} else {
					if ("inprocess".equalsIgnoreCase(mInfo.status)) {// 审核处理中
						if ("new".equalsIgnoreCase(mInfo.msgstatus)) {
							ToastUtil.show(mContext, "您的问题正在审核中...", true);
						} else if ("assign".equalsIgnoreCase(mInfo.msgstatus)) {
							intent = new Intent(mContext, ChatActivity.class);
							intent.putExtra("msgId", mInfo.msgid);
							// isGroup is true only when the order type is "gquestion", ignoring
							// case.
							if ("gquestion"
									.equalsIgnoreCase(mInfo.type)) {
								intent.putExtra("isGroup", true);
							} else {
								intent.putExtra("isGroup", false);
							}
							startActivity(intent);
						}
					} else {
						intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("msgId", mInfo.msgid);
						if ("gquestion"
								.equalsIgnoreCase(mInfo.type)) {
							intent.putExtra("isGroup", true);
						} else {
							intent.putExtra("isGroup", false);
						}
						startActivity(intent);
					}
				}
			} else {
				// With no usable order, the payment list opens only when a price was loaded, with
				// f_type 2 and request code 2.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.show(mContext, "未设置价格", true);
				} else {
					intent = new Intent(mContext, PaymentListActivity.class);
					intent.putExtra("gid", gid);
					intent.putExtra("tuijian", tuijian);
					intent.putExtra("f_type", 2);
					startActivityForResult(intent, 2);
				}
			}
			break;
		case R.id.ll_phone:// 电话家庭医生
			if (!isStartLogin(true) && info != null) {
				if ("true".equalsIgnoreCase(info.callenable)) {
					intent = new Intent(mContext, TelephonyActivity.class);
					intent.putExtra("groupInfo", info);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, "该科室未开通此项服务", true);
				}
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_right://医生列表
			Intent intent2 = new Intent(DepartmentDetailActivity.this, DepartmentDoctorListActivity.class);
			intent2.putExtra("id", gid);
			startActivity(intent2);
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The icon is shown at once when the payment screen returns data. The order status is then
		// queried again after 300 ms whether or not it did, and that response sets the icon's
		// final visibility.
		if (requestCode == 2) {
			if (intent != null) {
				iv_pay_solution.setVisibility(View.VISIBLE);
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getChargeInfo();
				}
			}, 300);
		} else if (requestCode == zixun_price_flag) {
			// A returned intent means a question was submitted, so the order is marked as in
			// review locally; the next tap on the consultation row then shows the review toast
			// without a new query. mInfo is non-null here because the submission screen is only
			// started when it is set.
			if (intent != null) {
				mInfo.status = "inprocess";
				mInfo.msgstatus = "new";
			}
		}
	}

	/**
	 * Callers treat null as failure: an ErrorInfo becomes a toast and null, while any other object
	 * is returned unchanged.
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object == null) {
			object = null;
		} else if (object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
			object = null;
		}
		return object;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only closes the progress dialog. No case handles a specific request, so the views keep
		// what they show.
		dismissDialogFragment();
		switch (error.msg.what) {
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Responses arriving after finish are dropped so a closing screen's views are not
			// touched. msg.obj is then read with toString, so each response must carry a non-null
			// obj.
			if (isFinishing()) {
				return;
			}
			dismissDialogFragment();
			String result = msg.obj.toString();
			switch (msg.what) {
			case flag1:
				LogUtils.log("departmentdetail", result);
				dismissDialogFragment();
				Object obj_doctor = onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(result));
				if (obj_doctor != null) {
					AskDoctorExpertInfo doctorInfo = (AskDoctorExpertInfo) obj_doctor;
					// Builds info from the expert record, using gid as uuid so that later requests
					// use the same id. String.valueOf turns family and callenable into the strings
					// that the click handlers compare with "true".
					info = new GroupExpertInfo();
					info.orgnization = doctorInfo.orgnization;
					info.area = doctorInfo.area;
					info.brief = doctorInfo.brief;
					info.skill = doctorInfo.skill;
					info.uuid = gid;
					info.family = String.valueOf(doctorInfo.family);
					info.callenable = String.valueOf(doctorInfo.callenable);
					initData();
				}
				break;
			case zixun_price_flag:
				try {
					JSONObject jsonObject = new JSONObject(result);
					productValue = jsonObject.optString("_id");
					if (TextUtils.isEmpty(productValue)) {
						productValue = "";
					}
					// optString yields an empty string when the key is missing, which makes
					// parseFloat throw; the catch then leaves tv_money unchanged.
					price = jsonObject.optString("price");
					// 价格以分为单位，显示时换算成元
					float fl = (float) ((Float.parseFloat(price)) / 100.0);
					// The price is divided by 100 and formatted with at most two decimals; for
					// example, "1990" gives 19.9 and shows ￥19.9, while "2000" shows ￥20.
					tv_money.setText("￥"
							+ new DecimalFormat("#.##").format(fl));
				} catch (Exception e) {

				}
				break;
			case msg_order:
				dismissDialogFragment();
				Object obj = onHandleErrorMessage(ParserManager.getUseOrderMessageParser(result));
				// A failed parse hides the icon but keeps any earlier mInfo. A record shows the
				// icon only when uid is non-empty, whereas the consultation row checks _id.
				if (obj == null) {
					iv_pay_solution.setVisibility(View.GONE);
				} else {
					mInfo = (UseOrderMessageInfo) obj;
					if (TextUtils.isEmpty(mInfo.uid)) {
						iv_pay_solution.setVisibility(View.GONE);
					} else {
						iv_pay_solution.setVisibility(View.VISIBLE);
					}
				}
				break;
			case news_flag:
				obj = onHandleErrorMessage(ParserManager.getNewsInfoData(result));
				if (obj != null) {
					List<GroupDetailNewsInfo> mlist = (List<GroupDetailNewsInfo>) obj;
					// Only the first item's title is shown; an empty list leaves tv_news as it
					// was.
					if (mlist.size() == 0) {
					} else {
						tv_news.setText(mlist.get(0).title);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sent from onCreate; handler processes the response under news_flag.
	 */
	private void getNewsData() {
		String url = "http://203.0.113.10/query/groups/news/studio/"
				+ gid;
		Message message = handler.obtainMessage();
		message.what = news_flag;
		requestData(0, url, null, message);
	}

	// 根据科室id获取科室详情
	public String getUnitData() {
		// Sends nothing while finishing, without gid, or when isLogin is false, which leaves the
		// views empty. The return value is always the empty string.
		if (!isFinishing() && !TextUtils.isEmpty(gid) && isLogin) {
			Message message = handler.obtainMessage();
			message.what = flag1;
			requestData(0, "http://203.0.113.10/group/getinfo/"
					+ gid, null, message);
		}
		return "";
	}

	// 获取科室的咨询价格
	private void getZixunPrice() {
		Message message = handler.obtainMessage();
		message.what = zixun_price_flag;
		requestData(0,
				"http://203.0.113.10/query/product/question/group/" + gid,
				null, message);
	}

	// 获取当前医生关联的使用中的问题的状态
	private void getChargeInfo() {
		// uuid is not declared in this class, so it is inherited; the query combines it with gid.
		String url = "http://203.0.113.10/query/order/usable/gquestion/"
				+ uuid + "/" + gid;
		Message msg = handler.obtainMessage();
		msg.what = msg_order;
		requestData(0, url, null, msg);
	}

}
