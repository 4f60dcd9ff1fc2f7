/*
 * Asks sex, age and health interests, stores the answers in preferences and moves on to the main
 * screen. Age is picked on a separate screen and returned through onActivityResult into the age
 * field. submit checks sex and age, joins the checked interests, writes the answers and flags, and
 * broadcasts only for a logged-in user. It then starts the main screen and closes itself.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.manager.SPManager;
import com.pelbetia.utils.Constants;
import com.pelbetia.utils.ToastUtil;

import zjtr.client.android.R;

/**
 * 30秒健康问答：性别、年龄、关注的健康内容，保存后进入首页
 */
public class HealthQuestionAndAnswerActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private RadioButton rb_male, rb_female;
	private LinearLayout ll_age;
	private TextView tv_age;
	private CheckBox[] cb_interests;
	private Button bt_submit;

	/**
	 * Empty until an age is returned. submit rejects an empty value, and the picker is opened with
	 * 0 in that case.
	 */
	private String age = "";

	/**
	 * Request code for the age picker.
	 */
	private static final int select_age = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_question_answer);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("30秒健康问答");

		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_age.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		cb_interests = new CheckBox[] {
				(CheckBox) findViewById(R.id.cb_interest1),
				(CheckBox) findViewById(R.id.cb_interest2),
				(CheckBox) findViewById(R.id.cb_interest3),
				(CheckBox) findViewById(R.id.cb_interest4),
				(CheckBox) findViewById(R.id.cb_interest5),
				(CheckBox) findViewById(R.id.cb_interest6) };
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HealthQuestionAndAnswerActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthQuestionAndAnswerActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_age:
			Intent intent = new Intent(mContext, SelectedAgeDialogActivity.class);
			if (TextUtils.isEmpty(age)) {
				intent.putExtra("value", 0);
			} else {
				// Passes the current age back as the picker's starting value. age only ever holds
				// text made from an int, so parseInt gets a number.
				intent.putExtra("value", Integer.parseInt(age));
			}
			startActivityForResult(intent, select_age);
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any returned intent sets age, and a missing "number" gives
		// "0".
		if (requestCode == select_age && data != null) {
			age = String.valueOf(data.getIntExtra("number", 0));
			tv_age.setText(age + "岁");
		}
	}

	private void submit() {
		String sex;
		// Male takes precedence when checked. If neither button is checked, submit stops with a
		// prompt.
		if (rb_male.isChecked()) {
			sex = "male";
		} else if (rb_female.isChecked()) {
			sex = "female";
		} else {
			ToastUtil.show(mContext, "请选择性别", true);
			return;
		}
		if (TextUtils.isEmpty(age)) {
			ToastUtil.show(mContext, "请选择年龄", true);
			return;
		}
		// Joins the text of the checked boxes with commas. For example, boxes 2 and 5 checked give
		// "text2,text5"; none checked gives an empty string.
		StringBuilder interest = new StringBuilder();
		for (CheckBox cb : cb_interests) {
			if (cb.isChecked()) {
				if (interest.length() > 0) {
					interest.append(",");
				}
				interest.append(cb.getText().toString());
			}
		}

		SPManager.putString(prefrences, "health_30_sex", sex);
		SPManager.putString(prefrences, "health_30_age", age);
		SPManager.putString(prefrences, "health_30_interest", interest.toString());
		// The answers are stored with health_30_submit set to false and health_30_key set to true.
		SPManager.putBoolean(prefrences, "health_30_submit", false);
		SPManager.putBoolean(prefrences, "health_30_key", true);
		// 已登录时直接上传；未登录时登录/注册成功后再上传
		if (isLogin) {
			sendBroadcast(new Intent(Constants.submit_30_action));
		}

		// The main screen is started and this screen finishes, so Back does not lead back to the
		// quiz.
		startActivity(new Intent(mContext, SlideMenuActivity.class));
		finish();
	}
}
