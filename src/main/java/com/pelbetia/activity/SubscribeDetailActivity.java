/*
 * Books an appointment with either an expert doctor or a key department, passed in through the
 * launching Intent together with the chosen slot, and collects patient name, sex, age, phone, SMS
 * code and payment channel. The SMS code request, the paycard query and the booking submission are
 * all sent through requestData with a Message whose what value later routes the response into the
 * shared handler. A successful booking either shows a confirmation dialog or opens
 * SubscribePayActivity, and both paths end by returning result code 10 to the caller. Form state
 * lives in fields filled by clicks and by onActivityResult, and submit reads them all.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorYuYueInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.CryptoUtils;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class SubscribeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request tags stored in Message.what; the handler and onErrorResponse both switch on these
	 * values to tell the responses apart, so each must stay distinct.
	 */
	private static final int msg_verify = 1;
	private static final int msg_submit = 2;
	private static final int users_query_my_paycards = 3;
	private static final int tr_pay = 4;
	private EditText et_name, et_phone, et_verify;
	private TextView tv_title, tv_doctor_name, tv_age, tv_hospital,
			tv_doctorType, tv_skill, tv_time, tv_price, tv_place, tv_verify,
			tv_pay;
	private Button bt_submit;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private LinearLayout ll_age, ll_phone, ll_verify, ll_time, ll_price,
			ll_place, ll_pay, ll_name;
	private ImageView iv_image, iv_back;
	private String sex, name, age, verify, phone;
	private AskDoctorExpertInfo doctorInfo;
	private GroupExpertInfo groupInfo;
	private DoctorYuYueInfo info;
	private boolean tuijian;
	private CountDownTimer downTimer;
	private CurstomAlertDiaLog dialog;
	private InputMethodManager im;
	/**
	 * pay_value holds the label picked in the payment dialog and pay_type holds its channel code;
	 * both start empty, so submit rejects the form until a channel is chosen.
	 */
	private String pay_type = "", pay_value = "";
	/**
	 * The two arrays are parallel: the label at index i maps to the channel code at the same index
	 * in onActivityResult, so they must keep the same length and order.
	 */
	private String[] arr = { "微信", "支付宝", "天人支付" },
			arr_type = { "wx", "alipay", "tr" };
	private String gid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gid may come back null when the extra is absent; submit only sends it when it is
		// non-null.
		gid=getIntent().getStringExtra("gid");
		info = (DoctorYuYueInfo) getIntent().getSerializableExtra("info");
		doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra(
				"doctorInfo");
		groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra(
				"groupInfo");
		tuijian = getIntent().getBooleanExtra("tuijian", false);
		setContentView(R.layout.activity_subscribe);
		im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		initData();
	}

	public void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			// 显示返回主页
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		tv_skill = (TextView) findViewById(R.id.tv_skill);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_place = (TextView) findViewById(R.id.tv_place);

		et_name = (EditText) findViewById(R.id.et_name);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		tv_age = (TextView) findViewById(R.id.tv_age);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verify = (EditText) findViewById(R.id.et_verify);
		tv_verify = (TextView) findViewById(R.id.tv_verify);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_place = (LinearLayout) findViewById(R.id.ll_place);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setVisibility(View.VISIBLE);
		radioMale.setOnClickListener(this);
		radioFemale.setOnClickListener(this);
		tv_verify.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		ll_place.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_age.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_verify.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
	}

	private void initData() {
		if (doctorInfo != null) {
			tv_title.setText("预约专家");
			// The updatetime is appended as a query string, so a changed updatetime gives a
			// different image URL; doctorInfo wins if both doctorInfo and groupInfo were passed.
			ImageLoaderUtils.displayImage("http://portal-images.example/" + doctorInfo.uuid + "?"
					+ doctorInfo.updatetime, iv_image, R.drawable.pic_nomal);
			tv_doctor_name.setText(doctorInfo.name);
			tv_hospital.setText(doctorInfo.orgnization);
			tv_doctorType.setText(doctorInfo.title);
			tv_skill.setText(doctorInfo.skill);
		} else if (groupInfo != null) {
			tv_title.setText("预约重点科室");
			ImageLoaderUtils.displayImage("http://portal-images.example/" + groupInfo.uuid + "?"
					+ groupInfo.updatetime, iv_image, R.drawable.pic_nomal);
			tv_doctor_name.setText(groupInfo.orgnization);
			tv_hospital.setText(groupInfo.area);
			tv_doctorType.setVisibility(View.GONE);
			tv_skill.setVisibility(View.GONE);
		}
		tv_time.setText(OthersUtils.getWeekDateTime(info.date, info.time));
		try {
			// 价格以分为单位，转换为元显示
			float yuan = (float) (info.price / 100.0);
			// For example, a price of 1250 becomes 12.5 and "#.##" formats it as "12.5"; a price
			// of 1000 gives "10", since trailing zeros are dropped.
			tv_price.setText("￥"
					+ new DecimalFormat("#.##").format(yuan));
		} catch (Exception e) {
			// Any failure while formatting leaves just the currency sign.
			tv_price.setText("￥");
		}
		tv_place.setText(info.address);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_name:
			et_name.requestFocus();
			im.showSoftInput(et_name, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.radioMale:
			sex = "male";
			break;
		case R.id.radioFemale:
			sex = "female";
			break;
		case R.id.ll_age:
			intent = new Intent(mContext, SelectedAgeDialogActivity.class);
			// age is only ever set from an integer in onActivityResult, so parseInt can read it
			// back; with no age yet the picker opens at 0.
			if (TextUtils.isEmpty(age)) {
				intent.putExtra("value", 0);
			} else {
				intent.putExtra("value", Integer.parseInt(age));
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_phone:
			et_phone.requestFocus();
			im.showSoftInput(et_phone, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.tv_verify:
			getVerify();
			break;
		case R.id.ll_verify:
			et_verify.requestFocus();
			im.showSoftInput(et_verify, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.ll_pay:
			intent = new Intent(mContext, StringDialogActivity.class);
			intent.putExtra("title", "付款方式");
			intent.putExtra("value", pay_value);
			intent.putExtra("arr", arr);
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_submit:
			// The "tr" channel first queries the user's cards and submits with a card id from the
			// handler, but only when the tuijian extra was true; every other channel submits
			// straight away with no card.
			if (pay_type.equals("tr")) {
				if (tuijian) {
					users_query_my_paycards();
				} else {
					ToastUtil.show(mContext, "该方式用来购买会员医馆的产品", true);
				}
			} else {
				submit("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 该用户所有的卡
	 */
	private void users_query_my_paycards() {
		showDialogFragment("请稍候...");
		// The what tag routes the card list response to the users_query_my_paycards branch of the
		// handler.
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_query_my_paycards;
		requestData(0, "http://203.0.113.10/users/query_my_paycards/" + uuid,
				null, msgMessage);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the age picker, 1 the payment picker and 10 the payment screen; a null
		// data Intent is ignored for all three.
		if (requestCode == 0 && data != null) {
			age = String.valueOf(data.getIntExtra("number", 0));
			tv_age.setText(age + "岁");
		} else if (requestCode == 1 && data != null) {
			pay_value = data.getStringExtra("value");
			// The returned label is matched case-insensitively against arr; if nothing matches,
			// pay_type and tv_pay keep their previous values.
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equalsIgnoreCase(pay_value)) {
					pay_type = arr_type[i];
					tv_pay.setText(pay_value);
					break;
				}
			}
		} else if (requestCode == 10 && resultCode == RESULT_OK
				&& data != null) {
			// The payment screen finished with RESULT_OK, so the same result code 10 used by the
			// confirmation dialog is passed on and this screen closes.
			Intent intent = new Intent();
			setResult(10, intent);
			finish();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "手机号不能为空", true);
		} else if (!isMobileNO(phone)) {
			ToastUtil.show(mContext, "无此手机号", true);
		} else {
			// nextInt(999999) yields 0 to 999998 with no zero padding, so 4207 is sent as "4207";
			// the same value is sent as code and used to build the key.
			String radom = "" + new SecureRandom().nextInt(999999);
			String key = CryptoUtils.smsEncCode(phone, radom);
			String url = "http://203.0.113.10/v3/sms/yuyuecode";
			Map<String, String> map = new HashMap<String, String>();
			map.put("to", phone);
			map.put("code", radom);
			map.put("key", key);
			Message msg = handler.obtainMessage();
			msg.what = msg_verify;
			requestData(1, url, map, msg);
			// The button is disabled and counts down 60 seconds in one-second ticks, starting at
			// once rather than waiting for the reply; error paths in onHandleErrorMessage and
			// onErrorResponse cancel the timer and restore the button early.
			tv_verify.setEnabled(false);
			downTimer = new CountDownTimer(60000L, 1000L) {
				public void onTick(long millisUntilFinished) {
					tv_verify.setText("剩余" + millisUntilFinished / 1000 + "秒");
				}

				public void onFinish() {
					tv_verify.setEnabled(true);
					tv_verify.setText("获取验证码");
				}
			};
			downTimer.start();
		}
	}

	/**
	 * 提交预约
	 * */
	public void submit(String paycard) {
		// Fields are validated in order and only the first failure is shown as a toast; nothing is
		// sent unless all pass.
		name = et_name.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		verify = et_verify.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(mContext, "患者姓名不能为空", true);
		} else if (TextUtils.isEmpty(sex)) {
			ToastUtil.show(mContext, "性别必须选择一个", true);
		} else if (TextUtils.isEmpty(age)) {
			ToastUtil.show(mContext, "年龄不能为空", true);
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "手机号不能为空", true);
		} else if (!OthersUtils.isMobileNO(phone)) {
			ToastUtil.show(mContext, "手机号格式不正确", true);
		} else if (TextUtils.isEmpty(verify)) {
			ToastUtil.show(mContext, "验证码不能为空", true);
		} else if (TextUtils.isEmpty(pay_type)) {
			ToastUtil.show(mContext, "请选择付款方式", true);
		} else {
			// A progress dialog is shown only when no card id is passed.
			if (TextUtils.isEmpty(paycard)) {
				showDialogFragment("");
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uuid);
			if (doctorInfo != null) {
				map.put("did", doctorInfo.uuid);
			} else if(groupInfo != null){
				map.put("gid", groupInfo.uuid);//重点科室
			}
			// A non-null gid extra is put after the department's id, so HashMap.put replaces the
			// value set from groupInfo.
			if (gid != null) {
				map.put("gid", gid);//会员医馆
			}
			map.put("date", info.date);
			map.put("time", info.time);
			map.put("address", info.address);
			map.put("name", name);
			map.put("age", age);
			map.put("sex", sex);
			map.put("phone", phone);
			map.put("price", info.price + "");
			map.put("verify", verify);
			map.put("channel", pay_type);// =wx|alipay|tr(天人支付)
			// The paycard key is sent only for the card path, where it holds the chosen card's
			// _id.
			if (!TextUtils.isEmpty(paycard)) {
				map.put("paycard", paycard);
			}
			Message msg = handler.obtainMessage();
			msg.what = msg_submit;
			requestData(1, "http://203.0.113.10/yuyue_v2", map, msg);
		}
	}

	/**
	 * Created on the main thread when the activity is built, so responses are handled on the UI
	 * thread and can touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Responses arriving after the screen started closing are dropped, so no toast or
			// activity is started from a finishing screen.
			if (isFinishing()) {
				return;
			}
			String json = msg.obj.toString();
			LogUtils.log("预约=====", json);
			Object object = null;
			String result;
			switch (msg.what) {
			case msg_verify:// 获取短信验证码
				// Only the parsed value "true" confirms the code was sent; error objects are
				// turned into toasts and null by onHandleErrorMessage.
				object = ParserManager.getSubmitParser(json);
				object = onHandleErrorMessage(object);
				if (object != null) {
					result = object.toString();
					if ("true".equals(result)) {
						ToastUtil.show(mContext, "验证码已发送", true);
					}
				}
				break;
			case msg_submit:// 提交预约
				dismissDialogFragment();
				object = ParserManager.getYuyueParser(json);
				object = onHandleErrorMessage(object);
				if (object != null) {
					// The booking parser returns an array used as payment id at index 0, booking
					// id at index 1 and charge at index 2.
					String[] arr = (String[]) object;
					// An empty charge means nothing is left to pay, so the confirmation dialog is
					// shown instead of the payment screen.
					if ("".equalsIgnoreCase(arr[2])) {
						showCurstomDialog();
					} else {
						Intent intent = new Intent(mContext,
								SubscribePayActivity.class);
						intent.putExtra("flag", "1");
						if (doctorInfo != null) {
							intent.putExtra("doctorInfo", doctorInfo);
						} else if (groupInfo != null) {
							intent.putExtra("groupInfo", groupInfo);
						}
						intent.putExtra("_id", arr[1]);
						intent.putExtra("payid", arr[0]);
						intent.putExtra("charge", arr[2]);
						intent.putExtra("pay_status", "new");
						intent.putExtra("price", info.price + "");
						intent.putExtra("pay_time", OthersUtils
								.getWeekDateTime(info.date, info.time));
						intent.putExtra("createtime", String.valueOf(Calendar
								.getInstance().getTimeInMillis()));
						// Request code 10 lets onActivityResult close this screen once payment
						// reports RESULT_OK.
						startActivityForResult(intent, 10);
					}
				}
				break;
			case users_query_my_paycards:
				object = ParserManager.getGoldenCardInfos(json);
				object = onHandleErrorMessage(object);
				if (object != null) {
					List<GoldenCardInfo> data = (List<GoldenCardInfo>) object;
					// The first "normal" card settles the outcome: a card with no gid, or with a
					// gid equal to this screen's gid, is used to submit, and a card tied to
					// another gid stops the loop with a toast.
					for (int i = 0; i < data.size(); i++) {
						if (data.get(i).estate.equals("normal")) {// 取有效的卡ID
							// 如果有指定项目的会员卡 则按指定的付款，如下 忽略其他会员卡
							if (TextUtils.isEmpty(data.get(i).gid)) {
								submit(data.get(i)._id);
								break;
							} else if (OthersUtils.isEquals(data.get(i).gid,
									gid)) {
								submit(data.get(i)._id);
								break;
							} else {
								dismissDialogFragment();
								ToastUtil.show(mContext, "请在您指定的会员医馆中进行消费",
										true);
								break;
							}
						} else if (data.get(i).estate.equals("expired")) {
							dismissDialogFragment();
							ToastUtil.show(mContext, "您的卡已过期", true);
						}
					}
					// An empty list gets its own toast; a list with no normal or expired card ends
					// with no message.
					if (data.size() == 0) {
						dismissDialogFragment();
						ToastUtil.show(mContext, "您未购买至尊卡或翡翠卡", true);
					}
				}
				break;
			}
		}

	};

	@Override
	public Object onHandleErrorMessage(Object object) {
		// Every handled response dismisses the progress dialog first, including the SMS code
		// reply.
		dismissDialogFragment();
		if (object == null) {
			object = null;
		} else if (object instanceof ErrorInfo) {
			ErrorInfo mErrorInfo = (ErrorInfo) object;
			if ("E0100024".equalsIgnoreCase(mErrorInfo.code)
					|| "E0100025".equalsIgnoreCase(mErrorInfo.code)) {// 验证码发送频繁
				ToastUtil.show(mContext, "验证码发送过于频繁", true);
				if (downTimer != null) {
					downTimer.cancel();
					tv_verify.setEnabled(true);
					tv_verify.setText("获取验证码");
				}
			} else if ("E010003A".equalsIgnoreCase(mErrorInfo.code)) {
				ToastUtil.show(mContext, "此时间段的医生已预约过", true);
			} else if ("E010003E".equalsIgnoreCase(mErrorInfo.code)) {
				ToastUtil.show(mContext, "您的验证码已失效", true);
			} else if ("E0100024".equalsIgnoreCase(mErrorInfo.code)) {
				// 已在上面处理
			} else if ("E010007A".equalsIgnoreCase(mErrorInfo.code)) {
				ToastUtil.show(mContext, "此时间段的医生已过时", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			// Any error object becomes null after its toast, so callers only act on real results;
			// non-error objects are returned unchanged.
			object = null;
		}
		return object;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		// Network errors are reported off the UI thread, so dialog and view changes are posted
		// back to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialogFragment();
				// The failed request's tag is read from error.msg; a failed card query falls
				// through with only the dialog dismissed.
				switch (error.msg.what) {
				case msg_verify:// 获取短信验证码
					ToastUtil.show(mContext, "验证码发送失败", true);
					if (downTimer != null) {
						downTimer.cancel();
						tv_verify.setEnabled(true);
						tv_verify.setText("获取验证码");
					}
					break;
				case msg_submit:// 提交预约
					ToastUtil.show(mContext, "预约数据失败", true);
					break;
				}
			}
		});

	}

	public boolean isMobileNO(String mobiles) {
		return OthersUtils.isMobileNO(mobiles);
	}

	public void showCurstomDialog() {
		// The only button closes the dialog and hands result code 10 to the caller, the same code
		// used after payment, so the caller sees one success signal either way.
		dialog = new CurstomAlertDiaLog(
				mContext,
				R.style.MyDialog,
				"预约成功,您可到  我的预约  里查看",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						setResult(10, intent);
						finish();
					}
				});
		dialog.show();
	}
}
