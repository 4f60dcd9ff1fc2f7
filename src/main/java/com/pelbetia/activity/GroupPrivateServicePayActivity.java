/*
 * Runs the payment screen for a family-doctor service: the user picks a channel, a charge is
 * fetched from the server, and the payment activity is launched with it. The intent supplies the
 * doctor or clinic, the product and a price in cents. Choosing a radio button only records
 * `payType`. Tapping confirm calls `pay_submit`, which either reuses a cached `charge` or sends a
 * request whose reply reaches `handler`. `handler` stores the charge and starts the payment
 * activity with request code 1. `onActivityResult` reads the outcome and either finishes with a
 * result or stays open for a retry.
 */
package com.pelbetia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.ProductFamilyInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

public class GroupPrivateServicePayActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_price;
	private TextView tv_title;
	private ImageView iv_back;
	private RadioGroup rg;
	private Button bt_sure;
	private String price;
	private RadioButton rb_zhifubao,rb_wx,rb_yinlian,rb_trpay;
	private AskDoctorExpertInfo doctorInfo = null; //某个医生
	private GroupExpertInfo groupInfo = null; //诊所或医院
	private ProductFamilyInfo product; //产品
	
	private final static int product_flag = 0;
	/**
	 * What-codes that route server replies in `handler`: `submit_flag` marks the charge request
	 * built in `pay_submit`, and `tr_pay` marks a reply whose non-empty "id" counts as a completed
	 * payment.
	 */
	private final static int submit_flag = 1;
	private final static int tr_pay = 4;
	
	private CurstomAlertDiaLog dialog; //银联未安装时弹出框
	/**
	 * Holds one of "alipay", "wx", "upacp" or "tr". It is sent as the "channel" parameter and also
	 * picks the radio button checked in `initView`.
	 */
	private String payType = "alipay"; // 支付方式，默认为 alipay
	/**
	 * Charge payload from the server. It stays empty until `handler` receives a reply and is reset
	 * to empty on an "invalid" result. While it is non-empty, `pay_submit` reuses it instead of
	 * requesting a new one.
	 */
	private String charge = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
		groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");
		product = (ProductFamilyInfo) getIntent().getSerializableExtra("product");
		price = getIntent().getStringExtra("price");
		setContentView(R.layout.activity_pay_list);
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home=(ImageView) findViewById(R.id.iv_home);
        if(BaseActivity.activityCount >= 3 || BaseActivity.activityCount==-1)
        iv_home.setVisibility(View.VISIBLE);
        iv_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("付款");
		tv_title.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rg = (RadioGroup) findViewById(R.id.rg);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		rb_wx = (RadioButton) findViewById(R.id.rb_wx);
		rb_wx.setOnClickListener(this);
		rb_yinlian = (RadioButton) findViewById(R.id.rb_yinlian);
		rb_yinlian.setOnClickListener(this);
		rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		rb_zhifubao.setOnClickListener(this);
		rb_trpay = (RadioButton) findViewById(R.id.rb_trpay);
		rb_trpay.setOnClickListener(this);
		
		// Checks the radio button matching the default channel, so the screen opens with the
		// channel that will actually be sent.
		if (payType.equalsIgnoreCase("wx")) {
			rb_wx.setChecked(true);
		} else if (payType.equalsIgnoreCase("upacp")) {
			rb_yinlian.setChecked(true);
		} else if (payType.equalsIgnoreCase("alipay")) {
			rb_zhifubao.setChecked(true);
		} else if (payType.equalsIgnoreCase("tr")) {
			rb_trpay.setChecked(true);
		}
		
		String pricFormat = "";
		try{
			// The price extra is in cents: "1999" gives 19.99 and shows "19.99", and "100" gives
			// 1.0 and shows "1" because "#.##" drops zero decimals. A missing or non-numeric extra
			// leaves `pricFormat` empty, so only the currency sign is shown.
			float fl = (float) (Integer.parseInt(price)/100.0);
			 pricFormat = new DecimalFormat("#.##").format(fl);
		}catch(Exception e){
			e.printStackTrace();
		}
	
		tv_price.setText("￥"+pricFormat);
		
		if (!TextUtils.isEmpty(charge)) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName =
					new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, 1);
		}
	}
	
	private void initData() {
		tv_title.setText("付款");
	}

	/**
	 * Starts a payment. With a cached charge, it goes straight to the payment activity. Otherwise
	 * it shows a wait dialog and requests a charge, and the reply is handled in `handler` under
	 * `submit_flag`.
	 */
	private void pay_submit() {
		/**
		 * charge 在支付成功不为null 大多说情况只有在点击支付按钮后第一次获取服务器数据，
		 * 之后就一直会有charge对象存在
		 */
		if (null != charge && !TextUtils.isEmpty(charge)) {
			// Targets the app's own `.wxapi.WXPayEntryActivity` by explicit component and passes
			// the charge under the key that activity reads. Request code 1 is the value
			// `onActivityResult` checks.
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName =
					new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, 1);
		} else {
			// 此处从自己服务器获取数据
			showDialogFragment("请稍候...");
			// Builds the request parameters: the user id, the product id when a product was
			// passed, and the chosen channel.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uuid);
			if(product != null){
				map.put("product", product._id);
			}
			map.put("channel", payType);
			// A doctor with a non-empty uuid takes precedence over a clinic. If neither is
			// present, no "did" or "type" parameter is sent.
			if(doctorInfo != null && !TextUtils.isEmpty(doctorInfo.uuid)){//医生
				map.put("did", doctorInfo.uuid);
				map.put("type", "familydoctor");
			}else if(groupInfo != null && !TextUtils.isEmpty(groupInfo.uuid)){//诊所
				map.put("did", groupInfo.uuid);
				map.put("type", "gfamilydoctor");
			}
		
			// Tags the reply so `handler` treats it as a charge response.
			Message message = handler.obtainMessage();
			message.what = submit_flag;
			requestData(1, "http://203.0.113.10/order/charge", map, message);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-registers the confirm button listener each time a result comes back, so the button
		// still responds after the payment screen returns.
		bt_sure.setOnClickListener(this);
		/**
		 * 支付页面返回处理
		 */
		if (requestCode == 1) {
			// Only request code 1 (the payment activity) is handled. A "pay_result" of "success"
			// sets a result and closes the screen. "cancel" and "fail" close it only when a charge
			// was obtained.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				Log.i("payment", "付款状态：" + result + "---" + errorMsg + "---"
						+ extraMsg);
				if ("success".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "付款成功", true);
					Intent intent = new Intent();
					setResult(0,intent);
					finish();
				} else if ("cancel".equalsIgnoreCase(result.trim())) {
					// The user backed out of payment. The screen closes only if a charge exists;
					// otherwise the user stays to retry.
					ToastUtil.show(mContext, "取消付款", true);
					if (!TextUtils.isEmpty(charge)) {
						finish();
					}
				} else if ("fail".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "付款失败", true);
					if (!TextUtils.isEmpty(charge)) {
						finish();
					}
				} else if ("invalid".equalsIgnoreCase(result.trim())) {
					/**
					 * 未安装银联手机支付服务时 ,提示用户安装
					 */
					charge = "";
					// The charge was cleared just above, so the next confirm requests a fresh one.
					// The install prompt appears only for the "upacp" channel.
					if ("upacp".equalsIgnoreCase(payType)) {
						showDialog();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtil.show(mContext, "取消付款", true);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:	
			// Confirm needs a non-empty channel. The "tr" channel is refused here with a toast and
			// never reaches `pay_submit`.
			if (TextUtils.isEmpty(payType)) {
				ToastUtil.show(mContext, "请选择付款方式", true);
				return;
			}else{
				if(payType.equals("tr")){
					ToastUtil.show(mContext, "该方式用来购买会员医馆的产品", true);
				}else{
					pay_submit();
				}
			}			
			break;
			
		case R.id.rb_zhifubao:
			// Radio taps only record the channel. Nothing is sent until confirm is pressed.
			payType = "alipay";
			break;
		case R.id.rb_wx:
			payType = "wx";
			break;
		case R.id.rb_yinlian:
			payType = "upacp";
			break;
		case R.id.rb_trpay:
			payType = "tr";
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public Object onHandleErrorMessage(Object object) {
		// Shows a toast for a parsed `ErrorInfo` and returns null so the caller knows it failed.
		// Any other non-null object is returned unchanged.
		if (object == null) {
			object = null;
		} else {
			if (object instanceof ErrorInfo) {
				ErrorInfo errorInfo = (ErrorInfo) object;
				// Code "E010004E" gets the order-creation-failed message; every other error code
				// gets a generic data-error toast.
				if(errorInfo.code.equals("E010004E")){
					ToastUtil.show(mContext, "生成订单失败", true);
				}else{
					ToastUtil.show(mContext, "获取数据错误", true);
				}
				object = null;
			}
		}
		return object;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);	
	}
	
	
	private void showDialog() {
		// The dialog gets two listeners: the first dismisses it and opens the installer download
		// page, and the second only dismisses it.
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"未安装银联手机支付服务，是否下载安装？",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						// `ACTION_VIEW` with an http Uri hands the page to whatever browser the
						// device has.
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri
								.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
						intent.setData(content_url);

						startActivity(intent);
					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arriving after the activity starts finishing are dropped, so no dialog or
			// new activity is started on a closing screen.
			if (isFinishing()) {
				return;
			}
			// `msg.obj` is read without a null check, so every message sent here must carry the
			// response body.
			String json = msg.obj.toString();
			LogUtils.log("dsfsdf", json);
			switch (msg.what) {
			case submit_flag://请求服务
				dismissDialogFragment();
				// The parse result only drives the error toasts; the reply is then parsed again
				// below to pull out the charge.
				onHandleErrorMessage(ParserManager.getChargeParser(json));
				
				try {
					JSONObject jsonObject = new JSONObject(json);
					// `optString` returns an empty string when "charge" is absent, so an error
					// reply leaves the charge empty and launches nothing. If the JSON fails to
					// parse, the exception is caught and the charge keeps its old value.
					charge = jsonObject.optString("charge");
					LogUtils.log("packagename+++", getPackageName());
					if (!TextUtils.isEmpty(charge)) {
						Intent intent = new Intent();
						String packageName = getPackageName();
						ComponentName componentName =
								new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
						startActivityForResult(intent, 1);
					}

				} catch (Exception e) {
				}
				
				break;
			case tr_pay:
				onHandleErrorMessage(ParserManager.getChargeParser(json));
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A non-empty order "id" is taken as success and finishes the screen with a
					// result, the same way the "success" branch in `onActivityResult` does.
					String order_id = jsonObject.optString("id");
					if(!TextUtils.isEmpty(order_id)){
						
						ToastUtil.show(mContext, "付款成功", true);
						Intent intent = new Intent();
						setResult(0,intent);
						finish();
					}else{
						ToastUtil.show(mContext, "付款失败", true);
					}
					
				} catch (Exception e) {}
				break;
			}
		}
	};	
}
