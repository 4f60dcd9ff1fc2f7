/*
 * Shows one shop product, taking its id, subject, descriptions and score from the launching
 * Intent's string extras. The HTML description goes into a WebView and the score into a label. The
 * pay button starts ScoreProductPlusActivity with the same extras except desc.
 */
package com.pelbetia.scoreshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;

import zjtr.client.android.R;

public class ScoreProductDetailActivity extends BaseActivity implements OnClickListener {
/**
 * Every field is read with getStringExtra, so any extra the caller omitted is null.
 */
private String _id,subject,short_desc,desc,score; 
private ImageView iv_back;
private TextView tv_title,tv_score_point;
private WebView wv_web;
private Button bt_pay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_product_detail);
		Intent intent = getIntent();
		_id = intent.getStringExtra("_id");
		subject = intent.getStringExtra("subject");
		short_desc = intent.getStringExtra("short_desc");
		score = intent.getStringExtra("score");
		desc = intent.getStringExtra("desc");
		initView();
	}
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is made visible only when activityCount is at least 3 or is -1.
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
		tv_title.setText("积分商城");
		// 网页
		wv_web = (WebView) findViewById(R.id.wv_web);
		WebSettings setting = wv_web.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		// A null or empty desc leaves the WebView blank; otherwise desc is loaded as UTF-8 HTML
		// with a null base URL.
		if (!TextUtils.isEmpty(desc)) {
			wv_web.loadDataWithBaseURL(null, desc, "text/html; charset=UTF-8", "UTF-8", null);
		}
		//积分值
		tv_score_point = (TextView) findViewById(R.id.tv_score_point);
		// Concatenating a null score with "" shows the text "null".
		tv_score_point.setText(score+"");
		// 支付按钮
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
			// 积分支付
		case R.id.bt_pay:
			// Forwards _id, subject, short_desc and score; desc is not passed on.
			Intent intent = new Intent(mContext, ScoreProductPlusActivity.class);
			intent.putExtra("_id", _id);
			intent.putExtra("subject", subject);
			intent.putExtra("short_desc", short_desc);
			intent.putExtra("score", score + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
