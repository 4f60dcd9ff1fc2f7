/*
 * Shows a list of VIP service-card packages for one area and lets the user pick exactly one, then
 * either pay for it through the payment screen or activate it with a 16-character card code. Loads
 * start from pull-to-refresh: each request carries a Message from `handler`, and its `what` code
 * chooses the branch in `handleMessage`, which parses the JSON, filters server errors through
 * `onHandleErrorMessage` and updates `vipCardList`. Selection state lives in each item's
 * `selected` flag plus the `price`, `gid` and `pid` fields, which the buy and activation paths
 * read. When the starting intent already carries a list, refreshing is disabled and that list is
 * shown as given.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.PaymentListActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.info.VipCardmealsInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class VipPackageActivity extends BaseActivity implements
		OnRefreshListener2, OnClickListener {

	private PullToRefreshListView mPullRefreshListView;

	private ListView listview;

	private MyAdapter myAdapter;

	private NewcardsInfo info;

	/**
	 * Backing list shared by the adapter, the click handlers and paging. It is replaced wholesale
	 * in `initView` when the intent supplies `vipCardList`.
	 */
	private List<VipCardmealsInfo> vipCardList = new ArrayList<VipCardmealsInfo>();

	private Handler handler;

	private LinearLayout ll_public_no_data;

	private TextView tv_title;
	private ImageView iv_back;

	/**
	 * `price`, `gid` and `pid` are set when a package's checkbox becomes checked. They stay empty
	 * until then, and unchecking leaves them unchanged. `onClick` only proceeds to `buy` or
	 * activation when some item is selected.
	 */
	private String price = "";

	private String gid = "";

	private String pid = "";

	private TextView tv_buy;
	private TextView tv_vip_code;
	private Button bt_cancel;
	private Button bt_sure;
	private EditText et_visit;
	private String title;
	private LinearLayout ll_need_hide;
	private String areaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_package);
		title = getIntent().getStringExtra("title");
		areaid = getIntent().getStringExtra("areaid");
		info = (NewcardsInfo) getIntent().getSerializableExtra("info");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// `activityCount` comes from `BaseActivity`. The home icon is shown only when it is 3 or
		// more, or exactly -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Replies that arrive while the activity is finishing are ignored. `msg.obj` is
				// expected to be non-null here.
				if (!isFinishing()) {
					String json = msg.obj.toString();
					LogUtils.log("vip服务包卡list++++", json);
					dismissDialogFragment();
					switch (msg.what) {

					case users_query_cardmeals:
					case users_cardmeal_by_area: {
						// `onHandleErrorMessage` turns any `ErrorInfo` into null after showing a
						// toast, so a null list means a server error and the current list is left
						// as it is.
						List<VipCardmealsInfo> mList = (List<VipCardmealsInfo>) onHandleErrorMessage(ParserManager
								.getVipCardmealsInfo(json));
						// Runs before the null check, so the refresh indicator stops whether the
						// load succeeded or failed.
						mPullRefreshListView.onRefreshComplete();
						if (mList != null) {
							// `flag` 0 (pull-down) replaces the list and 1 (pull-up) appends to
							// it. For example, 10 loaded items plus a page of 5 gives 15.
							if (flag == 0) {
								vipCardList.clear();
							}
							vipCardList.addAll(mList);
							if (vipCardList.size() == 0) {
								ll_public_no_data.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							} else {
								ll_public_no_data.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
							}
							myAdapter.notifyDataSetChanged();
							if (vipCardList.size() == 0) {
								ll_need_hide.setVisibility(View.GONE);
							}
						}
						break;
					}
					// On a true reply the user gets a toast, the profile is reloaded and the page
					// closes. A false reply does nothing visible.
					case user_cardmeal_pay_meal_cardpass: {
						Boolean isAll = (Boolean) onHandleErrorMessage(ParserManager
								.isTrueOrFalse(json));
						if (isAll != null) {
							if (isAll) {
								ToastUtil.show(mContext, "卡密激活成功", true);
								getData();
								finish();
							}
						}
						break;
					}
					default:
						break;
					}
				}
			}

		};

		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		ll_need_hide = (LinearLayout) findViewById(R.id.ll_need_hide);
		if (info != null) {
			tv_title.setText(info.name + "详情");
		}
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_vip_code = (TextView) findViewById(R.id.tv_vip_code);

		tv_buy.setOnClickListener(this);
		tv_vip_code.setOnClickListener(this);
		tv_vip_code.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// `BOTH` enables pull-down for reloading and pull-up for loading the next page.
		mPullRefreshListView.setMode(Mode.BOTH);

		listview = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnRefreshListener(this);

		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		// A list passed in by the caller is shown without any request. Paging is turned off, and a
		// non-empty `title` extra overrides the package-name title.
		if (getIntent().getSerializableExtra("vipCardList") != null) {
			vipCardList = (List<VipCardmealsInfo>) getIntent()
					.getSerializableExtra("vipCardList");
			mPullRefreshListView.setMode(Mode.DISABLED);
			myAdapter.notifyDataSetChanged();

			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
				tv_vip_code.setVisibility(View.VISIBLE);
			}
		} else {
			startpullDown();
		}
	}

	/**
	 * Posts `setRefreshing` 300 ms later on a new Handler instead of calling it directly. Through
	 * the refresh listener this starts the first load via `onPullDownToRefresh`.
	 */
	private void startpullDown() {
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	/**
	 * Message codes matched by the `switch` in `handleMessage`. Codes 1 and 3 share the
	 * list-parsing branch.
	 */
	private final int users_query_cardmeals = 1;
	private final int user_cardmeal_pay_meal_cardpass = 2;
	private final int users_cardmeal_by_area = 3;

	/**
	 * Builds the GET path from `uuid`, `areaid` and the card id, and appends `time` only when it
	 * is non-empty. For example, an empty `time` requests `.../card` for the first page, while
	 * `time` "1500" requests `.../card/1500`, using the last item's `updatetime` as the paging
	 * cursor.
	 */
	private void users_cardmeal_by_area(String card, String time) {
		Message msg = handler.obtainMessage();
		msg.what = users_cardmeal_by_area;
		if (!TextUtils.isEmpty(time)) {
			requestData(Request.Method.GET, "http://203.0.113.10/users/cardmeal_by_area/" + uuid
					+ "/" + areaid + "/" + card + "/" + time, null, msg);
		}else {
			requestData(Request.Method.GET, "http://203.0.113.10/users/cardmeal_by_area/" + uuid
					+ "/" + areaid + "/" + card, null, msg);	
		}
	}

	/**
	 * Needs `et_visit` from `showCursomDialog`. The progress dialog shown here is dismissed in
	 * `handleMessage` for any reply. The request posts the selected package's `pid` and the
	 * entered code as `cardno`.
	 */
	private void user_cardmeal_pay_meal_cardpass() {
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = user_cardmeal_pay_meal_cardpass;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		params.put("cardno", et_visit.getText().toString());
		requestData(Request.Method.POST, "http://203.0.113.10/users/cardmeal/pay_meal_cardpass/"
				+ uuid, params, msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(VipPackageActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(VipPackageActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Maps server error codes to toasts and returns null for every `ErrorInfo`, so callers treat
	 * null as failure. Any other object, including null, passes through unchanged. For `E01000E4`,
	 * the message depends on `info.type`, and an unmatched type shows no toast.
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		if (object != null && object instanceof ErrorInfo) {
			ErrorInfo error = (ErrorInfo) object;
			if (error.code.equals("E01000BC")) {
				ToastUtil.show(mContext, "您已经是vip，无需申请", true);
			} else if (error.code.equals("E01000BB")) {
				ToastUtil.show(mContext, "产品不存在", true);
			} else if (error.code.equals("E0100084")) {
				ToastUtil.show(mContext, "卡密不存在", true);
			} else if (error.code.equals("E0100077")) {
				ToastUtil.show(mContext, "卡密已经被使用", true);
			} else if (error.code.equals("E0100078")) {
				ToastUtil.show(mContext, "卡密不可用", true);
			} else if (error.code.equals("E01000BE")) {
				ToastUtil.show(mContext, "卡密对应的产品类型不正确", true);
			} else if (error.code.equals("E01000EE")) {
				ToastUtil.show(mContext, "产品的类型不是服务卡套餐", true);
			} else if (error.code.equals("E01000EF")) {
				ToastUtil.show(mContext, "产品对应的服务卡套餐不存在", true);
			} else if (error.code.equals("E01000F1")) {
				ToastUtil.show(mContext, "产品对应的服务卡套餐未设置专区", true);
			} else if (error.code.equals("E01000F2")) {
				ToastUtil.show(mContext, "产品所在专区未设置邀请码", true);
			} else if (error.code.equals("E01000F3")) {
				ToastUtil.show(mContext, "所使用的卡密不是当前专区的卡密", true);
			} else if (error.code.equals("E01000E4")) {

				if (info != null) {
					if (OthersUtils.isEquals(info.type, "platinum-card")) {
						ToastUtil.show(mContext, "你有未使用完的铂金卡套餐订单", true);
					} else if (OthersUtils.isEquals(info.type, "diamond-card")) {
						ToastUtil.show(mContext, "你有未使用完的钻石卡套餐订单", true);
					} else if (OthersUtils.isEquals(info.type, "maxtor-card")) {
						ToastUtil.show(mContext, "你有未使用完的金钻卡套餐订单", true);
					}
				}
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			return null;
		}
		return object;
	}

	/**
	 * Fetches the user profile, replaces the cached row for `uuid` in sqlite, then stores the vip
	 * flag and title in preferences. No error listener is passed.
	 */
	private void getData() {

		String url = "http://203.0.113.10/getinfo/" + uuid;
		StringRequest stringRequest = getStringRequest(
				Request.Method.GET,
				url,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// 激活卡密后本页已关闭，仍需保存最新的会员状态
						LogUtils.log("json++", json);
						UserInfo mUserInfo = (UserInfo) onHandleErrorMessage(ParserManager
								.getUserParse(json));
						if (mUserInfo != null) {
							sqliteManager.deleteUserInfo(uuid);
							sqliteManager.insertUserInfo(mUserInfo);
							SPManager.putString(prefrences, "login_vip",
									mUserInfo.vip);
							SPManager.putString(prefrences,
									"login_vip_title", mUserInfo.vip_title);
						}
					}
				}, null);
		RequestManager.addRequest(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Both buttons require a selected package. Each loop stops at the first selected item,
		// otherwise it falls through to the "nothing chosen" toast.
		switch (v.getId()) {
		case R.id.tv_buy:
			for (int i = 0; i < vipCardList.size(); i++) {
				if (vipCardList.get(i).selected) {
					buy();
					return;
				}
			}
			ToastUtil.show(mContext, "您未选择商品", true);
			break;
		case R.id.tv_vip_code:
			for (int i = 0; i < vipCardList.size(); i++) {
				if (vipCardList.get(i).selected) {
					showCursomDialog();
					return;
				}
			}
			ToastUtil.show(mContext, "您未选择商品", true);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens payment with type 9 and the current selection, under request code 2, which
	 * `onActivityResult` checks.
	 */
	private void buy() {
		Intent intent = new Intent(mContext, PaymentListActivity.class);
		intent.putExtra("f_type", 9);
		intent.putExtra("price", price);
		intent.putExtra("gid", gid);
		intent.putExtra("productValue", pid);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result data for request 2 closes this page. A null result, such as
		// returning without one, keeps it open.
		if (requestCode == 2) {
			if (data != null) {
				finish();
			}
		}
	}

	/**
	 * Builds the card-code dialog each time it is called, assigning `et_visit` so the activation
	 * request can read the code. Tapping outside does not dismiss it.
	 */
	private void showCursomDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View view = getLayoutInflater().inflate(
				R.layout.dialog_vip_private_clinic, null);
		et_visit = (EditText) view.findViewById(R.id.et_visit);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		tv_title.setText("会员卡密");
		et_visit.setHint("请输入会员卡密");
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts only exactly 16 characters. Empty and wrong-length input get the same
				// toast. The dialog closes only after the request is sent.
				if (TextUtils.isEmpty(et_visit.getText().toString())) {
					ToastUtil.show(mContext, "请输入16位卡密", true);
				} else if (et_visit.getText().toString().length() != 16) {
					ToastUtil.show(mContext, "请输入16位卡密", true);
				} else {
					user_cardmeal_pay_meal_cardpass();
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 0: the loaded page replaces the list, 1: it is appended
	private int flag = 0;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// `flag` is set before the request so the handler knows to replace the list.
		flag = 0;
		users_cardmeal_by_area(info._id, "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// With nothing loaded yet, pull-up requests the first page with no cursor, appending onto
		// the empty list.
		if (vipCardList.isEmpty()) {
			users_cardmeal_by_area(info._id, "");
			return;
		}
		// `+ ""` converts `updatetime` to the string used as the path cursor.
		users_cardmeal_by_area(info._id, vipCardList.get(vipCardList.size() - 1).updatetime
				+ "");
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vipCardList != null ? vipCardList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return vipCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through the `ViewHolder` tag. The content text joins the item
		 * descriptions with newlines and adds `desc` on its own line. For example, items "A","B"
		 * with desc "C" give "A\nB\nC".
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vip_package_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_package_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_package_content);
				holder.gname = (TextView) convertView
						.findViewById(R.id.tv_package_gname);
				holder.address = (TextView) convertView
						.findViewById(R.id.tv_package_address);

				holder.rbButton = (CheckBox) convertView.findViewById(R.id.rb);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// This local `info` is the row's package and shadows the activity's `info` field
			// inside this method.
			final VipCardmealsInfo info = vipCardList.get(position);
			final ViewHolder fh = holder;
			holder.title.setText(info.name);

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < info.items.size(); i++) {
				sb.append(info.items.get(i).desc);
				if (i < info.items.size() - 1) {
					sb.append("\n");
				}
			}

			if (!TextUtils.isEmpty(info.desc)) {
				sb.append("\n");
				sb.append(info.desc);
			}

			// The checkbox is set from the model on every bind because a recycled row may still
			// show another item's state.
			if (info.selected) {
				holder.rbButton.setChecked(true);
			} else {
				holder.rbButton.setChecked(false);
			}
			holder.rbButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time this listener runs, the checkbox has already toggled, so
					// `isChecked` is the new state. The amount is divided by 100 and formatted
					// with `#.##`: 12345 becomes "123.45" and 1200 becomes "12". Any exception is
					// swallowed, leaving the previous `price`.
					if (fh.rbButton.isChecked()) {
						info.selected = true;
						pid = info.product._id;
						gid = info.gid;

						try {
							float amount = (float) (info.product.amount / 100.0);
							DecimalFormat decimalFormat = new DecimalFormat(
									"#.##");
							price = "\uffe5" + decimalFormat.format(amount);
						} catch (Exception e) {
						}

					} else {
						info.selected = false;
					}

					// only one package can be selected at a time
					for (int i = 0; i < vipCardList.size(); i++) {
						// Clears every other item, then redraws, so at most one item stays
						// selected.
						if (i != position) {
							vipCardList.get(i).selected = false;
						}
					}
					myAdapter.notifyDataSetChanged();
				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forwards a row tap to the checkbox, so tapping anywhere on the row toggles
					// it through the same listener.
					fh.rbButton.performClick();
				}
			});
			holder.content.setText(sb.toString());
			holder.gname.setText("服务医馆：" + info.gname);
			holder.address.setText("地址：" + info.addr);
			return convertView;
		}
	}

	/**
	 * Holds the row's views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		TextView address;
		TextView content;
		TextView gname;
		TextView title;
		CheckBox rbButton;
	}

}
