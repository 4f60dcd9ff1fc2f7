/*
 * Shows a pull-to-refresh list of an organisation's news, loaded from a street path or a studio
 * path depending on the `tag` extra. Pulling down requests the first page and replaces the list.
 * Pulling up passes the last item's `updatetime` so the next page is appended. Every response
 * reaches `handler` and goes through `onHandleErrorMessage`, which switches between the list and
 * the empty/error panel. Surviving items are merged into `list`, which the adapter and the
 * item-click handler share.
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

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.GroupDetailNewsAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupDetailNewsInfo;
import com.pelbetia.parse.ParserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 新闻中心
 */
public class GroupDetailNewsActivity extends BaseActivity implements OnClickListener,OnRefreshListener2{

	private String gid;//机构ID
	private ImageView iv_back;
	private TextView tv_title;
	private GroupDetailNewsAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private LinearLayout ll_public_error_data;
	/**
	 * Shared with the adapter and the item-click handler; only `handler` changes its contents.
	 */
	private List<GroupDetailNewsInfo> list = new ArrayList<GroupDetailNewsInfo>();
	//1 下拉刷新（清空列表）   2 上拉加载更多
	private int flag = 1;
	//tag  0 街道的   1 工作室的
	private TextView tv_data_state;
	private int tag = 0;
	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; `msg.obj`
	 * carries the JSON response text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the user leaves the screen are dropped.
			if (!isFinishing()) {
				dismissDialogFragment();
				// Stops the pull spinner whatever the result, so it never keeps spinning after an
				// error.
				mPullRefreshListView.onRefreshComplete();
				String json = msg.obj.toString();
				// Returns null for an error or null parse, so only a real item list gets past the
				// check below.
				Object object = onHandleErrorMessage(ParserManager.getNewsInfoData(json));
				if (object != null) {
					List<GroupDetailNewsInfo> mlist = (List<GroupDetailNewsInfo>) object;
					// `flag` was stored by the last `getData` call: 1 replaces the list, 2 appends
					// to it.
					if (GroupDetailNewsActivity.this.flag==1) {
						list.clear();
					}
					list.addAll(mlist);
					adapter.setData(list);
					
				}
				
				
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gid = getIntent().getStringExtra("gid");
		tag = getIntent().getIntExtra("tag", 0);
		setContentView(R.layout.activity_group_news);
		initView();
		initData();
	}
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible only when `activityCount` is at least 3 or exactly -1.
		if (activityCount>=3||activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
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
		tv_title.setText("新闻中心");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // `BOTH` enables both gestures, which reach `onPullDownToRefresh` and `onPullUpToRefresh`.
        mPullRefreshListView.setMode(Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载更多由上拉刷新处理
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new GroupDetailNewsAdapter(mContext, list);
		listview.setAdapter(adapter);
		//无数据提示
        ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
        // Tapping the empty/error panel calls `onClick`, which starts a new pull-down load.
        ll_public_error_data.setOnClickListener(this);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(mContext,GroupDetailNewsDetailActivity.class);
				// Subtracts one because the list's first row is not a news item; tapping the first
				// news row gives position 1, which reads `list.get(0)`.
				intent.putExtra("info", (Serializable)list.get(position-1));
				startActivity(intent);
			}
		});
	}
	private void initData() {
			// After 400 ms, `setRefreshing` shows the spinner and fires `onPullDownToRefresh`,
			// which loads the first page.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					mPullRefreshListView.setRefreshing();
				}
			}, 400);
	}
	/**
	 * 获取数据
	 * @param time 最后一条消息的时间
	 */
	private void getData(String time,int flag) {
		// Saved so that `handler` and `onHandleErrorMessage` know whether this response replaces
		// the list or appends to it.
		this.flag = flag;
		mPullRefreshListView.setVisibility(View.VISIBLE);
		// Resets any earlier empty state before each request; `onHandleErrorMessage` shows the
		// panel again if needed.
		ll_public_error_data.setVisibility(View.GONE);
		String url = "";
		// Tag 0 picks the street path and tag 1 the studio path; both end with `gid`.
		if(tag==0){
			url = "http://203.0.113.10/query/groups/news/street/"+gid;
		}else if(tag==1){
			url = "http://203.0.113.10/query/groups/news/studio/"+gid;
		}
		// A time is appended as one more path segment for paging; for example, `gid` "g1", tag 0
		// and time "123" end the path with `street/g1/123`.
		if (!TextUtils.isEmpty(time)) {
			url +=  "/"+time;
		}
		Message message = handler.obtainMessage();
		// The response comes back through this message to `handler`.
		requestData(0, url, null, message);
	}
	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object !=null) {
			if (object instanceof ErrorInfo) {
				ErrorInfo info = (ErrorInfo) object;
				ll_public_error_data.setVisibility(View.VISIBLE);
	        	mPullRefreshListView.setVisibility(View.GONE);
	        	object = null;
			}else if(object instanceof List<?>){
				// An empty page during pull-up leaves the existing items visible.
				if (((List<GroupDetailNewsInfo>) object).size()==0&&flag==1) {
					ll_public_error_data.setVisibility(View.VISIBLE);
		        	mPullRefreshListView.setVisibility(View.GONE);
				}
			}
		}else {
			ll_public_error_data.setVisibility(View.VISIBLE);
        	mPullRefreshListView.setVisibility(View.GONE);
		}
		return object;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Hides the list on a network failure as well as running the base handling.
		mPullRefreshListView.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			mPullRefreshListView.setRefreshing();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData("",1);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With no items there is no last `updatetime` to page from, so the spinner is just
		// stopped.
		if(list.size()!=0){
			// Pages from the last item's timestamp; with three items, it uses
			// `list.get(2).updatetime`.
			getData(list.get(list.size()-1).updatetime,2);
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
		
	}
}
