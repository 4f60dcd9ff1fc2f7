/*
 * Form for booking a sub-health check. onClick runs shouldContinu, which checks name, phone and
 * area in that order and stops at the first failure with a toast. Only when all three pass does
 * user_add_tjqy post them. The reply goes to the handler, which closes the loading dialog, parses
 * a boolean, and finishes the screen on success or shows a failure toast and stays open.
 */
package com.pelbetia.physical_examination;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 亚健康检测预约：提交姓名、手机号和意向体检地区
 */
public class ExaminationSubscribeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_area;
	private Button bt_submit;

	/**
	 * Message.what code that routes the reply in the handler.
	 */
	private final int user_add_tjqy = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination_subscribe);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button appears only when activityCount is 3 or more, or is -1.
		if (activityCount >= 3 || activityCount == -1) {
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
		tv_title.setText("体检预约");
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_area = (EditText) findViewById(R.id.et_area);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	/**
	 * 必填项：姓名、手机号、体检地区
	 */
	private boolean shouldContinu() {
		// Whitespace-only input counts as empty.
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			ToastUtil.show(mContext, "请填写姓名", true);
			return false;
		}
		// The phone text is validated untrimmed, the same text that is later sent.
		if (!OthersUtils.isMobileNO(et_phone.getText().toString())) {
			ToastUtil.show(mContext, "手机号码格式不正确", true);
			return false;
		}
		// The area is checked last, so its toast appears only once name and phone are valid.
		if (TextUtils.isEmpty(et_area.getText().toString().trim())) {
			ToastUtil.show(mContext, "请填写体检地区", true);
			return false;
		}
		return true;
	}

	/**
	 * 添加意向体检地区
	 */
	private void user_add_tjqy() {
		// Shown before the request and dismissed first thing in the handler.
		showDialogFragment("");
		Map<String, String> map = new HashMap<String, String>();
		// Name and area are sent trimmed, as they were checked; the phone is sent as typed.
		map.put("name", et_name.getText().toString().trim());
		map.put("mobile", et_phone.getText().toString());
		map.put("area", et_area.getText().toString().trim());
		Message message = handler.obtainMessage();
		message.what = user_add_tjqy;
		// Unlike the interpretation request, no uuid is added to this URL.
		requestData(Request.Method.POST, URLUtils.base_url + URLUtils.user_add_tjqy, map, message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the screen is already finishing, the reply is ignored.
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("体检预约++", json);
				switch (msg.what) {
				case user_add_tjqy:
					// A null result means the reply was an error and nothing more is shown;
					// otherwise it is cast to Boolean.
					Object object = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (object != null) {
						if ((Boolean) object) {
							ToastUtil.show(mContext, "预约成功", true);
							// The screen closes only on success; on failure the form stays filled
							// for another try.
							finish();
						} else {
							ToastUtil.show(mContext, "预约失败", true);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ExaminationSubscribeActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ExaminationSubscribeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// The request is sent only after all three checks pass.
			if (shouldContinu()) {
				user_add_tjqy();
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
