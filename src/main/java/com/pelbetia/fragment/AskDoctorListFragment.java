/*
 * Shows a pull-to-refresh list of ask-doctor messages for one category and an optional
 * subcategory, loaded by GET requests through Volley. Pulling down sets flag to 0 and reloads the
 * first page, replacing the list. Pulling up sets flag to 1 and appends the page that follows the
 * last item's updatetime. onResponse sorts each page newest first and merges it into the list the
 * adapter shows. It shows a no-data panel when the result is empty and an error panel when the
 * request fails; tapping either panel requests again. When the view is first created with an empty
 * list, the refresh view is put into its refreshing state after 400 ms, and the refresh listener
 * then makes the first request.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ChatNoSendActivity;
import com.pelbetia.adapter.AskDoctorListAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.parse.ParserManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zjtr.client.android.R;

/**
 * The lint check is suppressed because the two-argument constructor carries the category and
 * subcategory; the empty constructor leaves both null.
 */
@SuppressLint("ValidFragment")
public class AskDoctorListFragment extends BaseFragment implements
		Response.Listener<String>, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private LinearLayout ll_public_error_data, ll_public_no_data;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;

	private AskDoctorListAdapter adapter;

	/**
	 * Rebuilt on every getData call from category and fication.
	 */
	private String url = ""; // service
	/* 根据大分类获取 */
	private String url_categray = "http://203.0.113.10/query/messages/category/";
	/* 根据大分类和小分类获取 */
	private String url_classfication ="http://203.0.113.10/query/messages/classfication/";

	/**
	 * This same list instance is handed to the adapter, so the adapter shows whatever it holds.
	 */
	List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();
	/**
	 * 0 means the next response replaces the list; 1 means it is appended.
	 */
	private int flag = 0;

	private String category;
	private String fication;

	public AskDoctorListFragment() {
	}

	public AskDoctorListFragment(String mcategory, String mfication) {
		this.category = mcategory;
		this.fication = mfication;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_ask_doctor_content_list,
				container, false);

		ll_public_error_data = (LinearLayout) view
				.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) view
				.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});

		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);

		adapter = new AskDoctorListAdapter(getActivity(), list);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent it = new Intent(getActivity(), ChatNoSendActivity.class);
				// The refreshable list has one row ahead of the data, so tapped position 1 maps to
				// list index 0.
				it.putExtra("info", list.get(position - 1));
				it.putExtra("fromWhere", "AskDoctorListFragment");
				startActivity(it);
			}
		});

		// Items already loaded are kept when the view is recreated, and no automatic refresh runs.
		if (list.size() == 0) {
			startGetData();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AskDoctorListFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AskDoctorListFragment.class.getSimpleName());
	}

	public void startGetData() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Setting the refreshing state fires onPullDownToRefresh, which sends the request
				// with flag 0.
				mPullRefreshListView.setRefreshing();
			}
		}, 400);
	}

	public void getData(String time) {
		// With category "a b" and no subcategory, the URL is url_categray + "a+b"; with
		// subcategory "c", it is url_classfication + "a+b/c".
		if (TextUtils.isEmpty(fication)) {
			url = url_categray + URLEncoder.encode(category);
		} else {
			url = url_classfication + URLEncoder.encode(category) + "/"
					+ URLEncoder.encode(fication);
		}

		StringRequest stringRequest = null;
		// An empty time asks for the newest page; otherwise the time is added as one more path
		// segment to fetch the next page.
		if (TextUtils.isEmpty(time)) {
			stringRequest = getStringRequest(
					com.android.volley.Request.Method.GET, url,
					AskDoctorListFragment.this, null);
		} else {
			stringRequest = getStringRequest(
					com.android.volley.Request.Method.GET, url + "/" + time,
					AskDoctorListFragment.this, null);
		}
		RequestManager.addRequest(stringRequest);
	}

	@Override
	public void onResponse(String response) {
		// Skips the response if it arrives after the fragment was detached or the activity began
		// finishing.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
			mPullRefreshListView.onRefreshComplete();
			// The activity's error handler turns error results into null, so a null obj here means
			// either a parse failure or a server error code.
			Object obj = ((BaseActivity) getActivity())
					.onHandleErrorMessage(ParserManager
							.getAskDoctorListParser(response));
			if (obj != null) {
				List<AskDoctorMessageInfo> mList = (List<AskDoctorMessageInfo>) obj;

				// Only the incoming page is sorted, so an appended page always comes after the
				// existing items, whatever their times.
				Collections.sort(mList, comparator);
				if (flag == 0) {
					list.clear();
				}
				list.addAll(mList);

				adapter.setData(list);

				// Reached with an empty total only after a replace, or an append to an empty list,
				// returns no items.
				if (list.size() == 0) {
					ll_public_no_data.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					list.clear();
				}
			} else {
				ll_public_error_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
				list.clear();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The base handler dismisses any progress dialog and shows a failure toast.
		super.onErrorResponse(error);
		if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
			ll_public_error_data.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);

			list.clear();
			adapter.setData(list);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag = 0;
		getData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With nothing loaded there is no last updatetime to page from, so the pull-up only ends
		// the refresh animation.
		if (list.size() > 0) {
			flag = 1;
			// After sorting, the last item is the oldest in the most recent page, and its time
			// marks where the next page starts.
			getData(list.get(list.size() - 1).updatetime);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		// Retrying from the error panel resets flag to 0, so the result replaces the list.
		if (view.getId() == ll_public_error_data.getId()) {
			flag = 0;
			getData("");
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		} else if (view.getId() == ll_public_no_data.getId()) {
			getData("");
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sorts newest first by comparing updatetime as strings, so the order follows the text; it is
	 * chronological only if every time uses the same fixed-width, sortable format.
	 */
	public Comparator comparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			AskDoctorMessageInfo s1 = (AskDoctorMessageInfo) o1;
			AskDoctorMessageInfo s2 = (AskDoctorMessageInfo) o2;
			// This local flag is separate from the paging flag field.
			int flag = s2.updatetime.compareTo(s1.updatetime);// 按更新时间降序排列
			return flag;
		}
	};
}
