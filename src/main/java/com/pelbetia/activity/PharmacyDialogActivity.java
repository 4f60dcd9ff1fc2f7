/*
 * Shows one herbal regimen record, passed in the launching intent, as a vertical list of label and
 * value rows, and leaves out any section whose text is empty. onCreate reads the serialized extra,
 * then initView binds the title bar and the container, then setData fills the container. setData
 * uses ll_content, so initView must run before it. The back arrow closes the screen through
 * onBackPressed, and onResume and onPause report the page to the analytics agent in matched pairs.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.ChatInfo;

import zjtr.client.android.R;

/**
 * 聊天中医生开出的养生药方（ChatInfo.YangShengInfo，extra "info"）
 */
public class PharmacyDialogActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_content;
	private ChatInfo.YangShengInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pharmacy_dialog);
		// The cast expects the "info" extra to hold a YangShengInfo. A missing extra gives null,
		// and setData then leaves the list empty.
		info = (ChatInfo.YangShengInfo) getIntent().getSerializableExtra("info");
		initView();
		setData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("养生药方");
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	private void setData() {
		// Clearing the container first lets setData run again without adding the same rows twice.
		ll_content.removeAllViews();
		if (info == null) {
			return;
		}
		// Rows appear in this fixed order. For example, a record with only tizhi and yaocha filled
		// in shows two rows: 体质分析, then 药茶.
		addChildView("体质分析", info.tizhi);
		addChildView("补脏腑", info.zangfu);
		addChildView("辩证分析", info.bianzhen);
		addChildView("元宰", info.yuanzhe);
		addChildView("饮食调配", info.yinshi);
		addChildView("食疗", info.shiliao);
		addChildView("起居调摄", info.qiju);
		addChildView("保健功法", info.baojian);
		addChildView("药茶", info.yaocha);
		addChildView("成药", info.chengyao);
		addChildView("保健功法评价", info.baojianping);
	}

	/**
	 * 空的项目不显示
	 */
	private void addChildView(String name, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		// Inflating against ll_content with attachToRoot false gives the row the container's
		// layout params without adding it, so the addView below attaches it exactly once.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_label_value, ll_content, false);
		((TextView) view.findViewById(R.id.tv_label)).setText(name);
		((TextView) view.findViewById(R.id.tv_value)).setText(value);
		ll_content.addView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PharmacyDialogActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PharmacyDialogActivity.class.getSimpleName());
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
