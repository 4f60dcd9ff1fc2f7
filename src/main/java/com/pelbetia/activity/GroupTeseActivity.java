/*
 * Shows a clinic's product list with pull-to-refresh at both ends and opens a product's detail
 * screen with a computed price. The clinic comes from a `GroupExpertInfo` extra or, failing that,
 * a "gid" string. `initView` triggers the first load by forcing a refresh, which reaches
 * `onPullDownToRefresh`. Pull-down reloads from the start; pull-up asks for items after the last
 * item's `updatetime`. `handler` parses each reply, and `flag` decides whether the new items
 * replace the list or are appended to it.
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
import com.pelbetia.adapter.GroupTeseAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.GroupTeseInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class GroupTeseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	private ImageView iv_back;
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private GroupTeseAdapter myAdapter;
	private LinearLayout ll_public_no_data;
	private List<GroupTeseInfo> list = new ArrayList<GroupTeseInfo>();
	private GroupExpertInfo info = null;
	private String gid;
	/**
	 * Forwarded unchanged to the detail screen so it knows the product was opened from a
	 * recommendation.
	 */
	private boolean tuijian;
	private final int query_group_goods= 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_tese);
		info = (GroupExpertInfo) getIntent().getSerializableExtra("info");
		gid = getIntent().getStringExtra("gid"); //诊所
		tuijian = getIntent().getBooleanExtra("tuijian", false);//根据这个字段判断是否是推荐进入产品的
		initView();
	}
	/**
	 * 0 means the next reply replaces the list (pull-down); 1 means it is appended (pull-up). It
	 * is set just before each request.
	 */
	private int flag = 0;
	private void initView() {
		ImageView iv_home=(ImageView) findViewById(R.id.iv_home);
        if(BaseActivity.activityCount >= 3 || BaseActivity.activityCount==-1)
        iv_home.setVisibility(View.VISIBLE);
        iv_home.setOnClickListener(new View.OnClickListener() {
			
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
		tv_title.setText("诊所商城");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// `BOTH` enables pull-down for reloading and pull-up for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		myAdapter = new GroupTeseAdapter(mContext, list);
		listview.setAdapter(myAdapter);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});

		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		
		// 点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupTeseActivity.this, GroupTeseDetailActivity.class);
				// The adapter position counts one row before the first product, so position 1 maps
				// to `list.get(0)`.
				GroupTeseInfo info = list.get(position - 1);
				intent.putExtra("productInfo", info);
				intent.putExtra("tuijian", tuijian);
				// Picks the price shown on the detail screen by tag: "specials" uses `price`,
				// "discount" uses the discounted price for VIP users and `price` otherwise, and
				// any other tag uses the attached product's amount. All amounts are in cents.
				if(info.tag.equals("specials")){
					String Str1 = "￥"+new DecimalFormat("#.##").format(info.price/100.0);
					intent.putExtra("price", Str1);
				}else if(info.tag.equals("discount")){
					String str = "￥"+new DecimalFormat("#.##").format(info.price/100.0);
					// The discount is a percentage: price 2500 with discount 80 gives 2500*80/100
					// = 2000, then 2000/100.0 = 20, shown as "￥20".
					String Str2 = "￥"+new DecimalFormat("#.##").format(info.price*info.discount/100/100.0);
					if(vip.equals("true")){
						intent.putExtra("price", Str2);
					}else{
						intent.putExtra("price", str);
					}
				}else{
					intent.putExtra("price", "￥"+new DecimalFormat("#.##").format(info.attach.product.amount/100.0));
				}
				startActivity(intent);
			}
		});
		
		// The listener is registered before `startpullDown` runs, so the forced refresh below
		// reaches `onPullDownToRefresh`.
		mPullRefreshListView.setOnRefreshListener(this);
		// A passed `GroupExpertInfo` takes precedence over "gid". If that clinic has no shop, the
		// empty view is shown and disabled, so tapping it does not retry. With neither present,
		// nothing loads.
		if(info != null){//有诊所信息
			if(info.clinicshop){
				startpullDown();
			}else{
				ll_public_no_data.setVisibility(View.VISIBLE);
				ll_public_no_data.setEnabled(false);
				mPullRefreshListView.setVisibility(View.GONE);
			}
			
			
		}else if(!TextUtils.isEmpty(gid)){
			startpullDown();
		}
				
	}
	
	private void startpullDown() {
		// Delays 300 ms before forcing the refresh state. The refresh listener then starts the
		// pull-down load.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}
	
	//先要知道有没有，在显示
	private void query_group_goods(String time){
		// The request URL is the user id plus the clinic id, with an optional time segment for
		// paging. The uuid of `info` is used before `gid`, as in `initView`.
		if(isFinishing()){
			return;
		}
		Message message = handler.obtainMessage();
		message.what = query_group_goods;
		if(info != null){
			if(!TextUtils.isEmpty(time)){
				requestData(0, "http://203.0.113.10/users/query_group_goods/"+uuid+"/"+info.uuid+"/"+time, null, message);
			}else{
				requestData(0, "http://203.0.113.10/users/query_group_goods/"+uuid+"/"+info.uuid, null, message);
			}
		}else if(!TextUtils.isEmpty(gid)){
			if(!TextUtils.isEmpty(time)){
				requestData(0, "http://203.0.113.10/users/query_group_goods/"+uuid+"/"+gid+"/"+time, null, message);
			}else{
				requestData(0, "http://203.0.113.10/users/query_group_goods/"+uuid+"/"+gid, null, message);
			}
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Ends the refresh animation on a network error so the list does not stay in the loading
		// state.
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.ll_public_no_data:
			// Tapping the empty view hides it, shows the list again and reloads from the start.
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			startpullDown();
			break;
		default:
			break;
		}
	}
	
	@Override
	public Object onHandleErrorMessage(Object object) {
		// Both a null parse result and an `ErrorInfo` clear the list and show the empty view. Null
		// is returned in both cases so `handler` skips its update; any other object is returned
		// unchanged.
		if (object != null) {
			if (object instanceof ErrorInfo) {
				ll_public_no_data.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setVisibility(View.GONE);
				list.clear();
				myAdapter.setData(list);
				object = null;
			}
		}else{
			mPullRefreshListView.onRefreshComplete();
			ll_public_no_data.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			list.clear();
			myAdapter.setData(list);
		}
		return object;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()){
				return;
			}
			LogUtils.log("currentThread+++", Thread.currentThread().getName());
			String json = msg.obj.toString();
			LogUtils.log("特色诊所商城+++", json);
			switch (msg.what) {
			case query_group_goods:
				// Only a non-null list gets past `onHandleErrorMessage`. The cast assumes
				// `getGroupTeseList` returns a `List<GroupTeseInfo>` on success.
				Object obj = onHandleErrorMessage(ParserManager.getGroupTeseList(json));
				if (obj != null) {
					List<GroupTeseInfo> data = (List<GroupTeseInfo>) obj;
					// A pull-down reply replaces the list; a pull-up reply is appended to it.
					if(flag==0){
						list.clear();
					}
					
					list.addAll(data);
					mPullRefreshListView.onRefreshComplete();
					// An empty list after the update, such as a first load with no products,
					// switches to the empty view instead of showing a blank list.
					if(list.size()==0){
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}else{
						
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.setData(list);
				}
				break;
			}
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resets to replace mode and requests with no time segment, which loads the first page.
		flag = 0;
		query_group_goods("");
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// 列表为空时没有最后一项的时间，从头加载
		if(list.isEmpty()){
			query_group_goods("");
			return;
		}
		// Uses the last item's `updatetime` as the paging cursor. For example, a last item with
		// updatetime 1500 requests the path ending in "/1500".
		query_group_goods(""+list.get(list.size()-1).updatetime);
	}
}
