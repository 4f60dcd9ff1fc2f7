/*
 * Shows a QR code built from a JSON object holding type "free_cure" and the user's uid, and
 * fetches a code from the server on request. Pressing the button calls user_safecode, which sends
 * uid, the previously stored code as "before" when one exists, and the QR string as "args". The
 * reply comes back to handler under user_safecode, is parsed, stored in preferences under
 * "safe_code" and shown. Tapping the group row opens the group list screen.
 */
package com.pelbetia.vipprivilege;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.GroupOrDepartmentListActivity;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 会员中医理疗
 * 
 */
public class ChineseLiLiaoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_qr;
	private RelativeLayout to_vip_group;
	private TextView tv_safe_code;
	private Button bt_get_safe_code;
	/**
	 * Built once in initView; stays "" if building the JSON or bitmap throws, and is then sent as
	 * "args" in that state.
	 */
	private String qr_codeString = "";// 二维码上的字符串

	/**
	 * Message code stamped in user_safecode and matched in handler.
	 */
	private static final int user_safecode = 0x07;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chinese_li_liao);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("会员体验");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		to_vip_group = (RelativeLayout) findViewById(R.id.to_vip_group);
		to_vip_group.setOnClickListener(this);
		bt_get_safe_code = (Button) findViewById(R.id.bt_get_safe_code);
		bt_get_safe_code.setOnClickListener(this);
		tv_safe_code = (TextView) findViewById(R.id.tv_safe_code);

		// The map becomes a JSON object string; the image is generated as a 200 dp square,
		// converted to pixels.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "free_cure");
		map.put("uid", uuid);
		// Any exception is swallowed, leaving the QR image unset.
		try {
			qr_codeString = new JSONObject(map).toString();
			iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString,
					TextContentUtils.Dp2Px(mContext, 200), TextContentUtils
							.Dp2Px(mContext, 200)));
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ChineseLiLiaoActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ChineseLiLiaoActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void user_safecode() {
		showDialogFragment("");
		String url = "http://203.0.113.1/user/safecode";
		Message message = handler.obtainMessage();
		message.what = user_safecode;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		// The last stored code is sent as "before" only when one is present.
		if (!TextUtils.isEmpty(prefrences.getString("safe_code", ""))) {
			map.put("before", prefrences.getString("safe_code", ""));
		}
		map.put("args", qr_codeString);
		// First argument 1 with a map, as in the other card-binding request in this package.
		requestData(1, url, map, message);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Activity 正在结束时不处理回调
			if (isFinishing()) {
				return;
			}
			// Hides the progress dialog opened by user_safecode.
			dismissDialogFragment();
			Object object;
			String json = msg.obj.toString();
			LogUtils.log("json++", json);

			switch (msg.what) {
			case user_safecode:
				object = ParserManager.getuser_safecode(json);
				if ((object = onHandleErrorMessage(object)) != null) {
					String str = (String) object;
					// The code is stored first and then read back for display, so the text shows
					// the persisted value.
					SPManager.putString(prefrences, "safe_code", str);
					tv_safe_code.setText(prefrences.getString("safe_code", ""));
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_vip_group:
			// Opens the group list with a title and a "group_more" source marker.
			Intent intent = new Intent(mContext,
					GroupOrDepartmentListActivity.class);
			intent.putExtra("title", "会员医馆");
			intent.putExtra("fromWhere", "group_more");
			startActivity(intent);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_get_safe_code:
			user_safecode();
			break;
		default:
			break;
		}

	}
}
