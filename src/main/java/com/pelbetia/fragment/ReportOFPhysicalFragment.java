/*
 * Shows the user's examination reports in a pull-to-refresh list, with a button to book an
 * examination when there are none. initView wires the views, opens a loading dialog and requests
 * the first page; pull-down repeats that request, and pull-up sends the last report's ct as a
 * paging cursor. The flag field, set before each request, tells the shared handler whether parsed
 * reports replace or extend list. Successful replies reach handler and failures reach
 * onErrorResponse. Both switch among the list view (with its divider and backdrop), the no-data
 * panel and the error panel.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.ReportOFPhysicalAdapter;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.physical_examination.ExaminationSubscribeActivity;
import com.pelbetia.physical_examination.PhysicalExaminationDetail1Activity;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 检测报告Fragment
 */
@SuppressLint("HandlerLeak")
public class ReportOFPhysicalFragment extends BaseFragment implements OnClickListener, OnRefreshListener2 {

	/**
	 * Root view inflated in onCreateView. initView finds every child through it, so it must be
	 * assigned first.
	 */
	private View view;

	private LinearLayout ll_no_data;// 没有数据的页面

	private PullToRefreshListView mPullRefreshListView;

	private ListView lv;

	private ReportOFPhysicalAdapter adapter;

	private Button bt_physcial_examination;

	private List<ReportOFPhysicalInfo> list = new ArrayList<ReportOFPhysicalInfo>();

	private ImageView iv_shuxian;

	// 加载失败时展示的错误页面
	private LinearLayout ll_public_error_data;

	/**
	 * Mode of the outstanding request: 0 replaces list and 1 appends to it. It is set before each
	 * request and read by both the handler and onErrorResponse.
	 */
	private int flag = 0;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Ignore replies once the activity is gone or finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Close the loading dialog and stop the pull spinner whatever the outcome.
				dismissDialogFragment();

				mPullRefreshListView.onRefreshComplete();
				String json = msg.obj.toString();
				LogUtils.log("体检报告++", json);
				// Base-class error handling; a null result means the reply was unusable and leads
				// to the error panel below.
				Object object = onHandleErrorMessage(ParserManager.getReportOFPhysicalInfos(json));
				switch (msg.what) {
				case 1:
					if (object != null) {
						List<ReportOFPhysicalInfo> mList = (List<ReportOFPhysicalInfo>) object;
						// flag 0 (first load, pull-down, retry) replaces the rows and flag 1
						// (pull-up) appends. For example, 10 shown rows plus a page of 10 gives
						// 20.
						if (flag == 0) {
							list.clear();
							list.addAll(mList);
						} else if (flag == 1) {// 上啦加载
							list.addAll(mList);
						}
						adapter.setData(list);

						// An empty result shows the no-data panel with its booking button and
						// hides the list, divider and backdrop. Otherwise the list state is shown
						// and the error panel is hidden.
						if (list.size() == 0) {
							ll_no_data.setVisibility(View.VISIBLE);
							fl_bj.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							iv_shuxian.setVisibility(View.GONE);

							list.clear();
						} else {
							ll_no_data.setVisibility(View.GONE);
							fl_bj.setVisibility(View.VISIBLE);
							ll_public_error_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							iv_shuxian.setVisibility(View.VISIBLE);
						}
					} else {
						// Unusable reply: switch to the error panel and empty both list and the
						// adapter.
						ll_public_error_data.setVisibility(View.VISIBLE);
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

	/**
	 * Backdrop shown together with the list and hidden with it in the empty and error states.
	 */
	private FrameLayout fl_bj;

	/**
	 * create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_report_of, null);
		initView();
		return view;
	}

	private void initView() {
		iv_shuxian = (ImageView) view.findViewById(R.id.iv_shuxian);
		// The divider stays hidden until a non-empty reply shows it.
		iv_shuxian.setVisibility(View.GONE);

		// 2、初始化加载失败的布局
		ll_public_error_data = (LinearLayout) view.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);

		// 3、初始化没有数据的页面
		ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
		bt_physcial_examination = (Button) view.findViewById(R.id.bt_physcial_examination);
		bt_physcial_examination.setOnClickListener(this);

		fl_bj = (FrameLayout) view.findViewById(R.id.fl_bj);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);

		lv = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}

		});

		mPullRefreshListView.setOnRefreshListener(this);

		adapter = new ReportOFPhysicalAdapter(getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of list indices. Rows whose lz is empty ignore the tap,
				// because the detail screen is given the zip of lz's first entry.
				if (list.get(position - 1).lz.size() > 0) {
					Intent intent = new Intent(getActivity(), PhysicalExaminationDetail1Activity.class);
					intent.putExtra("zipUrl", list.get(position - 1).lz.get(0).zip);
					intent.putExtra("_id", list.get(position - 1)._id);
					intent.putExtra("tz", list.get(position - 1).tz);
					intent.putExtra("status", list.get(position - 1).status);
					intent.putStringArrayListExtra("tagList", list.get(position - 1).healthkey);
					intent.putExtra("title", "检测报告");

					startActivity(intent);
				}
			}
		});

		// 菊花
		showDialogFragment(null, "");

		// ===================================================网络请求
		users_query_tijians("");
	}

	/**
	 * resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Marks this fragment's page as started for analytics; onPause ends it.
		MobclickAgent.onPageStart(ReportOFPhysicalFragment.class.getSimpleName());
	}

	/**
	 * pause
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ReportOFPhysicalFragment.class.getSimpleName());
	}

	/**
	 * click
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_physcial_examination:// 跳转到体检预约
			Intent intent = new Intent(getActivity(), ExaminationSubscribeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_public_error_data://错误界面点击刷新
			// Retry is a fresh first load, so flag returns to replace mode.
			flag = 0;

			// 菊花
			showDialogFragment(null, "");

			// ===================================================网络请求
			users_query_tijians("");
			
			// Shows the list state at once; the reply handler or onErrorResponse switches again if
			// the result is empty or the request fails.
			fl_bj.setVisibility(View.VISIBLE);
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_shuxian.setVisibility(View.VISIBLE);
			
			break;
		}

	}

	/**
	 * 网络请求错误回调
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

		// Ends the spinner from a 100 ms delayed post rather than inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		}, 100);

		super.onErrorResponse(error);
		// A failed pull-up with rows already shown leaves them on screen. Any other failure shows
		// the error panel and empties the list.
		if (flag == 1 && list.size() > 0) {
			return;
		}

		ll_public_error_data.setVisibility(View.VISIBLE);
		fl_bj.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		iv_shuxian.setVisibility(View.GONE);

		list.clear();
		adapter.setData(list);

	}

	/**
	 * users－－－查询体检的信息
	 */
	public void users_query_tijians(String time) {
		Message msg = handler.obtainMessage();
		msg.what = 1;

		// Uses the stored uid_etcm as the user key, falling back to login_user when it is empty or
		// missing.
		String key = preference.getString("uid_etcm", "");
		if (TextUtils.isEmpty(key)) {// uid_etcm为空时，取登录用户key
			key = preference.getString("login_user", "");// 用户key
		}

		// An empty time requests the first page. Otherwise the cursor becomes an extra path
		// segment after key and uuid.
		if (TextUtils.isEmpty(time)) {
			requestData(Method.GET, "http://203.0.113.10/users/query/tijians/" + key + "/" + uuid, null, msg);
		} else {
			requestData(Method.GET, "http://203.0.113.10/users/query/tijians/" + key + "/" + uuid + "/" + time, null, msg);
		}

	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Empties the rows before requesting, and flag 0 makes the handler replace rather than
		// append.
		list.clear();
		adapter.setData(list);
		flag = 0;
		users_query_tijians("");
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With rows present, page on from the last report's ct in append mode. With none, only end
		// the spinner after 100 ms.
		if (list.size() > 0) {
			flag = 1;
			users_query_tijians(list.get(list.size() - 1).ct);

		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 100);
		}
	}
}
