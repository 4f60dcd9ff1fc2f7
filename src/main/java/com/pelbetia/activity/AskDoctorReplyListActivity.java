/*
 * Shows the ask-a-doctor list for one category, which the intent's "bundle" extra carries along
 * with title and category lists. A single AskDoctorListFragment for that category goes into a
 * ViewPager through ListFragmentAdapter. The tab indicator is attached to the pager but hidden,
 * the title bar shows the category name, and back closes the screen.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.fragment.AskDoctorListFragment;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class AskDoctorReplyListActivity extends BaseActivity implements OnClickListener{
	
	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_right;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private List<Fragment> listData=new ArrayList<Fragment>();
	private List<String> list_title;

	private List<String> categoryList;
	private String category;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// The intent must carry "bundle" holding a mutable "classfication" list. A null bundle or
		// list throws here or at the add below, and so does an immutable list.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		category = bundle.getString("category");
		categoryList = (List<String>) bundle.getSerializable("categoryList");
		list_title = (List<String>) bundle.getSerializable("classfication");
		//通用
		list_title.add(0, "最新提问");
		View view = getLayoutInflater().inflate(R.layout.activity_ask_doctor_list, null);
		setContentView(view);
		
		ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		
		tv_title.setText(category);
		
		pager = (ViewPager)view.findViewById(R.id.pager);
		listData.add(new AskDoctorListFragment(category, null));
		ListFragmentAdapter adapter = new ListFragmentAdapter(getSupportFragmentManager(), listData, list_title);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
		
		indicator.setViewPager(pager);
		indicator.setVisibility(View.GONE);
	}
	
	/**
	 * Analytics session tracking is paired between onResume and onPause, without the per-page
	 * calls used elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
