/*
 * Shows a paged list of height, weight and BMI records fetched from a remote service, in a
 * pull-to-refresh list. Pulling down reloads the first page, and pulling up requests the records
 * after the last one's rt. Queries and deletes go through requestData with a Message from the
 * shared handler, whose what code picks the parsing branch. The flag field, set just before each
 * query, tells that branch whether to replace or extend the list that MyAdapter renders. A long
 * press on a row confirms and then deletes that record, after which a pull-down refresh is started
 * again.
 */
package com.pelbetia.bloodsugar;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.fragment.BaseFragment;
import com.pelbetia.info.HeightAndWeightInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class HeightAndWeightFragment extends BaseFragment implements OnRefreshListener2<ListView>, OnClickListener{
	
	private View view;

	private ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter myAdapter;
	/**
	 * 0 means the next query reply replaces the list, and 1 means it is appended after the
	 * existing rows.
	 */
	private int flag = 0;
	/**
	 * The rt of the last element is the paging cursor sent by onPullUpToRefresh.
	 */
	private List<HeightAndWeightInfo> list = new ArrayList<HeightAndWeightInfo>();
	private LinearLayout ll_public_no_data;
	private final int query_diabetes = 1;
	private final int users_diabetes_del = 2;
	private CurstomAlertDiaLog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_height_weight, null);
		initView();
		return view;
	}

	private void initView() {
		ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures: pull-down reloads the first page and pull-up fetches the
		// next page.
		mPullRefreshListView.setMode(Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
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
		// Deferred by 300 ms on a Handler bound to the calling thread, then the list is put into
		// its refreshing state.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = 0;
		query_diabetes("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (list.isEmpty()) {
			// nothing loaded yet, so load the first page instead
			flag = 0;
			query_diabetes("");
			return;
		}
		flag = 1;
		// For example, a last record with rt 42 produces a request whose URL ends in "/42".
		query_diabetes(list.get(list.size()-1).rt+"");
	}

	
	private Handler handler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the activity is gone are ignored, so no views are touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
			case query_diabetes:
				
				List<HeightAndWeightInfo> mlist = (List<HeightAndWeightInfo>) onHandleErrorMessage(ParserManager.getHeightAndWeightInfos(json));
				// The spinner is stopped before the null check, so it also stops when parsing
				// yields null; in that case the list is left unchanged.
				mPullRefreshListView.onRefreshComplete();
				if (mlist!=null) {
					if (flag==0) {
						list.clear();
					}
					list.addAll(mlist);
					// With no rows, the no-data panel replaces the list view.
					if (list.size()==0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
					
				}
				
				break;
			case users_diabetes_del:
				// Closes the progress dialog from users_diabetes_del and reloads from the top
				// whatever the server answered.
				dismissDialogFragment();
				p_startpullDown();
				Boolean b = (Boolean) onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
				// A null result gives no toast; only a parsed boolean picks the success or failure
				// message.
				if (b!=null) {
					if (b) {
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
		
	
	private void query_diabetes(String time) {
		String url = "";
		// An empty time asks for the newest page; otherwise the time becomes an extra path
		// segment.
		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/query/diabetes/sgtz/" + uuid;
			
		}else {
			url = "http://203.0.113.10/query/diabetes/sgtz/" + uuid + "/" + time;
		}
		
		Message message = handler.obtainMessage();
		message.what = query_diabetes;
		requestData(0, url, null, message);
	}
	
	private void users_diabetes_del(String _id) {
		// This progress dialog remains until the delete reply is handled.
		showDialogFragment(null, "");
		String url = "http://203.0.113.10/users/diabetes/del/"+uuid;
		
		Message message = handler.obtainMessage();
		message.what = users_diabetes_del;
		Map<String, String> map = new HashMap<String, String>();
		// The record id is sent as the single "id" entry in the request map.
		map.put("id", _id);
		

		requestData(1, url, map, message);
	}
	
	public void closeMsgDialog(final String _id) {
		// Confirming runs the delete and then closes the dialog; the other button just closes it.
		alertDialog = new CurstomAlertDiaLog(getActivity(), R.style.MyDialog, "确定要删除该记录吗", new OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				users_diabetes_del(_id);
				dialog.dismiss();
			}
		}, new OnAlertBtnClickListener() {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View holder reuse: a row is inflated once, then its cached TextViews are fetched
			// from the tag on each later call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.height_and_weight_item, null);
				holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
				holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
				holder.tv_bmi = (TextView) convertView.findViewById(R.id.tv_bmi);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HeightAndWeightInfo info = list.get(position);
			
			holder.tv_height.setText(info.height+"cm");
			holder.tv_weight.setText(info.weight+"kg");
			// If bmi is null or not a number, parseFloat throws and the value stays 0, which
			// displays as "0".
			float bmi = 0;
			try {
				bmi = Float.parseFloat(info.bmi);
			} catch (Exception e) {
			}
			// With the pattern "#.##", at most two decimals are shown and trailing zeros are
			// dropped: 22.456 shows as "22.46" and 23.50 as "23.5".
			holder.tv_bmi.setText(new DecimalFormat("#.##").format(bmi));
			holder.tv_time.setText(TimeUtils.millisToDate6(info.rt + ""));

			// The listener is set on every call because a recycled row may show a different
			// record; info is captured for that row.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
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
		TextView tv_height,tv_weight,tv_bmi,tv_time;
	}

	
}
