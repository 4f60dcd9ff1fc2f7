/*
 * Shows one activity's HTML details with a sign-up form and submits that form in two chained
 * server steps. The ActivityInfo comes in the "info" extra and must be present, because initView
 * reads its content straight away. Pressing the right-hand button validates the form, then asks
 * whether this uuid has already joined the activity. Only a false answer leads to the second
 * request, which posts the form. Both replies come back through handler, told apart by msg.what,
 * and the progress dialog opened before the first request is kept open across the chained second
 * one.
 */
package com.pelbetia.vipprivilege;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.ActivityInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class HealthCardBaoMActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private Button bt_right;
	private ImageView iv_back;
	private WebView tv_content;
	private ActivityInfo info;

	private EditText et_person_name;
	private EditText et_age;
	private EditText et_phone_num;

	private RadioButton rb_man;
	private RadioButton rb_woman;
	//users/add_actuser/ uuid
	private final int users_is_have_activity=2;
	private final int users_add_actuser=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_card_bao_m);
		info = (ActivityInfo) getIntent().getSerializableExtra("info");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("健康讲座和体验报名");
		tv_title.setVisibility(View.VISIBLE);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setText("提交");
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setOnClickListener(this);
		tv_content = (WebView) findViewById(R.id.tv_content);
		tv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		// The base URL and history URL are both null; the description string is rendered as UTF-8
		// HTML.
		tv_content.loadDataWithBaseURL(null, info.content, "text/html", "UTF-8", null);
		et_person_name = (EditText) findViewById(R.id.et_person_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				Object obj;
				Boolean isSuccess;
				String json=msg.obj.toString();
				LogUtils.log("apply报名++", json);
				switch (msg.what) {
				case users_is_have_activity:
					obj=ParserManager.isTrueOrFalse(json);
					obj=onHandleErrorMessage(obj);
					if (obj!=null) {
						isSuccess=(Boolean)obj;
						// A false answer means there is no earlier sign-up, so the dialog stays
						// open and the form is posted at once. A true answer closes the dialog and
						// shows a notice that the user has already taken part.
						if (!isSuccess) {
							users_add_actuser();
						}else{
							dismissDialogFragment();
							ToastUtil.show(mContext, "您已参与过此活动", true);
						}
					}
					break;
				case users_add_actuser:
					// The dialog is closed before parsing, so it goes away whatever the reply
					// holds.
					dismissDialogFragment();
					obj=ParserManager.isTrueOrFalse(json);
					obj=onHandleErrorMessage(obj);
					if (obj!=null) {
						isSuccess=(Boolean)obj;
						if (!isSuccess) {
							ToastUtil.show(mContext, "报名失败", true);
						}else{
							ToastUtil.show(mContext, "报名成功", true);
							// Only a confirmed sign-up closes the screen; a failure leaves the
							// filled-in form in place for another try.
							finish();
						}
					}
					break;

				default:
					break;
				}
			}
		}

	};
	private void users_is_have_activity(){
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = users_is_have_activity;
		// Mode 0 request whose path carries the user's uuid and the activity's _id.
		requestData(0,"http://203.0.113.1/users/is_have_activity/"+ uuid+"/"+info._id, null, msg);
	}
	private void users_add_actuser() {
		Message msg = handler.obtainMessage();
		msg.what = users_add_actuser;

		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", info._id);
		map.put("name", et_person_name.getText().toString());
		// Any state other than rb_man being checked, including neither button checked, is sent as
		// female.
		map.put("sex", rb_man.isChecked() ?  "male": "female");
		map.put("age", et_age.getText().toString());
		map.put("mobile", et_phone_num.getText().toString());
		// Mode 1 request with the form map; name, age and mobile are sent as the raw strings typed
		// in.
		requestData(1, "http://203.0.113.1/users/add_actuser/" + uuid, map, msg);
	}

	
	private boolean shouldContinu() {
		// The checks run phone, then name, then age; the first failure shows its message and
		// returns, so each tap shows at most one message.
		if (!OthersUtils.isMobileNO(et_phone_num.getText().toString())) {
			ToastUtil.show(mContext, "手机号码格式不正确", true);
			return false;
		}
		if (TextUtils.isEmpty(et_person_name.getText().toString())) {
			ToastUtil.show(mContext, "请填写姓名", true);
			return false;
		}

		if (TextUtils.isEmpty(et_age.getText().toString())) {
			ToastUtil.show(mContext, "请填写年龄", true);
			return false;
		}
		return true;
	};

	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(HealthCardBaoMActivity.class.getSimpleName()); 
	    MobclickAgent.onResume(this);  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthCardBaoMActivity.class.getSimpleName()); 
		MobclickAgent.onPause(this); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			// Nothing is sent unless all three fields pass.
			if (shouldContinu()) {
				users_is_have_activity();
			}
			break;

		default:
			break;
		}
	}

}
