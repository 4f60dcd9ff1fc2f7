/*
 * Shows the result of a constitution self-test: the share value passed in the intent, an animated
 * round progress bar, and descriptive texts looked up in the local database by the flag extra.
 * onCreate reads the flag, value and sub_question extras before calling initView, which relies on
 * them. Two background threads run. One fetches a text for tv_3 and posts it back to the UI
 * thread, and the other steps the progress bar. A click forwards flag and sub_question to one of
 * three follow-up screens, or closes this screen.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.TiZhiZiCeInfo;
import com.pelbetia.view.RoundProgressBar;

import zjtr.client.android.R;

/**
 * 体质自测结果
 */
public class ConstitutionDetailActivity extends BaseActivity implements OnClickListener {

	private RoundProgressBar roundProgressBar1;
	private String flag;
	private float value;
	private TextView tv_title;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private ImageView iv_back;
	private TextView physicalself_test_tv_xingtitezheng;
	private TextView physicalself_test_tv_xinlitezheng;
	private TextView physicalself_test_tv_changjianbiaoxian;
	private TextView physicalself_test_tv_shiyingnengli;
	private TextView physicalself_test_tv_fabingqingxiang;
	private LinearLayout physicalself_test_rl_wuxuceshi;
	private LinearLayout physicalself_test_rl_jiandanceshi;
	private LinearLayout physicalself_test_rl_biaozhunceshi;
	private Button physicalself_test_btn_chongxuantizhi;
	private String sub_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physicalself_test);
		final ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}

		});
	 // flag must hold a decimal integer; initView and onClick call Integer.parseInt on it, which
	 // throws on null or other text.
	 flag = getIntent().getStringExtra("flag");
	 // Defaults to 0 when absent, which leaves the progress bar untouched.
	 value = getIntent().getFloatExtra("value", 0);
	 sub_question = getIntent().getStringExtra("sub_question");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ConstitutionDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ConstitutionDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("体质自测");
		tv_title.setVisibility(View.VISIBLE);
		roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		// value is shown as given, e.g. 12.5 becomes "12.5%".
		tv_1.setText(value + "%");
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_2.setText("占中国人群比例");
		tv_3 = (TextView) findViewById(R.id.tv_3);
		new Thread(){
			public void run() {
				// The lookup runs off the main thread and its result is posted back with
				// runOnUiThread, because views may only change on the UI thread; this local value
				// shadows the float field.
				final String value = sqliteManager.getTizhiValueById(Integer.parseInt(flag));
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_3.setText(value);
					}
				});
				
			}
		}.start();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					// After a 300 ms pause, the bar rises in steps of 3 every 100 ms until the
					// step passes the rounded value; for value 10 it is set to 3, 6, 9 and 12. A
					// rounded value of 0 skips the animation, and any exception ends it without
					// output.
					if (Math.rint(value) != 0) {
						for (int i = 0; i <= Math.rint(value); ) {
							i += 3;
							roundProgressBar1.setProgress(i);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();


		physicalself_test_rl_wuxuceshi = (LinearLayout) findViewById(R.id.physicalself_test_rl_wuxuceshi);
		physicalself_test_rl_wuxuceshi.setOnClickListener(this);
		physicalself_test_rl_jiandanceshi = (LinearLayout) findViewById(R.id.physicalself_test_rl_jiandanceshi);
		physicalself_test_rl_jiandanceshi.setOnClickListener(this);
		physicalself_test_rl_biaozhunceshi = (LinearLayout) findViewById(R.id.physicalself_test_rl_biaozhunceshi);
		physicalself_test_rl_biaozhunceshi.setOnClickListener(this);
		physicalself_test_btn_chongxuantizhi = (Button) findViewById(R.id.physicalself_test_btn_chongxuantizhi);
		physicalself_test_btn_chongxuantizhi.setOnClickListener(this);

		physicalself_test_tv_xingtitezheng = (TextView) findViewById(R.id.physicalself_test_tv_xingtitezheng);
		physicalself_test_tv_xinlitezheng = (TextView) findViewById(R.id.physicalself_test_tv_xinlitezheng);
		physicalself_test_tv_changjianbiaoxian = (TextView) findViewById(R.id.physicalself_test_tv_changjianbiaoxian);
		physicalself_test_tv_shiyingnengli = (TextView) findViewById(R.id.physicalself_test_tv_shiyingnengli);
		physicalself_test_tv_fabingqingxiang = (TextView) findViewById(R.id.physicalself_test_tv_fabingqingxiang);
		// This lookup runs on the main thread; when it returns null, the five text views keep
		// their layout text.
		TiZhiZiCeInfo tiZhiZiCeInfo = sqliteManager.getTizhiZiCeInfo(Integer.parseInt(flag));
		if (tiZhiZiCeInfo != null) {
			physicalself_test_tv_xingtitezheng.setText(tiZhiZiCeInfo.xingtitezheng);
			physicalself_test_tv_xinlitezheng.setText(tiZhiZiCeInfo.xinlitezheng);
			physicalself_test_tv_changjianbiaoxian.setText(tiZhiZiCeInfo.changjianbiaoxian);
			physicalself_test_tv_shiyingnengli.setText(tiZhiZiCeInfo.shiyingnengli);
			physicalself_test_tv_fabingqingxiang.setText(tiZhiZiCeInfo.fabingqingxiang);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each destination gets flag as an int and sub_question; a later putExtra with the same
		// key replaces the value.
		intent.putExtra("flag", Integer.parseInt(flag));
		intent.putExtra("sub_question", sub_question);
		switch (v.getId()) {
		case R.id.physicalself_test_rl_wuxuceshi:
			intent.setClass(this, ConstitutionPlanActivity.class);
			startActivity(intent);
			break;
		case R.id.physicalself_test_rl_jiandanceshi:
			intent.setClass(this, ConstitutionMeasureActivity.class);
			startActivity(intent);
			break;
		case R.id.physicalself_test_rl_biaozhunceshi:
			// The standard test overrides flag with 0, replacing the value put above.
			intent.putExtra("flag", 0);
			intent.setClass(this, ConstitutionMeasureActivity2.class);
			startActivity(intent);
			break;
		// Re-selecting the constitution and the back arrow both just close this screen.
		case R.id.physicalself_test_btn_chongxuantizhi:
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}
}
