/*
 * Lists question categories and opens AskDoctorReplyListActivity for the one tapped. On each
 * onResume it either requests the category map from the server or, if indicatorInfo is already
 * set, rebuilds the list from it, so returning to this screen reuses the parsed data. onResponse
 * stores the parsed map in indicatorInfo and calls setData, and failures show a tap-to-retry view.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.AskDoctorMainAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AskDoctorIndicatorInfo;
import com.pelbetia.parse.ParserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class HerbalistQuestionActivity extends BaseActivity implements
		OnItemClickListener, Response.Listener<String>, OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private ListView listView;
	private AskDoctorMainAdapter adapter;
	/**
	 * Holds the category names in the map's key order. It is passed to the adapter and indexed by
	 * row position in onItemClick.
	 */
	private List<String> list = new ArrayList<String>();
	private LinearLayout ll_public_error_data;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chinese_cyclopedia2);

		ImageView iv_home  = (ImageView) findViewById(R.id.iv_home);
		if(activityCount>=3 || activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		
		title = getIntent().getStringExtra("title");
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);

		listView = (ListView) findViewById(R.id.lv_baike);
		adapter = new AskDoctorMainAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HerbalistQuestionActivity.class.getSimpleName());
		MobclickAgent.onResume(HerbalistQuestionActivity.this);
		// Because fetching happens on resume rather than in onCreate, a load that failed before
		// any data was stored is tried again each time the screen returns to the foreground.
		if (indicatorInfo == null) {
			getData();
		} else {
			setData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HerbalistQuestionActivity.class.getSimpleName());
		MobclickAgent.onPause(HerbalistQuestionActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, AskDoctorReplyListActivity.class);
		Bundle bundle = new Bundle();
		// Passes the tapped name, the whole name list and that name's entry from the map. The list
		// and the entry are cast to Serializable, so their runtime types must be serializable.
		bundle.putString("category", list.get(position));
		bundle.putSerializable("categoryList", (Serializable) list);
		bundle.putSerializable("classfication", (Serializable) indicatorInfo
				.getMap().get(list.get(position)));
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	public void getData() {
		showDialogFragment("");
		StringRequest stringRequest = getStringRequest(Method.GET,
				"http://203.0.113.1/categories/question", this, null);
		RequestManager.addRequest(stringRequest, "categories/question");
	}

	public void setData() {
		// The names are rebuilt from scratch each time, so repeated resumes do not duplicate
		// entries. The click listener is attached only here, so rows cannot be tapped before data
		// exists.
		list.clear();
		for (String key : indicatorInfo.getMap().keySet()) {
			list.add(key);
		}
		adapter.setData(list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResponse(String response) {
		if (!isFinishing()) {
			dismissDialogFragment();
			Object obj = onHandleErrorMessage(ParserManager
					.getAskDoctorMainParser(response));
			// A null result from onHandleErrorMessage counts as failure: the retry view replaces
			// the list and the adapter is emptied.
			if (obj != null) {
				indicatorInfo = (AskDoctorIndicatorInfo) obj;
				setData();
			} else {
				ll_public_error_data.setVisibility(View.VISIBLE);

				listView.setVisibility(View.GONE);
				list.clear();
				adapter.setData(list);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network failure takes the same path as a reply that yields null.
		super.onErrorResponse(error);
		ll_public_error_data.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		list.clear();
		adapter.setData(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			// Requests again and shows the list right away, and the reply then decides whether the
			// error view returns.
			getData();
			ll_public_error_data.setVisibility(View.GONE);// 网络异常

			listView.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back:
			HerbalistQuestionActivity.this.finish();
			break;

		default:
			break;
		}
	}
}
