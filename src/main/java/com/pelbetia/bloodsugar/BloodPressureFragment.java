/*
 * Lists blood pressure records in a pull-to-refresh list, loading them page by page from a server
 * and deleting one after a long press and confirmation. Pulling down reloads from the start.
 * Pulling up sends the last record's rt as a cursor and appends the reply. Each request carries a
 * Message to the shared handler, which reads msg.obj as JSON and either refreshes the list or
 * reports the delete result. The flag field links each query to the reply that handles it.
 */
package com.pelbetia.bloodsugar;

import android.app.Dialog;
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
import com.pelbetia.info.BloodPressureInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class BloodPressureFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * 0 means the next query reply replaces the list (pull down), 1 means it is appended (pull
	 * up); set before each query and read in handler.
	 */
	private int flag = 0;

	private LinearLayout ll_public_no_data;

	private ListView listview;

	private MyAdapter myAdapter;

	private View view;

	/**
	 * Shared by the adapter and handler; its last element's rt is the paging cursor for pull-up.
	 */
	private List<BloodPressureInfo> list = new ArrayList<>();
	/**
	 * Used as msg.what values so handler can tell a list reply from a delete reply.
	 */
	private final int query_diabetes = 1;
	private final int users_diabetes_del = 2;
	
	private CurstomAlertDiaLog alertDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_blood_pressure, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// below.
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


	@Override
	public void p_startpullDown() {//下拉刷新
		// A new Handler on the calling thread posts the call so the list enters its refreshing
		// state 300 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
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
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag = 0;
		query_diabetes("");
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With no records there is no cursor, so a pull-up falls back to a full reload.
		if (list.isEmpty()) {
			onPullDownToRefresh(refreshView);
			return;
		}
		flag = 1;
		// For example, if the last record has rt 12345, the query asks for the page after 12345.
		query_diabetes(list.get(list.size() - 1).rt + "");
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies can arrive after the screen has closed, so they are dropped then to avoid
			// touching a detached view.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			List<BloodPressureInfo> data;
			switch (msg.what) {
			case query_diabetes:
				// A null result leaves the list as it was, but the spinner is still stopped by the
				// next line.
				data = (List<BloodPressureInfo>) onHandleErrorMessage(ParserManager.getBloodPressureInfos(json));
				mPullRefreshListView.onRefreshComplete();
				if (data != null) {
					if (flag == 0) {
						list.clear();
					}
					list.addAll(data);
					// An empty list after merging swaps in the no-data view, so a reload with no
					// records hides the list.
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
			case users_diabetes_del:
				// The progress dialog is closed and a reload is scheduled before the result is
				// parsed, so the list refreshes even when the delete fails.
				dismissDialogFragment();
				p_startpullDown();
				Boolean isOk=(Boolean) onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
				// A null result shows no toast; true and false each show their own message.
				if (isOk!=null) {
					if (isOk) {
						ToastUtil.show(getActivity(), "删除成功", true);
					}else {
						ToastUtil.show(getActivity(), "删除失败", true);
					}
				}
				break;
			default:
				break;
			}

		};
	};


	/*
	 * 获取全部血压信息
	 */
	private void query_diabetes(String time) {
		String url;
		// An empty time gives the first page, with no cursor segment in the URL.
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10" + "/query/diabetes/xy/" + uuid;
		} else {
			url = "http://203.0.113.10" + "/query/diabetes/xy/" + uuid + "/" + time;
		}
		// The message comes from handler, so the reply is handled by handleMessage under this what
		// code.
		Message msg = handler.obtainMessage();
		msg.what = query_diabetes;
		requestData(0, url, null, msg);
	}
	/**
	 * 删除血压数据
	 * @param _id
	 */
	private void users_diabetes_del(String _id) {
		// A progress dialog stays up until handler receives the delete reply and dismisses it.
		showDialogFragment(null, "");
		String url = "http://203.0.113.10" + "/users/diabetes/del/"+uuid;
		Message msg = handler.obtainMessage();
		msg.what = users_diabetes_del;
		Map<String, String> map = new HashMap<>();
		// The record id is sent as the "id" form field.
		map.put("id", _id);
		requestData(1, url, map, msg);
	}
	/**
	 * Only the first button deletes; the second only closes the dialog.
	 */
	public void closeMsgDialog(final String _id){
		alertDialog = new CurstomAlertDiaLog(getActivity(), R.style.MyDialog, "确定要删除该记录吗", new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				users_diabetes_del(_id);
				dialog.dismiss();
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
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
			// Every row reports id 0, so nothing relies on stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; a new view is inflated only when none is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.blood_pressure_item, null);
				holder.tv_gaoya = (TextView) convertView.findViewById(R.id.tv_gaoya);
				holder.tv_diya = (TextView) convertView.findViewById(R.id.tv_diya);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BloodPressureInfo info = list.get(position);
			holder.tv_gaoya.setText(info.gy + "mmHg");
			holder.tv_diya.setText(info.dy + "mmHg");
			holder.tv_time.setText(TimeUtils.millisToDate6(info.rt + ""));
			// The listener is set again on every bind, so a recycled row deletes the record now
			// shown in it, not the one it held before.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					closeMsgDialog(info._id);
					return true;
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_diya, tv_gaoya, tv_time;

	}

}
