/*
 * Shows one order passed in the launching intent and lets the user pay, ask a question, get a safe
 * code or use package items, depending on the order's category and payment status. onCreate binds
 * the views, then initData fills them from the order. For some categories initData also fires a
 * server query whose reply comes back through mHandler, keyed by the Message.what code set by the
 * request method. Paying fetches a charge and hands it to a payment activity whose result lands in
 * onActivityResult. A receiver registered between onStart and onStop updates the page when a scan
 * of this order is reported, and setResult(0x3) tells the caller the order changed.
 */
package com.pelbetia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AcupunctureDetail;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupGoodInfo;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.info.OrderListInfo;
import com.pelbetia.info.OrderMessageInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 我的订单--支付详情页
 * 
 */
public class MyOrderPayDetailActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back, iv_home;

	private TextView tv_title;

	private OrderListInfo info;
	private ImageView iv_image;
	private TextView tv_name;

	private TextView tv_hospital;

	private TextView tv_doctorType;

	private TextView tv_price;

	private TextView tv_buy;

	private RatingBar rg_bar;

	private TextView tv_content;

	private TextView tv_paynumber;

	private TextView tv_pay_time;

	private TextView tv_status;

	private TextView tv_time_count;

	private LinearLayout ll_time_count;

	private ImageView iv_qr;

	private Button bt_question;

	private Button bt_pay;

	private Button bt_get_safe_code;

	private TextView tv_safe_code;

	private LinearLayout ll_safecode;

	private LinearLayout ll_mealorder_item;

	private TextView tv_group_name;

	private TextView tv_group_address;

	/**
	 * A new receiver is created in each onStart and unregistered in onStop, so this field holds
	 * the instance that is currently registered.
	 */
	private PullBroadcastReceiver chatReceiver;
	private LinearLayout ll_sometimes;

	private TextView tv_content2;

	private LinearLayout ll_bt_pay;

	private TextView tv_all_price;

	private TextView tv_buy_count;

	private TextView tv_buy_yunfei;

	private LinearLayout ll_buy_count;

	private LinearLayout ll_buy_yunfei;

	/**
	 * Holds the points dialog built in closeMsgDialog after it is shown.
	 */
	private CurstomAlertDiaLog alertDialog;
	/**
	 * Broadcast action that PullBroadcastReceiver listens for; it is public so senders can use the
	 * same string.
	 */
	public static final String pullReceiver = "com.pull.chatService";
	/**
	 * Package-order details from the mealorder reply; passed whole to the QR screen when a package
	 * row is tapped.
	 */
	private MealorderInfo mealinfo;
	/**
	 * Each what code ties one request method to one branch of mHandler, so reusing a value would
	 * send a reply to the wrong parser. The points request uses the literal 15 instead of a named
	 * constant, so new codes must avoid 15 as well.
	 */
	private final int msgid = 0x01;
	private final int chargeinfo = 0x02;
	private final int dialPhone = 0x03;
	private final int users_get_mox_good = 0x04;
	private final int users_query_product_group_good = 0x05;
	private final int users_get_mealorder = 0x06;
	private final int user_safecode = 0x07;
	private final int query_oneorder = 0x08;
	/**
	 * JSON payload drawn into the QR image and sent as args when a safe code is requested. It
	 * stays empty unless the order is moxibust or clinicshop.
	 */
	private String qr_codeString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_detail);
		info = (OrderListInfo) getIntent().getSerializableExtra("info");
		// initView must run first because initData writes into the views it binds; initData also
		// reads info at once, so the intent must carry the "info" extra.
		initView();
		initData();
	}

	private void initView() {
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// The home shortcut appears only when activityCount is at least 3 or is -1; otherwise it
		// keeps its layout visibility.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的订单");
		tv_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(mContext, GroupTeseDetailActivity.class);
				startActivity(intent2);
			}
		});

		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		rg_bar = (RatingBar) findViewById(R.id.rg_bar);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_paynumber = (TextView) findViewById(R.id.tv_paynumber);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_time_count = (TextView) findViewById(R.id.tv_time_count);
		ll_time_count = (LinearLayout) findViewById(R.id.ll_time_count);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setOnClickListener(this);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
		bt_get_safe_code = (Button) findViewById(R.id.bt_get_safe_code);
		bt_get_safe_code.setOnClickListener(this);
		tv_safe_code = (TextView) findViewById(R.id.tv_safe_code);
		ll_safecode = (LinearLayout) findViewById(R.id.ll_safecode);
		ll_mealorder_item = (LinearLayout) findViewById(R.id.ll_mealorder_item);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_address = (TextView) findViewById(R.id.tv_group_address);
		ll_sometimes = (LinearLayout) findViewById(R.id.ll_sometime);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);

		ll_bt_pay = (LinearLayout) findViewById(R.id.ll_bt_pay);
		tv_all_price = (TextView) findViewById(R.id.tv_all_price);
		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
		tv_buy_yunfei = (TextView) findViewById(R.id.tv_buy_yunfei);
		ll_buy_count = (LinearLayout) findViewById(R.id.ll_buy_count);
		ll_buy_yunfei = (LinearLayout) findViewById(R.id.ll_buy_yunfei);

	}

	/**
	 * Can run more than once: a query_oneorder reply replaces info and calls this again, so status
	 * labels and button visibility are set explicitly per status rather than left to layout
	 * defaults.
	 */
	private void initData() {
		// Moxibust and clinicshop orders load title, sketch and image from the server, and the
		// reply fills the header later. All other orders fill the header from doctorInfo right
		// here.
		if (info.category.equals("moxibust")) {
			getmox_good();
		} else if (info.category.equals("clinicshop")) {
			query_product_group_good();
		} else {
			tv_content.setText(info.doctorInfo.skill.trim());
			// updatetime is appended as a query string, so the image URL changes whenever the
			// record's updatetime changes.
			ImageLoaderUtils.displayImage("http://images.example/" + info.doctorInfo.uuid + "?" + info.updatetime,
					iv_image, R.drawable.pic_nomal);
			// A non-empty gid marks a group order: organisation and area are shown and the title
			// line is hidden. Otherwise a non-empty did marks a doctor order.
			if (!TextUtils.isEmpty(info.gid)) {
				tv_name.setText(info.doctorInfo.orgnization);
				tv_hospital.setText(info.doctorInfo.area);
				tv_doctorType.setVisibility(View.GONE);

			} else if (!TextUtils.isEmpty(info.did)) {

				tv_name.setText(info.doctorInfo.name);
				tv_hospital.setText(info.doctorInfo.orgnization);
				if (TextUtils.isEmpty(info.doctorInfo.title)) {
					tv_doctorType.setVisibility(View.GONE);
				} else {
					tv_doctorType.setText(info.doctorInfo.title);
				}
			}
		}
		try {
			// amount is divided by 100 before display. For example, "1999" gives 19.99 and shows
			// "￥19.99", while "2000" shows "￥20" because #.## drops trailing zeros. A non-numeric
			// amount leaves tv_price unchanged.
			String str = info.amount;
			float price = (float) ((Float.parseFloat(str)) / 100.0);
			tv_price.setText("￥" + new DecimalFormat("#.##").format(price));
		} catch (Exception e) {

		}

		tv_buy.setText(info.doctorInfo.bought + "人购买");
		// The rating is rate divided by rated. For example, rate "45" and rated "10" give 4.5
		// stars. An empty or zero rated leaves the rating at 0, and a parse error skips setRating
		// entirely.
		float d = 0.00f;
		try {
			if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate)
					&& Integer.parseInt(info.doctorInfo.rated) != 0) {
				d = Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated);
			}
			rg_bar.setRating(d);

		} catch (Exception e) {
		}

		// Only the first six characters of the id are shown as the pay number, so "a1b2c3d4"
		// displays "a1b2c3". Ids of six characters or fewer, or empty ids, are shown as they are.
		if (!TextUtils.isEmpty(info._id) && info._id.length() > 6) {
			String str = info._id.substring(0, 6);
			tv_paynumber.setText(str);
		} else {
			tv_paynumber.setText(info._id);
		}
		tv_pay_time.setText(TimeUtils.millisToDate(info.createtime + ""));
		// The label comes from paystatus first and then from status. Combinations not listed here
		// leave tv_status as it was.
		if ("new".equalsIgnoreCase(info.paystatus)) {
			tv_status.setText("未付款");
			tv_status.setTextColor(Color.parseColor("#f90000"));
			iv_qr.setVisibility(View.GONE);
		} else if ("complete".equalsIgnoreCase(info.paystatus)) {
			if ("new".equalsIgnoreCase(info.status)) {
				tv_status.setText("进行中");
				tv_status.setTextColor(Color.parseColor("#ffae00"));
			} else if ("inprocess".equalsIgnoreCase(info.status)) {
				tv_status.setText("进行中");
				tv_status.setTextColor(Color.parseColor("#ffae00"));
			} else if ("complete".equalsIgnoreCase(info.status)) {
				tv_status.setText("已完成");
				tv_status.setTextColor(Color.parseColor("#919191"));
				iv_qr.setVisibility(View.GONE);
			} else if ("cancel".equalsIgnoreCase(info.status)) {
				tv_status.setText("已关闭");
				tv_status.setTextColor(Color.parseColor("#919191"));
				iv_qr.setVisibility(View.GONE);
			}

		} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
			tv_status.setText("已关闭");
			tv_status.setTextColor(Color.parseColor("#919191"));
			iv_qr.setVisibility(View.GONE);
		}
		// An expired estate overrides any label set above. The later branches compare tv_status
		// text against "进行中", so this override must stay before them.
		if (info.estate.equalsIgnoreCase("expire")) {
			tv_status.setText("已过期");
			tv_status.setTextColor(Color.parseColor("#919191"));
			iv_qr.setVisibility(View.GONE);
		}
		// Per-category section. Each branch shows the one-hour countdown and the pay button while
		// the order is unpaid, and hides them once the order is paid or cancelled.
		if (info.category.equalsIgnoreCase("familydoctor")
				|| info.category.equalsIgnoreCase("gfamilydoctor")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.VISIBLE);
				ll_time_count.setVisibility(View.VISIBLE);
				bt_question.setVisibility(View.GONE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					// Remaining time is createtime plus 3600000 ms (one hour) minus now. For
					// example, an order created 20 minutes ago gives 2,400,000 ms, ticking each
					// second. An order older than an hour gives a non-positive span, which
					// CountDownTimer.start treats as finished at once, so the page shows the
					// closed state.
					MyTimercount mt = new MyTimercount(
							(long) (info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.GONE);
				ll_time_count.setVisibility(View.GONE);
				bt_question.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.GONE);
				ll_time_count.setVisibility(View.GONE);
				bt_question.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}
			// Family-doctor orders never show the QR image, whatever their status.
			iv_qr.setVisibility(View.GONE);
		} else if (info.category.equalsIgnoreCase("moxibust")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.VISIBLE);

				try {
					MyTimercount mt = new MyTimercount(
							(info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}

			tv_doctorType.setVisibility(View.GONE);
			bt_question.setVisibility(View.GONE);
			// The safe-code controls depend on the status text set above, so they appear only
			// while the order reads as in progress.
			if (tv_status.getText().toString().equals("进行中")) {
				bt_get_safe_code.setVisibility(View.VISIBLE);
				ll_safecode.setVisibility(View.VISIBLE);
			} else {
				bt_get_safe_code.setVisibility(View.GONE);
				ll_safecode.setVisibility(View.GONE);
			}
			// The QR payload is a JSON object with type, orderId, uid and rcode. The keys come
			// from a HashMap, so their order in the string is not fixed.
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "moxibust");
			map.put("orderId", info._id);
			map.put("uid", uuid);
			map.put("rcode", info.rcode);

			qr_codeString = new JSONObject(map).toString();
			try {
				// The image is drawn at 200dp converted to pixels. If generation throws, iv_qr
				// keeps no image.
				iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString,
						TextContentUtils.Dp2Px(mContext, 200.0F), TextContentUtils.Dp2Px(mContext, 200.0F)));
			} catch (Exception e) {

			}
		} else if (info.category.equalsIgnoreCase("clinicshop")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				ll_bt_pay.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					MyTimercount mt = new MyTimercount(
							(info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				ll_bt_pay.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				ll_bt_pay.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}
			// When postage is present, the count, postage and total rows are shown. Without it,
			// those rows keep their layout visibility.
			if (!TextUtils.isEmpty(info.postage)) {
				ll_buy_count.setVisibility(View.VISIBLE);
				ll_buy_yunfei.setVisibility(View.VISIBLE);
				tv_buy_count.setText(info.pnum);
				OthersUtils.setPrice2(tv_buy_yunfei, info.postage);
				OthersUtils.setPrice2(tv_all_price, info.totalfee);
			}
			bt_question.setVisibility(View.GONE);
			tv_doctorType.setVisibility(View.GONE);
			if (tv_status.getText().toString().equals("进行中")) {
				bt_get_safe_code.setVisibility(View.VISIBLE);
				ll_safecode.setVisibility(View.VISIBLE);
			} else {
				bt_get_safe_code.setVisibility(View.GONE);
				ll_safecode.setVisibility(View.GONE);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "clinicshop");
			map.put("orderId", info._id);
			map.put("uid", uuid);
			map.put("rcode", info.rcode);

			qr_codeString = new JSONObject(map).toString();
			try {
				iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString,
						TextContentUtils.Dp2Px(mContext, 200.0F), TextContentUtils.Dp2Px(mContext, 200.0F)));
			} catch (Exception e) {

			}
		} else if (info.sub_category.equalsIgnoreCase("platinum-card")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					MyTimercount mt = new MyTimercount(
							(info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);

				users_get_mealorder();
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}
			bt_question.setVisibility(View.GONE);
			tv_doctorType.setVisibility(View.GONE);
		} else if (info.sub_category.equalsIgnoreCase("diamond-card")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					MyTimercount mt = new MyTimercount(
							(info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
				users_get_mealorder();
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}
			bt_question.setVisibility(View.GONE);
			tv_doctorType.setVisibility(View.GONE);
		} else if (info.sub_category.equalsIgnoreCase("maxtor-card")) {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					MyTimercount mt = new MyTimercount(
							(info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
				users_get_mealorder();
			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				ll_time_count.setVisibility(View.GONE);
				tv_time_count.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}
			bt_question.setVisibility(View.GONE);
			tv_doctorType.setVisibility(View.GONE);
		} else {
			if ("new".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.VISIBLE);
				ll_time_count.setVisibility(View.VISIBLE);
				bt_question.setVisibility(View.GONE);
				bt_pay.setVisibility(View.VISIBLE);
				try {
					MyTimercount mt = new MyTimercount(
							(long) (info.createtime + 3600000L - System.currentTimeMillis()), 1000);
					mt.start();
				} catch (Exception e) {

				}
			} else if ("complete".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.GONE);
				ll_time_count.setVisibility(View.GONE);
				bt_question.setVisibility(View.VISIBLE);
				bt_pay.setVisibility(View.GONE);

			} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
				tv_time_count.setVisibility(View.GONE);
				ll_time_count.setVisibility(View.GONE);
				bt_question.setVisibility(View.GONE);
				bt_pay.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_question:
			getMsgId();
			break;
		case R.id.bt_pay:
			getChargeInfo();
			break;
		case R.id.bt_get_safe_code:
			user_safecode();
			break;
		case R.id.bt_dialphone:
			dialPhone();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Every request method follows the same pattern: show the loading dialog, build the path from
	 * uuid and order fields, and tag the Message so the handler can parse the reply and dismiss
	 * the dialog.
	 */
	private void getmox_good() {
		showDialogFragment("");
		// The path carries the order's gid and sub_category, not its own id.
		String url = "http://203.0.113.10/" + "users/get_mox_good/" + uuid + "/" + info.gid + "/" + info.sub_category;
		Message message = mHandler.obtainMessage();
		message.what = users_get_mox_good;
		requestData(0, url, null, message);
	}

	/**
	 * Fetches this order again; the handler replaces info with the result and reruns initData.
	 */
	private void query_oneorder() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "query/oneorder/" + uuid + "/" + info._id;
		Message message = mHandler.obtainMessage();
		message.what = query_oneorder;
		requestData(0, url, null, message);
	}

	/**
	 * "before" carries the previously stored safe code when there is one. "args" carries
	 * qr_codeString, which is empty for categories that never built it.
	 */
	private void user_safecode() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "user/safecode";
		Message message = mHandler.obtainMessage();
		message.what = user_safecode;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		if (!TextUtils.isEmpty(prefrences.getString("safe_code", ""))) {
			map.put("before", prefrences.getString("safe_code", ""));
		}

		map.put("args", qr_codeString);
		requestData(1, url, map, message);
	}

	private void users_get_mealorder() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "users/get_mealorder/" + uuid + "/" + info._id;
		Message message = mHandler.obtainMessage();
		message.what = users_get_mealorder;
		requestData(0, url, null, message);
	}

	private void query_product_group_good() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "users/query_product_group_good/" + uuid + "/" + info._id;
		Message message = mHandler.obtainMessage();
		message.what = users_query_product_group_good;
		requestData(0, url, null, message);
	}

	/**
	 * Fetches the payment charge for this order. The chargeinfo branch then launches the payment
	 * screen with request code 2.
	 */
	private void getChargeInfo() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "query/order/" + uuid + "/" + info._id;
		Message message = mHandler.obtainMessage();
		message.what = chargeinfo;
		requestData(0, url, null, message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && data == null) {
			bt_pay.setVisibility(View.VISIBLE);
			ll_bt_pay.setVisibility(View.VISIBLE);
			ToastUtil.show(mContext, "付款失败", true);
		}
		// The QR screen returns 0x5 when an item was used, so the order is fetched again to update
		// remaining counts and the caller is told that it changed.
		if (requestCode == 5 && resultCode == 0x5) {
			query_oneorder();
			setResult(0x3);
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				LogUtils.log("payment", "付款状态：" + result + "---" + errorMsg + "---" + extraMsg);
				// On success the caller is told the order changed. Card orders refresh the stored
				// user record. Clinicshop orders stay open and request reward points; every other
				// order closes.
				if ("success".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "付款成功", true);
					setResult(0x3);
					if (info.sub_category.equalsIgnoreCase("platinum-card")
							|| info.sub_category.equalsIgnoreCase("diamond-card")
							|| info.sub_category.equalsIgnoreCase("maxtor-card")) {
						getData();
					}
					if (info != null) {
						if (info.category.equalsIgnoreCase("clinicshop")) {
							users_integral_gain();
						} else {
							finish();
						}

					}
				} else if ("cancel".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "取消付款", true);

				} else if ("fail".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "付款失败", true);

				}
			} else if (resultCode == 0) {
				ToastUtil.show(mContext, "取消付款", true);
			}
		}

	}

	/**
	 * Requests reward points for paying this order. The reply, under code 15, opens the points
	 * dialog. No loading dialog is shown, and case 15 dismisses none.
	 */
	private void users_integral_gain() {
		String url = "http://203.0.113.10/" + "users/integral/gain/" + uuid;
		Message message = mHandler.obtainMessage();
		message.what = 15;
		Map<String, String> map = new HashMap<String, String>();
		map.put("integral_type", "pay");
		map.put("oid", info._id);

		requestData(1, url, map, message);
	}

	/**
	 * Both buttons set result 0x3 and finish. The second opens MyScoreActivity before doing so.
	 */
	public void closeMsgDialog(int scoreforpay) {
		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "购买商品＋" + scoreforpay + "积分",
				R.drawable.score_shop_1, "确认", "查看积分", new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						setResult(0x3);
						finish();
					}
				}, new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, MyScoreActivity.class);
						startActivity(intent);
						setResult(0x3);
						finish();
					}
				});

		alertDialog.show();
	}

	/**
	 * Fetches the user record with a StringRequest sent straight to RequestManager rather than
	 * through mHandler. On success it deletes and reinserts the stored user row and saves the vip
	 * fields to preferences. Replies are skipped once the page is finishing, and no error listener
	 * is set.
	 */
	private void getData() {
		String url = "http://203.0.113.10/" + "getinfo/" + uuid;
		StringRequest request = getStringRequest(0, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							LogUtils.log("dsfds++", response);
							Object nObject = onHandleErrorMessage(ParserManager.getUserParse(response));
							if (nObject != null) {
								UserInfo userInfo = (UserInfo) nObject;
								sqliteManager.deleteUserInfo(uuid);
								sqliteManager.insertUserInfo(userInfo);
								SPManager.putString(prefrences, "login_vip", userInfo.vip);
								SPManager.putString(prefrences, "login_vip_title", userInfo.vip_title);
							}

						}

					}

				}, null);
		RequestManager.addRequest(request);
	}

	@Override
	public Object onHandleErrorMessage(Object nObject) {
		if (nObject != null && nObject instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) nObject;
			if (info.code.equals("E010009E")) {
				ToastUtil.show(mContext, "电话预约拨打的时间已过期", true);
			} else if (info.code.equals("E010009F")) {
				ToastUtil.show(mContext, "还未到达电话预约拨打的时间", true);
			} else if (info.code.equals("E0100113")) {
				ToastUtil.show(mContext, "积分记录插入失败", true);
			} else if (info.code.equals("E0100114")) {
				ToastUtil.show(mContext, "已经获得注册积分", true);
			} else if (info.code.equals("E0100115")) {
				ToastUtil.show(mContext, "已经获得今日签到积分", true);
			} else if (info.code.equals("E0100116")) {
				ToastUtil.show(mContext, "已经获得分享积分", true);
			} else if (info.code.equals("E0100117")) {
				ToastUtil.show(mContext, "已经获得体质自测积分", true);
			} else if (info.code.equals("E0100118")) {
				ToastUtil.show(mContext, "已经获得中医资讯积分", true);
			} else if (info.code.equals("E0100119")) {
				ToastUtil.show(mContext, "已经获得免费提问积分", true);
			} else if (info.code.equals("E010011A")) {
				ToastUtil.show(mContext, "已经获得查看轮播图积分", true);
			} else if (info.code.equals("E010011B")) {
				ToastUtil.show(mContext, "该订单已经获得积分", true);
			} else if (info.code.equals("E010011C")) {
				ToastUtil.show(mContext, "该订单金额太小不能获得积分", true);
			} else if (info.code.equals("E010011D")) {
				ToastUtil.show(mContext, "您的积分不足", true);
			} else if (info.code.equals("E010011E")) {
				ToastUtil.show(mContext, "积分扣除失败", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			nObject = null;
		}
		return nObject;
	}

	/**
	 * Adds one row per package item, showing its description and remaining count. A tap on an
	 * expired order or on an item with no uses left only shows a toast. Otherwise it opens the QR
	 * screen with request code 5, passing mealinfo and the item key.
	 */
	private void mealorderAddItem(final MealorderInfo.Items item, final boolean noClick) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mealorder_item, null);
		TextView tView = (TextView) view.findViewById(R.id.tv_title);
		tView.setText(item.desc + "/还剩" + item.num + "次");
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noClick) {
					ToastUtil.show(mContext, "您的订单已过期", true);
				} else if (item.num == 0) {
					ToastUtil.show(mContext, "此项无剩余次数", true);
				} else {
					Intent intent = new Intent(mContext, OrderQrCodeActivity.class);
					intent.putExtra("info", mealinfo);
					intent.putExtra("itemid", item.key);
					startActivityForResult(intent, 5);
				}
			}
		});
		ll_mealorder_item.addView(view);
	}

	/**
	 * Receives every queued reply, with the response text in msg.obj, and picks the parser by
	 * msg.what. Replies that arrive after the activity begins finishing are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				String result = msg.obj.toString();
				LogUtils.log("dsff", result);
				Object nObject = null;
				switch (msg.what) {
				case msgid:
					dismissDialogFragment();
					// This branch uses onHandleErrorMessage3, so any error shows the same
					// "appointment not found" toast.
					nObject = onHandleErrorMessage3(ParserManager.getOrderMessageParser(result));
					if (nObject != null) {
						OrderMessageInfo messageInfo = (OrderMessageInfo) nObject;
						// An empty msgid means no conversation exists yet. A doctor order opens
						// AskDoctorSubmitActivity, a group order opens AskGroupSubmitActivity, and
						// an existing msgid opens ChatActivity. The page closes in each case.
						if (TextUtils.isEmpty(messageInfo.msgid)) {
							if (!TextUtils.isEmpty(info.did)) {
								Intent intent2 = new Intent(mContext, AskDoctorSubmitActivity.class);
								intent2.putExtra("doctorInfo", info.doctorInfo);
								intent2.putExtra("flag", 2);
								intent2.putExtra("payid", info._id);
								startActivity(intent2);
							} else if (!TextUtils.isEmpty(info.gid)) {
								Intent intent = new Intent(mContext, AskGroupSubmitActivity.class);
								intent.putExtra("flag", 2);
								intent.putExtra("payid", info._id);
								intent.putExtra("groupid", info.gid);
								intent.putExtra("title", info.doctorInfo.orgnization);
								startActivityForResult(intent, 0x3);
							}
						} else {
							Intent intent = new Intent(mContext, ChatActivity.class);
							intent.putExtra("msgId", messageInfo.msgid);
							startActivity(intent);
						}
						finish();
					}
					break;
				case chargeinfo:
					dismissDialogFragment();
					try {
						// The charge string from the reply goes to an activity named from the
						// app's own package, under request code 2 so onActivityResult can read the
						// outcome. Any exception here leaves the page unchanged.
						JSONObject jsonObject = new JSONObject(result);
						String charge = jsonObject.optString("charge");// 获取charge
						LogUtils.log("charge+++", charge);
						Intent intent = new Intent();
						String packageName = getPackageName();
						ComponentName componentName = new ComponentName(packageName, packageName
								+ ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
						startActivityForResult(intent, 2);
					} catch (Exception e) {

					}

					break;
				case dialPhone:
					dismissDialogFragment();
					// The reply parses to a Boolean. True dials the fixed number with ACTION_CALL,
					// which needs the CALL_PHONE permission; false reports that the appointment
					// does not exist.
					nObject = onHandleErrorMessage(ParserManager.dialNumber(result));
					if (nObject != null) {
						Boolean b = (Boolean) nObject;
						if (b) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
							startActivity(intent);
						} else {
							ToastUtil.show(mContext, "您的预约不存在", true);
						}
					}

					break;
				case users_get_mox_good:
					dismissDialogFragment();
					// Moxibust product reply: fills the title, sketch and image, shows clinic name
					// and address from doctorInfo, and hides the purchase count and rating.
					nObject = onHandleErrorMessage(ParserManager.getAcupunctureDetail(result));
					if (nObject != null) {
						AcupunctureDetail ainfo = (AcupunctureDetail) nObject;
						tv_content2.setVisibility(View.VISIBLE);
						tv_buy.setVisibility(View.GONE);
						rg_bar.setVisibility(View.GONE);
						tv_name.setText(ainfo.title);
						tv_hospital.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tv_hospital.setTextColor(getResources().getColor(R.color.shop_grey));
						tv_hospital.setText(ainfo.sketch);
						tv_content.setText(info.doctorInfo.orgnization);
						tv_content2.setText(info.doctorInfo.area);
						ll_sometimes.setVisibility(View.VISIBLE);
						tv_group_name.setText("诊所：" + info.doctorInfo.orgnization);
						tv_group_address.setText("地址：" + info.doctorInfo.area);
						ImageLoaderUtils.displayImage(ainfo.image, iv_image, R.drawable.pic_nomal);
					}

					break;
				case query_oneorder:
					dismissDialogFragment();
					nObject = onHandleErrorMessage(ParserManager.getOrderParser(result));
					if (nObject != null) {
						// The fresh order replaces info, and initData rebuilds the page from it.
						info = (OrderListInfo) nObject;
						initData();
					}

					break;
				case users_query_product_group_good:
					dismissDialogFragment();
					nObject = onHandleErrorMessage(ParserManager.getGroup_good(result));
					if (nObject != null) {
						GroupGoodInfo ginfo = (GroupGoodInfo) nObject;
						tv_content2.setVisibility(View.VISIBLE);
						tv_buy.setVisibility(View.GONE);
						rg_bar.setVisibility(View.GONE);
						tv_name.setText(ginfo.title);
						tv_hospital.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tv_hospital.setTextColor(getResources().getColor(R.color.shop_grey));
						tv_hospital.setText(ginfo.sketch);
						tv_content.setText(info.doctorInfo.orgnization);
						tv_content2.setText(info.doctorInfo.area);
						ll_sometimes.setVisibility(View.VISIBLE);
						tv_group_name.setText("诊所：" + info.doctorInfo.orgnization);
						tv_group_address.setText("地址：" + info.doctorInfo.area);
						ImageLoaderUtils.displayImage(ginfo.image, iv_image, R.drawable.pic_nomal);
					}
					break;
				case users_get_mealorder:
					dismissDialogFragment();
					nObject = onHandleErrorMessage(ParserManager.query_mealorder(result));
					if (nObject != null) {
						mealinfo = (MealorderInfo) nObject;
						// Old rows are cleared so that a repeated query does not add duplicates.
						if (ll_mealorder_item.getChildCount() > 0) {
							ll_mealorder_item.removeAllViews();
						}
						// Rows are listed while the order is in progress or expired, and expired
						// rows only show a toast when tapped. In any other state the safe-code
						// controls are hidden.
						if (tv_status.getText().toString().equals("进行中")
								|| OthersUtils.isEquals(info.estate, "expire")) {
							boolean noClick = false;
							if (OthersUtils.isEquals(info.estate, "expire")) {
								noClick = true;
							}
							for (int i = 0; i < mealinfo.items.size(); i++) {
								mealorderAddItem(mealinfo.items.get(i), noClick);
							}
						} else {
							ll_safecode.setVisibility(View.GONE);
							bt_get_safe_code.setVisibility(View.GONE);
						}
					}
					break;
				case user_safecode:
					dismissDialogFragment();
					nObject = onHandleErrorMessage(ParserManager.getuser_safecode(result));
					if (nObject != null) {
						// The code is stored in preferences so the next request sends it as
						// "before"; the label reads it back from there.
						String str = (String) nObject;
						SPManager.putString(prefrences, "safe_code", str);
						ll_safecode.setVisibility(View.VISIBLE);
						tv_safe_code.setText(prefrences.getString("safe_code", ""));
					}
					break;
				case 15:
					nObject = onHandleErrorMessage(ParserManager.getIntegralScore(result));
					if (nObject != null) {
						closeMsgDialog((Integer) nObject);
					}
					break;
				default:
					break;
				}
			}

		};
	};

	/**
	 * Asks whether this order already has a conversation; the msgid branch decides where to go.
	 */
	private void getMsgId() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "query/order/message/" + uuid + "/" + info._id;
		Message message = mHandler.obtainMessage();
		message.what = msgid;
		requestData(0, url, null, message);
	}

	/**
	 * The category decides whether dgid is the doctor's uuid or the group id, and which call type
	 * is sent. Other categories send only orderid.
	 */
	private void dialPhone() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "users/save_cache_callno/" + uuid;
		Message message = mHandler.obtainMessage();
		message.what = dialPhone;
		Map<String, String> map = new HashMap<String, String>();
		if (info.category.equalsIgnoreCase("call")) {
			map.put("dgid", info.doctorInfo.uuid);
			map.put("dgtype", "doctor");
			map.put("calltype", "call");
		} else if (info.category.equalsIgnoreCase("gcall")) {
			map.put("dgid", info.doctorInfo.groupid);
			map.put("dgtype", "group");
			map.put("calltype", "gcall");
		} else if (info.category.equalsIgnoreCase("familydoctor")) {
			map.put("dgid", info.doctorInfo.uuid);
			map.put("dgtype", "doctor");
			map.put("calltype", "familydoctor");
		} else if (info.category.equalsIgnoreCase("gfamilydoctor")) {
			map.put("dgid", info.doctorInfo.groupid);
			map.put("dgtype", "group");
			map.put("calltype", "gfamilydoctor");
		}
		map.put("orderid", info._id);
		LogUtils.log("map+++", map.toString());
		requestData(1, url, map, message);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
	}

	/**
	 * Unlike onHandleErrorMessage, this shows one fixed toast for any error code.
	 */
	public Object onHandleErrorMessage3(Object nObject) {
		if (nObject != null && nObject instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) nObject;
			ToastUtil.show(mContext, "您的预约不存在", true);
			nObject = null;
		}
		return nObject;

	}

	@Override
	protected void onStart() {
		// Registered on each start and removed in onStop, so broadcasts are handled only while the
		// page is visible.
		chatReceiver = new PullBroadcastReceiver();
		IntentFilter ifFilter = new IntentFilter();
		ifFilter.addAction(pullReceiver);
		registerReceiver(chatReceiver, ifFilter);
		super.onStart();
	}

	class PullBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For ScanMoxbust, the order is refetched only when the broadcast oid matches this
			// order. For ScanClinicShop, the page is marked completed directly, and no order id is
			// compared.
			if (!TextUtils.isEmpty(intent.getStringExtra("whitchOrderType"))) {
				if (intent.getStringExtra("whitchOrderType").equalsIgnoreCase("ScanMoxbust")) {
					if (OthersUtils.isEquals(intent.getStringExtra("oid"), info._id)) {
						query_oneorder();
						MyOrderPayDetailActivity.this.setResult(0x3);
					}
				} else if (intent.getStringExtra("whitchOrderType").equalsIgnoreCase("ScanClinicShop")) {
					tv_status.setText("已完成");
					tv_status.setTextColor(Color.parseColor("#919191"));
					iv_qr.setVisibility(View.GONE);
					ll_safecode.setVisibility(View.GONE);
					bt_get_safe_code.setVisibility(View.GONE);
					MyOrderPayDetailActivity.this.setResult(0x3);
				}
			}
		}

	}

	@Override
	protected void onStop() {
		// Must pair with the registration in onStart, which creates a fresh receiver each time.
		unregisterReceiver(chatReceiver);
		super.onStop();
	}

	// 倒计时计时器
	class MyTimercount extends CountDownTimer {

		/**
		 * Countdown for unpaid orders; instances are started from initData, one per run.
		 */
		public MyTimercount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_time_count.setText("00:00");
			bt_question.setVisibility(View.GONE);
			bt_pay.setVisibility(View.GONE);
			ll_bt_pay.setVisibility(View.GONE);
			tv_status.setText("已关闭");
			tv_status.setTextColor(Color.parseColor("#919191"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows the time left as a "pay within" prompt, formatted by OthersUtils.getTimeCount.
			tv_time_count.setText(" 请在" + OthersUtils.getTimeCount(millisUntilFinished) + "内支付");

		}
	}

}
