/*
 * Lists the user's one-to-one questions in a pull-to-refresh list and opens the matching chat when
 * a row is tapped. A delayed programmatic refresh, pull-down and taps on the empty panel reload
 * the first page through getData(""), while pull-up pages on with the last row's updatetime. The
 * activity performs the request and hands the Message back to the handle Handler, which parses the
 * JSON in obj. The message code selects replace or append on list, the collection shared with the
 * adapter. Every handled reply ends with an empty check that may swap the list for the no-data
 * panel.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.ChatActivity;
import com.pelbetia.activity.MyQuestionActivity;
import com.pelbetia.adapter.MyQuestionAdapter;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.parse.ParserManager;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 我的提问（单聊）
 * 
 */
public class QuestionPersonalFragment extends Fragment implements OnRefreshListener2, OnClickListener {

	/**
	 * Host activity, cast in onCreate. It provides uuid, requestData, onHandleErrorMessage and the
	 * sqliteManager used on taps.
	 */
	private MyQuestionActivity mActivity;
	/**
	 * Owner id used in request paths and in the click-status update.
	 */
	private String uuid;

	public PullToRefreshListView mPullRefreshListView;
	private ListView listview;

	private MyQuestionAdapter adapter;

	/**
	 * Single row collection shared with the adapter. Its last entry's updatetime is the load-more
	 * cursor.
	 */
	private List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();

	private LinearLayout ll_public_error_data;// 加载数据失败空页面
	private LinearLayout ll_public_no_data;// 没有数据服务器返回的空页面

	/**
	 * Codes written by getData and switched on in the handler: 0 means replace, 1 means append, 2
	 * means redraw only.
	 */
	private static final int refresh_data = 0;
	private static final int load_data = 1;
	private static final int show_tishi = 2;

	private Handler handle = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			// Drop replies that arrive once the fragment is detached or its activity is finishing,
			// since views and mActivity may no longer be usable.
			if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
				return;
			}

			// Stop the pull indicator before parsing, so it ends even when nothing usable comes
			// back.
			mPullRefreshListView.onRefreshComplete();

			String json = msg.obj.toString();
			// Uses the single-chat parser, then the activity's error filter. A null object skips
			// both update branches.
			Object object = mActivity.onHandleErrorMessage(ParserManager.getAskDoctorListParser(json));


			switch (msg.what) {
			case refresh_data:// 下拉刷新
				if (object != null) {
					List<AskDoctorMessageInfo> mList = (List<AskDoctorMessageInfo>) object;
					// Clearing first means a pull-down swaps in the fresh first page rather than
					// stacking it on the old rows.
					list.clear();
					list.addAll(mList);
					adapter.setData(list);
				}
				break;
			case load_data:// 上拉加载更多
				if (object != null) {
					List<AskDoctorMessageInfo> mList = (List<AskDoctorMessageInfo>) object;
					// Load-more appends the next page. For example, 10 shown rows plus a reply of
					// 10 gives 20 rows.
					list.addAll(mList);
					adapter.setData(list);
				}
				break;
			case show_tishi:
				adapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
			// Checked after every reply, so an empty collection brings up the no-data panel.
			ifShowNullDataView();
		};
	};

	/**
	 * 列表为空时显示没有数据的视图，不使用ListView默认的空视图，因为空时会导致下拉刷新不能用
	 */
	public void ifShowNullDataView() {
		// Acts only when there are no rows: it shows the no-data panel and hides the list. The
		// panel's click handler restores the list.
		if (list.size() == 0) {
			ll_public_no_data.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			list.clear();
		}
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取宿主Activity及uuid
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires a MyQuestionActivity host; any other activity throws ClassCastException.
		mActivity = (MyQuestionActivity) getActivity();
		uuid = ((MyQuestionActivity) mActivity).uuid;
	}

	/**
	 * 创建视图
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_question_list, container, false);

		// 错误界面－点击刷新
		ll_public_error_data = (LinearLayout) view.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);

		// 没有数据
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH allows pulling down for the first page and pulling up for the next one.
		mPullRefreshListView.setMode(Mode.BOTH);

		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}

		});
		mPullRefreshListView.setOnRefreshListener(this);
		// The adapter receives the same list instance, so handler changes become visible after
		// setData.
		adapter = new MyQuestionAdapter(mActivity, list);

		listview.setAdapter(adapter);

		// After a 300 ms delay the list is set refreshing in code, which starts the first load
		// without a user pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullRefreshListView.setRefreshing();
			}
		}, 300);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到单聊群聊详情
				mActivity.sqliteManager.updateClickStatus(list.get(position - 1).msgid, uuid);

				Intent intent = new Intent(mActivity, ChatActivity.class);

				intent.putExtra("msgId", list.get(position - 1).msgid);// 传递msgid
				// false marks a one-to-one conversation for ChatActivity.
				intent.putExtra("isGroup", false);// 传递是群还是单

				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * 恢复
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Redraws existing rows on return; no new request is made.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_public_error_data:// 加载数据失败－点击刷新事件
			// Retry from the error panel requests the first page and unhides the list; an empty
			// reply hides it again.
			getData("");
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);

			break;
		case R.id.iv_back:
			mActivity.finish();
			break;
		case R.id.ll_public_no_data:// 没有我的提问信息，点击刷新事件
			getData("");
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData("");
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Paging needs a last row to take updatetime from. With an empty list the spinner is
		// simply stopped.
		if (list.size() != 0) {
			getData(list.get(list.size() - 1).updatetime);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * An empty or null time yields the first-page request tagged refresh_data. Any other time is
	 * added as a path segment after uuid and tagged load_data.
	 */
	public void getData(String time) {
		if (TextUtils.isEmpty(time)) {
			Message message = handle.obtainMessage();
			message.what = refresh_data;
			mActivity.requestData(Method.GET, "http://203.0.113.10/query/messages/" + uuid, null, message);
		} else {
			Message message = handle.obtainMessage();
			message.what = load_data;
			mActivity.requestData(Method.GET, "http://203.0.113.10/query/messages/" + uuid + "/" + time, null, message);
		}
	}
}
