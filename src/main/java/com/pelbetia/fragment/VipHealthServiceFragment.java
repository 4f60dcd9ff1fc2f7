/*
 * Shows a read-only personal health profile, taken from a VipPersonalInfo passed under "info", as
 * a column of title and value rows. onCreate reads the argument, onCreateView inflates the
 * container and calls setData. setData first derives display strings: sex from the "female" check,
 * and the diet and family-disease lists joined with commas. It then adds one row per field through
 * addChildView in a fixed order.
 */
package com.pelbetia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.info.VipPersonalInfo;

import zjtr.client.android.R;

/**
 * 个人信息
 * */
public class VipHealthServiceFragment extends Fragment {
	private LinearLayout ll_infomation;
	private String sex;
	private String jiazu;
	private String yinshi;
	private VipPersonalInfo healthInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "info" argument must be set before the view is built, because setData reads it
		// without a check.
		healthInfo = (VipPersonalInfo) getArguments().getSerializable("info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_viphealth_service, null);
		ll_infomation = (LinearLayout) view.findViewById(R.id.ll_infomation);
		setData();
		return view;
	}

	private void setData() {
		// Calling equalsIgnoreCase on the literal lets a null sex fall through to the else label
		// without throwing.
		if ("female".equalsIgnoreCase(healthInfo.sex)) {
			sex = "女";
		} else {
			sex = "男";
		}

		StringBuilder sb = new StringBuilder();
		// yinshi_list must be non-null; items ["a","b"] build "a,b," and the trailing comma is cut
		// to give "a,b".
		for (String value : healthInfo.yinshi_list) {
			sb.append(value + ",");
		}
		yinshi = sb.toString();
		// The length check keeps an empty list from calling substring(0, -1).
		if (yinshi.length() > 0) {
			yinshi = yinshi.substring(0, yinshi.length() - 1);
		}

		StringBuilder sb2 = new StringBuilder();
		for (String value : healthInfo.familydisease_list) {
			sb2.append(value + ",");
		}
		jiazu = sb2.toString();
		if (jiazu.length() > 0) {
			jiazu = jiazu.substring(0, jiazu.length() - 1);
		}

		if (healthInfo != null) {
			// Clears earlier rows so a rebuilt view does not show each field twice.
			ll_infomation.removeAllViews();
			addChildView("通讯地址：", healthInfo.address, 1);
			addChildView("手机号：", healthInfo.phone, 1);
			addChildView("您当前的婚姻状况：", healthInfo.marriage, 1);
			addChildView("您的饮食习惯和口味：", yinshi, 0);
			addChildView("您的睡眠习惯：", healthInfo.sleep, 1);
			addChildView("生活工作：", healthInfo.life, 1);
			addChildView("体育锻炼：", healthInfo.tiyu, 1);
			addChildView("吸烟：", healthInfo.smoke, 1);
			addChildView("饮酒：", healthInfo.drink, 1);
			addChildView("现在存在的疾病或症状：", healthInfo.disease, 1);
			addChildView("过敏史：", healthInfo.allergies, 1);
			addChildView("既往疾病史：", healthInfo.diseasehistory, 1);
			addChildView("家族疾病史：", jiazu, 0);
			addChildView("遗传病史：", healthInfo.geneticdisease, 1);
			addChildView("一般情况：", "身高：" + healthInfo.height + "cm  体重："
					+ healthInfo.weight + "kg  血压：" + healthInfo.bloodpress
					+ "mmhg  心率：" + healthInfo.heartrate + "次/分钟", 0);
			addChildView("体质信息：", healthInfo.tizhi, 1);
		}
	}

	/**
	 * flag 1 right-aligns short single values; flag 0 keeps the layout's default alignment, used
	 * here for joined lists and the combined body measures. The activity must be attached because
	 * its inflater is used.
	 */
	private void addChildView(String title, String value, int flag) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_healthrecord_service_tea_child, null);
		TextView tv_child_title = (TextView) view
				.findViewById(R.id.tv_child_title);
		tv_child_title.setText(title);
		TextView tv_child_value = (TextView) view
				.findViewById(R.id.tv_child_value);
		tv_child_value.setText(value);
		if (flag == 1) {
			tv_child_value.setGravity(Gravity.RIGHT);
		}
		ll_infomation.addView(view);
	}
}
