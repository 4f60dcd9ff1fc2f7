/*
 * Shows the current user's health log as a list, loaded once on creation with a GET keyed by uuid.
 * getData shows a progress dialog and hands the reply to handler, which parses it;
 * onHandleErrorMessage turns an error reply into null. handler then switches between the list, an
 * empty view and an error view. Both placeholder views reload on tap, network failures in
 * onErrorResponse show the error view, and tapping a row opens the detail screen for that record.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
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
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.PersonHealthRecordAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.HealthRecordInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class PersonHealthRecordActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2 {

	private ImageView iv_back;
	private LinearLayout ll_public_error_data;
	private LinearLayout ll_public_no_data;
	private FrameLayout fl_bj;
	private ImageView iv_shuxian;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private CurstomAlertDiaLog dialog;
	private PersonHealthRecordAdapter adapter;
	/**
	 * Records backing the adapter. Each parsed reply replaces this list, and it is cleared on an
	 * error or an empty result.
	 */
	private List<HealthRecordInfo> list = new ArrayList<HealthRecordInfo>();
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_health_record);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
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
		tv_title.setText("健康日志");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		// 加载二级页面
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		fl_bj = (FrameLayout) findViewById(R.id.fl_bj);
		iv_shuxian = (ImageView) findViewById(R.id.iv_shuxian);
		iv_shuxian.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 禁止上下拉
		mPullRefreshListView.setMode(Mode.DISABLED);
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new PersonHealthRecordAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext,
						PersonHealthRecordDetailActivity.class);
				// Position is reduced by one because the pull-to-refresh list puts a header row
				// ahead of the adapter's first item. The record is passed whole as a Serializable
				// extra.
				intent.putExtra("info", (Serializable) list.get(position - 1));
				startActivity(intent);
			}
		});
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击重新加载二级页面
		case R.id.ll_public_error_data:// 加载失败
			// Retry starts a new load and shows the list again right away; handler switches the
			// views again once the reply arrives.
			getData();
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_shuxian.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_public_no_data:// 暂无数据
			getData();
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_shuxian.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String str = msg.obj.toString();
				switch (msg.what) {
				case 1: {
					Object object = onHandleErrorMessage(ParserManager
							.getHealthrecordListParser(str));
					if (object != null) {
						// The parse result becomes the new list. An empty result shows the no-data
						// view, while a non-empty one hides both placeholders.
						list = (List<HealthRecordInfo>) object;
						adapter.setData(list);
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							fl_bj.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							iv_shuxian.setVisibility(View.GONE);
							list.clear();
						} else {
							ll_public_no_data.setVisibility(View.GONE);
							ll_public_error_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							iv_shuxian.setVisibility(View.VISIBLE);
						}
					} else {
						// A null result, from an error reply or one that fails to parse, shows the
						// retry view and empties the adapter.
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

			}
		}
	};

	/**
	 * 解析错误信息，并根据情况进行显示处理
	 * 
	 * @param object
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		// An error reply only shows a generic toast and yields null, which sends handler to the
		// error view.
		dismissDialogFragment();
		if (object == null) {
			return null;
		} else if (object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
			return null;
		}
		return object;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Completion of the refresh is delayed 100 ms. After the base handling runs, the error
		// view replaces the list and the adapter is emptied.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		}, 100);
		super.onErrorResponse(error);
		ll_public_error_data.setVisibility(View.VISIBLE);
		fl_bj.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		iv_shuxian.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}

	/**
	 * 获取针对这个人的健康日志
	 */
	private void getData() {
		// The progress dialog has no message; handler and onHandleErrorMessage dismiss it.
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = 1;
		requestData(Request.Method.GET, "http://203.0.113.10/"
				+ "get_custom/" + uuid, null, msg);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
}
