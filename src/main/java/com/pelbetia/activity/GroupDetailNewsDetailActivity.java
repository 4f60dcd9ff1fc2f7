/*
 * Shows one news item that the list screen passes as the serializable `info` extra. The item's
 * title and indented content fill their views. Its `updatetime` is formatted by
 * `TimeUtils.millisToDate` and appended to the time view, and the back button finishes the screen.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.GroupDetailNewsInfo;
import com.pelbetia.utils.TimeUtils;

import zjtr.client.android.R;

public class GroupDetailNewsDetailActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private GroupDetailNewsInfo info;
	private ImageView iv_back;
	private TextView tv_news_title;
	private TextView tv_content;
	private TextView tv_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `initView` dereferences `info` directly, so this screen relies on the caller always
		// supplying the extra.
		info = (GroupDetailNewsInfo) getIntent().getSerializableExtra("info");
		setContentView(R.layout.activity_group_news_detail);
		initView();
	}
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible only when `activityCount` is at least 3 or -1.
		if (activityCount>=3||activityCount==-1) {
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
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("新闻中心");
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		tv_news_title.setText(info.title);
		// The four leading spaces indent the content's first line.
		tv_content.setText("    "+info.content);
		// `append` keeps any text the layout already has in the view and places the formatted date
		// after it.
		tv_time.append(TimeUtils.millisToDate(info.updatetime));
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
