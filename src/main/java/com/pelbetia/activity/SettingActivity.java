/*
 * Settings screen with a locally stored sound-reminder toggle and a health-info push toggle that
 * is saved on the server, plus entries for address, password change, about, contact, feedback,
 * help and logout. The push checkbox is synced from preferences in onResume. A click sends "1" or
 * "0", and only a "true" reply writes the preference and re-syncs. Any other non-null reply flips
 * the checkbox back. Logout asks for confirmation, then clears the stored login, deletes the local
 * user record, pops every activity and opens LoginActivity with flag "2".
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.pelbetia.application.ScreenManager;
import com.pelbetia.bloodsugar.SetAddressActivity;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_tishi;
	private RelativeLayout setting_rl_changepsd;
	private RelativeLayout setting_rl_about;
	private RelativeLayout setting_rl_feedback;
	private RelativeLayout setting_rl_lianxiwomen;
	private RelativeLayout setting_rl_help;
	private RelativeLayout setting_rl_share;
	private RelativeLayout setting_rl_address;
	private CheckBox setting_checkbox_push;
	private CheckBox setting_checkbox_remind;

	private TextView tv_exit;
	/**
	 * Last value read from preferences. Any value other than "false" in any letter case, including
	 * a missing one, shows push as checked.
	 */
	private String flag_health; //健康资讯标识

	/**
	 * Code set on the push request. The handler does not check what, so it treats every reply as
	 * this one.
	 */
	private static final int save_health_counseling = -1;

	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen is locked to portrait before super.onCreate runs.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if(activityCount >= 3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener(){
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
		MobclickAgent.onPageStart(SettingActivity.class.getSimpleName());
		MobclickAgent.onResume(this);

		// Read on every resume so the checkbox matches the stored value, including when the
		// handler calls onResume after a save.
		flag_health = prefrences.getString("sp_setting_health_counseling", "");
		if("false".equalsIgnoreCase(flag_health)){
			setting_checkbox_push.setChecked(false);
		}else {
			setting_checkbox_push.setChecked(true);
		}

		// The exit entry is shown when logged in. Nothing here hides it again.
		if(isLogin){
			tv_exit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SettingActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		setting_checkbox_remind = (CheckBox) findViewById(R.id.setting_checkbox_remind);
		setting_checkbox_push = (CheckBox) findViewById(R.id.setting_checkbox_push);
		setting_rl_about = (RelativeLayout) findViewById(R.id.setting_rl_about);
		setting_rl_feedback = (RelativeLayout) findViewById(R.id.setting_rl_feedback);
		setting_rl_help = (RelativeLayout) findViewById(R.id.setting_rl_help);
		setting_rl_lianxiwomen = (RelativeLayout) findViewById(R.id.setting_rl_lianxiwomen);
		setting_rl_changepsd = (RelativeLayout) findViewById(R.id.setting_rl_changepsd);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_exit.setOnClickListener(this);

		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		tv_title.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		setting_checkbox_remind.setOnClickListener(this);
		setting_checkbox_push.setOnClickListener(this);

		setting_rl_about.setOnClickListener(this);
		setting_rl_about.setOnClickListener(this);
		setting_rl_feedback.setOnClickListener(this);
		setting_rl_help.setOnClickListener(this);
		setting_rl_lianxiwomen.setOnClickListener(this);

		setting_rl_changepsd.setOnClickListener(this);

		setting_rl_share = (RelativeLayout) findViewById(R.id.setting_rl_share);
		setting_rl_share.setOnClickListener(this);

		setting_rl_address = (RelativeLayout) findViewById(R.id.setting_rl_address);
		setting_rl_address.setOnClickListener(this);

		// The sound reminder counts as on when no "setting_sound" value is stored.
		setting_checkbox_remind.setChecked(prefrences.getBoolean(
				"setting_sound", true));

		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		// The update tip shows only when the installed versionCode is below server_version.
		if(versionCode < server_version){
			iv_tishi.setVisibility(View.VISIBLE);
		}else{
			iv_tishi.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.setting_checkbox_remind:
			// The checkbox has already toggled when onClick runs, so isChecked is the new state.
			// commit writes it synchronously.
			prefrences.edit()
					.putBoolean("setting_sound",
							setting_checkbox_remind.isChecked()).commit();
			ToastUtil.show(mContext, "设置成功", true);
			break;
		case R.id.setting_checkbox_push:
			// The stored push value is not changed here; it changes only after the server reply
			// says "true".
			if(setting_checkbox_push.isChecked()){
				saveHealthCounseling("1");
			}else{
				saveHealthCounseling("0");
			}
			break;
		case R.id.setting_rl_address:
			intent = new Intent(mContext, SetAddressActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_rl_changepsd:
			// Password change opens only when isStartLogin(true) returns false.
			if(!isStartLogin(true)){
			intent = new Intent(getApplicationContext(),
					ChangePassWrodActivity.class);
			startActivity(intent);
			}
			break;
		case R.id.setting_rl_about:
			intent = new Intent(getApplicationContext(),
					AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_rl_lianxiwomen:
			intent = new Intent(getApplicationContext(),
					ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_rl_feedback:
			intent = new Intent(getApplicationContext(),
					FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_rl_help:
			intent = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_exit: //退出登录
			exitLogin();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 健康咨询
	 */
	public void saveHealthCounseling(String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", uuid);
		map.put("flag_health", value);
		Message message = handler.obtainMessage();
		message.what = save_health_counseling;
		// arg1 holds 0 or 1 so the handler can tell which value was sent, e.g. "0" stores "false".
		message.arg1 = Integer.parseInt(value);
		requestData(1, "http://203.0.113.10/save_health_counseling", map, message);
	}

	/**
	 * Every reply is parsed as a submit result, whatever its what code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();

				String json = msg.obj.toString();
				Object object;
				object = ParserManager.getSubmitParser(json);
				object = onHandleErrorMessage(object);
				// On a null result the checkbox is left as the user set it.
				if (object == null) {
					return;
				}

				if ("true".equalsIgnoreCase(object
						.toString())) {
					ToastUtil.show(mContext, "设置成功", true);
					if (msg.arg1 == 0) {
						SPManager.putString(prefrences,"sp_setting_health_counseling","false");
					}else if(msg.arg1 == 1) {
						SPManager.putString(prefrences,"sp_setting_health_counseling","true");
					}
					// Calls onResume again so the checkbox and exit entry are redrawn from the
					// value just saved.
					onResume();
				} else {
					ToastUtil.show(mContext, "设置失败", true);
					// Puts the checkbox back to its state before the click, e.g. a box the user
					// just checked becomes unchecked.
					setting_checkbox_push.setChecked(setting_checkbox_push.isChecked()?false : true);
				}
			}

		}
	};

	private CurstomAlertDiaLog dialog;
	/**
	 * The first listener handles confirm and the second only closes the dialog.
	 */
	public void exitLogin() {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"是否退出帐号？", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dlg) {
				dlg.dismiss();
				// The steps run in order: clear stored login info, delete the local user record,
				// pop all activities, then start LoginActivity through mContext with flag "2".
				SPManager.clearLoginInfo(prefrences);
				sqliteManager.delete_user_info();
				ScreenManager.getInstance().popAllActivity();
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.putExtra("flag", "2");
				mContext.startActivity(intent);
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dlg) {
				dlg.dismiss();
			}
		});
		dialog.show();
	}
}
