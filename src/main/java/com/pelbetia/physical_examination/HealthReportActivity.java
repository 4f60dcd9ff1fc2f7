/*
 * Shows a pull-to-refresh list of health check reports for the current user, fetched page by page
 * from a server. initView wires the list and then triggers an initial pull-down, which clears the
 * list and requests the first page. Pull-up asks for the next page using the last loaded item's ct
 * value, and the shared flag field tells the handler whether the reply replaces (0) or extends (1)
 * the list. Empty results and request errors swap the list for a no-data panel. Tapping a report
 * that has jiedu text opens its analysis screen.
 */
package com.pelbetia.physical_examination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.ReportOFPhysicalAdapter;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 体检报告
 */
public class HealthReportActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView mPullRefreshListView;
	private ImageView iv_back;
	private ListView lv;
	private ReportOFPhysicalAdapter adapter;
	private ImageView iv_shuxian;
	private LinearLayout ll_no_data;
	private List<ReportOFPhysicalInfo> list = new ArrayList<>();
	private TextView tv_title;
	private FrameLayout fl_bj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjreport_analyze_two);
		initView();
	}

	/**
	 * The home button is shown only when activityCount is 3 or more, or is -1.
	 */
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
		tv_title.setText("亚健康报告");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_shuxian = (ImageView) findViewById(R.id.iv_shuxian);
		iv_shuxian.setVisibility(View.GONE);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		fl_bj = (FrameLayout) findViewById(R.id.fl_bj);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter goes on the inner ListView; the pull-to-refresh wrapper only supplies the
		// refresh gestures and callbacks.
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new ReportOFPhysicalAdapter(this);
		adapter.setTitle("亚健康检测报告");
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one because the refreshable list has one leading row
				// before the first report, so position 1 maps to list index 0. Reports with empty
				// jiedu are not clickable.
				if (!TextUtils.isEmpty(list.get(position - 1).jiedu)) {
					Intent intent = new Intent(HealthReportActivity.this, TJReportAnalyzeTwoActivity.class);
					intent.putExtra("info", (Serializable) list.get(position - 1));
					startActivity(intent);
				}
			}
		});
		// Refreshing is started after a short delay rather than directly, so the first page loads
		// through onPullDownToRefresh without a user gesture.
		startpullDown();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the activity starts finishing are dropped, so views are
			// not updated on a closing screen.
			if (!isFinishing()) {
				dismissDialogFragment();
				mPullRefreshListView.onRefreshComplete();
				String json = msg.obj.toString();
				LogUtils.log("体检报告++", json);
				// A null result from onHandleErrorMessage is handled below the same way as an
				// empty reply.
				Object object = onHandleErrorMessage(ParserManager.getReportOFPhysicalInfos(json));
				switch (msg.what) {
				case 1:
					if (object != null) {
						List<ReportOFPhysicalInfo> mList = (List<ReportOFPhysicalInfo>) object;
						// flag 0 (pull-down) replaces the list and flag 1 (pull-up) appends the
						// new page. For example, 10 loaded items plus a page of 5 gives 15.
						if (flag == 0) {
							list.clear();
							list.addAll(mList);
						} else if (flag == 1) {
							list.addAll(mList);
						}
						adapter.setData(list);
						if (list.size() == 0) {
							ll_no_data.setVisibility(View.VISIBLE);
							fl_bj.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							iv_shuxian.setVisibility(View.GONE);
							list.clear();
						} else {
							ll_no_data.setVisibility(View.GONE);
							fl_bj.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							iv_shuxian.setVisibility(View.VISIBLE);
						}
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						fl_bj.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);
						iv_shuxian.setVisibility(View.GONE);
						list.clear();
						adapter.setData(list);
					}
					break;
				}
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

	private void startpullDown() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HealthReportActivity.class.getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthReportActivity.class.getSimpleName());
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Completing the refresh is posted 100 ms later instead of being called at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		}, 100);
		super.onErrorResponse(error);
		// When a next-page request fails and reports are already shown, they stay on screen; only
		// a failed first load shows the no-data panel.
		if (flag == 1 && list.size() > 0) {
			return;
		}
		ll_no_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		fl_bj.setVisibility(View.GONE);
		iv_shuxian.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}

	private void users_query_tijians(String time) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// The user key comes from uid_etcm, or from login_user when uid_etcm is empty.
		String key = prefrences.getString("uid_etcm", "");
		if (TextUtils.isEmpty(key)) {
			key = prefrences.getString("login_user", "");
		}
		// An empty time asks for the first page; otherwise the time is added as a path segment to
		// page from that point.
		if (TextUtils.isEmpty(time)) {
			requestData(Method.GET, "http://203.0.113.10/users/query/tijians/" + key + "/" + uuid, null, msg);
		} else {
			requestData(Method.GET, "http://203.0.113.10/users/query/tijians/" + key + "/" + uuid + "/" + time, null, msg);
		}
	}

	/**
	 * Shared by the refresh callbacks and the handler. It holds the mode of the request in flight:
	 * 0 replaces the list, 1 appends to it.
	 */
	private int flag = 0;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The list is cleared before the request, so the old rows disappear while the first page
		// is loading.
		list.clear();
		adapter.setData(list);
		flag = 0;
		users_query_tijians("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (list.size() > 0) {
			flag = 1;
			// The ct of the last loaded report is the cursor for the next page.
			users_query_tijians(list.get(list.size() - 1).ct);
		} else {
			// With nothing loaded there is no cursor to page from, so the pull-up only ends the
			// refresh indicator.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 100);
		}
	}

}
