/*
 * Shows a pull-to-refresh list of free groups from a fixed query endpoint, and opens
 * FreeDoctorDetailActivity with the tapped GroupExpertInfo. onCreate schedules a refresh when the
 * list is empty. The pull callbacks then call getData with what 0 for the first page, or with what
 * 1 and the last item's updatetime for the next page. handler parses each reply, replaces or
 * extends list according to what, and passes it to GroupListAdapter. A null result or an
 * ErrorInfo, both mapped to null by the overridden onHandleErrorMessage, leads to the error view,
 * and a Volley error only stops the spinner before the base handling.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.FreeDoctorDetailActivity;
import com.pelbetia.adapter.GroupListAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class KeyDepartmentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{
	
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout  ll_public_error_data;
	private LinearLayout  ll_public_no_data;
	private FrameLayout fl_expert;
	private ListView listview;
	private List<GroupExpertInfo> list = new ArrayList<GroupExpertInfo>();  
	private GroupListAdapter adapter = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an empty list triggers an automatic load.
		if (list.size() == 0) {
			startGetData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_freecliniccoctor,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ll_public_error_data=(LinearLayout)view.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data=(LinearLayout)view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		fl_expert=(FrameLayout)view.findViewById(R.id.fl_expert);
		fl_expert.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		adapter = new GroupListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		//列表item点击
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(), FreeDoctorDetailActivity.class);
				// The row position is shifted by the list header, as in the other list fragments.
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("groupInfo", (Serializable)list.get(position-1));
				startActivity(intent);
			}
		});
	}

	public void startGetData() {
		// mPullRefreshListView is assigned in onCreateView, which runs after onCreate, so the
		// refresh is posted with a delay instead of being started here directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();

			}
		}, 400);
	}

	/**
	 * @param updatetime
	 *            　分页时间，为空时加载第一页
	 * */
	private void getData(String updatetime,int what) {
		String url = null;
		// An empty updatetime requests the first page; otherwise the value is appended as an extra
		// path segment.
		if (TextUtils.isEmpty(updatetime)) {
			url = "http://203.0.113.10/query/groups/free";
		} else {
			url = "http://203.0.113.10/query/groups/free" + "/" + updatetime;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		requestData(0, url, null, msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getActivity() != null) {
				if (!getActivity().isFinishing() && isAdded()) {
					mPullRefreshListView.onRefreshComplete();
					Object obj = onHandleErrorMessage(ParserManager.getGroupExpertParser(msg.obj.toString()));
					// A failed reply for any page, including a next page, clears list and shows
					// the error view in place of the list.
					if (obj == null) {
						ll_public_error_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
						list.clear();
						adapter.setData(list);
					} else {
						List<GroupExpertInfo> list2 = (List<GroupExpertInfo>) obj;
						// what is 0 for a first page, which replaces the items, and 1 for a next
						// page, which appends to them; other codes leave list unchanged.
						switch (msg.what) {
						case 0:
							list.clear();
							list.addAll(list2);
							break;
						case 1:
							list.addAll(list2);
							break;
						default:
							break;
						}
						// The error view is hidden only when items exist; an empty result shows
						// the no-data view instead.
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}else{
							ll_public_no_data.setVisibility(View.GONE);
							ll_public_error_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						adapter.setData(list);
					}
				}
			}
		}
	};

	@Override
	public Object onHandleErrorMessage(Object errorResponse) {
		dismissDialogFragment();
		if (errorResponse == null) {
			return null;
		} else if (errorResponse instanceof ErrorInfo) {
			ErrorInfo error = (ErrorInfo) errorResponse;
			return null;
		}
		return errorResponse;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Stops the spinner before the base error handling, so a failed request does not leave the
		// list in the refreshing state.
		mPullRefreshListView.onRefreshComplete();
		super.onErrorResponse(error);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		getData("",0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
		// Without items there is no updatetime cursor, so pull-up only ends the refresh.
		if (list.size() != 0) {
			getData(list.get(list.size() - 1).updatetime+"",1);
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
