/*
 * Reuses the parent list screen to show the meridian acupoint table, by filling in the title,
 * table and flag extras it reads.
 */
package com.pelbetia.bloodsugar;

import android.os.Bundle;

import com.pelbetia.activity.HerbalistChineseListActivity;

/**
 * 糖管家【穴位】：本地中医百科里的经络穴位表（jingluoxuewei），点击查看穴位详情
 */
public class XueWeiActivity extends HerbalistChineseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are written before super.onCreate so they are already in the intent when the
		// parent's onCreate runs.
		getIntent().putExtra("title", "经络穴位");
		getIntent().putExtra("table", "jingluoxuewei");
		getIntent().putExtra("flag", 2);
		super.onCreate(savedInstanceState);
	}
}
