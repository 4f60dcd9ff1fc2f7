/*
 * Lists the user's broadcast messages in a pull-to-refresh list. A pull-down sets flag 0 and
 * requests without a timestamp. A pull-up sets flag 1 and passes the last item's createtime. The
 * handler then replaces or appends broadcastInfos and toggles the empty panel. Each row shows the
 * title, plus an indicator driven by sqliteManager.getBroadcastReplyState for the message id. A
 * tap opens MyMessageDetailActivity with the body and id. onResume redraws the list so the
 * indicators re-read that state on return, and onResume and onPause bracket the page with
 * MobclickAgent analytics calls.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.BroadcastInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyMessageActivity extends BaseActivity implements OnRefreshListener2,
	OnClickListener {

	private TextView tv_title;
	private LinearLayout ll_public_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private ImageView iv_back;
	private MyAdapter myAdapter;
	/**
	 * All loaded pages in arrival order; MyAdapter reads it directly, so changes show only after
	 * notifyDataSetChanged.
	 */
	private List<BroadcastInfo> broadcastInfos = new ArrayList<BroadcastInfo>();
	/**
	 * Set just before each request and read by the handler when the reply lands: 0 replaces the
	 * list, 1 appends to it.
	 */
	private int flag = 0;
	private final int users_query_broadcast = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initView();
	}

	private void initView() {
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
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title); 
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的消息");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 skips the pull-to-refresh header row. getView later overwrites
				// isClick from the database whenever the row is drawn.
				broadcastInfos.get(position - 1).isClick = true;
				Intent intent = new Intent(mContext,
						MyMessageDetailActivity.class);
				intent.putExtra("content", broadcastInfos.get(position - 1).body);
				intent.putExtra("bid", broadcastInfos.get(position - 1)._id);
				startActivity(intent);
			}
		});

		// The first load comes from setRefreshing after 300 ms, which fires onPullDownToRefresh.
		startpullDown();

	}

	private void startpullDown() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so each indicator re-reads its state, which the detail screen updates
		// through updateBroadcastClickStatus.
		myAdapter.notifyDataSetChanged();
		// Starts analytics page timing; onPause ends it with the matching onPageEnd and onPause
		// calls.
		MobclickAgent.onPageStart(MyMessageActivity.class.getSimpleName()); 
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(MyMessageActivity.class.getSimpleName()); 
		MobclickAgent.onPause(this);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return broadcastInfos != null ? broadcastInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return broadcastInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler uses position, never id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the lookups run only when a row
			// is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mymessage_list_item, null);
				viewHolder.tv_message = (TextView) convertView
						.findViewById(R.id.tv_message);
				viewHolder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BroadcastInfo broadcastInfo = broadcastInfos.get(position);

			viewHolder.tv_message.setText(broadcastInfo.title);

			// A state of 0 shows the indicator and sets isClick true; any other value hides it and
			// sets isClick false.
			if(sqliteManager.getBroadcastReplyState(broadcastInfo._id)== 0){
				broadcastInfo.isClick = true;
				viewHolder.iv_img.setVisibility(View.VISIBLE);
				
				
			}else{
				broadcastInfo.isClick = false;
				viewHolder.iv_img.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_message;
		ImageView iv_img;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case users_query_broadcast:
					Object object = onHandleErrorMessage(ParserManager
							.query_broadcast(json));
					// Stops the spinner before the null check, so a reply that fails to parse
					// still ends the refresh.
					mPullRefreshListView.onRefreshComplete();
					if (object != null) {
						List<BroadcastInfo> brodcastInfo = (List<BroadcastInfo>) object;
						if (flag == 0) {
							broadcastInfos.clear();
						}
						broadcastInfos.addAll(brodcastInfo);
						// For example, a pull-down returning 0 items shows the empty panel, and a
						// later non-empty reply hides it again.
						if(broadcastInfos.size()==0){
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}else{
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						myAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		};
	};

	private void users_query_broadcast(String timestamp) {
		Message message = handler.obtainMessage();
		message.what = users_query_broadcast;
		String url;
		// A non-empty timestamp is appended after the uuid, as in …/broadcast/<uuid>/<createtime>;
		// an empty one requests from the start.
		if (!TextUtils.isEmpty(timestamp)) {
			url = "http://203.0.113.10/users/query/broadcast/" + uuid + "/"
					+ timestamp;
		} else {
			url = "http://203.0.113.10/users/query/broadcast/" + uuid;
		}
		requestData(Method.GET, url, null, message);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag = 0;
		users_query_broadcast("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (broadcastInfos.size() > 0) {
			flag = 1;
			// createtime is turned into a string by concatenation with "", whatever its field
			// type.
			users_query_broadcast("" + broadcastInfos.get(broadcastInfos.size() - 1).createtime);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
