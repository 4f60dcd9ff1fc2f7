/*
 * Shows a report-reading screen with three radio tabs, each backed by its own
 * TJReportAnalyzeFragment in the fl_content container. A tab's fragment is created on its first
 * selection and kept afterwards, so later switches only hide the previously shown fragment and
 * show the chosen one. initView wires the header, back and home buttons and the tabs, then opens
 * tab "1". lastFragment tracks the visible fragment, so each switch hides exactly one other.
 * onResume and onPause report the page start and end to the analytics agent.
 */
package com.pelbetia.physical_examination;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.fragment.TJReportAnalyzeFragment;

import zjtr.client.android.R;

/**
 * 报告解读
 * 
 **/
public class TJReportAnalyzeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	/**
	 * The fragment currently shown. It is null until the first transactionFragment call and
	 * afterwards always refers to one of fragment1..fragment3.
	 */
	private TJReportAnalyzeFragment lastFragment;
	/**
	 * Each stays null until its tab is first chosen. All three are added under the same tag, so
	 * the "type" argument ("fragment1" and so on) is what distinguishes them.
	 */
	private TJReportAnalyzeFragment fragment1;
	private TJReportAnalyzeFragment fragment2;
	private TJReportAnalyzeFragment fragment3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_analyze);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible only when the inherited activityCount is at least 3 or
		// equals -1; otherwise the layout's own visibility stands. The click listener is attached
		// either way.
		if(activityCount>=3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回到首页
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("报告解读");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		// The tabs and the back button all share this activity's onClick.
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_1.setOnClickListener(this);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_2.setOnClickListener(this);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_3.setOnClickListener(this);

		// 实例化fragment
		transactionFragment("1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_1:
			transactionFragment("1");
			break;
		case R.id.rb_2:
			transactionFragment("2");
			break;
		case R.id.rb_3:
			transactionFragment("3");
			break;

		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TJReportAnalyzeActivity.class.getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TJReportAnalyzeActivity.class.getSimpleName());
	}

	/**
	 * Any type other than "1", "2" or "3" changes nothing, including lastFragment. Example: start
	 * on "1", then choose "2": fragment2 is null, so fragment1 is hidden and fragment2 is added.
	 * Choosing "1" again hides fragment2 and shows the existing fragment1 without recreating it.
	 */
	private void transactionFragment(String type) {
		if (type.equals("1")) {
			if (fragment1 == null) {
				fragment1 = new TJReportAnalyzeFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "fragment1");
				fragment1.setArguments(bundle);
				if (lastFragment != null) {
					// Hiding the old fragment and adding the new one in a single transaction makes
					// them swap in one step.
					fm.beginTransaction().hide(lastFragment)
							.add(R.id.fl_content, fragment1, "TJReportAnalyzeFragment")
							.commit();
				} else {
					fm.beginTransaction().add(R.id.fl_content, fragment1, "TJReportAnalyzeFragment").commit();
				}
			} else {
				if (lastFragment != null) {
					fm.beginTransaction().hide(lastFragment).show(fragment1).commit();
				} else {
					fm.beginTransaction().show(fragment1).commit();
				}
			}
			// This must run after the transaction so the next switch hides the fragment that is
			// now visible.
			lastFragment = fragment1;
		} else if (type.equals("2")) {
			if (fragment2 == null) {
				fragment2 = new TJReportAnalyzeFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "fragment2");
				fragment2.setArguments(bundle);
				if (lastFragment != null) {
					fm.beginTransaction().hide(lastFragment)
							.add(R.id.fl_content, fragment2, "TJReportAnalyzeFragment")
							.commit();
				} else {
					fm.beginTransaction().add(R.id.fl_content, fragment2, "TJReportAnalyzeFragment").commit();
				}
			} else {
				if (lastFragment != null) {
					fm.beginTransaction().hide(lastFragment).show(fragment2).commit();
				} else {
					fm.beginTransaction().show(fragment2).commit();
				}
			}
			lastFragment = fragment2;
		} else if (type.equals("3")) {
			if (fragment3 == null) {
				fragment3 = new TJReportAnalyzeFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "fragment3");
				fragment3.setArguments(bundle);
				if (lastFragment != null) {
					fm.beginTransaction().hide(lastFragment)
							.add(R.id.fl_content, fragment3, "TJReportAnalyzeFragment")
							.commit();
				} else {
					fm.beginTransaction().add(R.id.fl_content, fragment3, "TJReportAnalyzeFragment").commit();
				}
			} else {
				if (lastFragment != null) {
					fm.beginTransaction().hide(lastFragment).show(fragment3).commit();
				} else {
					fm.beginTransaction().show(fragment3).commit();
				}
			}
			lastFragment = fragment3;
		}
	}
}
