/*
 * Shows the entry list for one encyclopedia table inside a fragment, under a title bar. onCreate
 * passes the "title" extra to initView. showList gives the "table" and "flag" extras to a new list
 * fragment as arguments and places it in the content frame.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.fragment.HerbalistChineseListFragment1;

import zjtr.client.android.R;

/**
 * 中医百科某一张表的条目列表（extra：table 表名，title 标题，flag 详情类型）
 */
public class HerbalistChineseListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_herbalist_chinese_list);
		initView(getIntent().getStringExtra("title"));
		// flag is 0 when the extra is absent.
		showList(getIntent().getStringExtra("table"), getIntent().getIntExtra("flag", 0));
	}

	private void initView(String title) {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is at least 3 or exactly -1.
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
		tv_title.setText(title);
	}

	/**
	 * 列表由 HerbalistChineseListFragment1 从本地数据库读取
	 */
	private void showList(String table, int flag) {
		HerbalistChineseListFragment1 fragment = new HerbalistChineseListFragment1();
		Bundle bundle = new Bundle();
		bundle.putString("table", table);
		bundle.putInt("flag", flag);
		fragment.setArguments(bundle);
		// replace swaps out any fragment already in the frame. commitAllowingStateLoss lets the
		// commit go through even after state is saved, at the cost of losing this change if the
		// state is restored.
		fm.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getClass() reports the runtime class name, which for a subclass differs from this one.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
