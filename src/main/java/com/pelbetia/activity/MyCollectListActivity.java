/*
 * Shows the user's favourite doctors in a pull-to-refresh list and refreshes each doctor's online
 * state once a minute. A pull-down calls getFavorite with flag 0, which replaces the list. A
 * pull-up calls it with flag 1 and the last record's createtime, which appends. Both replies reach
 * the handler as what 1, which rebuilds doctorList from list and passes it to the adapter. A Timer
 * calls getOnlineDoctor on the UI thread, and that reply, what online_flag, gives the adapter a
 * string list. A failed favourites request swaps the list for the error panel, and tapping the
 * error or empty panel starts a new refresh.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.AskDoctorExpertAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.CollretListInfo;
import com.pelbetia.parse.ParserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zjtr.client.android.R;

public class MyCollectListActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener2 {
	private ImageView iv_back;
	private ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_public_error_data, ll_public_no_data;
	/**
	 * Holds every favourites record loaded so far, across pull-ups, in the order received; its
	 * last createtime is the cursor for the next pull-up.
	 */
	private List<CollretListInfo> list = new ArrayList<CollretListInfo>();
	/**
	 * Mirrors list one-to-one (each record's doctorInfo, same order) and is the adapter's data, so
	 * item clicks index into it.
	 */
	private List<AskDoctorExpertInfo> doctorList = new ArrayList<AskDoctorExpertInfo>();
	private TextView tv_title;
	private AskDoctorExpertAdapter adapter;
	private Timer timer = null;
	/**
	 * The what code for the online-state request; favourites use 1, and onErrorResponse uses this
	 * value to tell the two requests apart.
	 */
	private final static int online_flag = 3;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are dropped without touching
			// the views.
			if (!isFinishing()) {
				// Ends the refresh spinner for either reply type, including the periodic
				// online-state reply.
				mPullRefreshListView.onRefreshComplete();
				String json = msg.obj.toString();
				switch (msg.what) {
				case 1:
					Object object = onHandleErrorMessage(ParserManager
							.getFavoriteData(json));
					if (object != null) {
						List<CollretListInfo> sublist = (List<CollretListInfo>) object;
						// flag holds the value from the most recent getFavorite call. For example,
						// with 20 records loaded, a pull-up reply of 10 leaves 30, while a
						// pull-down reply of 10 leaves 10.
						if (flag == 0) {
							MyCollectListActivity.this.list.clear();
						}
						MyCollectListActivity.this.list.addAll(sublist);
						// Rebuilt from the whole list rather than appended to, so it stays aligned
						// with list after a replace.
						doctorList.clear();
						for (CollretListInfo info : list) {
							doctorList.add(info.doctorInfo);
						}
						adapter.setData(doctorList, "");
					}
					break;
				case online_flag:
					object = onHandleErrorMessage(ParserManager
							.getDoctorOnlineParser(msg.obj.toString()));
					if (object != null) {
						List<String> lists = (List<String>) object;
						adapter.setStringData(lists);
					}
					break;
				}

				// The empty panel appears only after a favourites reply leaves list empty, even
				// when the parse gave null.
				if (msg.what == 1 && list.size() == 0) {
					ll_public_no_data.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_collrct);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		// The home shortcut is visible only when activityCount is at least 3 or exactly -1; its
		// click returns through screenManager.backMainActivity.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的收藏");
		iv_back.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on the pull-down (reload) and pull-up (load more) callbacks implemented
		// below.
		mPullRefreshListView.setMode(Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new AskDoctorExpertAdapter(mContext, doctorList, "");
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the pull-to-refresh header
				Intent intent = new Intent(mContext, DoctorExpertDetailActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("info", (Serializable)doctorList.get(position - 1));
				// Request code 1 brings the result back to onActivityResult, which may reload the
				// list.
				startActivityForResult(intent, 1);
			}
		});
		 // The first load has no direct call: setRefreshing after 400 ms fires
		 // onPullDownToRefresh, which calls getFavorite("", 0).
		 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
				
			}
		}, 400);

		// refresh the online state of the doctors once a minute
		timer = new Timer();
		// The first poll runs after 1 s, then every 60 000 ms; the TimerTask runs on the timer's
		// thread, so the request is posted to the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getOnlineDoctor();
					}
				});
			}
		}, 1000, 1000 * 60);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the minute-by-minute polling; without it the task keeps firing after the screen is
		// gone.
		timer.cancel();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data != null){
			// The list reloads only when the detail screen returns a "collect" extra equal to
			// "collect", ignoring case.
			if(data.getStringExtra("collect").equalsIgnoreCase("collect")){
				mPullRefreshListView.setRefreshing();
			}
		}
	}

	public void getOnlineDoctor() {
		Message message = handler.obtainMessage();
		message.what = online_flag;
		requestData(Method.GET, "http://203.0.113.10/online/" + uuid,
				null, message);
	}

	/**
	 * Shared between getFavorite, which sets it, and the handler, which reads it when a reply
	 * arrives: 0 replaces, 1 appends.
	 */
	private int flag = 0;

	private void getFavorite(String time, int flag) {
		this.flag = flag;// 0代表下啦，1代表上拉
		String url;
		// An empty time requests the first page (…/doctor); otherwise the time is appended, as in
		// …/doctor/<createtime>.
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/get_favorite/" + uuid + "/doctor";
		} else {
			url = "http://203.0.113.10/get_favorite/" + uuid + "/doctor/" + time;
		}

		Message msg = handler.obtainMessage();
		msg.what = 1;
		requestData(Method.GET, url, null, msg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setRefreshing();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_public_no_data:
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed online-state poll goes only to the base handler; the list and its panels stay
		// as they are.
		if (error.msg != null && error.msg.what == online_flag) {
			super.onErrorResponse(error);
			return;
		}
		mPullRefreshListView.onRefreshComplete();
		super.onErrorResponse(error);
		ll_public_error_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		// With list cleared, a later pull-up has no createtime to send and only ends the refresh.
		list.clear();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getFavorite("", 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Nothing loaded means no cursor, so the pull-up just ends its spinner instead of sending
		// a request.
		if (MyCollectListActivity.this.list.size() > 0) {
			getFavorite(MyCollectListActivity.this.list.get(list.size() - 1).createtime,
					1);
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
		
	}
}
