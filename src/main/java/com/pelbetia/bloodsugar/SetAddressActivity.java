/*
 * Lists the user's saved addresses in a pull-to-refresh list and lets the user delete one, make
 * one the default, edit one or add a new one. Each action builds a server URL ending in the user's
 * uuid and sends it through the inherited requestData with a Message whose what code picks a
 * branch in the shared handler, which parses the reply and updates the list. Reloads after a
 * change go through p_startpullDown, which puts the list into its refreshing state so the
 * pull-down callback issues the query. The flag field is set by the two pull callbacks and read in
 * the handler, and the handler also keeps the current default address as JSON in preferences under
 * define_address.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.AddressListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class SetAddressActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	private TextView tv_add_new_address;
	private LinearLayout ll_public_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private MyAdapter myAdapter;
	/**
	 * 0 means the next query reply replaces the list and 1 means it is appended. It is set when a
	 * query is sent but read when a reply arrives, so a second pull made before the first reply
	 * returns changes how that first reply is applied.
	 */
	private int flag = 0;
	/**
	 * Backing data for MyAdapter; it is only changed inside the handler, followed by
	 * notifyDataSetChanged.
	 */
	private List<AddressListInfo> list = new ArrayList<AddressListInfo>();
	/**
	 * These what codes tag each request's Message so handleMessage can tell the three kinds of
	 * reply apart.
	 */
	private final int users_address_query = 1;
	private final int users_address_delete = 2;
	private final int users_address_modify = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_address);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is shown only when the inherited activityCount is at least 3 or equals
		// -1; otherwise it keeps the visibility set in the layout.
		if (activityCount >= 3||activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("收货地址");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_add_new_address = (TextView) findViewById(R.id.tv_add_new_address);
		tv_add_new_address.setOnClickListener(this);

		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 下拉加载、上提刷新都生效
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		// The first load runs through the same refresh path as a manual pull, so the refresh
		// indicator is shown while it loads.
		p_startpullDown();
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.cb_address = (CheckBox) convertView.findViewById(R.id.cb_address);
				viewHolder.tv_address_detail = (TextView) convertView.findViewById(R.id.tv_address_detail);
				viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				viewHolder.tv_modify = (TextView) convertView.findViewById(R.id.tv_modify);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AddressListInfo info = list.get(position);
			// isdef is compared as the string "true". The default row is checked and disabled so
			// it cannot be unset from here, and both branches set both states because recycled
			// rows keep what the previous item set.
			if (info.isdef.equals("true")) {
				viewHolder.cb_address.setChecked(true);
				viewHolder.cb_address.setEnabled(false);
			} else {
				viewHolder.cb_address.setChecked(false);
				viewHolder.cb_address.setEnabled(true);
			}
			viewHolder.tv_name.setText(info.name);
			viewHolder.tv_number.setText(info.phone);
			viewHolder.tv_address_detail.setText(info.detail);

			// Listeners are rebound on every bind because a recycled row must act on the item now
			// at this position, not the one it first showed.
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					users_address_delete(info._id);
				}
			});
			// Tapping a non-default row's checkbox resends that address with all its current
			// fields and isdef forced to "true", which makes it the default. Tapping the default
			// row's checkbox does nothing, since it is disabled and also guarded here.
			viewHolder.cb_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!info.isdef.equals("true")) {
						users_address_modify(info._id, info.name, info.phone, info.area, info.detail);
					}
				}
			});
			viewHolder.tv_modify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Editing opens AddAddressActivity prefilled with the item's fields. Request
					// code 24 must match the check in onActivityResult for the list to reload
					// afterwards.
					Intent intent = new Intent(mContext, AddAddressActivity.class);
					intent.putExtra("isModify", true);
					intent.putExtra("id", info._id);
					intent.putExtra("name", info.name);
					intent.putExtra("number", info.phone);
					intent.putExtra("area", info.area);
					intent.putExtra("addressDetail", info.detail);
					intent.putExtra("isChecked", info.isdef);
					startActivityForResult(intent, 24);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_number;
		CheckBox cb_address;
		TextView tv_address_detail;
		TextView tv_delete;
		TextView tv_modify;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_new_address:
			Intent intent = new Intent(mContext, AddAddressActivity.class);
			startActivityForResult(intent, 24);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void p_startpullDown() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = 0;
		users_address_query("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = 1;
		// The ut of the last loaded item is the paging cursor, added after the uuid as an extra
		// path segment. On an empty list an empty time is sent, so the unpaged URL is used and,
		// with flag at 1, the reply is appended to the empty list.
		users_address_query(list.isEmpty() ? "" : "" + list.get(list.size() - 1).ut);
	}

	private void users_address_query(String time) {
		String url = "";
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/users/address/query/" + uuid;
		} else {
			url = "http://203.0.113.10/users/address/query/" + uuid + "/" + time;
		}

		Message message = handler.obtainMessage();
		message.what = users_address_query;
		requestData(0, url, null, message);
	}

	private void users_address_delete(String id) {
		// The progress dialog opened here is closed in the handler's delete branch when the reply
		// arrives.
		showDialogFragment("");
		String url = "";
		url = "http://203.0.113.10/users/address/delete/" + uuid;

		Message message = handler.obtainMessage();
		message.what = users_address_delete;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		requestData(1, url, map, message);
	}

	private void users_address_modify(String id, String name, String phone, String area, String detail) {
		showDialogFragment("");
		String url = "";
		url = "http://203.0.113.10/users/address/modify/" + uuid;

		Message message = handler.obtainMessage();
		message.what = users_address_modify;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		map.put("phone", phone);
		map.put("area", area);
		map.put("detail", detail);
		map.put("isdef", "true");
		requestData(1, url, map, message);
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread, where touching the views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity has started finishing are dropped without
			// touching the views.
			if (!SetAddressActivity.this.isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case users_address_query:
					Object addressListInfos = onHandleErrorMessage(ParserManager.getAddressListInfos(json));
					// The refresh indicator is stopped before the null check, so it also stops
					// when the parsed result is null and the list is left unchanged.
					mPullRefreshListView.onRefreshComplete();
					if (null != addressListInfos) {
						List<AddressListInfo> data = (List<AddressListInfo>) addressListInfos;
						if (flag == 0) {
							list.clear();
							SPManager.putString(prefrences, "define_address", "");// 默认地址被删除后不再保留
						}
						// If several items are marked default, the last one in the page is stored.
						// On an appended page the stored value is not cleared first, so it only
						// changes when that page contains a default.
						for (int i = 0; i < data.size(); i++) {
							if (data.get(i).isdef.equals("true")) {
								SPManager.putString(prefrences, "define_address", new Gson().toJson(data.get(i)));
							}
						}
						list.addAll(data);
						// The no-data panel replaces the list only when the combined list is
						// empty, so an empty appended page keeps the existing rows visible.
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

				case users_address_delete:
					dismissDialogFragment();
					Object getBoolean = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (null != getBoolean) {
						if ((Boolean) getBoolean) {
							ToastUtil.show(mContext, "删除成功", true);
							// The list reloads only on success; a false result only shows a toast.
							p_startpullDown();
						} else {
							ToastUtil.show(mContext, "删除失败", true);
						}
					}
					break;

				case users_address_modify:
					dismissDialogFragment();
					Object getBoolean1 = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (null != getBoolean1) {
						if ((Boolean) getBoolean1) {
							ToastUtil.show(mContext, "修改成功", true);
							p_startpullDown();
						} else {
							ToastUtil.show(mContext, "修改失败", true);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 24, so AddAddressActivity has to set result code 24 for a save to
		// trigger a reload.
		if (requestCode == 24 && resultCode == 24) {
			p_startpullDown();
		}
	}
}
