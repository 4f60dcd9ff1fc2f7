/*
 * Resets a forgotten password: the user requests an SMS code for the entered phone, which disables
 * the code label and starts a 60-second countdown on it, and then submits the code with a new
 * password entered twice. The new password is turned into a PBKDF2-derived value before it is
 * posted with the phone and SMS code. Both requests use the activity as listener and share the
 * request field, and onResponse tells them apart by that field's tag. A network error, or an
 * ErrorInfo from the parser, cancels the countdown and re-enables the code label.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.CryptoUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.PBKDF2Manager;
import com.pelbetia.utils.ToastUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener,Response.Listener<String>,Response.ErrorListener {
	private EditText et_phone, et_yanzhengma, et_newmima,et_affirm;
	private Button bt_sure;

	private CountDownTimer downTimer;
	private TextView  tv_yanzhengma;
	/**
	 * Holds the request created last; onResponse reads its tag, so when both requests are pending
	 * the field names the later one.
	 */
	private StringRequest request;
	private String phone;
	private ImageView iv_back;
	private TextView tv_title;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsd);

		 ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3|| activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		et_newmima = (EditText) findViewById(R.id.et_newmima);
		et_affirm = (EditText) findViewById(R.id.et_affirm);
		 iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("忘记密码");
		
		tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
		tv_yanzhengma.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);

		// Runs for 60 s and ticks each second; with 45,300 ms left the label reads "剩余45秒" because
		// of integer division. onFinish restores the label.
		downTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				tv_yanzhengma
						.setText("剩余" + millisUntilFinished / 1000 + "秒");

			}

			@Override
			public void onFinish() {
				tv_yanzhengma.setEnabled(true);
				tv_yanzhengma.setText("获取验证码");

			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_yanzhengma:
			getVerify();
			break;

		// 设置新密码
		case R.id.bt_sure:
			submit();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * The checks run in order and the first failing one shows a toast and sends nothing; the
	 * mismatch check runs only after both password fields are non-empty.
	 */
	public void submit() {
		String phoneNumber = et_phone.getText().toString();
		String verify = et_yanzhengma.getText().toString();
		String news= et_newmima.getText().toString();
		String sure= et_affirm.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(this, "请输入正确的手机号", true);
		} else if (TextUtils.isEmpty(verify)) {
			ToastUtil.show(this, "请输入正确的验证码", true);
		}else if(TextUtils.isEmpty(news)){
			ToastUtil.show(mContext, "新密码不能为空", true);
		}else if(TextUtils.isEmpty(sure)){
			ToastUtil.show(mContext, "确认密码不能为空", true);
		}else if(!news.equals(sure)){
			ToastUtil.show(mContext, "两次输入密码不一致", true);
		}else {

			showDialogFragment("");
			// Derives the value from the confirm field, which equals the new password at this
			// point, with a fixed salt string, 100 iterations and length argument 16, then encodes
			// it through PBKDF2Manager.encode.
			news= PBKDF2Manager.encode("SHA1", PBKDF2Manager.pbkdf2(sure, "saltforetcm", 100, 16));

			Map<String, String> params = new ApiParams()
					.with("phone", phoneNumber).with("smscode", verify)
					.with("new", news);
			request = getStringRequest(Method.POST, "http://203.0.113.10/reset_pass", this, params);
			RequestManager.addRequest(request, "reset_pass");
		}

	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastUtil
					.show(this, "请输入正确的手机号", true);
		} else if (!isMobileNO(et_phone.getText().toString())) {
			ToastUtil.show(mContext,"无此手机号",true);
		} else {
			tv_yanzhengma.setEnabled(false);
			sendVerify();
			downTimer.start();
		}
	}

	/**
	 * 获取验证码
	 */
	public void sendVerify() {
		String phone = et_phone.getText().toString();
		// nextInt(999999) yields 0 to 999998 with no zero padding, so 42 is sent as "42".
		String radom = "" + new SecureRandom().nextInt(999999);
		// The key is computed by CryptoUtils from the phone and the generated code, and all three
		// values are posted together.
		String key = CryptoUtils.smsEncCode(phone, radom);
		Map<String, String> map = new HashMap<String, String>();
		map.put("to", et_phone.getText().toString());
		map.put("key", key);
		map.put("code", radom);
		request = getStringRequest(Method.POST,
				"http://203.0.113.10/v3/sms/resetpwcode", this, map);

		RequestManager.addRequest(request, "v3/sms/resetpwcode");
	}

	public boolean isMobileNO(String mobiles) {
		return OthersUtils.isMobileNO(mobiles);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Runs for a failure of either request, so a failed reset also cancels any running
		// countdown and restores the code label.
		dismissDialogFragment();
		ToastUtil.show(this, getResources().getString(R.string.network_error),
				true);
				//获取验证点击后返回错误
				downTimer.cancel();
				tv_yanzhengma.setEnabled(true);
				tv_yanzhengma.setText("获取验证码");
	}

	@Override
	public void onResponse(String response) {
		if (!isFinishing()) {
			LogUtils.log("json++", response);
			// For the code request only errors are reported; success shows nothing, since the
			// countdown is already running.
			if(request.getTag().equals("v3/sms/resetpwcode")){
				onHandleErrorMessage(ParserManager
						.getHealthPlanMeasurrParser(response));
			}else if(request.getTag().equals("reset_pass")){
				dismissDialogFragment();
				Object object = onHandleErrorMessage(ParserManager
						.getHealthPlanMeasurrParser(response));
				if (object != null) {

					// Only the string "true" counts as success and closes the page; any other
					// non-null result shows the failure toast.
					if ("true".equals(object)) {
						ToastUtil.show(mContext, "重置成功", true);
						finish();
					}else{
						ToastUtil.show(mContext, "重置失败", true);
					}
				}
			}



		}
	}

	@Override
	public Object onHandleErrorMessage(Object msg) {
		// Dismisses the progress dialog on every call, including null input. An ErrorInfo shows a
		// toast for its code, resets the timer and label, and yields null so callers skip their
		// success path; any other object is returned unchanged.
		dismissDialogFragment();
		Object object = msg;
		if (msg == null) {
			return null;
		} else if (msg instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) msg;
			if (info.code.equalsIgnoreCase("E010002C")||info.code.equalsIgnoreCase("E0400001")) {
				ToastUtil.show(mContext, "验证码错误", true);
			} else if ("E0100002".equalsIgnoreCase(info.code)) {
				ToastUtil.show(mContext, "账号已经存在", true);
			} else if(info.code.equalsIgnoreCase("E010002F")){
				ToastUtil.show(mContext, "验证码无效或者过期", true);
			}else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			//获取验证点击后返回错误
			downTimer.cancel();
			tv_yanzhengma.setEnabled(true);
			tv_yanzhengma.setText("获取验证码");
			object = null;
		}

		return object;
	}


}
