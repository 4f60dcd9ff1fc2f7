/*
 * Shows the static help page with a title bar whose back button closes it and whose home shortcut
 * returns to the main screen.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zjtr.client.android.R;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is at least 3 or exactly -1; its
		// listener is set in either case.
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
		tv_title.setText("帮助");
		tv_title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HelpActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HelpActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Only the back button is routed here; the home shortcut has its own listener above.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
