/*
 * Shows a list of VIP activity images fetched from the server and opens the sign-up screen for the
 * one tapped. onCreate reads the title extra, then initView wires the views and starts the request
 * at once. The reply comes back through handler, which parses it into list and refreshes
 * MyAdapter, and MyAdapter reads that same list field. Until a reply arrives list is null, so the
 * adapter reports zero rows. Tapping a row passes that row's ActivityInfo to
 * HealthCardBaoMActivity under the key "info".
 */
package com.pelbetia.vipprivilege;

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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.ActivityInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

import zjtr.client.android.R;

public class HealthCardActivityActivity extends BaseActivity implements OnRefreshListener2<ListView>,OnClickListener{
	
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private ImageView iv_back;
	private MyAdapter myAdapter;
	private LinearLayout ll_public_no_data;
	
	/**
	 * Optional heading from the launching intent's "title" extra; when it is absent or empty, the
	 * layout's own text stays.
	 */
	private String title;
	
	//users/vip_activities
	private final int users_vip_activities=1;
	/**
	 * Parsed activities, replaced as a whole on each successful reply and read by MyAdapter; null
	 * until the first such reply.
	 */
	private List<ActivityInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_card_bm);
		title=getIntent().getStringExtra("title");
		initView();

	}

	private void initView() {
		ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
		// The home shortcut is made visible only when activityCount is at least 3 or exactly -1;
		// otherwise the layout's default visibility stands.
		if(activityCount >= 3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		//返回
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		ll_public_no_data=(LinearLayout)findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pull gestures are switched off, so the empty refresh callbacks further down are not
		// reached through pulling.
		mPullRefreshListView.setMode(Mode.DISABLED);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter=new MyAdapter();
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext,HealthCardBaoMActivity.class);
				// position counts one leading row ahead of the data, so tapping position 1 opens
				// list.get(0).
				intent.putExtra("info", (Serializable) list.get(position-1));
				startActivity(intent);
			}
		});
		
		// Loading starts as soon as the views are ready; the progress dialog opened here is
		// dismissed in handler when a reply arrives.
		users_vip_activities();

	}
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(HealthCardActivityActivity.class.getSimpleName()); 
	    MobclickAgent.onResume(this);  
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthCardActivityActivity.class.getSimpleName()); 
		MobclickAgent.onPause(this); 
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen has begun finishing is dropped, so no view is
			// touched.
			if (!isFinishing()) {
				Object obj;
				// msg.obj must be non-null, because its string form is taken as the raw JSON
				// reply.
				String json=msg.obj.toString();
				LogUtils.log("活动list++++", json);
				dismissDialogFragment();
				switch (msg.what) {
				case users_vip_activities:
					obj=ParserManager.getVip_activity(json);
					// When onHandleErrorMessage returns null, the list and the no-data panel are
					// left as they were.
					obj=onHandleErrorMessage(obj);
					if (obj!=null) {
						list=(List<ActivityInfo>)obj;
						myAdapter.notifyDataSetChanged();
						
						// A valid but empty reply shows the no-data panel; a non-empty reply hides
						// it again.
						if (list.size()==0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
						}else{
							ll_public_no_data.setVisibility(View.GONE);
						}
						
					}
					break;

				default:
					break;
				}
			}
		}

	};
	/**
	 * 获取活动列表
	 */
	private void users_vip_activities() {
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = users_vip_activities;
		// Request mode 0 with no parameters; msg.what routes the reply to the matching case in
		// handler.
		requestData(0, "http://203.0.113.1/users/vip_activities", null, msg);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Covers the time before the first reply, when list is still null.
			if (list!=null) {
				return list.size();
				
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The row layout is inflated only for a new row, and its ImageView is cached in a
			// ViewHolder tag; recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.healthcard_activity_item, null);
				viewHolder.iv_img=(ImageView)convertView.findViewById(R.id.iv_img);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Each row shows only the activity's image, scaled to fit inside the view, with
			// pic_nomal passed as the fallback drawable.
			ActivityInfo info=list.get(position);
			ImageLoaderUtils.displayImage(info.image,
					viewHolder.iv_img, ScaleType.CENTER_INSIDE,
					R.drawable.pic_nomal);
			return convertView;
		}
		
	}
	class ViewHolder{
		ImageView iv_img;
	}
}
