/*
 * Lets the user pick a phone-service slot for a private doctor or health adviser and returns it to
 * the calling screen. getData requests the available days, and the handler parses them into list
 * and shows the first day. The arrows step currentIndex through list; each step copies that day's
 * bitmask, price and formatted date into fields before updateData rebuilds timeList. The grid
 * shows timeList, and tapping a slot returns result code 1 with the display text, the slot bit,
 * the raw date and the price, then finishes.
 */
package com.pelbetia.activity2;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.CallYuyueInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 私人医生预约时间选取界面
 * 
 */
public class PrivateDoctorSubscribeTimeActivity extends BaseActivity implements
		OnClickListener {
	private String did = "";// 私人医生服务id
	private String gid = "";// 健康顾问服务id
	private ImageView iv_back;// 返回
	private TextView tv_title;// 标题栏
	private ImageView iv_time_left;// 上一个日期
	private TextView tv_time;// 日期
	private ImageView iv_time_right;// 下一个日期
	private GridView gv;// GridView
	private MyAdapter adapter;// 适配器
	/**
	 * These are slot labels in half-hour steps, where index i corresponds to bit i+1 of a day's
	 * time mask; bit 0 is not used for any slot.
	 */
	private String[] arr = { "9:30", "10:00", "10:30", "11:00", "11:30",
			"12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00",
			"15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30",
			"19:00", "19:30", "20:00", "20:30", "21:00" };

	private List<String> timeList = new ArrayList<String>();// 数据集合
	private List<CallYuyueInfo> list = new ArrayList<CallYuyueInfo>();// 数据集合
	/**
	 * Holds the current day's slot bitmask as a decimal string, which updateData decodes.
	 */
	private String binaryTime;// 时间段
	/**
	 * Index into list of the day on screen; it starts at 0, which is the day the handler shows
	 * first.
	 */
	private int currentIndex;// 当前坐标
	private String currentDate = "";
	private String price;// 价格

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_time);
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("电话服务时间");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_time_left = (ImageView) findViewById(R.id.iv_time_left);
		iv_time_left.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_time_right = (ImageView) findViewById(R.id.iv_time_right);
		iv_time_right.setOnClickListener(this);
		gv = (GridView) findViewById(R.id.gv);
		initdata();
		getData();

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int value = 0;
				// Finds the slot's index in arr. Every timeList entry is copied from arr, so a
				// match is expected; if none is found, value stays 0.
				for (int i = 0; i < arr.length; i++) {
					if (timeList.get(position).equalsIgnoreCase(arr[i])) {
						value = i;
						break;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("data",tv_time.getText() + timeList.get(position));
				// Encodes the chosen slot in the same bit layout that updateData reads: for
				// example, 10:00 is arr[1], so time is 1 << 2 = 4.
				intent.putExtra("time", String.valueOf(1 << (value + 1)));
				intent.putExtra("date", list.get(currentIndex).date);
				intent.putExtra("price", price);
				setResult(1, intent);
				finish();
			}

		});
	}

	private void initdata() {
		adapter = new MyAdapter();
		gv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_time_left:
			// The index is moved first and undone if it falls out of range, so on the first day it
			// stays 0 and only a toast appears.
			currentIndex = currentIndex - 1;
			if (currentIndex >= 0) {
				binaryTime=""+list.get(currentIndex).time;
				price=""+list.get(currentIndex).price;
				currentDate=OthersUtils.getWeekDateTime2(list.get(currentIndex).date);
				updateData();
			} else {
				currentIndex++;
				ToastUtil.show(mContext, "无上一页", true);
			}
			break;
		case R.id.iv_time_right:
			currentIndex = currentIndex + 1;
			// With an empty list, 1 is above list.size() - 1 = -1, so the index drops back to 0
			// and the toast shows.
			if (currentIndex <= list.size() - 1) {
				binaryTime=""+list.get(currentIndex).time;
				price=""+list.get(currentIndex).price;
				currentDate=OthersUtils.getWeekDateTime2(list.get(currentIndex).date);
				updateData();
			} else {
				currentIndex--;
				ToastUtil.show(mContext, "无下一页", true);
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	private class Holder {
		public TextView tv_time;// 时间
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timeList.size();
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
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_subscribe_time_item, parent, false);
				holder = new Holder();
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_time.setText(timeList.get(position));
			return convertView;
		}
	}

	private void updateData() {
		timeList.clear();
		tv_time.setText(currentDate);
		if (!TextUtils.isEmpty(binaryTime)) {
			// For example, binaryTime "6" gives "110"; dropping the lowest bit leaves "11", whose
			// rightmost char maps to arr[0] (9:30) and the next to arr[1] (10:00), so both slots
			// are listed.
			String times = Integer.toBinaryString(Integer
					.parseInt(binaryTime));
			// 去掉最低位后，第 i 位为 1 表示 arr[i] 时段可预约
			if (times.length() > 1) {
				times = times.substring(0, times.length() - 1);
				for (int i = 0; i < times.length(); i++) {
					if (times.charAt(times.length() - 1 - i) == '1') {
						timeList.add(arr[i]);
					}
				}
			}

		}
		// This runs even when binaryTime is empty, so the grid is emptied for a day that has no
		// mask.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the screen has started finishing are dropped before the
			// loading dialog is touched.
			if (PrivateDoctorSubscribeTimeActivity.this.isFinishing()) {
				return;
			}
			dismissDialogFragment();
			String json = msg.obj.toString();
			LogUtils.log("电话预约", json);
			try {
				JSONObject jsb = new JSONObject(json);
				switch (msg.what) {
				case 1:
					jsb.optString("type");
					// On success, list is replaced by the parsed days, and the first day is shown
					// only when at least one exists.
					list = (List<CallYuyueInfo>) onHandleErrorMessage(ParserManager
							.callYuyueInfo(json));
					if (list.size() > 0) {
						binaryTime = "" + list.get(0).time;
						price = "" + list.get(0).price;
						currentDate = OthersUtils.getWeekDateTime2(list.get(0).date);
						updateData();
					}
					break;
				}
			} catch (Exception e) {

			}
		};
	};

	private void getData() {
		showDialogFragment("");
		final Message message = handler.obtainMessage();
		message.what = 1;
		// did takes priority over gid; both go to the same endpoint, keyed by uuid and then the
		// service id.
		if (!TextUtils.isEmpty(did)) {
			requestData(Request.Method.GET,
					"http://203.0.113.10/query/doctor/call_v2/" + uuid + "/" + did, null,
					message);
		} else if (!TextUtils.isEmpty(gid)) {
			requestData(Request.Method.GET,
					"http://203.0.113.10/query/doctor/call_v2/" + uuid + "/" + gid, null,
					message);
		}
	}
}
