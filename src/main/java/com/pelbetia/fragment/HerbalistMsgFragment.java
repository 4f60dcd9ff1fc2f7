/*
 * Shows a pull-to-refresh list of articles for one category, fetched over HTTP with Volley and
 * parsed by ParserManager. Pulling down, including the automatic refresh 400 ms after onCreate,
 * requests the first page and replaces the list. Pulling up requests the page after the last
 * item's updatetime and appends it. onResponse and onErrorResponse switch between the list, a
 * no-data panel and an error panel, and tapping either panel reloads the first page. The category
 * title arrives only through the constructor and is used in the request path and in one click
 * rule.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HerbalistMsgDetailActivity;
import com.pelbetia.adapter.HerbalistHealthAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.HerbalistArticleInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

@SuppressLint("ValidFragment")
public class HerbalistMsgFragment extends BaseFragment implements
		OnRefreshListener2<ListView>, OnClickListener, Listener<String> {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private HerbalistHealthAdapter adapter;
	private LinearLayout ll_public_error_data, ll_public_nodata;

	/**
	 * Becomes true once any response or error has arrived; until then an empty list is not shown
	 * as "no data".
	 */
	private boolean isRequestData = false;

	private List<HerbalistArticleInfo> list = new ArrayList<HerbalistArticleInfo>();

	private String title;
	private String url = "";
	/**
	 * 0 means the next response replaces the list (refresh); 1 means it is appended (load more).
	 */
	private int flag = 0;

	public HerbalistMsgFragment(String mtitle) {
		title = mtitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view does not exist yet at this point; startGetData delays long enough for
		// onCreateView to assign mPullRefreshListView. Data is fetched only by the refresh
		// handlers and the panel clicks, so this call is what starts the first load.
		startGetData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_herbalist_content_list,
				container, false);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		ll_public_error_data = (LinearLayout) view
				.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);

		ll_public_nodata = (LinearLayout) view
				.findViewById(R.id.ll_public_no_data);
		ll_public_nodata.setOnClickListener(this);

		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		listview = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new HerbalistHealthAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HerbalistMsgDetailActivity.class);
				// The PullToRefreshListView adds its loading header as row 0, so list positions
				// are shifted by one: tapping the first article gives position 1, which is index
				// 0.
				intent.putExtra("aid", list.get(position - 1).aid);
				// Only one particular category title adds "type" 1 to the detail intent.
				if (title.equals("糖资讯")) {
					intent.putExtra("type", 1);
				}
				getActivity().startActivity(intent);
			}
		});

		// When the view is rebuilt after data has arrived, the empty or non-empty state is shown
		// again from the current list.
		if (isRequestData) {
			if (list.size() == 0) {
				ll_public_nodata.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				ll_public_nodata.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HerbalistMsgFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HerbalistMsgFragment.class.getSimpleName());
	}

	public void startGetData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 400);
	}

	public void getData(String time) {
		// The title is URL-encoded as a path segment. A non-empty time is appended as one more
		// segment to fetch the page after that item.
		url = "http://203.0.113.1/query/articles/category/" + URLEncoder.encode(title);
		StringRequest request;
		if (TextUtils.isEmpty(time)) {
			request = getStringRequest(Method.GET, url, this, null);
		} else {
			request = getStringRequest(Method.GET, url + "/" + time, this, null);
		}
		RequestManager.addRequest(request);
	}

	@Override
	public void onResponse(String response) {
		// The response can arrive after the fragment is detached; in that case the views are left
		// alone.
		if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
			return;
		}

		isRequestData = true;
		// The refresh indicator is stopped before parsing, so it also stops when the parsed result
		// is null.
		mPullRefreshListView.onRefreshComplete();
		Object object = ((BaseActivity) getActivity())
				.onHandleErrorMessage(ParserManager
						.getHerbalistHealthListParser(response));

		if (object != null) {
			List<HerbalistArticleInfo> mList = (List<HerbalistArticleInfo>) object;
			// On a refresh, the old items are cleared only when the new page has items. On a
			// load-more (flag 1) the page is always appended: with 20 items loaded and a 10-item
			// page, the list grows to 30.
			if (flag == 0 && mList.size() != 0) {
				list.clear();
			}
			list.addAll(mList);
			adapter.setData(list);

			if (isRequestData) {
				if (list.size() == 0) {
					ll_public_nodata.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				} else {
					ll_public_nodata.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (getActivity() == null) {
			return;
		}
		// An error shows the error panel, hides the list and empties the data, so a later retry
		// starts from a blank list.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(getActivity(), "获取数据失败", true);
				isRequestData = true;
				ll_public_error_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);

				list.clear();
				adapter.setData(list);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both panels reset to a first-page request and show the list again before the response
		// arrives.
		if (v.getId() == ll_public_error_data.getId()) {
			flag = 0;
			getData("");
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		} else if (v.getId() == ll_public_nodata.getId()) {
			flag = 0;
			getData("");
			ll_public_nodata.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = 0;
		getData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last item's updatetime is the paging cursor. With an empty list there is nothing to
		// page from, so only the pull-up spinner is stopped.
		if (list.size() > 0) {
			flag = 1;
			getData(list.get(list.size() - 1).updatetime);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
