/*
 * Drives new-user sign-up: it requests an SMS verification code, checks the form, registers the
 * account, logs it in, uploads a basic profile and then fetches that profile before leaving the
 * screen. Each network step is sent only after the previous step's response, in this order:
 * regcode (optional), signup/promo, login, saveinfo, getinfo. The first three share this activity
 * as listener, and onResponse routes each reply by the tag of the request stored in the request
 * field. Each reply first passes through onHandleErrorMessage, which turns a null or ErrorInfo
 * result into a toast plus a null return.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.RequestManager;
import com.pelbetia.application.ScreenManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.LoginInfo;
import com.pelbetia.info.RegisterInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.service.ChatService;
import com.pelbetia.utils.CryptoUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.PBKDF2Manager;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.RegisterParentLayout;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 新用户注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    private ImageView iv_back;
    private TextView tv_title, tv_protocol;
    private EditText et_phoneNumber, et_verify, et_password, et_visit;
    private Button bt_register, bt_downTimer;
    private CheckBox cb_agree;
    private SharedPreferences prefrences;
    private CountDownTimer downTimer;
    /**
     * The request issued most recently; onResponse reads its tag to decide which reply it is
     * handling, so each new request must be assigned here before it is queued.
     */
    private StringRequest request;
    private FrameLayout ff_yanzheng;
    private RegisterParentLayout registLayout;
    /**
     * Launch extra that decides how many activities getData pops on success: 1 pops one extra
     * activity; 0 is the default.
     */
    private int tag = 0;
    /**
     * Launch extra checked in getData; the value "ConstitutionMeasureActivity2" skips opening
     * SlideMenuActivity after sign-up.
     */
    private String fromWhere;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefrences = getSharedPreferences(SPManager.sp_name, MODE_PRIVATE);
        // The tag and fromWhere extras are read once here and only used at the very end of the
        // flow, in getData.
        tag = getIntent().getIntExtra("tag", 0);
        fromWhere = getIntent().getStringExtra("fromWhere");
        setContentView(R.layout.activity_register);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("用户注册");
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        // Prefills the SIM's own number if the device reports one, or leaves the field empty.
        et_phoneNumber.setText(getPhoneNumber());
        et_verify = (EditText) findViewById(R.id.et_verify);
        bt_downTimer = (Button) findViewById(R.id.bt_downTimer);
        bt_downTimer.setOnClickListener(this);
        et_password = (EditText) findViewById(R.id.et_password);
        et_visit = (EditText) findViewById(R.id.et_visit);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        bt_register = (Button) findViewById(R.id.bt_register);
        bt_register.setOnClickListener(this);
        ff_yanzheng = (FrameLayout) findViewById(R.id.ff_yanzheng);
        registLayout = (RegisterParentLayout) findViewById(R.id.registLayout);

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home button stays hidden unless activityCount is at least 3 or exactly -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        // Sixty-second cooldown for the code button with one-second ticks; onHandleErrorMessage
        // and onErrorResponse cancel it early and restore the button.
        downTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59500 ms shows 59.
                bt_downTimer.setText("剩余" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                bt_downTimer.setEnabled(true);
                bt_downTimer.setText("获取验证码");
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RegisterActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RegisterActivity.class.getSimpleName()); // 保证
        // onPageEnd
        // 在onPause
        // 之前调用,因为
        // onPause
        // 中会保存信息.
        MobclickAgent.onPause(this);
    }

    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String number = mTelephonyMgr.getLine1Number();// 取出MSISDN，很可能为空
        if (TextUtils.isEmpty(number)) {
            number = "";
        } else {
            // Only the +86 prefix is stripped: "+86123" becomes "123", while other country codes
            // are kept as they are.
            number = number.replace("+86", "");
        }
        return number;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_downTimer:
                if (TextUtils.isEmpty(et_phoneNumber.getText().toString())) {
                    ToastUtil.show(this, "手机号不能为空", true);
                } else {
                    // The button is disabled before the request is sent, so a second tap cannot
                    // start another request while the timer runs.
                    bt_downTimer.setEnabled(false);
                    sendVerify();
                    // 倒计时
                    downTimer.start();
                }
                break;

            case R.id.bt_register:
                register();
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }


    /**
     * 发送验证码
     */
    public void sendVerify() {
        String phone = et_phoneNumber.getText().toString();
        // nextInt(999999) gives 0 to 999998 with no zero padding, so the code may be shorter than
        // six digits, e.g. "42".
        String radom = new SecureRandom().nextInt(999999) + "";
        // The key sent with the code is derived from both the phone number and the code itself, so
        // both values travel together in the map below.
        String key = CryptoUtils.smsEncCode(phone, radom);
        Map<String, String> map = new HashMap<String, String>();
        map.put("to", phone);
        map.put("key", key);
        map.put("code", radom);
        request = getStringRequest(Request.Method.POST, "http://203.0.113.10/v3/sms/regcode", RegisterActivity.this, map);
        // The "v3/sms/regcode" tag is what onResponse matches to recognise this reply.
        RequestManager.addRequest(request, "v3/sms/regcode");
    }


    @Override
    public Object onHandleErrorMessage(Object object) {
        if (object == null) {
            dismissDialogFragment();
            object = null;
        } else if (object instanceof ErrorInfo) {
            ErrorInfo error = (ErrorInfo) object;
            // The promo text is checked before any code, so a promo failure wins even if the code
            // would match a later branch.
            if (error.detail.contains("Promo is invalid or expired")) {
                ToastUtil.show(mContext, "邀请码错误", true);
            } else if (error.code.equalsIgnoreCase("E010002C")) {
                ToastUtil.show(mContext, "验证码错误", true);
            } else if ("E0100002".equalsIgnoreCase(error.code)) {
                ToastUtil.show(mContext, "账号已经存在", true);
            } else if (error.code.equalsIgnoreCase("E010002F")) {
                ToastUtil.show(mContext, "验证码过期", true);
            } else if (error.code.equalsIgnoreCase("E0100025")) {
                ToastUtil.show(mContext, "请求太频繁，请稍后再试", true);
            } else if (error.code.equalsIgnoreCase("E0100024")) {
                ToastUtil.show(mContext, "操作太频繁，请稍后再试", true);
            } else {
                ToastUtil.show(mContext, "获取数据错误", true);
            }
            // Any server error also ends the cooldown, so the user can ask for a new code right
            // away.
            downTimer.cancel();
            bt_downTimer.setEnabled(true);
            bt_downTimer.setText("获取验证码");
            object = null;
        }

        return object;
    }

    /**
     * 发送注册信息
     */
    public void register() {
        String phoneNumber = et_phoneNumber.getText().toString();
        String verify = et_verify.getText().toString();
        String password = et_password.getText().toString();
        String visit = et_visit.getText().toString();
        // Checks run in order and only the first failure is shown. An email address passes without
        // a verification code, while a phone number needs one.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, "用户名不能为空", true);
        } else if (!OthersUtils.checkEmail(phoneNumber) && !isMobileNO(phoneNumber)) {
            ToastUtil.show(mContext, "请输入正确的手机号或邮箱", true);
        } else if (isMobileNO(phoneNumber) && TextUtils.isEmpty(verify)) {
            ToastUtil.show(this, "验证码不能为空", true);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "密码不能为空", true);
        }
        else if (!cb_agree.isChecked()) {
            ToastUtil.show(this, "未勾选同意天人中医用户协议", true);
        } else {
            showDialogFragment("");
            // The password is never sent as typed: PBKDF2 with a fixed salt, 100 iterations and
            // length 16, then SHA1-encoded; login() repeats the same derivation.
            String pbkdf2 = PBKDF2Manager.pbkdf2(password, "saltforetcm", 100, 16);
            String token = PBKDF2Manager.encode("SHA1", pbkdf2);
            Map<String, String> map = new ApiParams().with("uid", phoneNumber).with("type", "etcm").with("token", token).with("regcode", verify);
            // 拼接agentid
			String AgentID = OthersUtils.getNetConfigProperties().getProperty("AgentID");
            // agentid is added only when the network config defines a non-empty AgentID.
            if (!TextUtils.isEmpty(AgentID)) {
                map.put("agentid", AgentID);
				
            }
            if (!TextUtils.isEmpty(visit)) {
                // The promo code is lowercased with the device's default locale before sending.
                map.put("promo", visit.toLowerCase(Locale.getDefault()));
            }
            // For email sign-up the form is marked as email type and regcode is removed, so an
            // empty code field is never sent in that case.
            if (OthersUtils.checkEmail(phoneNumber)) {
                map.put("signup_type", "email");
                map.remove("regcode");
            }
            LogUtils.log("register++", "http://203.0.113.10/signup/promo");
            // The progress dialog opened above stays up through login, saveinfo and getinfo, and
            // is closed on failure or in getData.
            request = getStringRequest(Request.Method.POST, "http://203.0.113.10/signup/promo", RegisterActivity.this, map);
            RequestManager.addRequest(request, "signup/promo");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissDialogFragment();
        ToastUtil.show(this, this.getResources().getString(R.string.network_error), true);
        downTimer.cancel();
        bt_downTimer.setEnabled(true);
        bt_downTimer.setText("获取验证码");
    }

    @Override
    public void onResponse(String s) {
        LogUtils.log("response", s);
        // A code reply needs no further action here; onHandleErrorMessage already shows any error,
        // and success leaves the countdown running.
        if (request.getTag().equals("v3/sms/regcode")) {
            onHandleErrorMessage(ParserManager.registerParse(s));
        } else if (request.getTag().equals("signup/promo")) {
            Object object = onHandleErrorMessage(ParserManager.registerParse(s));
			if (object != null) {
				if (object instanceof RegisterInfo) {
					RegisterInfo registerInfo = (RegisterInfo) object;
					// Old credentials are removed in one commit before the new ones are written,
					// so no value from a previous account remains.
					prefrences.edit().remove("login_time").remove("login_user").remove("login_pwd").remove("login_uuid").remove("login_apikey").commit();
					SPManager.putString(prefrences, "login_time", TimeUtils.getDate());
					SPManager.putString(prefrences, "login_user", registerInfo.uid);
					SPManager.putString(prefrences, "login_pwd", ChangePassWrodActivity.getToken(et_password.getText().toString()));
					SPManager.putString(prefrences, "login_uuid", registerInfo.uuid);
					SPManager.putString(prefrences, "login_apikey", registerInfo.apikey);
					SPManager.putString(prefrences, "login_vip", registerInfo.vip);
					SPManager.putString(prefrences, "login_vip_title", registerInfo.vip_title);
					// Registration alone does not create a session; login() sends the next
					// request, whose reply comes back through the "login" branch below.
					login();
				}
			} else {
				dismissDialogFragment();
			}
		}else if (request.getTag().equals("login")) {
			// The parsed result is cast to LoginInfo with no type check, so loginParse is expected
			// to return either that or an ErrorInfo.
			Object object2 = onHandleErrorMessage(ParserManager.loginParse(s));
			if (object2!=null){
				LoginInfo loginInfo = (LoginInfo) object2;
				// Clears the stored login first, then rewrites the session key, token, user,
				// password token, uuid and VIP flag for the new account.
				SPManager.clearLoginInfo(prefrences);
				SPManager.putBoolean(prefrences, "login_status", true);
				SPManager.putString(prefrences, "login_sessionkey", loginInfo.sessionkey);
				SPManager.putString(prefrences, "login_time", TimeUtils.getDate());
				SPManager.putString(prefrences, "login_token", loginInfo.token);
				SPManager.putString(prefrences, "login_user", et_phoneNumber.getText().toString());
				SPManager.putString(prefrences, "login_pwd", ChangePassWrodActivity.getToken(et_password.getText().toString()));
				SPManager.putString(prefrences, "login_uuid", loginInfo.uuid);
				SPManager.putString(prefrences, "login_vip", loginInfo.vip);
				sendBroadcast(new Intent("android.intent.30submit"));
				// The uuid field set here is the one submitData and getData read when they build
				// their requests.
				uuid=loginInfo.uuid;
				// Profile values stored earlier under the health_30 keys are sent if present;
				// otherwise sex is "unknown" and age "0". The name is the login_user value written
				// just above.
				String sex = prefrences.getString("health_30_sex", "unknown");
				String age = prefrences.getString("health_30_age", "0");
				String name=prefrences.getString("login_user", "");
				submitData(name,age,sex,"");
			}
        }

    }


	public void login(){
		// Rebuilds the same token as register() from the current password field, so the field must
		// not change between the two requests.
		String pbkdf2 = PBKDF2Manager.pbkdf2(et_password.getText().toString(), "saltforetcm", 100, 16);
		String token = PBKDF2Manager.encode("SHA1", pbkdf2);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", et_phoneNumber.getText().toString());
		map.put("token", token);

		request = getStringRequest(Request.Method.POST, "http://203.0.113.10/login", RegisterActivity.this, map);
		RequestManager.addRequest(request, "login");
	}


	/**
	 * 提交用户信息
	 */

	public void submitData(final String name,final String age,final String sex,String photo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid",uuid);
		params.put("name", name);
		params.put("sex", sex);
		params.put("age", age);
		// Uses its own listener, so this reply does not pass through the onResponse tag routing;
		// the local request variable also leaves the request field unchanged.
		StringRequest request = getStringRequest(Request.Method.POST, "http://203.0.113.10/saveinfo", new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				// Replies that arrive after the activity is finishing are ignored.
				if (!isFinishing()) {
					try {
						Object object2 = onHandleErrorMessage(ParserManager
								.getHealthPlanMeasurrParser(s));
						if (object2 != null) {
							// Success is judged by the parsed object's string form equalling
							// "true", ignoring case; any other value counts as a failed submit.
							if ("true".equalsIgnoreCase(object2.toString())){
								if (!isFinishing()){
									ToastUtil.show(mContext, "注册成功", true);
								}
								//更新数据库
								UserInfo userInfo=new UserInfo()	;
								userInfo.name=name;
								userInfo.sex=sex;
								userInfo.age=age;
								// Delete then insert keeps one local row per uuid; getData later
								// replaces this row with the server's copy.
								sqliteManager.deleteUserInfo(uuid);
								sqliteManager.insertUserInfo(userInfo);

								//获取数据并跳转
								getData();
							}else
							{
								// On failure the dialog is closed here, since the flow ends and
								// getData is not called.
								dismissDialogFragment();
								ToastUtil.show(mContext,"提交失败",true);
							}


						}else
						{
							dismissDialogFragment();
							ToastUtil.show(mContext,"提交失败",true);
						}
					} catch (Exception e) {
						// Any exception while parsing or saving is only printed, so the dialog may
						// stay open.
						e.printStackTrace();
					}
				}

			}
		}, params);
		RequestManager.addRequest(request);
	}

	private void getData() {
		// A GET with the uuid appended to the path and no body parameters.
		String url = "http://203.0.113.10/getinfo/" + uuid;
		StringRequest request = getStringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				if (isFinishing()) {
					return;
				}
				// The progress dialog that register() opened is closed here before the result is
				// checked, whether or not the fetch succeeded.
				dismissDialogFragment();
				Object object = onHandleErrorMessage(ParserManager.getUserParse(s));
				if (object != null) {
					ToastUtil.show(mContext, "登录成功", true);
					UserInfo userInfo = (UserInfo) object;
					sqliteManager.deleteUserInfo(uuid);
					sqliteManager.insertUserInfo(userInfo);
					// With tag 1 two activities are popped from the stack, otherwise one.
					if (tag == 1) {
						ScreenManager.getInstance().popActivity(screenManager.currentActivity());
					}
                    //启动聊天服务
                    ScreenManager.getInstance().popActivity(screenManager.currentActivity());
                    // The chat service starts only after a successful profile fetch, that is, once
                    // the full sign-up chain has completed.
                    Intent intent = new Intent(mContext, ChatService.class);
                    startService(intent);
					// SlideMenuActivity opens with first_login set to true unless the caller
					// passed fromWhere "ConstitutionMeasureActivity2".
					if (!OthersUtils.isEquals(fromWhere,"ConstitutionMeasureActivity2")) {
						Intent intent2 = new Intent(mContext, SlideMenuActivity.class);
						intent2.putExtra("first_login", true);
						intent2.putExtra("left", "left");
						startActivity(intent2);
					}


				}
			}
		}, null);
		RequestManager.addRequest(request);
	}

	/**
	 * Phone number check, used by register() together with the email check from OthersUtils.
	 */
	public boolean isMobileNO(String mobiles) {
		return OthersUtils.isMobileNO(mobiles);

	}
}
