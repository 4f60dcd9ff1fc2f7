/*
 * Shows the reading of one examination report passed in as a serializable "info" extra: the
 * interpretation text and, when present, the constitution result. Tapping ll_layout opens
 * PhysicalExaminationDetail1Activity for the report's first zip entry. The header button opens
 * HotspotActivity with the "茶饮保健" topic. The page start and end are reported to analytics on
 * resume and pause.
 */
package com.pelbetia.physical_examination;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HotspotActivity;
import com.pelbetia.info.ReportOFPhysicalInfo;

import zjtr.client.android.R;

/**
 * 报告解读
 * 
 */
public class TJReportAnalyzeTwoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private TextView tv_tizhi;
	private TextView tv_ysdz;
	private Button bt_right;
	private LinearLayout ll_layout;

	/**
	 * Read once in onCreate. initView and onClick use it without a null check, so the starting
	 * intent must carry "info".
	 */
	private ReportOFPhysicalInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjreport_analyze_two2);
		info = (ReportOFPhysicalInfo) getIntent().getSerializableExtra("info");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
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

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("茶饮保健");
		bt_right.setOnClickListener(this);
		
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		ll_layout.setOnClickListener(this);
		
		tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
		tv_ysdz = (TextView) findViewById(R.id.tv_ysdz);
		// A null or empty jiedu falls back to the placeholder text "暂无".
		if (!TextUtils.isEmpty(info.jiedu)) {
			tv_ysdz.setText(info.jiedu);
		} else {
			tv_ysdz.setText("暂无");
		}
		// An empty tz hides the line instead of showing a placeholder. For example, tz "X"
		// displays as "体质结果：X".
		if (!TextUtils.isEmpty(info.tz)) {
			tv_tizhi.setText("体质结果：" + info.tz);
		} else {
			tv_tizhi.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent2;
		switch (v.getId()) {
		case R.id.ll_layout:
			// Only the first lz entry's zip is passed on. With an empty list the tap does nothing,
			// but lz itself must not be null.
			if (info.lz.size() > 0) {
				intent2 = new Intent(this, PhysicalExaminationDetail1Activity.class);
				intent2.putExtra("zipUrl", info.lz.get(0).zip);
				intent2.putExtra("_id", info._id);
				intent2.putExtra("tz", info.tz);
				intent2.putExtra("status", info.status);
				intent2.putExtra("title", "检测报告");
				startActivity(intent2);
			}
			
			break;
		case R.id.bt_right:
			// The "tlfx" extra carries the same label that is shown on the button.
			intent2 = new Intent(mContext, HotspotActivity.class);
			intent2.putExtra("tlfx", "茶饮保健");
			startActivity(intent2);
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
		MobclickAgent.onPageStart(TJReportAnalyzeTwoActivity.class.getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TJReportAnalyzeTwoActivity.class.getSimpleName());
	}
}
