/*
 * Hub screen for the traditional Chinese medicine health services. It sets a title, a back arrow
 * and a conditional home button, then sends four rows to their own activities. Every click lands
 * in onClick and is dispatched by view id.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;

import zjtr.client.android.R;

/**
 * 中医健康服务
 */
public class HealthrecordServiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_home;
	private RelativeLayout rl_vip; // vip
	private RelativeLayout rl_baogao; // 报告
	private RelativeLayout rl_chayin; // 茶饮
	private RelativeLayout rl_gaofang; // 膏方

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthrecord_service); // 中医健康服务

		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("中医健康服务");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);

		// 页面层级较深时显示返回首页按钮
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		rl_vip = (RelativeLayout) findViewById(R.id.rl_vip); // vip
		rl_baogao = (RelativeLayout) findViewById(R.id.rl_baogao);
		rl_chayin = (RelativeLayout) findViewById(R.id.rl_chayin);
		rl_gaofang = (RelativeLayout) findViewById(R.id.rl_gaofang);

		// All four rows share this activity as their listener, so a new row needs a matching case
		// in onClick.
		rl_vip.setOnClickListener(this);
		rl_baogao.setOnClickListener(this);
		rl_chayin.setOnClickListener(this);
		rl_gaofang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			// Leaves this stack for the main screen instead of stepping back only one level.
			screenManager.backMainActivity();
			break;
		case R.id.rl_vip: // vip
			// This screen is not finished, so back from the opened screen returns here.
			Intent intent = new Intent(mContext, HealthEvaluationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_baogao: // 报告
			Intent intent1 = new Intent(mContext, ReportAnalyzeActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_chayin: // 茶饮
			Intent intent4 = new Intent(mContext,
					HealthrecordServiceTeaActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_gaofang: // 膏方
			Intent intent5 = new Intent(mContext,
					HealthrecordServiceGaofangActivity.class);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}
}
