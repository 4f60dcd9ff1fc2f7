/*
 * Shows a pull-to-refresh list of reviews for either a doctor (doc_id) or a group (group_id),
 * loaded in pages, and can offer to bind one of the user's cards to the group. Refresh callbacks
 * set flag and call a query method. That method sends a request through requestData with a Message
 * whose what code selects the parser branch in handler. The handler passes each parsed result
 * through onHandleErrorMessage, then replaces or extends assessInfos and refreshes MyAdapter. When
 * showDialog is set, the sequence is: a card query picks pid, closeMsgDialog asks for
 * confirmation, and users_point_paycard_group sends the binding.
 */
package com.pelbetia.vipprivilege;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.AssessInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 医馆更多评价
 * 
 */
public class AssessListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private MyAdapter myAdapter;
	private LinearLayout ll_public_no_data;
	private String doc_id;
	private String group_id;
	/**
	 * When true, pulling is switched off in initView, so only the list handed in through the
	 * intent is shown.
	 */
	private boolean is_product_review;
	private boolean showDialog;// 是否需要弹窗的标识
	/**
	 * Card id chosen in the users_query_my_paycards branch and sent by users_point_paycard_group;
	 * stays "" until a matching card is found.
	 */
	private String pid = "";
	private CurstomAlertDiaLog alertDialog;
	/**
	 * Backing list for MyAdapter; may arrive through the intent and is replaced by an empty list
	 * in initView when absent.
	 */
	private List<AssessInfo> assessInfos;

	/**
	 * 0 makes the next review reply replace the list (pull down); 1 makes it append (pull up).
	 */
	private int flag = 0;

	/**
	 * Each request method stamps one of these codes on its Message so handler knows which parser
	 * and branch to use.
	 */
	private final int users_point_paycard_group = 0x01;
	private final int query_groupreview = 0x02;
	private final int query_doctorreview = 0x03;
	private final int users_query_my_paycards = 0x04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_list);
		group_id = getIntent().getStringExtra("group_id");
		doc_id = getIntent().getStringExtra("doc_id");
		is_product_review = getIntent().getBooleanExtra("is_product_review",
				false);
		showDialog = getIntent().getBooleanExtra("showDialog", false);
		assessInfos = (List<AssessInfo>) getIntent().getSerializableExtra(
				"assessInfos");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("用户评价");
		if (assessInfos == null) {
			assessInfos = new ArrayList<AssessInfo>();
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pull down and pull up; the is_product_review check below overrides this with
		// DISABLED.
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
		if (is_product_review) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// An empty list starts a refresh that loads the first page; a list passed in is shown as
		// is, and the card check may start at once.
		if (assessInfos.size() == 0) {
			startpullDown();
		} else if (showDialog) {
			users_query_my_paycards();
			showDialog = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AssessListActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AssessListActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Activity 正在结束时不处理回调
			if (isFinishing()) {
				return;
			}
			// Hides the progress dialog shown by the request methods, whatever the reply.
			dismissDialogFragment();
			Object object;
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
			case users_point_paycard_group:
				// Reply is a true/false result, shown as a success or failure toast.
				object = ParserManager.isTrueOrFalse(json);
				// onHandleErrorMessage turns an ErrorInfo into null after showing a toast, so only
				// real results enter this block.
				if ((object = onHandleErrorMessage(object)) != null) {
					if ((Boolean) object) {
						ToastUtil.show(mContext, "指定成功", true);
					} else {
						ToastUtil.show(mContext, "指定失败", true);
					}
				}
				break;

			case query_groupreview:
				object = ParserManager.getDoctorReview(json);
				if ((object = onHandleErrorMessage(object)) != null) {
					List<AssessInfo> list = (List<AssessInfo>) object;
					// A pull-down reply clears old entries first; a pull-up reply keeps them and
					// appends.
					if (flag == 0) {
						assessInfos.clear();
					}
					assessInfos.addAll(list);
					mPullRefreshListView.onRefreshComplete();
					// The check runs on the merged list, so an empty extra page does not hide
					// reviews already shown.
					if (assessInfos.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
					// For group reviews the one-time flag first queries the user's cards; the pid
					// and dialog are set in that branch.
					if (showDialog) {
						users_query_my_paycards();
						showDialog = false;
					}
				} else {
					// Ends the refresh animation on error too, so the list does not stay in its
					// refreshing state.
					mPullRefreshListView.onRefreshComplete();
				}
				break;

			case query_doctorreview:
				object = ParserManager.getDoctorReview(json);
				if ((object = onHandleErrorMessage(object)) != null) {
					List<AssessInfo> list = (List<AssessInfo>) object;
					if (flag == 0) {
						assessInfos.clear();
					}
					assessInfos.addAll(list);
					mPullRefreshListView.onRefreshComplete();
					if (assessInfos.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
					// For doctor reviews the flag opens the confirmation dialog directly, without
					// a card query.
					if (showDialog) {
						closeMsgDialog();
						showDialog = false;
					}
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
				break;

			case users_query_my_paycards:
				object = ParserManager.getGoldenCardInfos(json);
				if ((object = onHandleErrorMessage(object)) != null) {
					List<GoldenCardInfo> info = (List<GoldenCardInfo>) object;
					// Takes the first card whose estate is "normal" and whose gid is empty; if
					// none matches, no dialog appears.
					for (int i = 0; i < info.size(); i++) {
						if (info.get(i).estate.equals("normal")
								&& TextUtils.isEmpty(info.get(i).gid)) {
							pid = info.get(i)._id;
							closeMsgDialog();
							break;
						}
					}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Sends uid, pid and group_id as a map with first argument 1, while the query methods pass 0
	 * and no map.
	 */
	private void users_point_paycard_group() {
		showDialogFragment("");
		String url = "http://203.0.113.1/users/point_paycard_group";
		Message message = handler.obtainMessage();
		message.what = users_point_paycard_group;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("pid", pid);
		map.put("gid", group_id);
		requestData(1, url, map, message);
	}

	/**
	 * createtime acts as a paging cursor: empty requests the first page, otherwise it is appended
	 * as a path segment, e.g. doc_id "d1" and 1500 give doctorreview/d1/1500.
	 */
	private void query_doctorreview(String createtime) {
		Message message = handler.obtainMessage();
		message.what = query_doctorreview;
		String url;
		if (!TextUtils.isEmpty(createtime)) {
			url = "http://203.0.113.1/query/doctorreview/" + doc_id + "/"
					+ createtime;
		} else {
			url = "http://203.0.113.1/query/doctorreview/" + doc_id;
		}
		requestData(0, url, null, message);
	}

	/**
	 * Same cursor rule as query_doctorreview, keyed by group_id.
	 */
	private void query_groupreview(String createtime) {
		Message message = handler.obtainMessage();
		message.what = query_groupreview;
		String url;
		if (!TextUtils.isEmpty(createtime)) {
			url = "http://203.0.113.1/query/groupreview/" + group_id + "/"
					+ createtime;
		} else {
			url = "http://203.0.113.1/query/groupreview/" + group_id;
		}
		requestData(0, url, null, message);
	}

	private void users_query_my_paycards() {
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = users_query_my_paycards;
		requestData(0, "http://203.0.113.1/users/query_my_paycards/"
				+ uuid, null, msg);
	}

	@Override
	public Object onHandleErrorMessage(Object result) {
		// Two specific error codes get their own toasts and any other ErrorInfo a generic one;
		// non-error results, including null, are returned unchanged.
		if (result != null && result instanceof ErrorInfo) {
			ErrorInfo errorInfo = (ErrorInfo) result;
			if (errorInfo.code.equals("E01000CD")) {
				ToastUtil.show(mContext, "至尊卡或翡翠卡不存在", true);
			} else if (errorInfo.code.equals("E01000D0")) {
				ToastUtil.show(mContext, "至尊卡或翡翠卡已经指定医馆", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			result = null;
		}
		return result;
	}

	/**
	 * 延迟触发下拉刷新
	 */
	private void startpullDown() {
		// The Handler is created on the calling thread, here the main thread, and after 300 ms
		// puts the list into its refreshing state.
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
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, although initView always sets one before the adapter is
			// attached.
			return assessInfos != null ? assessInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return assessInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.assess_list_item, null);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.tv_review = (TextView) convertView
						.findViewById(R.id.tv_review);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_rate = (TextView) convertView
						.findViewById(R.id.tv_rate);
				holder.rg_bar = (RatingBar) convertView
						.findViewById(R.id.rg_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AssessInfo assessInfo = assessInfos.get(position);
			String userPhone = assessInfo.username;
			// Names of 11 or more characters are masked to the first 3, six asterisks and the last
			// 3, e.g. "12345678901" becomes "123******901"; shorter names are shown unchanged.
			if (userPhone.length() >= 11) {
				holder.tv_phone
						.setText(userPhone.substring(0, 3)
								+ "******"
								+ userPhone.substring(userPhone.length() - 3,
										userPhone.length()));
			} else {
				holder.tv_phone.setText(assessInfo.username);
			}
			holder.tv_review.setText(assessInfo.review);
			float rate = 0;
			String index = "0";
			// The rate is parsed as an integer, so "4" gives 4.0f and text "4.0"; a non-numeric
			// value leaves rate 0 and text "0".
			try {
				rate = Integer.parseInt(assessInfo.rate);
				DecimalFormat decimalFormat = new DecimalFormat("#.0");
				index = decimalFormat.format(rate);
			} catch (Exception e) {
			}
			holder.tv_rate.setText(index);
			holder.rg_bar.setRating(rate);
			// createtime is turned into a string because millisToDateTime takes a String.
			holder.tv_time.setText(TimeUtils
					.millisToDateTime(assessInfo.createtime + ""));
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_phone;
		TextView tv_review;
		TextView tv_rate;
		TextView tv_time;
		RatingBar rg_bar;
	}

	/**
	 * Builds the confirmation dialog: the first button dismisses it and sends the binding request
	 * with the current pid, and the second only dismisses it.
	 */
	private void closeMsgDialog() {

		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"一旦指定医馆，账户的金额只能在本医馆经行消费，其他医馆均不能再接收来自您的需求；如果对医馆不满意，我们仅扣除本次消费的金额，你可在其他医馆进行消费或尊享其他服务",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						users_point_paycard_group();
					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// doc_id takes precedence over group_id; the first page is requested with an empty cursor.
		flag = 0;
		if (!TextUtils.isEmpty(doc_id)) {
			query_doctorreview("");
		} else if (!TextUtils.isEmpty(group_id)) {
			query_groupreview("");
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The cursor is the createtime of the last loaded review; on an empty list it falls back
		// to "", which requests the first page, appended because flag is 1.
		flag = 1;
		if (!TextUtils.isEmpty(doc_id)) {
			query_doctorreview(assessInfos.isEmpty() ? "" : assessInfos.get(assessInfos.size() - 1).createtime
					+ "");
		} else if (!TextUtils.isEmpty(group_id)) {
			query_groupreview(assessInfos.isEmpty() ? "" : assessInfos.get(assessInfos.size() - 1).createtime
					+ "");
		}
	}
}
