/*
 * Shows a pull-to-refresh list of recommended doctors that pages by the updatetime of the last
 * row. onCreate sets up the list and, after a short delay, starts a refresh. The refresh runs
 * onPullDownToRefresh, getData, the request, handler and then onHandleErrorMessage. The flag field
 * carries the mode (refresh or load more) from getData to the reply, so handler knows whether to
 * replace list or append to it. The same list instance is shared with the adapter. The title and
 * adapter mode depend on whether fromWhere is "doctor_more".
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.AskDoctorExpertAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 中医名家：全国医生列表（首页“中医名家”与推荐医生“更多”）
 */
public class FamousDoctorActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_search;
	private LinearLayout ll_public_no_data;
	/**
	 * Backing data for the adapter. It is cleared on refresh and errors and appended to on
	 * load-more.
	 */
	private List<AskDoctorExpertInfo> list = new ArrayList<AskDoctorExpertInfo>();
	private AskDoctorExpertAdapter adapter;
	private String fromWhere;
	/**
	 * Set by each getData call and read when its reply arrives, so a newer call overrides the mode
	 * of an earlier one still in flight.
	 */
	private int flag = 0;// 0为刷新 1为加载更多

	/**
	 * Tag on the list request; onErrorResponse uses it to ignore errors from other requests.
	 */
	private static final int request_flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_famous_doctor);
		fromWhere = getIntent().getStringExtra("fromWhere");
		initView();
		startGetData();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		if (OthersUtils.isEquals(fromWhere, "doctor_more")) {
			tv_title.setText("推荐医生");
		} else {
			tv_title.setText("中医名家");
		}
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		listview = mPullRefreshListView.getRefreshableView();
		// The adapter mode chosen below changes what it does for the two entry points.
		adapter = new AskDoctorExpertAdapter(mContext, list, "全部科室");
		// 名家（jm）进入名医介绍页；“更多”进入的按医生列表处理
		if (OthersUtils.isEquals(fromWhere, "doctor_more")) {
			adapter.setFlag("doctor_more");
		} else {
			adapter.setFlag("FamousDoctorActivity");
		}
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FamousDoctorActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FamousDoctorActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.iv_search:
			startActivity(new Intent(mContext, SearchDocByNameActivity.class));
			break;
		case R.id.ll_public_no_data:
			// Tapping the empty view starts a pull-down refresh again.
			mPullRefreshListView.setRefreshing();
			break;
		default:
			break;
		}
	}

	public void startGetData() {
		// After 400 ms the list is put into the refreshing state, which fires onPullDownToRefresh
		// and loads the first page.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 400);
	}

	/**
	 * With an empty time it requests the first page. Otherwise the time is appended to the path:
	 * for example, a last row with updatetime 12345 requests ".../doctors/12345". The list is made
	 * visible again before the request.
	 */
	public void getData(String time, int flag) {
		this.flag = flag;
		mPullRefreshListView.setVisibility(View.VISIBLE);
		ll_public_no_data.setVisibility(View.GONE);
		String url;
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/v2/users/query/tuijian/doctors";
		} else {
			url = "http://203.0.113.10/v2/users/query/tuijian/doctors/" + time; // 时间戳
		}
		Message msg = handler.obtainMessage();
		msg.what = request_flag;
		requestData(Request.Method.GET, url, null, msg);
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object != null) {
			if (object instanceof ErrorInfo) {
				ll_public_no_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
				list.clear();
				adapter.setData(list, "全部科室");
				object = null;
			} else if (object instanceof List<?>) {
				if (flag == 0 && ((List<?>) object).size() == 0) {
					ll_public_no_data.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			}
		} else {
			ll_public_no_data.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			list.clear();
			adapter.setData(list, "全部科室");
		}
		return object;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				// The spinner is stopped before parsing, so it ends whether or not data arrives.
				mPullRefreshListView.onRefreshComplete();
				LogUtils.log("json", msg.obj.toString());
				Object object = onHandleErrorMessage(ParserManager.getDoctors_v2(msg.obj.toString()));
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<AskDoctorExpertInfo> data = (List<AskDoctorExpertInfo>) object;
					// Refresh replaces the rows; load-more keeps them and appends the new page.
					if (flag == 0) {
						list.clear();
					}
					list.addAll(data);
					adapter.setData(list, "全部科室");
				}
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Stops the spinner only for the list request's tag, and only while the screen is not
		// closing.
		if (!isFinishing() && error.msg != null && error.msg.what == request_flag) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData("", 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pages by the last row's updatetime. With no rows there is nothing to page from, so the
		// spinner is simply ended.
		if (list.size() != 0) {
			getData(list.get(list.size() - 1).updatetime + "", 1);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
