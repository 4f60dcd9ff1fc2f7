/*
 * Sign-up form for one activity, whose id arrives as the "aid" extra. Tapping the apply button
 * first runs shouldContinu to validate the fields. If they pass, users_is_have_activity asks the
 * server whether this user has already joined. Its reply arrives in handler, and a false answer
 * chains straight into users_add_actuser, which submits the name, sex, age and mobile number. The
 * progress dialog opened by the first request stays up across both requests and is dismissed at
 * the end of whichever branch finishes the exchange. The what codes tell handler which of the two
 * requests a reply belongs to.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class ApplyActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;// 标题
	private ImageView iv_back;
	private Button bt_apply;

	private String aid;
	private EditText et_person_relative;
	private EditText et_phonenum;
	private EditText et_age;
	private RadioButton rb_man;
	private RadioButton rb_woman;

	private List<String> list = new ArrayList<String>();

	/**
	 * Message what codes that route each reply in handler to the right case; the two values must
	 * stay distinct.
	 */
	private final int users_is_have_activity = 2;
	private final int users_add_actuser = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		aid = getIntent().getStringExtra("aid");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() { // 返回到系统内界面

					@Override
					public void onClick(View v) {
						screenManager.backMainActivity();
					}
				});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("报名");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		et_person_relative = (EditText) findViewById(R.id.et_person_relative);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_age = (EditText) findViewById(R.id.et_age);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		
		bt_apply = (Button) findViewById(R.id.bt_apply);
		bt_apply.setOnClickListener(this);
		
	}
	
	private void users_is_have_activity(){
		showDialogFragment("");
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_is_have_activity;
		// The dialog opened above is closed in handler, either at once or after the follow-up
		// sign-up request completes.
		requestData(0, "http://203.0.113.1/users/is_have_activity/"+uuid+"/"+aid, null, msgMessage);
	}
	
	private void users_add_actuser(){
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_add_actuser;
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);
		map.put("name", et_person_relative.getText().toString());
		// Sex is "male" only when rb_man is checked; every other state, including neither button
		// checked, sends "female".
		String sex = rb_man.isChecked()?"male":"female";
		map.put("sex", sex);
		map.put("age", et_age.getText().toString());
		map.put("mobile", et_phonenum.getText().toString());
		// Unlike the check request, this call uses mode 1 and passes the form map; the field
		// values are read at the moment of sending, not when validation ran.
		requestData(1, "http://203.0.113.1/users/add_actuser/"+uuid, map, msgMessage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period is recorded
		// as one page view.
		MobclickAgent.onPageStart(ApplyActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ApplyActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("apply报名++", json);
				Object object;
				Boolean b;
				switch (msg.what) {
				case users_is_have_activity:
					// isTrueOrFalse yields a Boolean; the override below turns an ErrorInfo into
					// null, which takes the else branch and just closes the dialog.
					object = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if(object != null){
						b = (Boolean) object;
						if(!b){//该用户不存在活动
							// The dialog is deliberately left open here because the sign-up
							// request continues the same exchange.
							users_add_actuser();
						}else{
							dismissDialogFragment();		
							ToastUtil.show(mContext, "您已参与过此活动",
									true);
						}
					}else{
						dismissDialogFragment();
					}
					break;
				case users_add_actuser:
					// This is the last step of the chain, so the dialog is closed before the
					// result is examined.
					dismissDialogFragment();
					object = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if(object != null){
						b = (Boolean) object;
						if(!b){//报名失败
							ToastUtil.show(mContext, "报名失败", true);
						}else{
							//报名成功
							ToastUtil.show(mContext, "报名成功", true);
						}
					}
					break;
				default:break;
				}
			}
		}
	};

	/**
	 * 必选项：手机号，姓名，年龄
	 * 
	 * @return 是否继续提交
	 */
	private boolean shouldContinu() {
		// Fields are checked in order mobile, name, age, and the method returns at the first
		// failure; for example, with both mobile and name blank, only the phone-format message is
		// shown. Age is checked only for emptiness.
		String mobile = et_phonenum.getText().toString();
		if (!OthersUtils.isMobileNO(mobile)) {
			ToastUtil.show(mContext, "手机号码格式不正确", true);
			return false;
		}

		String name = et_person_relative.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(mContext, "请填写姓名", true);
			return false;
		}

		String age = et_age.getText().toString();
		if (TextUtils.isEmpty(age)) {
			ToastUtil.show(mContext, "请填写年龄", true);
			return false;
		}
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_apply://报名
			// Nothing is sent until all three fields pass, and the duplicate check always runs
			// before the sign-up request.
			if(shouldContinu()){
				users_is_have_activity();
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Because ErrorInfo becomes null, both handler cases treat a server error like a missing
	 * result and show no success or failure toast.
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		//错误信息返回null，其余原样返回
		if (object != null && object instanceof ErrorInfo) {
			return null;
		}
		return object;
	}
	
}
