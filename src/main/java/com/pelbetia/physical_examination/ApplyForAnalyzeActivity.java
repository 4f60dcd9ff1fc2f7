/*
 * Form that sends a request for a doctor to interpret a test report. The report _id and
 * constitution tz come from intent extras read in onCreate. Submitting posts them with the trimmed
 * text to a URL ending in the user's uuid. The reply reaches the handler, which closes the loading
 * dialog, parses a boolean, and finishes the screen on success.
 */
package com.pelbetia.physical_examination;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 申请解读检测报告（extra：_id 报告id，tz 体质）
 */
public class ApplyForAnalyzeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private EditText et_content;
	private Button bt_submit;

	/**
	 * Read once from the intent in onCreate and sent unchanged with the request.
	 */
	private String _id;
	private String tz;

	/**
	 * Message.what code that routes the reply in the handler.
	 */
	private final int user_tijian_jiedu_apply = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_analyze);
		_id = getIntent().getStringExtra("_id");
		tz = getIntent().getStringExtra("tz");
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
		tv_title.setText("申请解读");
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	/**
	 * 添加体检解读申请
	 */
	private void user_tijian_jiedu_apply() {
		// Shown before the request and dismissed first thing in the handler.
		showDialogFragment("");
		Map<String, String> map = new HashMap<String, String>();
		map.put("_id", _id);
		map.put("tz", tz);
		// The text is trimmed but not checked, so an empty note is still sent.
		map.put("content", et_content.getText().toString().trim());
		Message message = handler.obtainMessage();
		message.what = user_tijian_jiedu_apply;
		// The user's uuid is appended to the path.
		requestData(Request.Method.POST, URLUtils.base_url + URLUtils.user_tijian_jiedu_apply + uuid, map, message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the screen is already finishing, the reply is ignored.
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("申请解读++", json);
				switch (msg.what) {
				case user_tijian_jiedu_apply:
					// A null result means the reply was an error and nothing more is shown;
					// otherwise it is cast to Boolean.
					Object object = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (object != null) {
						if ((Boolean) object) {
							ToastUtil.show(mContext, "申请成功，请等待医生解读", true);
							// The screen closes only on success, so after a failure the user can
							// submit again.
							finish();
						} else {
							ToastUtil.show(mContext, "申请失败", true);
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
		// Page start and end are reported in pairs with onPause for usage statistics.
		MobclickAgent.onPageStart(ApplyForAnalyzeActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ApplyForAnalyzeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			user_tijian_jiedu_apply();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
