/*
 * Opens a titled web page for a group, choosing the page from the title passed in the intent and
 * the uuid of the GroupExpertInfo extra.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.view.ProgressWebView;

import zjtr.client.android.R;

public class GroupZhensuoDetailActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private GroupExpertInfo info=null;
	private String title="";
	private ProgressWebView wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info=(GroupExpertInfo) getIntent().getSerializableExtra("info");
		title=getIntent().getStringExtra("title");
		setContentView(R.layout.activity_group_zhensuo_detail);
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// As on the other group screens, the home shortcut shows when activityCount is at least 3
		// or is -1, and it returns to the main activity.
		if (BaseActivity.activityCount >= 3 || BaseActivity.activityCount == -1)
			iv_home.setVisibility(View.VISIBLE);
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
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		wv=(ProgressWebView) findViewById(R.id.wv);
		String url="http://203.0.113.10/";
		// A title containing the first marker loads the brief page, and one containing the second
		// loads the skill page. If both match, the brief page wins. If neither matches, only the
		// base address is loaded.
		if(title.contains("诊所")){
			url+="group/baseinfo/brief/"+info.uuid;
		}else if(title.contains("特色")){
			url+="group/baseinfo/skill/"+info.uuid;
		}
		wv.loadUrl(url);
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
