/*
 * Lists the check reports contained in one ReportOFPhysicalInfo passed in the "info" extra, and
 * may add a health-plan guidance row. Rows are built from the extra in initView. A server request
 * for the latest standard test record then stores a constitution index under "tizhiflag" and keeps
 * the record's creation time for the plan screen. Because the rows are built before that reply
 * arrives, whether the plan row appears depends on the index stored by an earlier visit.
 */
package com.pelbetia.physical_examination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionPlanActivity;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.List;

import zjtr.client.android.R;

public class PhysicalExaminationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private LinearLayout ll_content;
	private ReportOFPhysicalInfo info;
	/**
	 * Stays empty until the test-record reply sets it. It is read when the plan row is clicked, so
	 * a click before the reply passes an empty time.
	 */
	private String time = "";
	/**
	 * Serves as the message what code for the test-record request, so the handler can tell its
	 * reply apart.
	 */
	private static final int testrecords_type = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_examination);
		info = (ReportOFPhysicalInfo) getIntent().getSerializableExtra("info");
		initView();
	}

	private TextView tv_title;

	private void initView() {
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
		tv_title.setText("中医亚健康检测项目");
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		if (info != null) {
			// A stored index of 0 means no constitution was matched, so no plan row is added.
			if (SPManager.getInt(prefrences, "tizhiflag", 0) != 0) {
				addView(null, "", "养生方案指导");
			}
			// One row is added for each jl entry and then one for each lz entry, with a fixed
			// title for each group.
			for (int i = 0; i < info.jl.size(); i++) {
				addView(info.jl.get(i), "经络仪检测报告", null);
			}
			for (int i = 0; i < info.lz.size(); i++) {
				addView(info.lz.get(i), "量子检测报告", null);
			}
		}
		testrecords_type();
	}

	/**
	 * A null info makes a plan row titled by ysfa that opens ConstitutionPlanActivity with the
	 * stored index and time. Otherwise the row is titled by title and opens the detail screen with
	 * the entry's zip URL.
	 */
	private void addView(final ReportOFPhysicalInfo.Jl info,
			final String title, final String ysfa) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.physical_examination_item, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if (info != null) {
			tv_title.setText(title);
		} else {
			tv_title.setText(ysfa);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					Intent intent = new Intent(mContext, PhysicalExaminationDetail1Activity.class);
					intent.putExtra("zipUrl", info.zip);
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("flag", SPManager.getInt(prefrences, "tizhiflag", 0));
					intent.putExtra("hideHead", true);
					intent.putExtra("time", time);
					intent.setClass(mContext, ConstitutionPlanActivity.class);
					startActivity(intent);
				}
			}
		});
		ll_content.addView(view);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			LogUtils.log("json++444", json);
			switch (msg.what) {
			case testrecords_type:
				Object object = onHandleErrorMessage(ParserManager
						.getPhysicalParser(json));
				if (object!=null) {
					List<PhysicalChangesInfo> mList = (List<PhysicalChangesInfo>) object;
					if (mList.size()>0) {
						// Only the first record in the reply is used.
						String tizhi = mList.get(0).tizhi;
						time = TimeUtils.millisToDate(mList.get(0).createtime);
						int max = 9;
						int value = 0;
						// Ids 1 to 9 are tried in order, and the first id whose stored text
						// appears in tizhi wins. For example, if the texts for ids 3 and 5 both
						// match, value is 3. With no match, 0 is stored, which hides the plan row
						// on the next visit.
						for (int i = 1; i <= max; i++) {
							String value2 = sqliteManager
									.getTizhiValueById(i);
							if (tizhi.contains(value2)) {
								value = i;
								break;
							}
						}
						SPManager.putInt(prefrences, "tizhiflag", value);
					}
				}
				break;
			}
		};
	};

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

	private void testrecords_type() {
		Message message = handler.obtainMessage();
		message.what = testrecords_type;
		requestData(Method.GET, "http://203.0.113.10/testrecords/type/biaozhun/" + uuid,
				null, message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics records time on this page between resume
		// and pause.
		MobclickAgent.onPageStart(PhysicalExaminationActivity.class
				.getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhysicalExaminationActivity.class
				.getSimpleName());
	}
}
