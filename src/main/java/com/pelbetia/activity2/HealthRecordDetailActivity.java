/*
 * Shows a health record detail screen: it reads a serialized VipLimitsInfo from the launching
 * intent, inflates the layout, and wires a back button that closes this screen and a home button,
 * shown only for some activityCount values, that hands navigation to screenManager.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.VipLimitsInfo;

import zjtr.client.android.R;

public class HealthRecordDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_back,iv_home;
	private TextView tv_title;
	private TextView tv_setmail,tv_content;
	private VipLimitsInfo info;
	
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Returns null if the intent has no "info" extra; an extra of another Serializable type
		// makes this cast throw.
		info = (VipLimitsInfo) getIntent().getSerializableExtra("info");
		
		setContentView(R.layout.activity_healthrecord_detail);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// For example, activityCount 3 or -1 shows the home button, while 2 leaves its visibility
		// as the layout sets it.
		if (activityCount>=3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		
		tv_setmail = (TextView) findViewById(R.id.tv_setmail);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
	}
	@Override
	public void onClick(View v) {
		// Both buttons share this handler, told apart by view id; other ids do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		default:
			break;
		}
	}
}
