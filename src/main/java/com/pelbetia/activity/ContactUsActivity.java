/*
 * Shows a static page with a title and back button, and reports the page's start and end to
 * MobclickAgent in onResume and onPause. onCreate inflates the layout, wires the conditional home
 * button and then calls initView, whose back button is the only view handled by onClick.
 */
package com.pelbetia.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zjtr.client.android.R;

public class ContactUsActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		ImageView iv_home = ((ImageView) findViewById(R.id.iv_home));
		// Visible only when the inherited activityCount is at least 3 or exactly -1; the home
		// click goes through the inherited screenManager either way.
		if(activityCount >= 3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.screenManager.backMainActivity();
			}
		});
		initView();
	}


	/**
	 * 统计相关
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ContactUsActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ContactUsActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("联系我们");
		tv_title.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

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
