/*
 * Lists the user's report analyses and lets them upload a new report. getData picks one of three
 * server endpoints from service_type and posts the JSON reply to handler. The handler fills list
 * and the adapter and switches between the list, the no-data panel and the error panel. Tapping a
 * row opens ReportAnalyzeDetailsActivity with that entry, and the right button starts
 * PathographyActivity for a result; a result code of 100 triggers a reload. Volley failures arrive
 * in onErrorResponse, which shows the error panel, and tapping either panel retries.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.pelbetia.adapter.ReportAnalyzeAdapter;
import com.pelbetia.info.ReportAnalyzeInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ReportAnalyzeActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2 {
	private ImageView iv_back, iv_shuxian;
	private TextView tv_title;
	private Button bt_right;
	private LinearLayout ll_public_error_data;
	private LinearLayout ll_public_no_data;
	private FrameLayout fl_bj;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private ReportAnalyzeAdapter adapter;
	private List<ReportAnalyzeInfo> list = new ArrayList<ReportAnalyzeInfo>();
	private String scard_id;
	private String service_type;
	private String did;
	/**
	 * Read by the handler: 0 replaces list with the new reply, and any other value appends the
	 * reply to it.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scard_id = getIntent().getStringExtra("scard_id");
		service_type = getIntent().getStringExtra("service_type");
		did = getIntent().getStringExtra("did");

		setContentView(R.layout.activity_person_health_record);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible only when activityCount is 3 or more, or exactly -1.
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
		iv_back.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setText("上传报告");
		tv_title.setText("报告分析");
		bt_right.setOnClickListener(this);
		bt_right.setVisibility(View.VISIBLE);
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		fl_bj = (FrameLayout) findViewById(R.id.fl_bj);
		iv_shuxian = (ImageView) findViewById(R.id.iv_shuxian);
		iv_shuxian.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling is turned off, so data comes from the direct getData calls in this class rather
		// than from gestures.
		mPullRefreshListView.setMode(Mode.DISABLED);
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new ReportAnalyzeAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						ReportAnalyzeDetailsActivity.class);
				// Adapter positions are one ahead of list indexes here, so a tap at position 1
				// opens list.get(0).
				intent.putExtra("info", (Serializable) list.get(position - 1));
				startActivity(intent);
			}
		});
		getData(0, "");
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (ReportAnalyzeActivity.this.isFinishing()) {
				return;
			}
			dismissDialogFragment();
			String json = msg.obj.toString();
			LogUtils.log("报告解读", json);
			switch (msg.what) {
			case 1:
				// A null result is treated as a failed load, while an empty list is treated as a
				// successful load with nothing to show.
				List<ReportAnalyzeInfo> data = (List<ReportAnalyzeInfo>) onHandleErrorMessage(ParserManager
						.getReportAnalyzeList(json));
				if (data != null) {
					if (flag == 0) {
						list.clear();
					}
					list.addAll(data);
					adapter.setData(list);
					// The no-data panel replaces the list area, and fl_bj and iv_shuxian are shown
					// only when there is at least one entry.
					if (list.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						fl_bj.setVisibility(View.GONE);
						iv_shuxian.setVisibility(View.GONE);
						list.clear();
					}else {
						ll_public_no_data.setVisibility(View.GONE);
						ll_public_error_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						fl_bj.setVisibility(View.VISIBLE);
						iv_shuxian.setVisibility(View.VISIBLE);
					}
				} else {
					// The error panel is shown and the adapter is emptied, so stale rows are not
					// left behind it.
					ll_public_error_data.setVisibility(View.VISIBLE);
					fl_bj.setVisibility(View.GONE);
					iv_shuxian.setVisibility(View.GONE);
					list.clear();
					adapter.setData(list);
				}
				break;
			}
		};
	};

	private void getData(int flag, String time) {
		showDialogFragment("");
		final Message message = handler.obtainMessage();
		message.what = 1;
		// Endpoint choice: service_type "scard" uses scardservice, an empty service_type uses
		// vipservice, and any other value uses familyservice; all are keyed by uuid.
		if (OthersUtils.isEquals(service_type, "scard")) {
			requestData(Request.Method.GET,
					"http://203.0.113.10/query/scardservice/baogao/" +uuid, null, message);
		} else {
			if (TextUtils.isEmpty(service_type)) {
				requestData(Request.Method.GET,
						"http://203.0.113.10/query/vipservice/baogao/" +uuid, null, message);
			} else {
				requestData(Request.Method.GET,
						"http://203.0.113.10/query/familyservice/baogao/" + uuid, null, message);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The refresh indicator is completed after a 100 ms delay on a new Handler, while the
		// panel changes below take effect at once.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			getData(0, "");
			// On retry, the panel is hidden and the list area restored right away, before the
			// reply arrives; the handler then chooses the final panel again.
			ll_public_error_data.setVisibility(View.GONE);
			fl_bj.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			Intent intent = new Intent(mContext, PathographyActivity.class);
			intent.putExtra("service_type", service_type);
			intent.putExtra("did", did);
			intent.putExtra("scard_id", scard_id);
			// Request code 20 is the one matched in onActivityResult to trigger a reload.
			startActivityForResult(intent, 20);
			break;
		case R.id.ll_public_no_data:
			getData(0, "");
       		ll_public_no_data.setVisibility(View.GONE);
       		fl_bj.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the upload screen reloads the list, and the 400 ms delay
		// postpones the request after returning to this screen.
		if (requestCode == 20 && resultCode == 100) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getData(0, "");
				}
			}, 400);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Passes flag 1 and the createtime of the last loaded entry as the time argument, which
		// needs list to hold at least one entry.
		getData(1, list.get(list.size() - 1).createtime);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Reloads from the start with flag 0.
		getData(0, "");
	}

}
