/*
 * Shows the user's orders in a pull-to-refresh list that loads pages from a server and opens a
 * detail screen for a tapped order. A pull down, or startData's delayed refresh, calls getData
 * with an empty time to fetch the first page; a pull up passes the last item's updatetime to fetch
 * more. requestData, from the base class, gets a Message from handler, and handleMessage reads
 * msg.obj as the response JSON. It parses that JSON, replaces or extends orderList, and then shows
 * either the list or the empty/error panel. orderList is shared by the adapter, the item click
 * handler, both loaders and onErrorResponse.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.OrderPayListAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.OrderListInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.SelectorUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyOrderPayListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	
	private ListView listview;
	private ImageView iv_home,iv_back;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_public_error_data;
	private TextView tv_data_state,tv_title;
	/**
	 * These values go in Message.what so handleMessage knows whether to replace orderList (1) or
	 * append to it (2).
	 */
	private static final int refresh_flag = 1;
	private static final int moredata_flag = 2;
	private RadioGroup rg;
	private OrderPayListAdapter adapter;
	/**
	 * Backs the adapter; a tapped row is looked up here by its list position minus one.
	 */
	private List<OrderListInfo> orderList = new ArrayList<OrderListInfo>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_pay_list);
		initView();
	}
	
	
	public void initView() {
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);
		// The home button is shown only when activityCount, from the base class, is at least 3 or
		// equals -1.
		if (activityCount>=3||activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的订单");
		
		RadioButton rb_2 = (RadioButton) findViewById(R.id.rb_2);
		// The background is a selector that SelectorUtils builds from a transparent drawable and a
		// green (#3eb859) one.
		rb_2.setBackgroundDrawable(SelectorUtils.setSelectorDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor("#3eb859"))));
		
		rg = (RadioGroup) findViewById(R.id.rg);
		
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Mode.BOTH enables a pull down, which goes to onPullDownToRefresh, and a pull up, which
		// goes to onPullUpToRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		tv_data_state = (TextView) findViewById(R.id.tv_data_state);
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new OrderPayListAdapter(mContext, orderList);
		listview.setAdapter(adapter);
		
		// A new instance starts with an empty list, so the first load begins here.
		if (orderList.size()==0) {
			startData();
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the pull-to-refresh header
				OrderListInfo mOrderInfo = orderList.get(position-1);
				Intent intent = new Intent();
				// "call" and "gcall" orders open the phone detail screen; the other listed
				// categories and sub_categories open the general detail screen.
				if("call".equalsIgnoreCase(mOrderInfo.category)||"gcall".equalsIgnoreCase(mOrderInfo.category)){
					intent.setClass(mContext, MyOrderPayPhoneDetailActivity.class);
				}else if ("question".equalsIgnoreCase(mOrderInfo.category)||"gquestion".equalsIgnoreCase(mOrderInfo.category)) {
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if("gfamilydoctor".equalsIgnoreCase(mOrderInfo.category) || "familydoctor".equalsIgnoreCase(mOrderInfo.category)){
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if("clinicshop".equalsIgnoreCase(mOrderInfo.category)){
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if ("moxibust".equalsIgnoreCase(mOrderInfo.category)) {
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if ("diamond-card".equalsIgnoreCase(mOrderInfo.sub_category)) {
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if ("platinum-card".equalsIgnoreCase(mOrderInfo.sub_category)) {
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}else if ("maxtor-card".equalsIgnoreCase(mOrderInfo.sub_category)) {
					intent.setClass(mContext, MyOrderPayDetailActivity.class);
				}
				intent.putExtra("info", mOrderInfo);
				// Request code 3 is checked in onActivityResult, where a result code of 3 reloads
				// the list.
				startActivityForResult(intent, 3);
			}

		});
	}


	private void startData() {
		// After 300 ms, setRefreshing shows the refresh header and starts a refresh through the
		// listener set in initView, which loads the first page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}


	@Override
	public void replaceFragment(Fragment fragment) {
		// Puts the fragment into ll_fragment and tags it with its simple class name.
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// commitAllowingStateLoss 不报错的提交fragment
		ft.replace(R.id.ll_fragment, fragment,fragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.ll_public_error_data:
			// The error panel acts as a retry button: it hides itself, shows the list again and
			// starts a new refresh.
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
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
		getData("");
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With nothing loaded there is no item to page from, so the spinner is just closed.
		if (orderList.size()==0) {
			mPullRefreshListView.onRefreshComplete();
		}else {
			// The last item's updatetime is the paging cursor; for example, 1500 leads to a
			// request for url+uuid+"/1500".
			String time =orderList.get(orderList.size()-1).updatetime+"";
			getData(time);
		}
	}
	
	private void getData(String time){
		Message message = handler.obtainMessage();
		String url = "http://203.0.113.1/order/list/all/";
		// An empty time requests url+uuid and is tagged refresh_flag; any other time is appended
		// after a slash and tagged moredata_flag.
		if (TextUtils.isEmpty(time)) {
			message.what = refresh_flag;
			requestData(Method.GET, url+uuid, null, message);
		}else {
			message.what = moredata_flag;
			requestData(Method.GET, url+uuid+"/"+time, null, message);
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Once the activity is finishing, the response is dropped and no views are touched.
			if (isFinishing()) {
				return;
			}
			// The spinner is closed before parsing, so it also stops when the response is an
			// error.
			mPullRefreshListView.onRefreshComplete();
			String json = msg.obj.toString();
			LogUtils.log("dingdan+++",json);
			switch (msg.what) {
			case refresh_flag:
				Object object = ParserManager.getOrderListParser(json);
				// An ErrorInfo result is shown as a toast and becomes null, so a failed response
				// leaves orderList unchanged.
				object =onHandleErrorMessage(object);
				if (object!=null) {
					List<OrderListInfo> mOrderList = (List<OrderListInfo>) object;
					// A first-page load replaces the whole list, while the moredata_flag branch
					// below appends to it.
					orderList.clear();
					orderList.addAll(mOrderList);
				}
				break;
			case moredata_flag:
				object = ParserManager.getOrderListParser(json);
				object =onHandleErrorMessage(object);
				if (object!=null) {
					List<OrderListInfo> mOrderList = (List<OrderListInfo>) object;
					orderList.addAll(mOrderList);
				}
				break;

			default:
				break;
			}
			// The adapter is given orderList again after either branch, including when nothing
			// changed.
			adapter.setData(orderList);
			// If the list is still empty after any response, the panel shows "暂无数据" and the list
			// is hidden.
			if (orderList.size()==0) {
				ll_public_error_data.setVisibility(View.VISIBLE);
				tv_data_state.setText("暂无数据");
				mPullRefreshListView.setVisibility(View.GONE);
			}else {
				ll_public_error_data.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
		};
	};
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// The list reloads when a detail screen returns 3 for request 3, or 100 for request 100.
		if (arg0==3&&arg1==3) {
			startData();
		}
		if (arg0==100&&arg1==100) {
			startData();
		}
	}
	
	
	@Override
	public Object onHandleErrorMessage(Object object) {
		// Only ErrorInfo results are turned into null; every other object, including a parsed
		// list, is returned as is.
		if (object!=null&&object instanceof ErrorInfo) {
			ToastUtil.show(mContext,"获取数据错误",true);
			object = null;
		}
		return object;
	}
	
	@Override
	public void onErrorResponse(VolleyError arg0) {
		super.onErrorResponse(arg0);
		// On a network failure, the list is cleared and hidden, and the panel shows the
		// tap-to-reload text that onClick handles.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
				ll_public_error_data.setVisibility(View.VISIBLE);
				tv_data_state.setText("点击屏幕 重新加载");
				mPullRefreshListView.setVisibility(View.GONE);
				orderList.clear();
				adapter.notifyDataSetChanged();
			}
		});
	};
	

}
