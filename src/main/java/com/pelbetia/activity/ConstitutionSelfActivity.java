/*
 * Shows a screen of nine tappable rows and two test buttons. Tapping a row opens
 * ConstitutionDetailActivity with a string flag from "1" to "9" and a fixed float value, while the
 * test buttons open ConstitutionMeasureActivity2. A sub_question string received from the starting
 * intent is forwarded unchanged on every navigation. initView, called from onCreate, finds the
 * views and sends all taps to the single onClick. onResume replays a scale-in animation on the
 * header image and reports the page to MobclickAgent.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zjtr.client.android.R;

/**
 * 	健康测试
 */
public class ConstitutionSelfActivity extends BaseActivity implements OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_ceshi,tv_ceshi2;
	private LinearLayout health_rl_pinghe,health_rl_yangxu,health_rl_yinxu,health_rl_qixu,health_rl_tanshi,health_rl_shire,health_rl_xueyu,health_rl_tebing,health_rl_qiyu;
	private ImageView health_img;
	/**
	 * Read once in onCreate from the "sub_question" extra. It is null when the starting intent
	 * lacks that extra, and every navigation in onClick passes it on as-is.
	 */
	private String sub_question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is locked before super.onCreate and before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		sub_question = getIntent().getStringExtra("sub_question");
		setContentView(R.layout.activity_health);
		ImageView iv_home = ((ImageView) findViewById(R.id.iv_home));
		// The home button is made visible only when the inherited activityCount is at least 3 or
		// exactly -1; otherwise it keeps the visibility set in the layout, though its listener is
		// attached either way.
		if(activityCount >= 3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConstitutionSelfActivity.this.screenManager.backMainActivity();
			}
		});
		// Must run after setContentView, since it looks up views in the inflated layout; it also
		// sets health_img, which onResume animates.
		initView();
	}


	/**
	 * 统计相关
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ConstitutionSelfActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		// Runs on every resume, so the image grows again from nothing each time the user returns
		// here. The set's 1000 ms duration applies to the child scale, which goes from 0 to full
		// size on both axes around the view's centre (pivot 0.5 of its own width and height).
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(1000);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scaleAnimation);
		health_img.startAnimation(animationSet);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page timing opened by onPageStart in onResume; both calls must use the same
		// name.
		MobclickAgent.onPageEnd(ConstitutionSelfActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		
	}


	/**
	 * 初始化界面的相关信息
	 */
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("体质自测");
		tv_title.setVisibility(View.VISIBLE);
		health_img = (ImageView) findViewById(R.id.health_img);
		tv_ceshi = (TextView) findViewById(R.id.tv_ceshi);
		tv_ceshi.setOnClickListener(this);
		tv_ceshi2 = (TextView) findViewById(R.id.tv_ceshi2);
		tv_ceshi2.setOnClickListener(this);
		health_rl_pinghe = (LinearLayout) findViewById(R.id.health_rl_pinghe);
		health_rl_yangxu = (LinearLayout) findViewById(R.id.health_rl_yangxu);
		health_rl_yinxu = (LinearLayout) findViewById(R.id.health_rl_yinxu);
		health_rl_qixu = (LinearLayout) findViewById(R.id.health_rl_qixu);
		health_rl_tanshi = (LinearLayout) findViewById(R.id.health_rl_tanshi);
		health_rl_shire = (LinearLayout) findViewById(R.id.health_rl_shire);
		health_rl_xueyu = (LinearLayout) findViewById(R.id.health_rl_xueyu);
		health_rl_tebing = (LinearLayout) findViewById(R.id.health_rl_tebing);
		health_rl_qiyu = (LinearLayout) findViewById(R.id.health_rl_qiyu);
		health_rl_pinghe.setOnClickListener(this);
		health_rl_yangxu.setOnClickListener(this);
		health_rl_yinxu.setOnClickListener(this);
		health_rl_qixu.setOnClickListener(this);
		health_rl_tanshi.setOnClickListener(this);
		health_rl_shire.setOnClickListener(this);
		health_rl_xueyu.setOnClickListener(this);
		health_rl_tebing.setOnClickListener(this);
		health_rl_qiyu.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// One intent is built up front with the sub_question extra. Each case adds its own extras,
		// and the two test buttons reuse it after switching its target with setClass.
		Intent intent = new Intent(getApplicationContext(),ConstitutionDetailActivity.class);
		intent.putExtra("sub_question", sub_question);
		switch (v.getId()) {
		case R.id.health_rl_yangxu:
			// Each row sends flag as a String ("1" to "9") together with a fixed float under
			// "value". The order of cases differs from the flag order; for example, the pinghe row
			// sends "9" with 32.75.
			intent.putExtra("flag", "1");
			intent.putExtra("value", 7.9f);
			startActivity(intent);
			break;
		case R.id.health_rl_yinxu:
			intent.putExtra("flag", "2");
			intent.putExtra("value", 8.89f);
			startActivity(intent);
			break;
		case R.id.health_rl_qixu:
			intent.putExtra("flag", "3");
			intent.putExtra("value", 12.71f);
			startActivity(intent);
			break;
		case R.id.health_rl_tanshi:
			intent.putExtra("flag", "4");
			intent.putExtra("value", 6.28f);
			startActivity(intent);
			break;
		case R.id.health_rl_shire:
			intent.putExtra("flag", "5");
			intent.putExtra("value", 9.88f);
			startActivity(intent);
			break;
		case R.id.health_rl_xueyu:
			intent.putExtra("flag", "6");
			intent.putExtra("value", 7.95f);
			startActivity(intent);
			break;
		case R.id.health_rl_tebing:
			intent.putExtra("flag", "7");
			intent.putExtra("value", 4.91f);
			startActivity(intent);
			break;
		case R.id.health_rl_qiyu:
			intent.putExtra("flag", "8");
			intent.putExtra("value", 8.73f);
			startActivity(intent);
			break;
		case R.id.health_rl_pinghe:
			intent.putExtra("flag", "9");
			intent.putExtra("value", 32.75f);
			startActivity(intent);
			break;
		case R.id.tv_ceshi:
			// Here flag is an int 0, not a String as in the row cases, so the receiving screen has
			// to read it with the int getter.
			intent.putExtra("flag", 0);
			intent.setClass(this, ConstitutionMeasureActivity2.class);
			startActivity(intent);
			break;
		case R.id.tv_ceshi2:
			intent.putExtra("flag", 0);
			// The only difference from tv_ceshi is this extra, whose presence
			// ConstitutionMeasureActivity2 can check.
			intent.putExtra("threeminutes", "threeminutes");
			intent.setClass(this, ConstitutionMeasureActivity2.class);
			startActivity(intent);
			break;

		case R.id.iv_back:
			// The prepared intent is discarded; back just finishes this screen.
			finish();
			break;

		default:
			break;
		}
	}

}
