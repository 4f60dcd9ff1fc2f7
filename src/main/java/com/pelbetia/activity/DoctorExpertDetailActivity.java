/*
 * Shows one doctor's profile and lets the user buy or reuse a consultation, book services, and add
 * or remove the doctor as a favorite. The doctor id comes from the launching Intent or a view URI.
 * Profile data comes either from a passed object or from a Volley request answered in onResponse,
 * and setData then fills the views. Every other server call goes through requestData with a
 * Handler message whose what code sends the JSON reply to a case in handler. The reply to the
 * usable-order query is stored in mInfo and the consult price in price, and onClick reads both to
 * choose the next screen.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AssessInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.UseOrderMessageInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.vipprivilege.AssessListActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

public class DoctorExpertDetailActivity extends BaseActivity implements OnClickListener, Response.Listener<String> {
	/**
	 * Codes set as Message.what so handler can tell which request a reply answers; they must stay
	 * distinct.
	 */
	private final static int save_favorite = 1;
	private final static int delete_favorite = 2;
	private final static int select_favorite = 3;
	private final static int msg_order = 5;
	private final static int zixun_price_flag = 6;
	private final static int yangsheng_price_flag = 7;
	private final static int query_doctorreview = 8;
	private final static int getcharge = 10;
	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_right, bt_right2;
	private Button bt_question;
	private LinearLayout ll_content;
	private LinearLayout ll;
	private ImageView iv_image;
	private TextView tv_name;
	private TextView tv_hospital;
	private TextView tv_doctorType;
	private TextView tv_buy_count;
	private RatingBar rg_bar;
	private TextView tv_content;
	private TextView tv_money;
	private ImageView iv_solution;
	private TextView tv_solution;
	private LinearLayout ll_yuyue;
	private LinearLayout ll_pay;
	private LinearLayout ll_subscribe_time;
	private LinearLayout ll_subscribe_phone;
	private LinearLayout ll_private_service;
	private LinearLayout ll_review;
	private ImageView iv_pay_solution;
	private TextView tv_review_text;
	private TextView tv_review;
	private TextView tv_time;
	private TextView tv_phone;
	private TextView tv_phone_xixun;
	private TextView tv_rate;
	private TextView tv_chuzhen;
	private TextView tv_buy_price;

	private AskDoctorExpertInfo doctorExpertInfo = null;
	private List<AssessInfo> assessInfos;
	/**
	 * Id of the doctor shown; it goes into every doctor-specific URL and is separate from the
	 * inherited uuid used in user-specific URLs.
	 */
	private String did = "";
	private String payid = "";
	/**
	 * Service type from the Intent, 2 by default: 3 selects the ysfa order query in getChargeInfo,
	 * and 2 makes setData load the consultation price.
	 */
	private int flag = 2;
	/**
	 * Starts at 1 and becomes 2 only after a favorite is removed successfully; iv_back then
	 * returns a "collect" result to the caller.
	 */
	private int collectFlag = 1;
	private String productValue = "";
	/**
	 * Latest usable-order reply; null or an empty _id means no paid order, so a tap on ll_pay goes
	 * to payment.
	 */
	private UseOrderMessageInfo mInfo;
	private CurstomAlertDiaLog dialog;
	/**
	 * Chooses which profile endpoint getData_v2 or getData calls when no info object was passed.
	 */
	private boolean doctorinfo_v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_expert_detail);
		// Intent sources are applied in order, so a later one overrides did: the "uuid" extra
		// first, then the uuid of the passed info object, then the "did" query parameter of a view
		// URI.
		flag = getIntent().getIntExtra("flag", 2);
		did = getIntent().getStringExtra("uuid");
		doctorinfo_v2 = getIntent().getBooleanExtra("doctorinfo_v2", false);
		if (getIntent().getSerializableExtra("info") != null) {
			doctorExpertInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("info");
			did = doctorExpertInfo.uuid;
		}

		// 获取Intent
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();
			if (uri != null) {
				did = uri.getQueryParameter("did");
			}
		}
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// activityCount is inherited; the home shortcut shows only when it is at least 3 or equals
		// -1.
		if((activityCount >= 3 || activityCount == -1) ){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		// Views must be bound before setData, which writes to them right away when the info object
		// was passed in.
		initView();
		if (doctorExpertInfo != null) {
			setData();
		} else {
			if (doctorinfo_v2) {
				getData_v2();
			}else {
				getData();
			}
		}
		// Tag 0 only refreshes the paid icon, and selectFavorite sets the favorite button; both
		// replies arrive later through handler.
		getChargeInfo(0);
		selectFavorite();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(DoctorExpertDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(DoctorExpertDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	// 初始化页面组件
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_phone_xixun = (TextView) findViewById(R.id.tv_phone_xixun);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setBackgroundResource(R.drawable.ic_uncollect);
		bt_right.setOnClickListener(this);
		bt_right2 = (Button) findViewById(R.id.bt_right2);
		bt_right2.setBackgroundResource(R.drawable.ic_collect);
		bt_right2.setOnClickListener(this);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_content.setVisibility(View.GONE);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(this);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
		rg_bar = (RatingBar) findViewById(R.id.rg_bar);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_solution = (ImageView) findViewById(R.id.iv_solution);
		iv_pay_solution = (ImageView) findViewById(R.id.iv_pay_solution);
		tv_solution = (TextView) findViewById(R.id.tv_solution);
		bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setOnClickListener(this);
		bt_question.setVisibility(View.GONE);
		ll_review = (LinearLayout) findViewById(R.id.ll_review);
		tv_review_text = (TextView) findViewById(R.id.tv_review_text);
		tv_review = (TextView) findViewById(R.id.tv_review);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_time = (TextView) findViewById(R.id.tv_time2);

		ll_yuyue = (LinearLayout) findViewById(R.id.ll_yuyue);
		ll_subscribe_time = (LinearLayout) findViewById(R.id.ll_subscribe_time);
		ll_subscribe_time.setOnClickListener(this);
		ll_subscribe_phone = (LinearLayout) findViewById(R.id.ll_subscribe_phone);
		ll_subscribe_phone.setOnClickListener(this);
		ll_private_service = (LinearLayout) findViewById(R.id.ll_private_service);
		ll_private_service.setOnClickListener(this);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(this);

		tv_chuzhen = (TextView) findViewById(R.id.tv_chuzhen);
		tv_buy_price = (TextView) findViewById(R.id.tv_buy_price);
	}

	/**
	 * Fills the page from doctorExpertInfo, so it must run after initView and only when that
	 * object is non-null. An empty or "false" vip hides booking and makes ll_pay not clickable.
	 * "true" shows them, and any other value leaves both as laid out. It also starts the review
	 * request and, when flag is 2, the price request.
	 */
	private void setData() {
		if (TextUtils.isEmpty(doctorExpertInfo.vip) || "false".equalsIgnoreCase(doctorExpertInfo.vip)) {
			ll_yuyue.setVisibility(View.GONE);
			bt_question.setVisibility(View.GONE);
			iv_pay_solution.setVisibility(View.GONE);
			ll_pay.setClickable(false);
			if (!TextUtils.isEmpty(doctorExpertInfo.price) && !"0".equalsIgnoreCase(doctorExpertInfo.price)) {
				// Price is in cents: "1990" becomes 19.9 and shows "￥19.9", because the "#.##"
				// pattern drops trailing zeros.
				float price = (float) (Integer.parseInt(doctorExpertInfo.price) / 100.0);
				tv_money.setText("￥" + new DecimalFormat("#.##").format(price));
			} else {
				tv_money.setText("免费");
			}
			findViewById(R.id.iv_arrow).setVisibility(View.GONE);

		} else if ("true".equalsIgnoreCase(doctorExpertInfo.vip)) {
			ll_yuyue.setVisibility(View.VISIBLE);
			bt_question.setVisibility(View.GONE);
			iv_pay_solution.setVisibility(View.VISIBLE);
			ll_pay.setClickable(true);
		}

		tv_title.setText(doctorExpertInfo.name);
		ll_content.setVisibility(View.VISIBLE);
		// updatetime is added as a query string, so a new update time gives a new image URL.
		ImageLoaderUtils.displayImage("http://images.example/" + doctorExpertInfo.uuid + "?" + doctorExpertInfo.updatetime, iv_image,
				R.drawable.pic_nomal);
		tv_name.setText(doctorExpertInfo.name);
		tv_hospital.setText(doctorExpertInfo.orgnization);
		tv_buy_count.setText(doctorExpertInfo.bought);
		query_doctorreview();
		if (TextUtils.isEmpty(doctorExpertInfo.title)) {
			tv_doctorType.setVisibility(View.GONE);
		} else {
			tv_doctorType.setText(doctorExpertInfo.title);
		}
		float result = 0;
		String rateDouble = "0";
		try {
			// The average is rate divided by rated. For example, "45" over "10" gives 4.5, which
			// shows as "4.5" and fills the bar. A missing value, a zero count or a parse error
			// leaves "0" and 0.
			if (!TextUtils.isEmpty(doctorExpertInfo.rated) && !TextUtils.isEmpty(doctorExpertInfo.rate)
					&& Float.parseFloat(doctorExpertInfo.rated) != 0) {
				result = (float) (Integer.parseInt(doctorExpertInfo.rate) / Float.parseFloat(doctorExpertInfo.rated));
				rateDouble = new DecimalFormat("#.0").format(result);
			}
		} catch (Exception e) {
		}
		tv_rate.setText(rateDouble);
		rg_bar.setRating(result);
		tv_content.setText(doctorExpertInfo.skill.trim());
		// For flag 2 the consultation price reply later replaces the tv_money text set above.
		if (flag == 2) {
			iv_solution.setImageResource(R.drawable.buy_message_solution);
			tv_solution.setText("图文咨询");
			getZixunPrice();
		}
		tv_chuzhen.setText(doctorExpertInfo.visit);
		try {
			String priceValue = doctorExpertInfo.price;
			if (!TextUtils.isEmpty(priceValue) && !priceValue.equals("0")) {
				// Float parse here, so "1990.0" also works; any failure is swallowed and leaves
				// tv_buy_price unchanged.
				float price = (float) (Float.parseFloat(priceValue) / 100.0);
				tv_buy_price.setText("￥" + new DecimalFormat("#.##").format(price));
			} else {
				if ("true".equalsIgnoreCase(doctorExpertInfo.vip)) {
					tv_buy_price.setText("￥" + "0");
				} else {
					tv_buy_price.setText("免费");
				}
			}
		} catch (Exception e) {
		}
		if (doctorExpertInfo.tuwen) {
			ll_pay.setVisibility(View.VISIBLE);
			findViewById(R.id.divider_ll_pay).setVisibility(View.VISIBLE);
		}
		if (doctorExpertInfo.family) {
			ll_private_service.setVisibility(View.VISIBLE);
			findViewById(R.id.divider_ll_private).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen re-queries the usable order with tag 0, so the icon
		// updates but no screen opens.
		if (!TextUtils.isEmpty(uuid)) {
			getChargeInfo(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode 2 is the payment list started from ll_pay, and 1 is the questionnaire
		// started from showWarnDialog, which needs no follow-up; resultCode is ignored.
		switch (requestCode) {
		case 1:

			break;
		case 2:
			// A non-null Intent is taken as a payment; after 300 ms the order is queried with tag
			// 1, so a reply with an order id opens the question form.
			if (intent != null) {
				iv_pay_solution.setBackgroundResource(R.drawable.buy_solution);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(uuid)) {
							getChargeInfo(1);
						}
					}
				}, 300);
			} else {
				iv_pay_solution.setBackgroundResource(R.drawable.no_buy_solution);
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Swaps the buttons before the server answers; the save_favorite case sets them again from the
	 * actual result.
	 */
	private void saveFavorite() {
		if (!TextUtils.isEmpty(uuid)) {
			bt_right2.setVisibility(View.VISIBLE);
			bt_right.setVisibility(View.GONE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("uuid", uuid);
			map.put("objectid", did);
			map.put("objecttype", "doctor");
			Message message = handler.obtainMessage();
			message.what = save_favorite;
			requestData(1, "http://203.0.113.10/save_favorite", map, message);
		}
	}

	/**
	 * Called only from setData, where doctorExpertInfo is non-null; with a null info the URL would
	 * stay empty.
	 */
	private void query_doctorreview() {
		String url = "";
		Message message = handler.obtainMessage();
		message.what = query_doctorreview;
		if (doctorExpertInfo != null) {
			url = "http://203.0.113.10/query/doctorreview/" + doctorExpertInfo.uuid;
		}
		requestData(0, url, null, message);
	}

	/**
	 * Swaps the buttons before the reply, the same way saveFavorite does; this request sends the
	 * user id under the key "uid".
	 */
	private void removeFavorite() {
		if (!TextUtils.isEmpty(uuid)) {
			bt_right2.setVisibility(View.GONE);
			bt_right.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uuid);
			map.put("objectid", did);
			Message message = handler.obtainMessage();
			message.what = delete_favorite;
			requestData(1, "http://203.0.113.10/remove_favorite", map, message);
		}
	}

	private void selectFavorite() {
		// Skipped when uuid is empty or the activity is finishing; the buttons then keep their
		// layout state.
		if (!TextUtils.isEmpty(uuid) && !isFinishing()) {
			String url = "http://203.0.113.10/favorite_status/" + uuid + "/doctor/" + did;
			Message message = handler.obtainMessage();
			message.what = select_favorite;
			requestData(0, url, null, message);
		}
	}

	/**
	 * Receives every requestData reply on the main thread, using msg.obj as the JSON text. Replies
	 * that arrive while finishing are dropped so no views are touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			String json = msg.obj.toString();
			LogUtils.log("json++++", json);
			switch (msg.what) {
			case zixun_price_flag:
				dismissDialogFragment();
				try {
					JSONObject object = new JSONObject(json);
					// optString returns "" for a missing key; the check keeps productValue
					// non-null in every case.
					productValue = object.optString("_id");
					if (TextUtils.isEmpty(productValue)) {
						productValue = "";
					}
					// Writes the field price before parsing, so a non-numeric value still makes
					// price non-empty for the ll_pay check. "2000" shows "￥20".
					price = object.optString("price");
					float value = (float) (Float.parseFloat(price) / 100.0);
					tv_money.setText("￥" + new DecimalFormat("#.##").format(value));
				} catch (Exception e) {
				}
				break;
			// The order reply sets the paid icon. Only tag 1, the follow-up after payment, opens
			// the question form automatically when the order has an id.
			case msg_order:
				if (!isFinishing()) {
					dismissDialogFragment();
					// onHandleErrorMessage has already turned a server ErrorInfo into null, so
					// that case also shows the not-paid icon.
					Object object_msg = onHandleErrorMessage(ParserManager.getUseOrderMessageParser(json));
					if (object_msg == null) {
						iv_pay_solution.setBackgroundResource(R.drawable.no_buy_solution);
						break;
					}
					iv_pay_solution.setBackgroundResource(R.drawable.buy_solution);
					mInfo = (UseOrderMessageInfo) object_msg;
					if (TextUtils.isEmpty(mInfo._id)) {
						iv_pay_solution.setBackgroundResource(R.drawable.no_buy_solution);
					} else {
						iv_pay_solution.setBackgroundResource(R.drawable.buy_solution);
					}
					if ((!TextUtils.isEmpty(mInfo._id)) && (!isFinishing()) && msg.arg1 == 1) {
						Intent intent = new Intent(mContext, AskDoctorSubmitActivity.class);
						intent.putExtra("doctorInfo", doctorExpertInfo);
						intent.putExtra("flag", flag);
						intent.putExtra("payid", mInfo._id);
						startActivity(intent);
					} else if ((!TextUtils.isEmpty(mInfo._id)) && (!isFinishing()) && msg.arg1 == 0) {
						iv_pay_solution.setBackgroundResource(R.drawable.buy_solution);
					}
				}
				break;
			// A "true" reply confirms the favorite. Any other result shows a failure toast and
			// puts the add button back, undoing the swap saveFavorite made.
			case save_favorite:
				dismissDialogFragment();
				Object saveMsg = onHandleErrorMessage(ParserManager.getSubmitParser(json));
				if (saveMsg != null) {
					String result = saveMsg.toString();
					if ("true".equalsIgnoreCase(result)) {
						ToastUtil.show(mContext, "收藏成功", true);
						bt_right.setVisibility(View.GONE);
						bt_right2.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.show(mContext, "收藏失败", true);
						bt_right.setVisibility(View.VISIBLE);
						bt_right2.setVisibility(View.GONE);
					}
				}
				break;
			case delete_favorite:
				dismissDialogFragment();
				Object deleteMsg = onHandleErrorMessage(ParserManager.getSubmitParser(json));
				if (deleteMsg != null) {
					String result = deleteMsg.toString();
					if ("true".equalsIgnoreCase(result)) {
						ToastUtil.show(mContext, "取消收藏成功", true);
						bt_right.setVisibility(View.VISIBLE);
						bt_right2.setVisibility(View.GONE);
						// Marks that the list the user came from may need to drop this doctor; it
						// is read when iv_back is pressed.
						collectFlag = 2;
					} else {
						ToastUtil.show(mContext, "取消收藏失败", true);
						bt_right.setVisibility(View.GONE);
						bt_right2.setVisibility(View.VISIBLE);
					}
				}
				break;
			case yangsheng_price_flag:
				dismissDialogFragment();
				try {
					JSONObject object = new JSONObject(json);
					productValue = object.optString("_id");
					if (TextUtils.isEmpty(productValue)) {
						productValue = "";
					}
					// Unlike the consult case, this branch uses a local price, so the field
					// checked by ll_pay is not changed.
					String price = object.optString("price");
					float value = (float) (Float.parseFloat(price) / 100.0);
					tv_money.setText("￥" + new DecimalFormat("#.##").format(value));
				} catch (Exception e) {
				}
				break;
			// Sets which favorite button shows from the status reply; a null reply from an error
			// leaves the buttons as they are.
			case select_favorite:
				dismissDialogFragment();
				Object selectMsg = onHandleErrorMessage(ParserManager.getSubmitParser(json));
				if (selectMsg != null) {
					String result = selectMsg.toString();
					if ("true".equalsIgnoreCase(result)) {
						bt_right.setVisibility(View.GONE);
						bt_right2.setVisibility(View.VISIBLE);
					} else {
						bt_right.setVisibility(View.VISIBLE);
						bt_right2.setVisibility(View.GONE);
					}
				}
				break;
			case query_doctorreview:
				dismissDialogFragment();
				Object review = onHandleErrorMessage(ParserManager.getDoctorReview(json));
				if (review != null) {
					assessInfos = (List<AssessInfo>) review;
					// Only the first review is shown, with the rated count from the profile; an
					// empty list keeps the section hidden.
					if (assessInfos.size() > 0) {
						ll_review.setVisibility(View.VISIBLE);
						tv_review_text.setText("评价" + "(" + doctorExpertInfo.rated + ")");
						tv_review.setText(assessInfos.get(0).review);
						String phone = assessInfos.get(0).username;
						// Names of 11 or more characters are masked as the first three, six stars
						// and the last three; for example, "13812345678" becomes "138******678".
						if(phone.length()>=11){
							tv_phone.setText(phone.substring(0, 3)+"******"+phone.substring(phone.length()-3, phone.length()));
						}else{
							tv_phone.setText(assessInfos.get(0).username);
						}
						tv_time.setText(TimeUtils.millisToDateTime("" + assessInfos.get(0).createtime));
						ll_review.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, AssessListActivity.class);
								intent.putExtra("doc_id", doctorExpertInfo.uuid);
								// The cast needs the parsed list to be Serializable at runtime so
								// it can go into the Intent.
								intent.putExtra("assessInfos", (Serializable) assessInfos);
								mContext.startActivity(intent);
							}
						});
					}
				}
				break;
			case getcharge:
				try {
					// Reads charge without acting on it, binds ll_pay to this activity again and
					// re-queries the order with tag 1.
					JSONObject json2 = new JSONObject(json);
					String ppp = json2.optString("charge");
					if (TextUtils.isEmpty(ppp)) {
					}
					ll_pay.setOnClickListener(DoctorExpertDetailActivity.this);
					if (!TextUtils.isEmpty(uuid)) {
						getChargeInfo(1);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
	private String price = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the full doctor profile with the current info object, which is null if the load
		// has not finished.
		case R.id.ll:
			Intent intent = new Intent(this, DoctorExpertInfoActivity.class);
			intent.putExtra("info", doctorExpertInfo);
			startActivity(intent);
			break;
		case R.id.ll_pay:
			// isStartLogin is inherited; these actions run only when it returns false.
			if (!isStartLogin(true)) {
				if (mInfo == null || TextUtils.isEmpty(mInfo._id)) {
					// price is filled only by the consultation price reply; until it arrives, or
					// if it is empty, payment is blocked with a toast.
					if (TextUtils.isEmpty(price)) {
						ToastUtil.show(mContext, "未设置价格", true);
						return;
					}
					Intent intent2 = new Intent(mContext, PaymentListActivity.class);
					intent2.putExtra("did", did);
					intent2.putExtra("f_type", flag);
					startActivityForResult(intent2, 2);
				} else {
					// With an order, the status picks the target. "new" goes to the question form.
					// "inprocess" shows a review toast or opens chat when the message is "assign",
					// and does nothing for other message states. Every other status opens chat.
					if ("new".equalsIgnoreCase(mInfo.status)) {
						Intent intent2 = new Intent(mContext, AskDoctorSubmitActivity.class);
						intent2.putExtra("doctorInfo", doctorExpertInfo);
						intent2.putExtra("flag", flag);
						intent2.putExtra("payid", mInfo._id);
						startActivity(intent2);
					} else if ("inprocess".equalsIgnoreCase(mInfo.status)) {
						if ("new".equalsIgnoreCase(mInfo.msgstatus)) {
							ToastUtil.show(mContext, "您的问题正在审核中...", true);
						} else if ("assign".equalsIgnoreCase(mInfo.msgstatus)) {
							Intent chatIntent = new Intent(mContext, ChatActivity.class);
							chatIntent.putExtra("msgId", mInfo.msgid);
							startActivity(chatIntent);
						}
					} else {
						Intent chatIntent = new Intent(mContext, ChatActivity.class);
						chatIntent.putExtra("msgId", mInfo.msgid);
						startActivity(chatIntent);
					}
				}
			}
			break;
		case R.id.bt_question:
			if (!isStartLogin(true)) {
				Intent intent2 = new Intent(mContext, AskDoctorSubmitActivity.class);
				intent2.putExtra("doctorInfo", doctorExpertInfo);
				// Passes flag 5 to the question form rather than the page's own flag.
				intent2.putExtra("flag", 5);
				startActivity(intent2);
			}
			break;
		case R.id.ll_subscribe_time:
			if (!isStartLogin(true)) {
				Intent intent3 = new Intent(mContext, SubscribeSelectActivity.class);
				intent3.putExtra("doctorInfo", doctorExpertInfo);
				startActivity(intent3);
			}
			break;
		case R.id.ll_subscribe_phone:
			if (!isStartLogin(true)) {
				// callenable and family are checked again here, so a visible row still refuses
				// doctors without the service.
				if (doctorExpertInfo.callenable){
					Intent intent3 = new Intent(mContext, TelephonyActivity.class);
					intent3.putExtra("doctorInfo", doctorExpertInfo);
					startActivity(intent3);
				}else {
					ToastUtil.show(mContext, "该医生未开通此项服务", true);
				}
			}
			break;
		case R.id.ll_private_service:
			if (!isStartLogin(true)) {
				if (doctorExpertInfo.family){
					Intent intent2 = new Intent(mContext, GroupPrivateServiceActivity.class);
					intent2.putExtra("doctorInfo", doctorExpertInfo);
					startActivity(intent2);
				}else {
					ToastUtil.show(mContext, "该医生未开通此项服务", true);
				}
			}
			break;
		case R.id.iv_back:
			// The result code 1 and "collect" extra go back only through this button, and only
			// after a removal.
			if (collectFlag == 2) {
				Intent intent2 = new Intent();
				intent2.putExtra("collect", "collect");
				setResult(1, intent2);
			}
			finish();
			break;
		case R.id.bt_right:
			if (!isStartLogin(true)) {
				saveFavorite();
			}
			break;
		case R.id.bt_right2:
			if (!isStartLogin(true)) {
				removeFavorite();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The confirm button opens the questionnaire for request code 1, where onActivityResult does
	 * nothing; both buttons close the dialog.
	 */
	public void showWarnDialog(final String msg) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, msg, new OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				Intent intent2 = new Intent(mContext, ConstitutionSelfActivity.class);
				intent2.putExtra("sub_question", "1");
				startActivityForResult(intent2, 1);
				dialog.dismiss();
			}
		}, new OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows progress and queues a request whose reply goes to onResponse; the progress is
	 * dismissed in onHandleErrorMessage or onErrorResponse.
	 */
	public void getData() {
		showDialogFragment("");
		StringRequest request = getStringRequest(0, "http://203.0.113.10/doctor/getinfo/" + did, this, null);
		RequestManager.addRequest(request);
	}
	
	public void getData_v2() {
		showDialogFragment("");
		StringRequest request = getStringRequest(0, "http://203.0.113.10/users/doctor/info/" + did, this, null);
		RequestManager.addRequest(request);
	}

	/**
	 * tag selects what the reply does. It is passed through arg1: 1 may open the question form, 2
	 * also shows progress, and 0 only updates the icon. With flag 3 the ysfa order path is
	 * queried, and otherwise the question path.
	 */
	private void getChargeInfo(int tag) {
		String url;
		if ((flag == 3)) {
			url = "http://203.0.113.10/query/order/usable/ysfa/" + uuid + "/" + did;
		} else {
			url = "http://203.0.113.10/query/order/usable/question/" + uuid + "/" + did;
		}
		if (tag == 2) {
			showDialogFragment("");
		}
		Message msg = handler.obtainMessage();
		msg.what = msg_order;
		msg.arg1 = tag;
		requestData(0, url, null, msg);
	}

	/**
	 * The reply goes to the zixun_price_flag case, which sets productValue, price and tv_money.
	 */
	private void getZixunPrice() {
		Message message = handler.obtainMessage();
		message.what = zixun_price_flag;
		requestData(0, "http://203.0.113.10/query/product/question/" + did, null, message);
	}

	@Override
	public void onResponse(String response) {
		if (isFinishing()) {
			return;
		}
		// A null or error result only shows a toast, so the content area stays hidden.
		Object object = onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(response));
		LogUtils.log("dddddddd", response);
		if (object != null) {
			doctorExpertInfo = (AskDoctorExpertInfo) object;
			setData();
		} else {
			ToastUtil.show(mContext, "获取数据失败", true);
		}
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object == null) {
			object = null;
		} else {
			if (object instanceof ErrorInfo) {
				ErrorInfo info = (ErrorInfo) object;
				ToastUtil.show(mContext, "获取数据错误", true);
				object = null;
			}
		}
		return object;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Runs on the UI thread, so the progress dialog is closed there whichever thread delivers
		// the error.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialogFragment();
			}
		});
	}

}
