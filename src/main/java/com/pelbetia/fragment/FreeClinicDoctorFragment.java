/*
 * Shows a pull-to-refresh list of free-clinic expert doctors loaded page by page over HTTP. A
 * pull-down (flag 0) requests the first page and replaces the list. A pull-up (flag 1) appends the
 * last item's updatetime to the URL and adds the results to the end. Each request is sent through
 * requestData with a Message from handler, whose what tag selects how the reply in msg.obj is
 * parsed. The handler updates the shared list, the adapter and the error or empty layouts. A Timer
 * polls the online doctors every minute and passes their ids to the adapter.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.FreeDoctorDetailActivity;
import com.pelbetia.adapter.FreekDoctorExpertAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.popupwindow.ExpertPopupWindow;
import com.pelbetia.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zjtr.client.android.R;

/**
 * 免费门诊-专家医生的fragment
 */
public class FreeClinicDoctorFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**网络请求参数*/
	private StringRequest request;

	/** 根布局mPullRefreshLayout **/
	private PullToRefreshListView mPullRefreshListView;
	/** PullToRefreshListView中的listview **/
	private ListView listview;
	/** Adapter */
	private FreekDoctorExpertAdapter adapter;
	/** 中西医 切换标签 */
	private TextView tv_expert, tv_sort;
	/** 中西医扩展区域 */
	private FrameLayout fl_expert;
	/** 传递的科室数据 */
	private List<String> categoryList = new ArrayList<String>();
	/** 传递的排序数据 */
	private List<String> sortList = new ArrayList<String>();
	/** 专家医生列表数据 */
	private List<AskDoctorExpertInfo> list = new ArrayList<AskDoctorExpertInfo>();

	/** 网络数据异常布局 */
	private LinearLayout ll_public_error_data;
	/** 网络数据为空布局 */
	private LinearLayout ll_public_no_data;

	/** 标志是下拉还是上拉：下拉=0   上拉=1 */
	private int flag = 0;
	/** 获取专家医生列表 */
	private static final int request_flag = 2;
	/** 定时获取在线医生数量 */
	private Timer timer = null;
	/** 在线医生数量 */
	private static final int online_flag=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list field outlives view recreation, so the initial load is only started while no
		// doctors are held.
		if (list.size() == 0) {
			startGetData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_freecliniccoctor,
				container, false);
	
		ll_public_error_data = (LinearLayout) view
				.findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		ll_public_no_data = (LinearLayout) view
				.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling from either end, so both onPullDownToRefresh and onPullUpToRefresh
		// get called.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent= new Intent(getActivity(), FreeDoctorDetailActivity.class);
				// One is subtracted because the list view's first row is a header. For example,
				// tapping the first doctor gives position 1 and reads list.get(0).
				intent.putExtra("info",(Serializable)list.get(position-1));
				startActivity(intent);
			}
		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new FreekDoctorExpertAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		tv_expert = (TextView) view.findViewById(R.id.tv_expert);
		tv_sort = (TextView) view.findViewById(R.id.tv_sort);
		fl_expert = (FrameLayout) view.findViewById(R.id.fl_expert);
		fl_expert.setVisibility(View.GONE);
		
		// 定时器---------在线医生数量--------------------
        timer = new Timer();
        // First poll comes after 1 s, then every 60 s. TimerTask runs on the timer's thread, so
        // the request is moved onto the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getOnlineDoctor();
                    }
                });
            }
        }, 1000, 60000);
        //--------------------------
        //未登录时提示
        if(!isLogin){
        	ToastUtil.show(getActivity(), "您需要登录以后才能查看在线义诊医生", true);
        }
		return view;
	}

	
	/** 开始获取数据--pulltoreflash不会执行第一次下拉动作 */
	public void startGetData() {
		// onCreate runs before onCreateView, so the 400 ms delay lets mPullRefreshListView exist
		// before setRefreshing starts a pull-down refresh through the listener.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 400);
	}

	/** 设置传入的数据---科室，排序方式 */
	public void setData() {
		// 添加科室
		categoryList.add(0, "全部科室");
		// 添加排序
		sortList.add("用户评价最高");
		sortList.add("购买数量最多");
		// 设置宿主的值===================
		tv_expert.setText(categoryList.get(0));
		// The two labels only become clickable here, so the popups in onClick are reachable only
		// after setData. Each call adds the entries again; two calls give four sort entries.
		tv_expert.setOnClickListener(this);
		tv_sort.setText(sortList.get(0));
		tv_sort.setOnClickListener(this);

	}

	/** 销毁布局 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the polling. onCreateView creates a new Timer each time the view is rebuilt.
		timer.cancel();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// flag 0 tells the handler to clear the list before adding the reply.
		flag = 0;
		getData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no items there is no updatetime to page from, so a pull-up does nothing.
		if (list.size() == 0) {
			return;
		}
		flag = 1;
		// If the last item's updatetime is 12345, the request goes to the base URL with "12345"
		// appended.
		getData(list.get(list.size() - 1).updatetime + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_expert:
			new ExpertPopupWindow(getActivity(), tv_expert, categoryList)
					.setOnClickPopupWindowListener(new ExpertPopupWindow.OnClickPopupWindowListener() {

						@Override
						public void onClickPopupWindow(Object value) {
							tv_expert.setText(value.toString());
							// The chosen text is what the handler later passes to adapter.setData,
							// and setRefreshing reloads the list.
							mPullRefreshListView.setRefreshing();
						}
					});
			break;

		case R.id.tv_sort:
			new ExpertPopupWindow(getActivity(), tv_sort, sortList)
					.setOnClickPopupWindowListener(new ExpertPopupWindow.OnClickPopupWindowListener() {

						@Override
						public void onClickPopupWindow(Object value) {
							tv_sort.setText(value.toString());
							mPullRefreshListView.setRefreshing();
						}
					});
			break;

		// Retry from the error layout reloads the first page and shows the list again.
		case R.id.ll_public_error_data:// 网络数据异常
			flag = 0;
			getData("");
			ll_public_error_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_back:// 返回
			((BaseActivity) getActivity()).finish();
			break;

		case R.id.ll_public_no_data:
			flag = 0;
			getData("");
			ll_public_no_data.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** 获取数据 */
	public void getData(String updatetime) {
		try {
			String url = "http://203.0.113.10/query/doctors/free/";
			// An empty updatetime leaves the bare URL, which is the first page.
			if (!TextUtils.isEmpty(updatetime)) {
				url += updatetime;
			}
			// The message belongs to handler. Its what tag picks the handler branch that parses
			// the reply.
			Message msg=handler.obtainMessage();
			msg.what=request_flag;
			requestData(Method.GET, url, null, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}





	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Replies arriving after the fragment has left its activity are dropped.
			if(getActivity()!=null&&!getActivity().isFinishing()&&isAdded()){
				((BaseActivity) getActivity()).dismissDialogFragment();
				switch (msg.what) {
				case request_flag:// 获取数据
					// The refresh indicator is stopped whether the parse succeeds or not.
					mPullRefreshListView.onRefreshComplete();
					Object obj = onHandleErrorMessage(ParserManager
							.getAskDoctorExpertParser(msg.obj.toString()));
	
					if (obj != null) {
						List<AskDoctorExpertInfo> item_list = (List<AskDoctorExpertInfo>) obj;
						// Pull-down replaces the list and pull-up appends to it. For example, 10
						// held items plus a page of 10 gives 20.
						if (flag == 0) {
							list.clear();
						}
						list.addAll(item_list);
						adapter.setData(list, tv_expert.getText().toString());
						// An empty result after the merge swaps the list for the no-data layout.
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
							list.clear();
						} else {
							ll_public_no_data.setVisibility(View.GONE);
							ll_public_error_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
	
					} else {
						// A null result from onHandleErrorMessage is shown as a data error and
						// empties the list.
						ll_public_error_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
						list.clear();
						adapter.setData(list, tv_expert.getText().toString());
					}
					break;
				case online_flag:
					Object obj1=onHandleErrorMessage(ParserManager.getDoctorOnlineParser(msg.obj.toString()));
					// If the online reply yields null, the adapter keeps its previous online ids.
					if(obj1!=null){
						List<String> onlineList=(List<String>) obj1;
						adapter.setStringData(onlineList);
					}
					break;	
				default:
					break;
				}
			}
		};
	};
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Only list requests are handled here, so a failed online poll changes nothing.
		// onRefreshComplete is posted to the UI thread while the other steps run on the calling
		// thread.
		switch (error.msg.what) {
		case request_flag:// 获取数据
			((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			});
			
			ll_public_error_data.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			list.clear();
			adapter.setData(list, tv_expert.getText().toString());
			break;
		}
	}
	
	/**获取在线医生数量*/
	public void getOnlineDoctor(){
        Message msg= handler.obtainMessage();
        msg.what=online_flag;
        // The uuid from the base fragment is appended to the online-doctor URL.
        requestData(Method.GET, "http://203.0.113.10/online/"+uuid, null,msg);
	}
}
