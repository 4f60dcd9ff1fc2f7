/*
 * Runs a four-page swipeable intro and sets the "welcome" preference to false as soon as the
 * screen is created, so the flag is cleared even if the user leaves before the last page. Each
 * page is a new WelcomeFragment that is told its page number.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.fragment.WelcomeFragment;
import com.pelbetia.manager.SPManager;

import zjtr.client.android.R;

/**
 * 欢迎页：首次运行时由SplashActivity打开，四页WelcomeFragment，最后一页进入30秒问答或首页
 */
public class WelcomeActivity extends BaseActivity {

	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 欢迎页只显示一次
		SPManager.putBoolean(prefrences, "welcome", false);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(fm) {

			@Override
			public Fragment getItem(int position) {
				WelcomeFragment fragment = new WelcomeFragment();
				// Pages are numbered from 1, so positions 0 to 3 become flags 1 to 4.
				fragment.setFlag(position + 1);
				return fragment;
			}

			@Override
			public int getCount() {
				// Fixed page count. The flags handed to the fragments run from 1 up to this
				// number.
				return 4;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WelcomeActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WelcomeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
