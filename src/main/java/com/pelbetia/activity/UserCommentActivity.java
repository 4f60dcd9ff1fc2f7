/*
 * Shows the user comments for one doctor or one group in a pull-to-refresh list. The doctor or
 * group comes from the intent extras "did" and "gid", and "did" wins when both are set. A
 * pull-down, or a tap on the error or no-data panel, reloads from the start with an empty time. A
 * pull-up fetches the next page using the last item's updatetime. The handler parses each response
 * with the parser matching the id in use, and flag decides whether the result replaces or extends
 * the list that the adapter and the item-click handler share.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.UserCommentAdapter;
import com.pelbetia.info.UserCommentInfo;
import com.pelbetia.parse.ParserManager;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 用户评价详情
 */
public class UserCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
		View.OnClickListener {
	private ImageView iv_back;

	private PullToRefreshListView mPullRefreshListView;
	// 标识
	private int flag = 0;
	private ListView listview;
	private TextView tv_title;
	/**
	 * Holds the rows shown by the adapter, the rows the click handler reads by index, and the rows
	 * the paging code takes its cursor from, so all three must stay in step.
	 */
	private List<UserCommentInfo> list = new ArrayList<UserCommentInfo>();
	private UserCommentAdapter adapter;
	private LinearLayout ll_public_error_data;
	// 无数据页面
	private LinearLayout ll_public_no_data;
	// 医生/群组id
	private String did, gid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");

		setContentView(R.layout.activity_user_comment);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is 3 or more, or exactly -1;
		// otherwise it keeps the layout's own visibility.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();

			}
		});
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position includes the pull-to-refresh header row, so list row 1 maps to list
				// index 0. If neither id is set, a tap does nothing.
				if (!TextUtils.isEmpty(did)) {
					Intent intent = new Intent(UserCommentActivity.this.mContext, ChatNoSendActivity.class);
					intent.putExtra("msgId", list.get(position - 1).msgid);
					startActivity(intent);

				} else if (!TextUtils.isEmpty(gid)) {
					Intent intent = new Intent(UserCommentActivity.this.mContext, ChatActivity.class);
					intent.putExtra("msgId", list.get(position - 1).msgid);
					intent.putExtra("isGroup", true);
					startActivity(intent);
				}
			}
		});

		mPullRefreshListView.setOnRefreshListener(this);

		setData();

	}

	public void setData() {
		tv_title.setText("用户评价");
		adapter = new UserCommentAdapter(mContext, list);
		listview.setAdapter(adapter);
		// The first load goes through setRefreshing, which calls onPullDownToRefresh after the 400
		// ms delay, rather than calling getData directly.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 400);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UserCommentActivity.class.getSimpleName());
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UserCommentActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// flag 0 makes the next response replace the list rather than append to it.
		flag = 0;
		getData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// An empty list has no last updatetime to page from.
		if (list.size() == 0) {
			return;
		}
		flag = 1;
		// The last row's updatetime becomes the paging cursor: with updatetime T, getData appends
		// "/T" to the id path.
		getData(list.get(list.size() - 1).updatetime);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			flag = 0;
			getData("");
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_public_no_data:
			flag = 0;
			getData("");
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			break;
		}

	}

	// 获取数据

	public void getData(String time) {
		try {
			String url = "";
			// The same did-first rule as in handleMessage, so the request and its parser always
			// match; with neither id set the url stays empty.
			if (!TextUtils.isEmpty(did)) {
				url = "http://203.0.113.10/query/messages/bydid/" + did;
			} else if (!TextUtils.isEmpty(gid)) {
				url = "http://203.0.113.10/query/groupmessages/bygid/" + gid;
			}
			// An empty time means the first page, and no trailing segment is added.
			if (!TextUtils.isEmpty(time)) {
				url += "/" + time;
			}
			Message msg = handler.obtainMessage();
			requestData(0, url, null, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the activity has started finishing are dropped.
			if (isFinishing()) {
				return;
			}
			mPullRefreshListView.onRefreshComplete();
			Object object = null;
			// With neither id set, object stays null and the error panel is shown.
			if (!TextUtils.isEmpty(did)) {
				object = ParserManager.getFreeDoctorParser(msg.obj.toString());
				object = onHandleErrorMessage(object);
			} else if (!TextUtils.isEmpty(gid)) {
				object = ParserManager.getFreeGroupParser(msg.obj.toString());
				object = onHandleErrorMessage(object);
			}
			if (object != null) {
				List<UserCommentInfo> data = (List<UserCommentInfo>) object;
				// Page merge: with 10 rows shown, a pull-up sets flag 1 and 10 more rows arrive,
				// so the list grows to 20; a pull-down sets flag 0 and starts over from the new
				// data.
				if (flag == 0) {
					list.clear();
				}
				list.addAll(data);
				adapter.setData(list);
				if (list.size() == 0) {
					ll_public_no_data.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					list.clear();
				} else {
					ll_public_no_data.setVisibility(View.GONE);
					ll_public_error_data.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
			} else {
				// A null object means the parser result was missing or onHandleErrorMessage turned
				// it into null.
				ll_public_error_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
				list.clear();
				adapter.setData(list);
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		});
		// A network error swaps the list for the tappable error panel and empties the shared list,
		// so a later pull-up has no cursor until a reload succeeds.
		ll_public_error_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}

}
