/*
 * Shows the bookable appointment slots of one doctor or one group, and lets the user open a slot
 * that still has places. The intent supplies either a doctor or a group, and getData picks the
 * matching query path. The handler parses the reply into the list field that MyAdapter reads
 * directly, so replacing that list and calling notifyDataSetChanged is how the rows refresh. A
 * failed request or an empty result hides the list and shows ll_public_error_data, and tapping
 * that panel reloads.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorYuYueInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class SubscribeSelectActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * Replaced wholesale by each successful response; the adapter and the item click listener read
	 * this field on every use, so they see the new list without being rebuilt.
	 */
	private List<DoctorYuYueInfo> list = new ArrayList<DoctorYuYueInfo>();
	private MyAdapter adapter;
	private AskDoctorExpertInfo doctorInfo;
	private GroupExpertInfo groupinfo;
	private ListView listView;
	private TextView tv_data_state;
	private LinearLayout ll_public_error_data;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
		groupinfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupinfo");
		setContentView(R.layout.activity_subscribe_select);
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is made visible only in these two activityCount cases; otherwise it
		// keeps the visibility the layout gives it.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
		ll_public_error_data.setOnClickListener(this);
		tv_data_state = (TextView) findViewById(R.id.tv_data_state);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
	}

	private void initData() {
		tv_title.setText("预约选择");
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remaining places are total minus booked, e.g. number 10 and yuyuenumber 10 give
				// 0, which blocks booking with a toast; any other value, including a negative one,
				// opens the detail screen.
				int value = list.get(position).number - list.get(position).yuyuenumber;
				if (value == 0) {
					ToastUtil.show(mContext, "剩余预约号为空，不能预约", true);
				} else {
					Intent intent = new Intent(mContext, SubscribeDetailActivity.class);
					intent.putExtra("info", (Serializable) list.get(position));
					// The doctor takes precedence when both extras are present.
					if (doctorInfo != null) {
						intent.putExtra("doctorInfo", doctorInfo);
					} else if (groupinfo != null) {
						intent.putExtra("groupInfo", groupinfo);
					}
					startActivityForResult(intent, 1);
				}
			}
		});
		getData();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Any return that carries an intent triggers a reload, whatever the request or result
		// code; a return with no intent leaves the list as it is.
		if (arg2 != null) {
			getData();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Views are left untouched once the activity is finishing; clearing list makes the adapter
		// report zero rows behind the error panel.
		if (!isFinishing()) {
			super.onErrorResponse(error);
			dismissDialogFragment();
			ll_public_error_data.setVisibility(View.VISIBLE);
			tv_data_state.setText("点击屏幕 重新加载");
			listView.setVisibility(View.GONE);
			list.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public_error_data:
			// Restores the list before reloading; the handler hides it again if the reload comes
			// back empty.
			ll_public_error_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			getData();
			break;

		case R.id.iv_back:
			finish();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.activity_subscribe_select_list, parent, false);
			}
			TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
			TextView tv_place = (TextView) v.findViewById(R.id.tv_place);
			TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
			TextView tv_surplus = (TextView) v.findViewById(R.id.tv_surplus);
			tv_time.setText(OthersUtils.getWeekDateTime(list.get(position).date, list.get(position).time));
			tv_place.setText(list.get(position).address);
			try {
				// price is given in cents
				float fl = (float) (list.get(position).price / 100.00);
				// E.g. price 12550 gives 125.5 and shows "￥125.5"; "#.##" drops trailing zeros, so
				// 10000 shows "￥100". If anything here throws, a recycled row keeps its old price
				// text.
				DecimalFormat fnum = new DecimalFormat("#.##");
				tv_price.setText("￥" + fnum.format(fl));
			} catch (Exception e) {
			}
			// Same remaining-places formula as the click listener, so the shown count matches what
			// decides whether booking is allowed.
			int value = list.get(position).number - list.get(position).yuyuenumber;
			tv_surplus.setText("预约号还剩" + String.valueOf(value));
			return v;
		}
	}
	
	private void getData() {
		showDialogFragment("");
		String url = "";
		if (doctorInfo != null) {
			// Both paths end with the inherited uuid field and then the doctor's or the group's
			// uuid; the group path adds an extra vip segment.
			url = "http://203.0.113.1/"
										+ "query/doctor/yuyue_v2/" + uuid + "/" + doctorInfo.uuid;
		} else if (groupinfo != null) {
			url = "http://203.0.113.1/"
						+ "query/group/yuyue_v2/vip/" + uuid + "/" + groupinfo.uuid;
		}
		// The reply is delivered to handler through this message.
		requestData(0, url, null, handler.obtainMessage());
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("重点科室||医生预约++", json);
				// A null result leaves list and the shown rows unchanged.
				Object object = onHandleErrorMessage(ParserManager.getQueryDoctorYuyue(json));
				if (object != null) {
					list = (List<DoctorYuYueInfo>) object;
					adapter.notifyDataSetChanged();
				}
				// Checked even after a null parse, so a first load that fails to parse also ends
				// on the no-data panel.
				if (list.size() == 0) {
					ll_public_error_data.setVisibility(View.VISIBLE);
					tv_data_state.setText("暂无数据");
					listView.setVisibility(View.GONE);
				}
			}
		};
	};
}
