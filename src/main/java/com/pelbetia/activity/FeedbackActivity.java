/*
 * Sends the user's feedback text and closes when the server confirms. The home and back buttons
 * sit in the shared title bar. submit rejects blank text, shows a progress dialog and posts the
 * user id and content with the feedback tag. handler closes the dialog and treats only a "true"
 * result as success.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	private EditText et_content;
	private Button bt_submit;

	private static final int feedback = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is at least 3 or exactly -1.
		if (activityCount >= 3 || activityCount == -1) {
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
		tv_title.setText("意见反馈");
		tv_title.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FeedbackActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FeedbackActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String content = et_content.getText().toString().trim();
		// The text is trimmed, so input made only of spaces is rejected before any request.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(mContext, "反馈内容不能为空", true);
			return;
		}
		showDialogFragment("正在提交，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		// This request sends the user id under the key "uuid", not "uid".
		map.put("uuid", uuid);
		map.put("content", content);
		Message message = handler.obtainMessage();
		message.what = feedback;
		requestData(Request.Method.POST, "http://203.0.113.10/feedback", map, message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				Object object = onHandleErrorMessage(ParserManager.getSubmitParser(msg.obj.toString()));
				// null means onHandleErrorMessage has already dealt with an error reply.
				if (object == null) {
					return;
				}
				// Success only when the parsed result reads "true", in any letter case. Any other
				// text shows the failure toast and keeps the screen open.
				if ("true".equalsIgnoreCase(object.toString())) {
					ToastUtil.show(mContext, "提交成功，感谢您的反馈", true);
					finish();
				} else {
					ToastUtil.show(mContext, "提交失败", true);
				}
			}
		}
	};
}
