/*
 * Shows one encyclopedia entry passed in the "info" extra as label/value rows. initData asks
 * sqliteManager to fill the entry, choosing one of two lookups by flag. It then sets the title
 * from info.name and adds one inflated row for each non-empty entry in info.map.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.HerbalistChineseInfo;

import java.util.Map;

import zjtr.client.android.R;

/**
 * 中医百科条目详情，从本地数据库读取（extra：info 条目，flag 为 3 时读取编号字段）
 */
public class HerbalistChineseDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_content;
	private HerbalistChineseInfo info;
	/**
	 * 0 when the extra is absent. Only the value 3 changes behaviour.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_herbalist_chinese_detail);
		info = (HerbalistChineseInfo) getIntent().getSerializableExtra("info");
		flag = getIntent().getIntExtra("flag", 0);
		// initView must run first, because initData writes to tv_title and ll_content.
		initView();
		initData();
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
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	private void initData() {
		// 偏方、针灸、疾病（flag 3）的内容是编号字段
		if (flag == 3) {
			sqliteManager.getHerbalistChineseDetailById2(info);
		} else {
			sqliteManager.getHerbalistChineseDetailById(info);
		}
		tv_title.setText(info.name);
		// Old rows are removed first, so rows are never doubled.
		ll_content.removeAllViews();
		// Rows appear in the map's own iteration order.
		for (Map.Entry<String, String> entry : info.map.entrySet()) {
			// 空字段不显示
			if (!TextUtils.isEmpty(entry.getValue())) {
				// The row is inflated against ll_content but not attached, so the layout
				// parameters come from ll_content and addView attaches it once.
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_label_value, ll_content, false);
				((TextView) view.findViewById(R.id.tv_label)).setText(entry.getKey());
				((TextView) view.findViewById(R.id.tv_value)).setText(entry.getValue());
				ll_content.addView(view);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HerbalistChineseDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HerbalistChineseDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back goes through onBackPressed rather than finish directly.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
