/*
 * Shows a user's blood sugar records in a pull-to-refresh list that loads pages from the server. A
 * pull down sets flag to 0 and requests the newest page with no time. A pull up sets flag to 1 and
 * requests the page after the last loaded record's ct value. The reply reaches handler, which
 * parses it, replaces or extends the shared list according to flag, switches between the list and
 * the no-data layout, and tells MyAdapter to redraw. MyAdapter lays out one row per record: a
 * month/day label plus up to eight readings, each placed by its time-of-day label.
 */
package com.pelbetia.bloodsugar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.fragment.BaseFragment;
import com.pelbetia.info.BloodSugarInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class BloodSugarFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private View view;
	private ListView listview;
	private MyAdapter myAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_public_no_data;
	/**
	 * Records drawn by MyAdapter; only handler changes them, and the last entry's ct is the cursor
	 * for the next page.
	 */
	private List<BloodSugarInfo> list = new ArrayList<BloodSugarInfo>();

	/**
	 * Mode of the pending request: 0 means the reply replaces list, 1 means it is appended. It is
	 * read only when the reply arrives, so it must be set before each request is sent.
	 */
	private int flag = 0;
	private final int users_bloodsugar_query = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_blood_sugar, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view
				.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables both pull directions, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
	}

	@Override
	public void p_startpullDown() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a 300 ms delay, puts the list into its refreshing state; in this library
				// that also fires onPullDownToRefresh, which performs the first load.
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = 0;
		users_bloodsugar_query("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With nothing loaded there is no ct to page from, so a pull up falls back to a full
		// refresh with flag 0.
		if (list.isEmpty()) {
			onPullDownToRefresh(refreshView);
			return;
		}
		flag = 1;
		// For example, if the last record has ct 1700, the request path ends in "/1700" and the
		// returned records are appended after the existing ones.
		users_bloodsugar_query("" + list.get(list.size() - 1).ct);
	}

	private void users_bloodsugar_query(String time) {
		String url = "";
		// An empty time selects the path without a trailing segment, which is the request for the
		// first page.
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.1/users/bloodsugar/query/" + uuid;
		} else {
			url = "http://203.0.113.1/users/bloodsugar/query/" + uuid + "/" + time;
		}
		// Obtaining the message from handler and tagging it with users_bloodsugar_query routes the
		// reply to the matching case in handleMessage.
		Message message = handler.obtainMessage();
		message.what = users_bloodsugar_query;
		requestData(0, url, null, message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment is detached or its activity is finishing are
			// dropped before any view is touched.
			if (getActivity() != null && !getActivity().isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case users_bloodsugar_query:
					Object object = ParserManager.getBloodSugarInfos(json);
					object = onHandleErrorMessage(object);
					// Called before the null check so the refresh indicator stops even when the
					// reply turns out to be an error.
					mPullRefreshListView.onRefreshComplete();
					// A null result leaves list, visibility and adapter unchanged.
					if (object != null) {
						List<BloodSugarInfo> data = (List<BloodSugarInfo>) object;
						if (flag == 0) {
							list.clear();
						}
						list.addAll(data);
						// Checked after merging, so an empty first page shows the no-data layout
						// while an empty later page keeps the rows already loaded.
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						} else {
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

	class ViewHolder {
		TextView tv_date;
		TextView tv_one;
		TextView tv_two;
		TextView tv_three;
		TextView tv_four;
		TextView tv_five;
		TextView tv_six;
		TextView tv_seven;
		TextView tv_eight;

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			// Only a freshly inflated row looks up its nine TextViews; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.blood_sugar_item_show,
								null);
				viewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.tv_one = (TextView) convertView
						.findViewById(R.id.tv_one);
				viewHolder.tv_two = (TextView) convertView
						.findViewById(R.id.tv_two);
				viewHolder.tv_three = (TextView) convertView
						.findViewById(R.id.tv_three);
				viewHolder.tv_four = (TextView) convertView
						.findViewById(R.id.tv_four);
				viewHolder.tv_five = (TextView) convertView
						.findViewById(R.id.tv_five);
				viewHolder.tv_six = (TextView) convertView
						.findViewById(R.id.tv_six);
				viewHolder.tv_seven = (TextView) convertView
						.findViewById(R.id.tv_seven);
				viewHolder.tv_eight = (TextView) convertView
						.findViewById(R.id.tv_eight);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BloodSugarInfo info = list.get(position);
			String dateString = "";
			// For a string of the form xxxxMMdd, characters 4–5 become the month and 6–7 the day,
			// joined by 月; a date shorter than 8 characters gives an empty label.
			if (info.date.length() >= 8) {
				dateString = info.date.substring(4, 6) + "月"
						+ info.date.substring(6, 8);
			}
			viewHolder.tv_date.setText(dateString);
			// 复用的行先清空，没有记录的时段不显示上一行的值
			for (TextView tv : new TextView[] { viewHolder.tv_one, viewHolder.tv_two, viewHolder.tv_three, viewHolder.tv_four,
					viewHolder.tv_five, viewHolder.tv_six, viewHolder.tv_seven, viewHolder.tv_eight }) {
				tv.setText("");
			}
			// Each item goes to the column matching its time label; an unknown label is ignored
			// and a repeated label overwrites the earlier value. Values are stored in tenths, so
			// 56 is shown as "5.6".
			for (int i = 0; i < info.items.size(); i++) {
				if(info.items.get(i).time.equals("凌晨")){
					viewHolder.tv_one.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("早餐前")){
					viewHolder.tv_two.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("早餐后")){
					viewHolder.tv_three.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("午餐前")){
					viewHolder.tv_four.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("午餐后")){
					viewHolder.tv_five.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("晚餐前")){
					viewHolder.tv_six.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("晚餐后")){
					viewHolder.tv_seven.setText(""+info.items.get(i).value/10.0);
				}else if(info.items.get(i).time.equals("睡前")){
					viewHolder.tv_eight.setText(""+info.items.get(i).value/10.0);
				}
			}

			return convertView;
		}

	}
}
