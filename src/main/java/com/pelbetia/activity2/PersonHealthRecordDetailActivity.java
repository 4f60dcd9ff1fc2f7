/*
 * Shows a read-only summary of a tea-drink or gaofang customisation questionnaire passed in as the
 * "info" extra. onCreate reads the record and the current user's profile, sets the title from
 * info.type and wires the back and home buttons. It then calls setData, which appends one inflated
 * title/value row per answer to ll_infomation through addChildView.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.HealthRecordInfo;
import com.pelbetia.info.HealthrecordTeaInfo;
import com.pelbetia.info.UserInfo;

import zjtr.client.android.R;

/**
 * 个人信息记录-详细健康档案填写记录
 * 
 */
public class PersonHealthRecordDetailActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_home;
	private HealthRecordInfo info;
	private LinearLayout ll_infomation;
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply the record as a Serializable "info" extra, since it drives the
		// title, the rows and which optional rows appear.
		info = (HealthRecordInfo) getIntent().getSerializableExtra("info");
		userinfo = sqliteManager.getUserInfo(uuid);
		setContentView(R.layout.activity_person_health_record_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		if ("gaofang".equals(info.type)) {
			tv_title.setText("膏方定制");
		} else {
			tv_title.setText("茶饮定制");
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// The home button is made visible only when activityCount is 3 or more, or exactly -1;
		// otherwise it keeps the visibility the layout gives it.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		ll_infomation = (LinearLayout) findViewById(R.id.ll_infomation);
		setData();
	}

	/** 设置填写内容 */
	private void setData() {
		HealthrecordTeaInfo teaInfo = info.teaInfo;
		if (teaInfo != null) {
			// The rows are cleared first, so a repeated setData call rebuilds them instead of
			// adding duplicates; when teaInfo is null nothing is cleared or added.
			ll_infomation.removeAllViews();
			addChildView("您的体质：", teaInfo.tizhi, 1);
			addChildView("您的饮食习惯和口味：", teaInfo.kouwei, 0);
			addChildView("您的睡眠习惯：", teaInfo.sleep, 1);
			addChildView("生活工作：", teaInfo.work, 1);
			addChildView("体育锻炼：", teaInfo.exercise, 1);
			addChildView("吸烟：", teaInfo.smork, 1);
			addChildView("饮酒：", teaInfo.drink, 1);
			// A non-empty none field replaces all the condition rows, from 三高 through 季节, with a
			// single 良好 row.
			if (TextUtils.isEmpty(teaInfo.none)) {
				addChildView("三高：", teaInfo.sangao, 1);
				addChildView("心脏病：", teaInfo.xinzang, 1);
				addChildView("肠胃不好：", teaInfo.changwei, 1);
				addChildView("容易失眠：", teaInfo.shimian, 1);
				if ("female".equals(userinfo.sex)) {
					addChildView("妇科杂症：", teaInfo.fuke, 1);
				}
				addChildView("季节：", teaInfo.jijie, 1);
			} else {
				addChildView("身体状况：", "良好", 1);
			}
			// The symptom row is added last and only for the gaofang type, which is the same test
			// that sets the title in onCreate.
			if ("gaofang".equals(info.type)) {
				addChildView("体质症状：", teaInfo.zhengzhuang, 1);
			}
		}
	}

	/**
	 * 添加一行内容
	 * 
	 * @param title
	 *            病症
	 * @param value
	 *            具体内容
	 * @param type
	 *            0为默认值，1该内容靠右
	 */
	private void addChildView(String title, String value, int type) {
		View view = getLayoutInflater().inflate(
				R.layout.activity_healthrecord_service_tea_child, null);
		TextView tv_child_title = (TextView) view
				.findViewById(R.id.tv_child_title);
		tv_child_title.setText(title);
		TextView tv_child_value = (TextView) view
				.findViewById(R.id.tv_child_value);
		tv_child_value.setText(value);
		// Type 1 right-aligns the value, while any other value, such as the 0 used for the taste
		// row, keeps the gravity from the row layout.
		if (type == 1) {
			tv_child_value.setGravity(Gravity.RIGHT);
		}
		ll_infomation.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
