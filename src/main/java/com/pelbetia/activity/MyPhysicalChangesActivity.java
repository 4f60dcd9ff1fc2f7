/*
 * Shows the user's records in two lists, chosen by the radio buttons rb_1 and rb_2 and held in
 * list and list2, through one pull-to-refresh list and one adapter. A pull down, including the
 * automatic one shortly after start, calls requestData. requestData tags the message with what 1
 * or 2 after the checked button and fetches that tab's records, and the handler parses the reply
 * into the matching list. A pull up asks for more using the last record's createtime, and the flag
 * field tells the handler whether to replace or append. Tapping a row opens a detail screen chosen
 * by the checked button.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.MyPhysicalChangesAdapter;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyPhysicalChangesActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	private ImageView iv_back;
	private PullToRefreshListView mPullRefreshListView;
	private MyPhysicalChangesAdapter adapter;
	private ListView listview;
	private RadioButton rb_1, rb_2;
	private TextView tv_title;
	private LinearLayout ll_public_error_data, ll_public_no_data;
	/**
	 * 0 makes the handler clear the target list before adding a reply (pull down) and 1 makes it
	 * append (pull up); it is set just before each request and read when the reply arrives.
	 */
	private int flag = 0;
	/**
	 * Read from preferences in initView and put into every request path; it is empty when no login
	 * id is stored.
	 */
	private String uuid = "";
	/**
	 * Records for the rb_1 tab, while list2 holds the other tab's records; each keeps its own
	 * data, so switching tabs can show it again without a new request.
	 */
	private List<PhysicalChangesInfo> list = new ArrayList<PhysicalChangesInfo>();
	private List<PhysicalChangesInfo> list2 = new ArrayList<PhysicalChangesInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is fixed before super.onCreate, so the screen starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myphysicalchanges);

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
		initView();
		startpullDown();
	}

	/**
	 * 一开始加载自动执行下拉 制造刷新假象
	 */
	private void startpullDown() {
		// After 350 ms setRefreshing shows the refresh header and the library reports it as a pull
		// down, so onPullDownToRefresh makes the real request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 350);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MyPhysicalChangesActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyPhysicalChangesActivity.class
				.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/** 初始化控件 */
	private void initView() {
		uuid = prefrences.getString("login_uuid", "");

		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("体质变化");
		tv_title.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH enables pull down to reload and pull up to load further records by cursor.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();

		adapter = new MyPhysicalChangesAdapter(mContext);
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

				// The checked button, not the adapter contents, decides which list the row is read
				// from.
				if (rb_1.isChecked()) {
					// The data index is position minus one, because the list view counts one row
					// ahead of the data.
					String tizhi = list.get(position - 1).tizhi;
					int value = 0;
					// Finds the first id from 1 to 9 whose text from sqliteManager appears in the
					// record's tizhi; for example, if id 4's text is contained, value becomes 4
					// and the search stops, and value stays 0 when no id matches.
					for (int i = 1; i <= 9; i++) {
						if (tizhi.contains(sqliteManager.getTizhiValueById(i))) {
							value = i;
							break;
						}
					} 
					Intent intent=new Intent();
					intent.putExtra("flag", value);
					
					// createtime goes through TimeUtils.millisToDate, so it is treated as
					// milliseconds.
					intent.putExtra("time", TimeUtils.millisToDate(list
							.get(position - 1).createtime));  
					intent.setClass(mContext, ConstitutionPlanActivity.class);
					startActivity(intent);
				} else {
					String tizhi = list2.get(position - 1).tizhi;
					Intent intent = new Intent(mContext,
							ThreeminutesResultActivity.class);
					intent.putExtra("type", tizhi);
					intent.putExtra("max", 100);
					intent.putExtra("flag", true);
					startActivity(intent);
				}
			}
		});
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_1.setOnClickListener(this);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_1:
			// Ends any refresh in progress before swapping lists; an empty list then triggers a
			// fresh pull down for that tab, otherwise the kept data is shown with no request.
			mPullRefreshListView.onRefreshComplete();
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			adapter.setData(list);
			if (list.size() == 0) {
				startpullDown();
			}
			break;
		case R.id.rb_2:
			mPullRefreshListView.onRefreshComplete();
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			adapter.setData2(list2);
			if (list2.size() == 0) {
				startpullDown();
			}
			break;

		// The error panel acts as a retry: it hides itself, shows the list again and starts a new
		// pull down.
		case R.id.ll_public_error_data:
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			startpullDown();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * 获取的数据
	 * 
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are ignored.
			if (!MyPhysicalChangesActivity.this.isFinishing()) {
				mPullRefreshListView.onRefreshComplete();
				// msg.obj is taken as the reply text; a null result after onHandleErrorMessage
				// leaves both lists and the views as they were.
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				Object object = null;

				object = ParserManager.getPhysicalParser(json);
				object = onHandleErrorMessage(object);
				switch (msg.what) {
				case 1:
					// 标准体系
					if (object != null) {
						List<PhysicalChangesInfo> mList = (List<PhysicalChangesInfo>) object;
						// Replaces on pull down (flag 0) and appends on pull up (flag 1).
						if (flag == 0) {
							list.clear();
						}
						list.addAll(mList);
						// The reply is kept even when the user has switched to the other tab, but
						// the views are only updated while rb_1 is still checked.
						if (!rb_1.isChecked()) {
							break;
						}
						// An empty list swaps the pull-to-refresh view for the no-data panel.
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						} else {
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						adapter.setData(list);
					}
					break;
				case 2:
					// 辩证体系
					if (object != null) {
						List<PhysicalChangesInfo> mList = (List<PhysicalChangesInfo>) object;
						if (flag == 0) {
							list2.clear();
						}
						list2.addAll(mList);
						// Mirrors case 1 for list2: the views are updated only while rb_1 is not
						// checked.
						if (rb_1.isChecked()) {
							break;
						}
						if (list2.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						} else {
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						adapter.setData2(list2);
					}
					break;
				}
			}
		}
	};

	private void requestData(String time) {

		// what records which tab was checked when the request was sent, so the reply fills that
		// tab's list even if the tab changes before it arrives.
		Message message = handler.obtainMessage();
		String type = "";
		if (rb_1.isChecked()) {
			message.what = 1;
			type = "biaozhun/";
		} else {
			message.what = 2;
			type = "hanre/";
		}

		// An empty time fetches from the start; a non-empty one is added as one more path segment
		// and serves as the paging cursor.
		if (!TextUtils.isEmpty(time)) {
			requestData(Request.Method.GET, "http://203.0.113.10/testrecords/type/"
					+ type + uuid + "/" + time, null, message);
		} else {
			requestData(Request.Method.GET, "http://203.0.113.10/testrecords/type/"
					+ type + uuid, null, message);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag = 0;
		requestData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;

		// With nothing loaded on the checked tab there is no cursor, so the pull is ended at once
		// without a request.
		if ((rb_1.isChecked() && list.size() == 0)
				|| (!rb_1.isChecked() && list2.size() == 0)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			if (rb_1.isChecked()) {
				// The cursor is the last record's createtime; for example, if it is 1500 the path
				// ends in /1500, and the reply is appended because flag is 1.
				requestData("" + list.get(list.size() - 1).createtime);
			} else {
				requestData("" + list2.get(list2.size() - 1).createtime);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The error panel replaces the list view, and list is emptied and handed to the adapter,
		// so a later rb_1 tap finds it empty and pulls again.
		super.onErrorResponse(error);
		mPullRefreshListView.onRefreshComplete();
		ll_public_error_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}
}
