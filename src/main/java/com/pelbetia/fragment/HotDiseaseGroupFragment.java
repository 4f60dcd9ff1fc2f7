/*
 * Shows a paged list of hot groups for the inherited uuid, with the same flow as the doctor list:
 * gestures set flag and call the request method, the handler parses the reply into the shared
 * list, and the adapter draws it. Each row shows a name, skill text, an average rating and an
 * image, and tapping a row opens the group detail screen. A failed reply only stops the spinner
 * and leaves the rows and both views as they were.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.GroupDetailActivity;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.TagTextView2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class HotDiseaseGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private View view;
	private LinearLayout ll_public_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	/**
	 * 0 makes the next reply replace the list, 1 makes it append.
	 */
	private int flag = 0;
	private List<GroupExpertInfo> list = new ArrayList<GroupExpertInfo>();
	private MyAdapter myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hotdisease_group, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH lets pull-down reload and pull-up fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions are offset by one for the pull-to-refresh header
				Intent intent = new Intent();
				intent.setClass(getActivity(), GroupDetailActivity.class);
				intent.putExtra("tag", 1);
				// Example: tapping the first data row gives position 1, which maps to list index
				// 0. The extras carry tag 1, the item, its orgnization as title, its uuid as gid
				// and its tuijian flag.
				intent.putExtra("info", (Serializable) list.get(position - 1));
				intent.putExtra("title", list.get(position - 1).orgnization);
				intent.putExtra("gid", list.get(position - 1).uuid);
				intent.putExtra("tuijian", list.get(position - 1).tuijian);
				startActivity(intent);
			}
		});
		listview.setAdapter(myAdapter);
	}

	
	/**
	 * After 300 ms, hides the no-data view and starts refreshing, which reaches
	 * onPullDownToRefresh and loads the first page.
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
		// No cursor is sent, so the first page is requested; flag 0 clears old rows on success.
		flag = 0;
		users_hot_dgroups("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// The last row's updatetime is the paging cursor; an empty list sends none but the reply
		// is still appended.
		users_hot_dgroups(list.isEmpty() ? "" : "" + list.get(list.size() - 1).updatetime);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Ignores replies once the fragment is detached or its activity is finishing.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
			case users_hot_dgroups: {
				Object obj = onHandleErrorMessage(ParserManager.getGroupExpertParser(json));
				// The spinner is stopped before the result is checked, so it also ends when
				// parsing fails.
				mPullRefreshListView.onRefreshComplete();
				if (obj != null) {
					List<GroupExpertInfo> list1 = (List<GroupExpertInfo>) obj;
					if (flag == 0) {
						list.clear();
					}
					list.addAll(list1);
					if (list.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
				}
			}
				break;
			}
		}
	};

	/**
	 * Request code used both in message.what and as the switch case above.
	 */
	private final int users_hot_dgroups = 1;

	/**
	 * Same request shape as the doctor list but on the groups path: uuid ends the URL, bzh holds
	 * getRequest_key(), and updatetime is sent only for a non-empty cursor.
	 */
	private void users_hot_dgroups(final String time) {
		String url = "";
		url = "http://203.0.113.1/users/hot/groups/" + uuid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bzh", getRequest_key());
		if (!TextUtils.isEmpty(time)) {
			map.put("updatetime", time);
		}
		Message message = handler.obtainMessage();
		message.what = users_hot_dgroups;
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
			GroupExpertInfo info = list.get(position);
			Holder holder = null;
			if (convertView == null) {
				// Inflated with no parent, so the row root's own layout_ attributes are not
				// applied.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_group_item, null);
				holder = new Holder();
				holder.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
				holder.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
				holder.iv_left = (TagTextView2) convertView.findViewById(R.id.iv_left);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.ll_out.setBackgroundResource(R.drawable.selector_personalcenter2);
			// Visibility is set in both branches because recycled rows may still show an earlier
			// item's tag.
			if (info.tuijian){
				holder.iv_left.setVisibility(View.VISIBLE);
				holder.iv_left.setText("会员医馆");
			}else{
				holder.iv_left.setVisibility(View.GONE);
			}
			holder.tv_name.setText(info.orgnization);
			holder.tv_skill.setText(info.skill);
			// average rating: total score divided by number of ratings
			float rate;
			// Example: rate "45" and rated "10" give 45 / 10.0 = 4.5 stars; a missing value or
			// zero ratings yields 0 and avoids dividing by zero.
			if (!TextUtils.isEmpty(info.rated) && !TextUtils.isEmpty(info.rate)&& Integer.parseInt(info.rated) != 0) {
				rate = Integer.parseInt(info.rate) / Float.parseFloat(info.rated);
			} else {
				rate = 0.0f;
			}
			holder.rg_bar.setRating(rate);
			// Adding updatetime as a query gives a new image URL whenever the group's updatetime
			// changes.
			ImageLoaderUtils.displayImage("http://images.example/" + info.uuid + "?" + info.updatetime, holder.iv_image, R.drawable.pic_nomal);
			return convertView;
		}
	}

	class Holder {
		public LinearLayout ll_out;
		public TagTextView2 iv_left;
		public ImageView iv_image;
		public RatingBar rg_bar;
		public TextView tv_name, tv_skill;
	}

}
