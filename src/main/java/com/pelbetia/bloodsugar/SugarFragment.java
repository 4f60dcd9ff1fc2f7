/*
 * Shows the user's records in a pull-to-refresh list, each row with a percentage value, a
 * formatted time and an up or down image chosen from that value, and lets a long press delete a
 * record after a confirmation dialog. Queries and deletes go through the inherited requestData
 * with a Message whose what code selects a branch in the shared handler, and flag, set by the pull
 * callbacks, tells the handler whether to replace or append. Paging uses the rt of the last loaded
 * record as a cursor. No load starts from onCreateView; the list fills once a refresh is triggered
 * by a pull or by p_startpullDown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.fragment.BaseFragment;
import com.pelbetia.info.SugarInfo;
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

public class SugarFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private View view;
	private LinearLayout ll_public_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private MyAdapter myAdapter;
	/**
	 * 0 makes the next query reply replace the list and 1 appends it; it is read when the reply
	 * arrives, not when the request is sent.
	 */
	private int flag = 0;
	private List<SugarInfo> list = new ArrayList<SugarInfo>();
	private final int query_diabetes = 1;
	private final int users_diabetes_del = 2;
	private CurstomAlertDiaLog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sugar, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sugar_item, null);
				viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SugarInfo info = list.get(position);
			// If parsing fails the value stays 0, so for example a non-numeric thxhdb shows the
			// down image.
			float value = 0;
			try {
				value = Float.valueOf(info.thxhdb);
			} catch (Exception e) {
			}
			// For example, 3.5 shows the down image, 6.5 the up image, and anything from 4 to 6
			// inclusive clears the image so a recycled row does not keep an old arrow.
			if (value < 4) {
				viewHolder.iv_img.setImageResource(R.drawable.down_pic);
			} else if (value > 6) {
				viewHolder.iv_img.setImageResource(R.drawable.up_pic);
			} else {
				viewHolder.iv_img.setImageBitmap(null);
			}
			viewHolder.tv_value.setText(info.thxhdb + "%");
			// rt is turned into a string before being passed to TimeUtils for formatting.
			String cdate = TimeUtils.millisToDate6(info.rt+"");
			viewHolder.tv_time.setText(cdate);

			// Returning true consumes the long press. The listener is rebound on each bind so it
			// deletes the record now at this position.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// 弹出对话框确认是否删除
					closeMsgDialog(info._id);
					return true;
				}
			});
			return convertView;
		}

	}
	class ViewHolder {
		ImageView iv_img;
		TextView tv_value,tv_time;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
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
		query_diabetes("");
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With nothing loaded there is no last record to use as a cursor, so a pull-up becomes a
		// full replacing refresh.
		if (list.isEmpty()) {
			onPullDownToRefresh(refreshView);
			return;
		}
		flag = 1;
		// The rt of the last loaded record is sent as the cursor, so the reply is expected to hold
		// the records that follow it.
		query_diabetes(list.get(list.size() - 1).rt+"");
	}
	private void query_diabetes(String time) {
		String url = "";
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/query/diabetes/thxhdb/" + uuid;
		} else {
			url = "http://203.0.113.10/query/diabetes/thxhdb/" + uuid + "/" + time;
		}
		Message message = handler.obtainMessage();
		message.what = query_diabetes;
		requestData(0, url, null, message);
	}
	private void users_diabetes_del(String _id) {
		// This progress dialog is closed when any reply reaches the handler.
		showDialogFragment(null, "");
		String url = "http://203.0.113.10/users/diabetes/del/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_diabetes_del;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", _id);
		requestData(1, url, map, message);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// dismissDialogFragment runs for every reply, including queries, before the branch
				// on what.
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case query_diabetes:
					Object sugarInfos = onHandleErrorMessage(ParserManager.getSugarInfos(json));
					mPullRefreshListView.onRefreshComplete();
					if (null != sugarInfos) {
						List<SugarInfo> data = (List<SugarInfo>) sugarInfos;
						if (flag == 0) {
							list.clear();
						}
						list.addAll(data);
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
					dismissDialogFragment();
					// The reload starts before the delete result is parsed, so the list refreshes
					// whether the delete succeeded, failed or returned null.
					p_startpullDown();
					Object isTrueOrFalse = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (null != isTrueOrFalse) {
						if ((Boolean) isTrueOrFalse) {
							ToastUtil.show(getActivity(), "删除成功", true);
						} else {
							ToastUtil.show(getActivity(), "删除失败", true);
						}
					}
					break;
				}
			}
		};
	};
	
	public void closeMsgDialog(final String _id) {
		// The first listener sends the delete and then closes the dialog; the second only closes
		// it.
		alertDialog = new CurstomAlertDiaLog(getActivity(), R.style.MyDialog, "确定要删除该记录吗",new CurstomAlertDiaLog.OnAlertBtnClickListener() {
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
}
