/*
 * Shows news categories as swipeable tabs and, on the first visit, awards reading points. With
 * intent extra type 0, getData fetches the category names and onResponse builds one
 * HerbalistMsgFragment per name for the ViewPager and TabPageIndicator. Alongside that,
 * users_integral_type asks for the user's "zyzx" point records, and an empty result triggers
 * users_integral_gain, whose score is shown in a dialog. Category replies arrive through
 * onResponse and onErrorResponse, and point replies through the handler, keyed by message codes 8
 * and 3. With type 1 a single fixed tab is built and no request is sent.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.fragment.HerbalistMsgFragment;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 中医资讯
 */
@SuppressLint("HandlerLeak")
public class HerbalistMsgActivity extends BaseActivity implements
		Response.Listener<String>, OnClickListener {
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ListFragmentAdapter adapter;
	/** 返回按钮 */
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_public_error_data,ll_public_nodata;// 网络异常
	/**
	 * Set from the "type" extra: 0 loads categories and checks points, and 1 shows one fixed tab.
	 * Any other value leaves the title unset and the pager without an adapter.
	 */
	private int type = 0;
	
	private CurstomAlertDiaLog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_herbalist_msg);
		type = getIntent().getIntExtra("type", 0);

		ImageView iv_home  = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut stays hidden unless activityCount is at least 3 or equals -1.
		if(activityCount>=3 || activityCount==-1) {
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
		if(type==1){
			tv_title.setText("资讯");
		}else if(type==0){
			tv_title.setText("中医资讯");
		}

		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		
		ll_public_nodata = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_nodata.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);

		if(type==0){
			getData();
			
				users_integral_type();
			
		}else if(type==1){
			// In the type 1 path the fragment and its tab title use the same fixed label, and no
			// indicator is bound.
			HerbalistMsgFragment fragment = new HerbalistMsgFragment("糖资讯");
			listFragment.add(fragment);
			List<String> list = new ArrayList<String>();
			list.add("糖资讯");
			
			adapter = new ListFragmentAdapter(fm, listFragment, list);
			pager.setAdapter(adapter);
		}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(HerbalistMsgActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(HerbalistMsgActivity.this);
	}

	private void getData() {
		// Shows the progress dialog that onResponse dismisses.
		showDialogFragment("");
		String url = "http://203.0.113.1/categories/article";
		StringRequest stringRequest = getStringRequest(Method.GET, url, this,
				null);
		RequestManager.addRequest(stringRequest);
	}

	@Override
	public void onResponse(String response) {
		// A reply that lands after the activity began finishing is ignored, so no views are
		// touched.
		if (!isFinishing()) {
			dismissDialogFragment();
			// A null result from onHandleErrorMessage counts as failure and selects the error
			// view. Otherwise the result is the list of category names, used both to create the
			// fragments and as the tab titles.
			Object object = onHandleErrorMessage(ParserManager
					.getHerbalistIndicatorParser(response));
			if (object != null) {
				List<String> list = (List<String>) object;
				for (String str : list) {
					HerbalistMsgFragment fragment = new HerbalistMsgFragment(
							str);
					listFragment.add(fragment);
				}
				adapter = new ListFragmentAdapter(fm, listFragment, list);
				pager.setAdapter(adapter);
				indicator = (TabPageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(pager);
				indicator.setVisibility(View.VISIBLE);

				// Lays out the indicator again one second later, after setViewPager has created
				// its tabs.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						indicator.requestLayout();
					}
				}, 1000);
				
				// An empty name list shows the no-data view instead of an empty pager, and tapping
				// that view retries through onClick.
				if (list.size() == 0) {
					ll_public_nodata.setVisibility(View.VISIBLE);
					pager.setVisibility(View.GONE);

					list.clear();
				}
			} else {
				ll_public_error_data.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		super.onErrorResponse(error);
		ll_public_error_data.setVisibility(View.VISIBLE);
		pager.setVisibility(View.GONE);
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				Object object = null;
				
				switch (msg.what) {

				// 积分记录
				case 8:
					// Code 8 answers users_integral_type. An empty record list means no zyzx
					// points are recorded yet, so the claim request is sent; a non-empty list
					// sends nothing.
					object = onHandleErrorMessage(ParserManager
							.getScoreListInfos(json));
					if (object != null) {
						List<ScoreListInfo> list = (List<ScoreListInfo>) object;
						
						if (list.size() == 0) {
							users_integral_gain();
						}  
					}
					break;
					
				// 领取积分
				case 3:
					// Code 3 answers users_integral_gain. On success the zyzx flag is stored in
					// preferences and the score is shown in the dialog; a score of 5, for example,
					// appears after the plus sign.
					object = onHandleErrorMessage(ParserManager
							.getIntegralScore(json));
					if (object != null) {
						SPManager.putBoolean(prefrences, "sp_key_zyzx_flag", true);
						int score = (Integer) object;
						closeMsgDialog(score);
					}
					break;
					
		
				}
					
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Retry taps request the categories again and show the pager at once, and the reply then
		// decides which view stays visible.
		if (v.getId() == iv_back.getId()) {
			this.finish();
		} else if (v.getId() == ll_public_error_data.getId()) {
			getData();
			ll_public_error_data.setVisibility(View.GONE);// 网络异常
			pager.setVisibility(View.VISIBLE);
		}else if (v.getId() == ll_public_nodata.getId()) {
			getData();
			ll_public_nodata.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Method code 1 is Volley's POST, and the form map names the point type. The reply returns to
	 * the handler as code 3.
	 */
	private void users_integral_gain(){
		String url = "http://203.0.113.1/users/integral/gain/"+uuid;
		Message msg = handler.obtainMessage();
		msg.what = 3;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("integral_type", "zyzx");
		requestData(1, url, map, msg);
	}
	
	/**
	 * Method code 0 is Volley's GET, and the reply returns to the handler as code 8.
	 */
	private void users_integral_type(){
		String url = "http://203.0.113.1/users/integral/type/"+uuid+"/zyzx";
		Message msg = handler.obtainMessage();
		msg.what = 8;
	
		requestData(0, url, null, msg);
	}
	
	/**
	 * Confirm only closes the dialog, while the second button closes it and opens MyScoreActivity.
	 */
	public void closeMsgDialog(int score)
	{
		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"查看中医资讯＋" + score + "积分",R.drawable.score_shop_1, "确认", "查看积分",
				new OnAlertBtnClickListener() {
					// 确定
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				}, new OnAlertBtnClickListener() {

					// 查看积分
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(mContext,
								MyScoreActivity.class);
						startActivity(intent);
					}
				});
		alertDialog.show();
	}
}
