/*
 * Screen for changing the signed-in user's password. initView wires the back arrow and submit
 * button to onClick. submit checks the three fields and the current password, then updatePass
 * posts the uuid with token forms of the old and new passwords while a dialog shows. The reply
 * comes back through handler, which parses it and filters error objects through
 * onHandleErrorMessage. On success it wipes stored login data, closes every screen and opens
 * LoginActivity.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.ScreenManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.PBKDF2Manager;
import com.pelbetia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class ChangePassWrodActivity extends BaseActivity implements
		OnClickListener {

	private TextView tv_title;

	private Button bt_submit;

	private EditText changepasswrod_old;

	private EditText changepasswrod_new;

	private EditText changepasswrod_suerpassword;

	private ImageView iv_back;

	private LinearLayout changepasswrod_ll_suer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changepasswrod);
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is made visible only when activityCount is at least 3 or exactly -1;
		// otherwise it keeps its layout visibility, though it still gets the click listener.
		if(activityCount>=3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, both keyed by the simple class name,
		// so each visit is timed as one page.
		MobclickAgent.onPageStart(ChangePassWrodActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ChangePassWrodActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("修改密码");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		changepasswrod_ll_suer = (LinearLayout) findViewById(R.id.changepasswrod_ll_suer);

		changepasswrod_old = (EditText) findViewById(R.id.changepasswrod_old);
		changepasswrod_new = (EditText) findViewById(R.id.changepasswrod_new);
		changepasswrod_suerpassword = (EditText) findViewById(R.id.changepasswrod_suerpassword);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Clicks from any other view id fall through and do nothing.
		switch (v.getId()) {
		case R.id.bt_submit:
			submit();
			break;

		case R.id.iv_back:
			ChangePassWrodActivity.this.onBackPressed();
			break;
		}

	}

	/**
	 * Checks stop at the first failure and show one toast each, in this order: empty current,
	 * empty new, empty confirmation, wrong current password, mismatch. Input is trimmed first, so
	 * a field of only spaces counts as empty.
	 */
	public void submit() {

		String old = changepasswrod_old.getText().toString().trim();
		String news = changepasswrod_new.getText().toString().trim();
		String sure = changepasswrod_suerpassword.getText().toString().trim();
		if (TextUtils.isEmpty(old)) {
			ToastUtil.show(mContext, "请输入当前密码", true);

		} else if (TextUtils.isEmpty(news)) {
			ToastUtil.show(mContext, "请输入新密码", true);
		} else if (TextUtils.isEmpty(sure)) {
			ToastUtil.show(mContext, "请输入确认密码", true);
		} else if(!getToken(old).equals(prefrences.getString("login_pwd", "")) && !old.equals(prefrences.getString("login_pwd", ""))){
			// login_pwd holds the password's token; one stored by an earlier version is the plain password.
			ToastUtil.show(mContext, "当前密码不正确", true);
		}else if (!news.equals(sure)) {
			ToastUtil.show(mContext, "两次输入密码不一致", true);
		} else {
			updatePass(old,news);
		}

	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object != null) {
			if (object instanceof ErrorInfo) {
				ErrorInfo info = (ErrorInfo) object;
				if (!info.code.equalsIgnoreCase("E0100008")) {
					ToastUtil.show(mContext, "获取数据错误", true);
				}
				object = null;
			}
		}
		return object;
	}

	/**
	 * With an empty uuid nothing is sent and no toast appears. Both passwords are sent as getToken
	 * values, the same form submit compares against login_pwd.
	 */
	private void updatePass(String old, String news) {
		// uuid
		// old = token (old)
		// new = token（new)
		if (!TextUtils.isEmpty(uuid)) {
			showDialogFragment("");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uuid", uuid);
			map.put("old",getToken(old));
			map.put("new",getToken(news));
			Message message = handler.obtainMessage();
			// what is set to 1, but handleMessage never reads it.
			message.what = 1;
			requestData(Method.POST, "http://203.0.113.10/change_pass", map, message);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the activity started finishing is dropped; otherwise
			// msg.obj must be non-null, since toString is called on it.
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				Object object = onHandleErrorMessage(ParserManager.getSubmitParser(json));
				if (object != null) {
					String value = object.toString();
					// Success needs the parsed value's text to be "true" in any case; any other
					// non-null value shows the failure toast.
					if ("true".equalsIgnoreCase(value)) {
						ToastUtil.show(mContext, "密码修改成功", true);
						//清除本地用户信息
						SPManager.clearLoginInfo(prefrences);
						sqliteManager.delete_user_info();
						// Stored login data and the local user row are already gone, and every
						// screen is popped before LoginActivity opens with flag "2", so the user
						// must sign in again.
						ScreenManager.getInstance().popAllActivity();
						Intent intent = new Intent(mContext,LoginActivity.class);
						intent.putExtra("flag", "2");
						mContext.startActivity(intent);
					} else {
						ToastUtil.show(mContext, "密码修改失败", true);
					}
				}
			}
		}
	};
	
	/**
	 * The salt, 100 rounds and length 16 are constants, so the token depends only on the password;
	 * submit and updatePass both rely on this to match the stored value.
	 */
	public static String getToken(String password){
		String token =PBKDF2Manager.encode("SHA1",PBKDF2Manager.pbkdf2(password, "saltforetcm", 100, 16));
		return token;
	}

}
