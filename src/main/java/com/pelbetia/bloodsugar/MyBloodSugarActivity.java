/*
 * Screen of the user's health records, with six tabbed pages: blood sugar, glycated haemoglobin,
 * blood lipids, blood pressure, height and weight, and medical history. Each page is a fragment in
 * a ViewPager driven by a TabPageIndicator. A page's data is requested only the first time it is
 * shown. The loaded array, indexed like the fragment and title lists, records which pages have
 * already started their pull-down load. The intent extra "index" picks the first page shown.
 */
package com.pelbetia.bloodsugar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 我的记录：血糖、糖化血红蛋白、血脂、血压、身高体重、病历，extra "index" 选择打开的页
 */
public class MyBloodSugarActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ListFragmentAdapter adapter;

	/**
	 * Kept parallel with titles: the fragment at position i is shown under the title at position
	 * i.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	/**
	 * 每页第一次显示时才加载数据
	 */
	private boolean[] loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_blood_sugar);
		// Without an "index" extra the first page (0) opens.
		initView(getIntent().getIntExtra("index", 0));
	}

	private void initView(int index) {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button appears only when activityCount is 3 or more, or is -1.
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
		tv_title.setText("血糖记录");

		titles.add("血糖");
		listFragment.add(new BloodSugarFragment());
		titles.add("糖化血红蛋白");
		listFragment.add(new SugarFragment());
		titles.add("血脂");
		listFragment.add(new BloodZhiFragment());
		titles.add("血压");
		listFragment.add(new BloodPressureFragment());
		titles.add("身高体重");
		listFragment.add(new HeightAndWeightFragment());
		titles.add("病历");
		listFragment.add(new MedicalHistoryFragment());
		// Sized after all six pages are added, so it must stay below the last add.
		loaded = new boolean[listFragment.size()];

		pager = (ViewPager) findViewById(R.id.pager);
		// 保留所有页，切换时不重建列表
		pager.setOffscreenPageLimit(listFragment.size() - 1);
		adapter = new ListFragmentAdapter(fm, listFragment, titles);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Registered on the indicator rather than the pager, because the indicator takes the
		// pager's page-change callbacks and forwards them.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				loadPage(position);
			}
		});
		// Selecting page 0 when the pager is already on 0 may not fire onPageSelected, so the next
		// line loads the page directly. The loaded flag stops a second load if the callback does
		// fire.
		indicator.setCurrentItem(index);
		loadPage(index);
	}

	/**
	 * Position must be within 0 to 5; an "index" extra of 6 or more would go past the loaded
	 * array. Each page fragment must extend BaseFragment for the cast below.
	 */
	private void loadPage(int position) {
		if (!loaded[position]) {
			// The flag is set before the load starts, so re-selecting the page never requests
			// again.
			loaded[position] = true;
			((BaseFragment) listFragment.get(position)).p_startpullDown();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported in pairs with onPause for usage statistics.
		MobclickAgent.onPageStart(MyBloodSugarActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyBloodSugarActivity.class.getSimpleName());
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
