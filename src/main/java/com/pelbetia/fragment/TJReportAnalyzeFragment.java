/*
 * Shows a paged list of report entries fetched over HTTP through the base fragment's requestData,
 * loaded by pull-down and extended by pull-up. Pulling down sets flag to 0 and asks for the first
 * page; pulling up sets flag to 1 and asks for the records after the last loaded item's ct value.
 * Each response reaches the handler as message what 2, is parsed into PhysicalChangesInfo records
 * and mapped to TJReportAnalyzeInfo rows. Those rows either replace or extend the shared list that
 * the adapter shows. A failed request empties the list and shows the no-data layout instead.
 */
package com.pelbetia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.TJReportAnalyzeAdapter;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.TJReportAnalyzeInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class TJReportAnalyzeFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	private ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private List<TJReportAnalyzeInfo> list = new ArrayList<TJReportAnalyzeInfo>();
	private TJReportAnalyzeAdapter adapter;
	/**
	 * Decides how the next response is merged: 0 replaces the list, 1 appends to it; each refresh
	 * callback sets it before its request.
	 */
	private int flag=0;
	private View view;
	private String type="";
	private LinearLayout ll_public_no_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_reportanalyze, null);
		type = getArguments().getString("type");
		initView();
		// Starts the first load without user input; initView must run first so the list view and
		// refresh listener exist.
		startpullDown();
		return view;
	}

	private void initView() {
		ll_public_no_data=(LinearLayout) view.findViewById(R.id.ll_public_no_data);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		adapter = new TJReportAnalyzeAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	public void startpullDown() {
		Handler handler1 = new Handler();
		// After 350 ms the list enters the refreshing state, which, through the listener set in
		// initView, runs onPullDownToRefresh and so loads the first page.
		handler1.postDelayed(new Runnable() {
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 350);
	}

	@Override
	public void onClick(View v) {

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Drops the response once the host activity is gone or finishing, so no views of a
			// detached fragment are touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			} else {
				// Ends the spinner before parsing, so it stops even when the parsed result is null
				// and the list is left unchanged.
				mPullRefreshListView.onRefreshComplete();
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				Object object = onHandleErrorMessage(ParserManager
						.getPhysicalParser(json));
				switch (msg.what) {
				case 2://获取报告
					if (object != null) {
						List<TJReportAnalyzeInfo> mList = new ArrayList<TJReportAnalyzeInfo>();
						for (PhysicalChangesInfo record : (List<PhysicalChangesInfo>) object) {
							TJReportAnalyzeInfo info = new TJReportAnalyzeInfo();
							info.name = record.tizhi;
							// createtime must be a decimal number or parseLong throws; the stored
							// ct later becomes the paging cursor for pull-up.
							info.ct = Long.parseLong(record.createtime);
							mList.add(info);
						}
						// With 10 rows shown, a pull-down answer of 10 leaves 10 rows, while a
						// pull-up answer of 10 leaves 20.
						if(flag==0){
							list.clear();
						}
						list.addAll(mList);
						// Shows the empty view only when the merged list has no rows, so an empty
						// pull-up page keeps the earlier rows visible.
						if(list.size()==0){
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}else{
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						adapter.setData(list);
					
					}
					break;

				default:
					break;
				}
			}
		}
	};

	private void requestData(String time) {
		Message message = handler.obtainMessage();
		message.what = 2;
	    String	type= "";
		if(!TextUtils.isEmpty(time)){
			// A non-empty time is added as a last path segment to ask for the page after that
			// cursor; an empty one asks for the first page.
			requestData(Request.Method.GET, "http://203.0.113.10/testrecords/type/"+type+uuid+"/"+time, null, message);
		}else{
			requestData(Request.Method.GET, "http://203.0.113.10/testrecords/type/"+type+uuid, null, message);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag=0;
		requestData("");
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag=1;
		// With nothing loaded, pull-up asks for the first page, but flag 1 still appends to the
		// empty list.
		if (list.isEmpty()) {
			requestData("");
		} else {
			// For a last row with ct 1500, the request ends in "/1500".
			requestData(""+list.get(list.size()-1).ct);
		}
	}
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Besides the base handling, any failure clears all rows, including rows from earlier
		// pages, and switches to the no-data view.
		super.onErrorResponse(error);
		mPullRefreshListView.onRefreshComplete();
		ll_public_no_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}
}
