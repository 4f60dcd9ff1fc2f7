/*
 * Renders a read-only summary of a HealthEvaluationInfo record received as the serializable extra
 * "info". onCreate first fills the suggestion text. setData then turns the record into labelled
 * rows, appended in a fixed order to ll_infomation through addChildView. Before display,
 * multi-valued fields are joined with commas and the sex code is mapped to a Chinese label.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.HealthEvaluationInfo;

import zjtr.client.android.R;

public class HealthEvaluationInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read in both onCreate and setData, so the "info" extra is expected to be present.
	 */
	private HealthEvaluationInfo healthInfo;
	private ImageView iv_back;
	private TextView tv_title, tv_jianyi;
	private LinearLayout ll_infomation;
	private String sex, yinshi, jiazu;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_health_evaluation_information);
		
		healthInfo = (HealthEvaluationInfo) getIntent().getSerializableExtra(
				"info");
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

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("基本信息");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_jianyi = (TextView) findViewById(R.id.tv_jianyi);
		
		StringBuilder s = new StringBuilder();
		// Each suggestion becomes a numbered line, e.g. two entries "rest" and "walk" give "1.
		// rest\n2. walk\n".
		for (int i = 0; i < healthInfo.suglist.size(); i++) {
			String target = (i + 1) + ". " + healthInfo.suglist.get(i).content + "\n";
			s.append(target);
		}
		
		String conten = s.toString();
		// An empty suglist leaves the builder empty, so the single suggestion field is shown
		// instead.
		if (TextUtils.isEmpty(conten)) {
			tv_jianyi.setText(healthInfo.suggestion);
		} else {
			tv_jianyi.setText(conten);
		}

		ll_infomation = (LinearLayout) findViewById(R.id.ll_infomation);

		setData();
	}

	private void setData() {
		// Only "female", in any letter case, maps to 女; any other value, including null, shows 男.
		if ("female".equalsIgnoreCase(healthInfo.sex)) {
			sex = "女";
		} else {
			sex = "男";
		}
		
		StringBuilder s1 = new StringBuilder();
		// Each item gets a trailing comma, which the next step strips: ["清淡","辣"] becomes "清淡,辣,"
		// and then "清淡,辣".
		for (String string : healthInfo.yinshi) {
			String entry = string + ",";
			s1.append(entry);
		}
		yinshi = s1.toString();
		// The length check keeps an empty list from calling substring with an end of -1.
		if (yinshi.length() > 0) {
			yinshi = yinshi.substring(0, yinshi.length() - 1);
		}


		StringBuilder s2 = new StringBuilder();
		for (String string : healthInfo.familydisease) {
			String entry = string + ",";
			s2.append(entry);
		}
		jiazu = s2.toString();
		if (jiazu.length() > 0) {
			jiazu = jiazu.substring(0, jiazu.length() - 1);
		}

		if (healthInfo != null) {
			// Clearing first keeps rows from doubling if setData runs again.
			ll_infomation.removeAllViews();
			addChildView("姓名：", healthInfo.name, 1);
			addChildView("性别：", sex, 1);
			addChildView("年龄：", healthInfo.age, 1);
			addChildView("通讯地址：", healthInfo.address, 1);
			addChildView("手机号：", healthInfo.phone,1);
			addChildView("您当前的婚姻状况：", healthInfo.marriage,1);
			addChildView("您的饮食习惯和口味：", yinshi,0);
			addChildView("您的睡眠习惯：", healthInfo.sleep,1);
			addChildView("生活工作：", healthInfo.life,1);
			addChildView("体育锻炼：", healthInfo.tiyu,1);
			addChildView("吸烟：", healthInfo.smoke,1);
			addChildView("饮酒：", healthInfo.drink,1);
			addChildView("现在存在的疾病或症状：", healthInfo.disease,1);
			addChildView("过敏史：", healthInfo.allergies,1);
			addChildView("既往疾病史：", healthInfo.diseasehistory,1);
			addChildView("家族疾病史：", jiazu,0);
			addChildView("遗传病史：", healthInfo.geneticdisease,1);
			// Height, weight, blood pressure and heart rate share one row, each with its unit,
			// separated by two spaces.
			addChildView("一般情况：", "身高："+healthInfo.height+"cm"+"  "+"体重："
					+ healthInfo.weight + "kg" +"  " +"血压："+ healthInfo.bloodpress +"mmhg" + "  " +"心率："
					+ healthInfo.heartrate + "次/分钟",0);
			addChildView("体质信息：", healthInfo.tizhi,1);
		}
	}

	/**
	 * Inflates one title/value row and appends it to ll_infomation. A flag of 1 right-aligns the
	 * value. Any other flag keeps the layout's gravity, which callers use for the joined lists and
	 * the combined measurements row.
	 */
	private void addChildView(String title, String value, int flag) {

		View view = getLayoutInflater().inflate(
				R.layout.activity_healthrecord_service_tea_child, null);
		TextView tv_child_title = (TextView) view
				.findViewById(R.id.tv_child_title);
		tv_child_title.setText(title);
		TextView tv_child_value = (TextView) view
				.findViewById(R.id.tv_child_value);
		tv_child_value.setText(value);

		if(flag == 1){
			tv_child_value.setGravity(Gravity.RIGHT);
		}
		
		ll_infomation.addView(view);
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
