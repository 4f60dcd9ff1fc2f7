/*
 * Shows a paged list of hot doctors for the inherited uuid, fetched from a server and drawn by the
 * inner adapter. Pull-down and pull-up gestures set flag to 0 or 1 and call the request method.
 * The reply arrives at the handler, which parses it, replaces or extends the shared list, and
 * switches between the list and the no-data view. The adapter reads that same list, so every
 * change to it is followed by notifyDataSetChanged. Tapping a row opens one of two doctor screens,
 * chosen by the row's mark.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.DoctorExpertInfoActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.TagTextView2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class HotDiseaseDocFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private View view;
	private LinearLayout ll_public_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	/**
	 * Paging mode for the next reply: 0 makes the handler replace the list (pull-down), 1 makes it
	 * append (pull-up).
	 */
	private int flag = 0;
	/**
	 * Backing data for MyAdapter; only the response handler clears it or adds entries.
	 */
	private List<AskDoctorExpertInfo> list = new ArrayList<AskDoctorExpertInfo>();
	private MyAdapter myAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hotdisease_doc, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
	}

	
	/**
	 * Waits 300 ms, then shows the list and puts it into the refreshing state, which the library
	 * reports through onPullDownToRefresh so the first page is requested.
	 */
	@Override
	public void p_startpullDown() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ll_public_no_data.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// An empty time sends no updatetime, asking for the first page; flag 0 makes the handler
		// drop old rows.
		flag = 0;
		users_hot_doctors("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// The last row's updatetime is the cursor for the next page, e.g. a last updatetime of
		// 1500 sends updatetime=1500. With an empty list no cursor is sent, yet flag stays 1, so
		// the reply is appended.
		users_hot_doctors(list.isEmpty() ? "" : "" + list.get(list.size() - 1).updatetime);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Drops replies that arrive after the fragment has left its activity or the activity
			// is finishing, before any view is touched.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
			case users_hot_doctors: {
				// A null result from onHandleErrorMessage goes to the else branch, which keeps the
				// current rows.
				Object obj = onHandleErrorMessage(ParserManager.getAskDoctorExpertParser(json));
				if (obj != null) {
					List<AskDoctorExpertInfo> list1 = (List<AskDoctorExpertInfo>) obj;
					if (flag == 0) {
						list.clear();
					}
					list.addAll(list1);
					// Ends the spinner for either gesture before the visibility choice below.
					mPullRefreshListView.onRefreshComplete();
					if (list.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
				} else {
					mPullRefreshListView.onRefreshComplete();
					// After a failed reply, the no-data view appears only when nothing was loaded
					// earlier.
					if (list.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * Request code stored in message.what; as a constant it can also serve as the switch case in
	 * the handler.
	 */
	private final int users_hot_doctors = 1;

	/**
	 * Builds the request: the URL ends with the inherited uuid, bzh carries getRequest_key(), and
	 * updatetime is added only when a cursor is given. The message comes from handler, which later
	 * reads its obj as the JSON text.
	 */
	private void users_hot_doctors(final String time) {
		String url = "";
		url = "http://203.0.113.1/users/hot/doctors/" + uuid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bzh", getRequest_key());
		if (!TextUtils.isEmpty(time)) {
			map.put("updatetime", time);
		}
		Message message = handler.obtainMessage();
		message.what = users_hot_doctors;
		requestData(1, url, map, message);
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
		public long getItemId(int id) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the click listener below can capture this row's item.
			final AskDoctorExpertInfo info = list.get(position);
			Holder holder = null;
			// Only new rows are inflated and have their child views cached in a Holder; recycled
			// rows reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_ask_expert_item2, parent, false);
				holder = new Holder();
				holder.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
				holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.textView2 = (TagTextView2) convertView.findViewById(R.id.iv_left);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.ll_out.setBackgroundResource(R.drawable.selector_personalcenter2);
			// Both branches set visibility because a recycled row may still show the tag from an
			// earlier item.
			if (info.tuijian){
				holder.textView2.setVisibility(View.VISIBLE);
				holder.textView2.setText("明星医生");
			}else{
				holder.textView2.setVisibility(View.GONE);
			}
			holder.tv_online.setText(" (预约)");
			// Appending updatetime as a query changes the image URL whenever the doctor's
			// updatetime changes.
			ImageLoaderUtils.displayImage("http://images.example/" + info.uuid + "?" + info.updatetime, holder.iv_image, R.drawable.pic_nomal);
			holder.tv_name.setText(info.name);
			holder.tv_hospital.setText(info.orgnization);
			if (TextUtils.isEmpty(info.title)) {
				holder.tv_doctorType.setVisibility(View.GONE);
			} else {
				holder.tv_doctorType.setVisibility(View.VISIBLE);
				holder.tv_doctorType.setText(info.title);
			}
			try {
				String price = info.price;
				if (!TextUtils.isEmpty(price) && !price.equals("0")) {
					// price is given in cents
					float price1 = (float) (Float.parseFloat(price) / 100.0);
					holder.tv_price.setText("￥" + new DecimalFormat("#.##").format(price1));
				} else {
					// An empty or "0" price shows ￥0 for VIP doctors and the free label otherwise.
					if ("true".equalsIgnoreCase(info.vip)) {
						holder.tv_price.setText("￥0");
					} else {
						holder.tv_price.setText("免费");
					}
				}
			} catch (Exception e) {
			}
			holder.tv_buy.setText(info.bought + "人购买");
			holder.tv_buy.setVisibility(View.GONE);
			holder.tv_content.setText(info.skill);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Rows marked "jm" open the info screen with the group id; all others open the
					// detail screen with flag 2, after categary is cleared on the list's own item.
					if (info.mark.equals("jm")) {
						Intent toDoctorInfo = new Intent(getActivity(), DoctorExpertInfoActivity.class);
						toDoctorInfo.putExtra("info", info);
						toDoctorInfo.putExtra("gid", info.groupid);
						toDoctorInfo.putExtra("fromWhere", "FamousDoctorActivity");
						getActivity().startActivity(toDoctorInfo);
					} else {
						Intent intent = new Intent(getActivity(), DoctorExpertDetailActivity.class);
						info.categary = "";
						intent.putExtra("info", info);
						intent.putExtra("flag", 2);
						getActivity().startActivity(intent);

					}
				}
			});
			return convertView;
		}
	}

	private class Holder {
		public LinearLayout ll_out;
		public TagTextView2 textView2;
		public ImageView iv_image;
		public TextView tv_name, tv_online, tv_hospital, tv_doctorType, tv_price, tv_buy, tv_content;
	}

}
