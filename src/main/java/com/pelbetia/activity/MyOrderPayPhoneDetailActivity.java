/*
 * Shows the detail of one phone or family-doctor consultation order, taken from the OrderListInfo
 * in the launching Intent, and lets the user pay for it or start the call. onCreate binds the
 * views, renders the order, then asks the server for the booked call slot. Every request goes
 * through requestData with a Message whose what code tells the shared handler which reply it
 * carries. The handler dismisses the progress dialog and filters ErrorInfo replies through
 * onHandleErrorMessage. It then updates the slot text, places the call, or opens the payment list,
 * and a returned payment triggers a fresh slot query.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbetia.info.ChargeInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.OrderListInfo;
import com.pelbetia.info.PhoneYuyueInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

public class MyOrderPayPhoneDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_home, iv_back, iv_image, iv_qr;
	private TextView tv_title, tv_name, tv_hospital, tv_doctorType, tv_price, tv_buy, tv_content, tv_paynumber,
			tv_pay_time, tv_status;
	private Button bt_pay, bt_question, bt_dialphone;
	private RatingBar rg_bar;
	private OrderListInfo info;
	private String tizhi;
	/**
	 * Message codes for the three requests; the handler switches on them, so each must stay
	 * distinct.
	 */
	private static final int pay = 1;
	private static final int PhoneYuyue = 2;
	/**
	 * Request code for the payment screen, matched in onActivityResult.
	 */
	private static final int result_3 = 103;
	private static final int dialPhone = 3;
	private CurstomAlertDiaLog dialog;
	private PhoneYuyueInfo yuyueInfo;
	/**
	 * Half-hour call slots; transform picks one by the bit length of the server's slot number.
	 */
	private String[] arr = { "9:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00",
			"14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00",
			"20:30", "21:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_detail);
		// info must be present: initData and every request dereference it without a null check.
		info = (OrderListInfo) getIntent().getSerializableExtra("info");
		tizhi = getIntent().getStringExtra("tizhi");
		initView();
		initData();
		getPhoneYuyue();
	}

	private void initView() {
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// The home shortcut is shown only when activityCount is at least 3 or equals -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		// 页面标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的订单");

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
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		iv_qr.setVisibility(View.GONE);
		bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setVisibility(View.GONE);
		bt_dialphone = (Button) findViewById(R.id.bt_dialphone);
		bt_dialphone.setOnClickListener(this);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
	}

	private void initData() {
		// The doctor's updatetime is appended as a query string, so the URL changes whenever that
		// value changes.
		ImageLoaderUtils.displayImage("http://images.example/" + info.doctorInfo.uuid + "?" + info.doctorInfo.updatetime,
				iv_image, R.drawable.pic_nomal);
		// Group orders (gid set) show organization and area and hide the title; doctor orders show
		// name and organization. With neither id set, these views keep their layout text.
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
		try {
			String price = info.doctorInfo.price;
			// The price is stored in hundredths: "12345" shows as ￥123.45 and "12300" as ￥123,
			// because "#.##" drops trailing zeros. A non-numeric price leaves tv_price unchanged.
			float fl = (float) (Float.parseFloat(price) / 100.0);
			DecimalFormat df = new DecimalFormat("#.##");
			tv_price.setText("￥" + df.format(fl));
		} catch (Exception e) {

		}
		tv_buy.setText(info.doctorInfo.bought + "人购买");
		float d = 0f;
		try {
			// The average is rate divided by rated, so rate "18" and rated "4" give 4.5. An empty
			// or zero rated keeps 0 and avoids dividing by zero; a parse failure skips setRating.
			if (TextUtils.isEmpty(info.doctorInfo.rated) || TextUtils.isEmpty(info.doctorInfo.rate)
					|| Integer.parseInt(info.doctorInfo.rated) == 0) {

			} else {
				d = Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated);
			}
			rg_bar.setRating(d);
		} catch (Exception e) {

		}
		tv_content.setText(info.doctorInfo.skill);
		// Only the first six characters of a longer order id are shown.
		if (!TextUtils.isEmpty(info._id) && info._id.length() > 6) {
			String value = info._id.substring(0, 6);
			tv_paynumber.setText(value);
		} else {
			tv_paynumber.setText(info._id);
		}
		// This starts as the order's update time, and the PhoneYuyue reply later replaces it with
		// the booked slot. onClick parses this text as "yyyy年MM月dd日 HH:mm", so both sources must
		// produce that format.
		tv_pay_time.setText(TimeUtils.millisToDate(info.updatetime + ""));
		// An unpaid order shows the pay button. A paid order's label comes from info.status, with
		// the dial button only while it is new or in process. An unknown paystatus leaves the
		// layout's status text.
		if ("new".equalsIgnoreCase(info.paystatus)) {
			tv_status.setText("未付款");
			tv_status.setTextColor(Color.parseColor("#f90000"));
			bt_pay.setVisibility(View.VISIBLE);
			bt_dialphone.setVisibility(View.GONE);
		} else if ("complete".equalsIgnoreCase(info.paystatus)) {
			bt_pay.setVisibility(View.GONE);
			if ("new".equalsIgnoreCase(info.status)) {
				tv_status.setText("进行中");
				tv_status.setTextColor(Color.parseColor("#ffae00"));
				bt_dialphone.setVisibility(View.VISIBLE);
			} else if ("inprocess".equalsIgnoreCase(info.status)) {
				tv_status.setText("进行中");
				tv_status.setTextColor(Color.parseColor("#ffae00"));
				bt_dialphone.setVisibility(View.VISIBLE);
			} else if ("complete".equalsIgnoreCase(info.status)) {
				tv_status.setText("已完成");
				tv_status.setTextColor(Color.parseColor("#919191"));
				bt_dialphone.setVisibility(View.GONE);
			} else if ("cancel".equalsIgnoreCase(info.status)) {
				tv_status.setText("已关闭");
				tv_status.setTextColor(Color.parseColor("#919191"));
				bt_dialphone.setVisibility(View.GONE);
			}
		} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
			tv_status.setText("已关闭");
			tv_status.setTextColor(Color.parseColor("#919191"));
			bt_dialphone.setVisibility(View.GONE);
		}
	}

	// 拨打电话
	private void dialPhone() {
		this.showDialogFragment("");
		// The server receives the order id plus the call target. Single-doctor types send the
		// doctor uuid, and group types send groupid; an unrecognised type sends only orderid.
		String url = "http://203.0.113.10/users/save_cache_callno/" + uuid;
		Message message = handler.obtainMessage();
		message.what = dialPhone;
		Map<String, String> map = new HashMap<String, String>();
		if (info.type.equalsIgnoreCase("call")) {// 电话问诊预约
			map.put("dgid", info.doctorInfo.uuid);
			map.put("dgtype", "doctor");
			map.put("calltype", "call");
		} else if (info.type.equalsIgnoreCase("gcall")) {// 团队电话问诊预约
			map.put("dgid", info.doctorInfo.groupid);
			map.put("dgtype", "group");
			map.put("calltype", "gcall");
		} else if (info.type.equalsIgnoreCase("familydoctor")) {// 家庭医生服务预约
			map.put("dgid", info.doctorInfo.uuid);
			map.put("dgtype", "doctor");
			map.put("calltype", "familydoctor");
		} else if (info.type.equalsIgnoreCase("gfamilydoctor")) {// 团队家庭医生服务预约
			map.put("dgid", info.doctorInfo.groupid);
			map.put("dgtype", "group");
			map.put("calltype", "gfamilydoctor");
		}
		map.put("orderid", info._id);
		LogUtils.log("map+++", map.toString());
		requestData(Method.POST, url, map, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:// 去支付
			getChargeInfo();
			break;
		case R.id.bt_dialphone:
			// A booked slot still in the future opens the assistant-line confirmation. Otherwise
			// the server is asked to set up the call; empty slot text only shows a failure toast.
			if (TextUtils.isEmpty(tv_pay_time.getText().toString())) {
				ToastUtil.show(mContext, "拨打电话失败", true);
			} else {
				if (TimeUtils.date2TimeStamp(tv_pay_time.getText().toString(),
						"yyyy年MM月dd日 HH:mm") > System.currentTimeMillis()) {
					showDialog();
				} else {
					dialPhone();
				}
			}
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

	private void showDialog() {
		// The confirm button dismisses the dialog and dials directly with ACTION_CALL, which needs
		// the CALL_PHONE permission; the cancel button only dismisses.
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "现在" + info.doctorInfo.name
				+ "医生不在坐诊，将有您的医生助理为您提供帮助，确定拨打电话吗？",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
						MyOrderPayPhoneDetailActivity.this.startActivity(intent);
					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Builds the slot text in the format onClick parses. An eight-character date is split into
	 * year, month and day; other dates pass through unchanged.
	 */
	private String transform(PhoneYuyueInfo info) {
		String date = info.date;
		if (!TextUtils.isEmpty(date) && date.length() == 8) {
			date = date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6) + "日";
		}
		String time = "";
		try {
			// The slot number is read as a bitmask and only its highest set bit counts. For
			// example, "4" becomes "100", length 3, giving arr[1] "10:00".
			time = Integer.toBinaryString(Integer.parseInt(info.time));
		} catch (Exception e) {

		}
		// "1", "2", "0" or an unparsable value (empty string) all map to the first slot, "9:30".
		if (time.length() <= 1) {
			time = arr[0];
		} else {
			time = arr[time.length() - 2];
		}
		return date + " " + time;
	}

	// 获取已预约时间
	private void getPhoneYuyue() {
		this.showDialogFragment("");
		Message message = handler.obtainMessage();
		message.what = PhoneYuyue;
		// The reply arrives in the handler as PhoneYuyue and fills tv_pay_time.
		String url = "http://203.0.113.10/query/call_yuyue/" + uuid + "/" + info._id;
		requestData(Method.GET, url, null, message);
	}

	// 获取订单支付信息
	private void getChargeInfo() {
		this.showDialogFragment("");
		// The reply holds the "charge" JSON that the pay branch hands to the payment screen.
		String url = "http://203.0.113.10/query/order/" + uuid + "/" + info._id;
		Message message = handler.obtainMessage();
		message.what = pay;
		requestData(Method.GET, url, null, message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the activity starts finishing are dropped, so no view
			// updates or activity launches happen then.
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("dadianhua", json);
				switch (msg.what) {
				case dialPhone:
					// onHandleErrorMessage returns null after toasting an ErrorInfo, so only
					// parsed successes reach the cast below.
					Object object = onHandleErrorMessage(ParserManager.dialNumber(json));
					if (object != null) {
						Boolean bo = (Boolean) object;
						// The call is placed only when the server reply parses to true.
						if (bo) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "01000000000"));
							startActivity(intent);
						}
					}
					break;
				case PhoneYuyue:
					Object obj = onHandleErrorMessage(ParserManager.getPhoneYuyue(json));
					if (obj != null) {
						yuyueInfo = (PhoneYuyueInfo) obj;
						tv_pay_time.setText(transform(yuyueInfo));
					}
					break;
				case pay:
					try {
						// The charge string is forwarded raw, and it is parsed here only to read
						// its channel. Any parse or JSON failure means the payment screen never
						// opens.
						JSONObject object1 = new JSONObject(json);
						String charge = object1.optString("charge");
						ChargeInfo chargeInfo = new Gson().fromJson(charge, ChargeInfo.class);
						Intent intent1 = new Intent(mContext, PaymentListActivity.class);
						intent1.putExtra("charge", charge);
						intent1.putExtra("f_type", 4);
						intent1.putExtra("payType", chargeInfo.channel);
						// A doctor id takes precedence, and the group id is sent only when did is
						// empty.
						if (!TextUtils.isEmpty(info.did)) {
							intent1.putExtra("did", info.did);
						} else {
							if (!TextUtils.isEmpty(info.gid)) {
								intent1.putExtra("gid", info.gid);
							}
						}
						MyOrderPayPhoneDetailActivity.this.startActivityForResult(intent1, result_3);
					} catch (Exception e) {

					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		// Known call error codes get specific toasts, and any other ErrorInfo gets a generic one.
		// errorInfo.code must be non-null for equalsIgnoreCase.
		if (object != null && object instanceof ErrorInfo) {
			ErrorInfo errorInfo = (ErrorInfo) object;
			if (errorInfo.code.equalsIgnoreCase("E010007E")) {
				ToastUtil.show(mContext, "拨打电话失败", true);
			} else if (errorInfo.code.equalsIgnoreCase("E010007F")) {
				ToastUtil.show(mContext, "用户电话不存在", true);
			} else if (errorInfo.code.equalsIgnoreCase("E0100080")) {
				ToastUtil.show(mContext, "医生电话不存在", true);
			} else if (errorInfo.code.equalsIgnoreCase("E0100081")) {
				ToastUtil.show(mContext, "拨打电话失败", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			return null;
		}
		return object;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data counts as success regardless of resultCode, which hides the pay button
		// and refetches the booked slot. Null data shows the pay button again.
		if (requestCode == result_3 && data != null) {
			ToastUtil.show(mContext, "付款成功", true);
			bt_pay.setVisibility(View.GONE);
			getPhoneYuyue();
		} else if (requestCode == result_3 && data == null) {
			bt_pay.setVisibility(View.VISIBLE);
		}
	}
}
