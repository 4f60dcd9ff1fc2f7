/*
 * Posts a text question to a group given by the "groupid" extra and opens the group chat for the
 * returned message id. The title, payment id and free-clinic value also come from the starting
 * intent. submit checks login and text, shows a progress dialog and sends one POST tagged with
 * group_post_message. handler closes the dialog, hands the id back to the caller as the activity
 * result, opens the chat and finishes.
 */
package com.pelbetia.activity;

import android.content.Intent;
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
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 向医馆/科室提问（客服咨询、付费咨询、义诊、私人医生、私人诊所），提交后进入问诊聊天
 */
public class AskGroupSubmitActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private EditText et_content;
	private Button bt_submit;

	/**
	 * A missing extra is sent as an empty "gid" rather than leaving the field out.
	 */
	private String groupid;
	private String title;
	private String payid;
	private String free_clinic;

	/**
	 * Tag on the request Message, so the reply can be told apart.
	 */
	private static final int group_post_message = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_group_submit);
		groupid = getIntent().getStringExtra("groupid");
		title = getIntent().getStringExtra("title");
		payid = getIntent().getStringExtra("payid");
		free_clinic = getIntent().getStringExtra("free_clinic");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		// Falls back to a generic title when the extra is null or empty.
		tv_title.setText(TextUtils.isEmpty(title) ? "咨询" : title);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AskGroupSubmitActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AskGroupSubmitActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// When isStartLogin reports true, the question is neither checked nor sent.
		if (isStartLogin(true)) {
			return;
		}
		String question = et_content.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces is rejected.
		if (TextUtils.isEmpty(question)) {
			ToastUtil.show(mContext, "问题内容不能为空", true);
			return;
		}
		showDialogFragment("正在提交，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("gid", groupid == null ? "" : groupid);
		map.put("question", question);
		// The optional "pay" and "free_clinic" fields are added only when non-empty.
		if (!TextUtils.isEmpty(payid)) {
			map.put("pay", payid);
		}
		if (!TextUtils.isEmpty(free_clinic)) {
			map.put("free_clinic", free_clinic);
		}
		Message message = handler.obtainMessage();
		message.what = group_post_message;
		requestData(Request.Method.POST, "http://203.0.113.10/group/post_message", map, message);
	}

	/**
	 * Closes the dialog first, then parses the message id. A null result from onHandleErrorMessage
	 * ends with nothing more. An empty id shows failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				Object object = onHandleErrorMessage(ParserManager.getMsgIdParser(msg.obj.toString()));
				if (object != null && !TextUtils.isEmpty(object.toString())) {
					ToastUtil.show(mContext, "提交成功", true);
					// The id is set as RESULT_OK data before finish, so the screen that started
					// this one receives it as well as the chat opening.
					Intent result = new Intent();
					result.putExtra("msgId", object.toString());
					setResult(RESULT_OK, result);
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("msgId", object.toString());
					intent.putExtra("isGroup", true);
					startActivity(intent);
					finish();
				} else if (object != null) {
					ToastUtil.show(mContext, "提交失败", true);
				}
			}
		}
	};
}
