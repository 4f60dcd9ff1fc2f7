/*
 * Lists a group's expert doctors in a pull-to-refresh list and marks which of them are online. A
 * pull down reloads the first page, and a pull up asks for the page after the last loaded item's
 * updatetime. flag records which of the two is pending, so handler knows whether to clear before
 * appending. A Timer polls the online list every minute while the screen lives, and handler feeds
 * both replies into the same adapter. The GroupExpertInfo extra must be present, since its fields
 * are read in onCreate and its uuid keys every list request.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.AskDoctorExpertAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zjtr.client.android.R;

public class GroupZhuanjiaDetailActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	private ImageView iv_back;
	private TextView tv_title;
	private String title = "";
	private String gid = "";
	private String fromWhere;
	private PullToRefreshListView mPullRefreshListView;
	private AskDoctorExpertAdapter adapter;
	/**
	 * list backs the adapter and list2 mirrors it item for item. list2 supplies the paging cursor
	 * and the empty check.
	 */
	private List<AskDoctorExpertInfo> list = new ArrayList<AskDoctorExpertInfo>();
	private List<AskDoctorExpertInfo> list2 = new ArrayList<AskDoctorExpertInfo>();
	private LinearLayout ll_public_no_data;
	private ListView listview;
	private static final int online_flag = 1;
	private static final int request_flag = 2;
	private GroupExpertInfo info;
	private Timer timer = null;
	/**
	 * 0 means the next reply replaces the list; 1 means it is appended.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		gid = getIntent().getStringExtra("gid");
		fromWhere = getIntent().getStringExtra("fromWhere");
		info = (GroupExpertInfo) getIntent().getSerializableExtra("info");
		setContentView(R.layout.activity_group_zhuanjia_detail);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (BaseActivity.activityCount >= 3 || BaseActivity.activityCount == -1)
			iv_home.setVisibility(View.VISIBLE);
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		adapter = new AskDoctorExpertAdapter(mContext, list, "");
		adapter.setGroupName(info.orgnization);
		adapter.setFlag("GroupZhuanjiaDetailActivity");
		adapter.setTuijian(info.tuijian);
		adapter.setGid(gid);
		listview.setAdapter(adapter);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		// Starts the first load 400 ms after creation by putting the list into refreshing state,
		// which runs onPullDownToRefresh.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 400);
		timer = new Timer();
		// The first poll comes after one second, then every 60 seconds. The work is moved to the
		// UI thread, and nothing is sent while isLogin is false.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isLogin)
							getOnlineDoctor();
					}
				});
			}
		}, 1000, 60000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the polling, so no request is made after the screen is gone.
		timer.cancel();
	}

	/**
	 * 获取在线医生
	 */
	public void getOnlineDoctor() {
		Message message = handler.obtainMessage();
		message.what = online_flag;
		// The online request is keyed by uuid, not by the group id.
		requestData(Request.Method.GET, "http://203.0.113.10/online/" + uuid, null,
				message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				// The refresh indicator is ended for every reply, online polls included.
				mPullRefreshListView.onRefreshComplete();
				Object obj;
				String json = msg.obj.toString();
				LogUtils.log("专家医生信息", json);
				switch (msg.what) {
				case online_flag: // 判断是否是在线医生的标志
					obj = onHandleErrorMessage(ParserManager
							.getDoctorOnlineParser(msg.obj.toString()));
					if (obj != null) {
						// The online reply is a list of strings handed to the adapter to mark
						// doctors.
						List<String> list = (List<String>) obj;
						adapter.setStringData(list);
					}

					break;
				case request_flag: // 网络请求获取专家医生列表
					obj = onHandleErrorMessage(ParserManager
							.getAskDoctorExpertParser(json));
					if (obj != null) {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						List<AskDoctorExpertInfo> data = (List<AskDoctorExpertInfo>) obj;
						// Clearing only on a first-page reply keeps earlier pages when paging,
						// while a pull down replaces everything.
						if (flag == 0) {
							list.clear();
							list2.clear();
						}
						list.addAll(data);
						list2.addAll(data);

						// A reply that leaves list2 empty shows the no-data panel, e.g. a first
						// page with zero items. An empty later page keeps the existing rows.
						if (list2.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
						adapter.setData(list, "");
					} else {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the no-data panel retries by showing the list again and starting a pull-down
		// refresh.
		case R.id.ll_public_no_data:
			mPullRefreshListView.setVisibility(View.VISIBLE);
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setRefreshing();
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void getquerygroupdoctor(String gid, String time) {
		if (!isFinishing()) {
			Message message = handler.obtainMessage();
			message.what = request_flag;
			// flag 0: first page, flag 1: next page after the given update time
			if (flag == 0) {
				// The first page needs only the group id. Later pages add the cursor time as an
				// extra path segment.
				requestData(Request.Method.GET, "http://203.0.113.10/users/groupdoctors/"
						+ gid, null, message);
			} else if (flag == 1) {
				requestData(Request.Method.GET, "http://203.0.113.10/users/groupdoctors/"
						+ gid + "/" + time, null,
						message);
			}
		}
	}

	
	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object == null) {
			return null;
		}
		if (object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
           return null;
		}
		return object;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Ends the spinner before the base error handling, unless the screen is finishing.
		if (!isFinishing()) {
		mPullRefreshListView.onRefreshComplete();
		super.onErrorResponse(error);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) { // 下拉刷新
		flag = 0;
		getquerygroupdoctor(info.uuid, "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) { // 上拉加载
		flag = 1;
		// With nothing loaded there is no cursor, so the pull-up ends at once. Otherwise the last
		// item's updatetime, e.g. 1500, is sent as the text "1500".
		if (list2.size() != 0) {
			getquerygroupdoctor(info.uuid, list2.get(list2.size() - 1).updatetime
					+ "");
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
