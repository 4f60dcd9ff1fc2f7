/*
 * Shows a pull-to-refresh list of tea-drink products loaded from a server, and opens a detail
 * screen when an item is tapped. initView wires the views and, after a 300 ms delay, starts a
 * pull-down refresh. The pull-down and pull-up callbacks set flag and call query_tizhi_goods. The
 * reply arrives in handler, which either replaces or appends to groupTeseInfos and then notifies
 * MyAdapter. The adapter and the item-click listener both read groupTeseInfos and pick a price
 * layout from each item's tag, and a failed request hides the list behind the no-data panel.
 */
package com.pelbetia.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.GroupTeseInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ConstitustionTeaShopActivity extends BaseActivity implements OnRefreshListener2, OnClickListener {
	private ImageView iv_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private TextView tv_title;
	private LinearLayout ll_public_no_data;
	/**
	 * Backing data for MyAdapter and the item-click listener; handler replaces it on pull-down and
	 * extends it on pull-up.
	 */
	private List<GroupTeseInfo> groupTeseInfos = new ArrayList<GroupTeseInfo>();
	private MyAdapter myAdapter;
	/**
	 * Load mode for the next reply, set just before each request: 0 makes handler clear the list
	 * before adding the reply (refresh), 1 appends the reply (next page).
	 */
	private int flag = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constitustion_tea_shop);
		initView();

	}

	private void initView() {
		final ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible only when activityCount is at least 3 or equals -1;
		// otherwise it keeps the visibility set in the layout.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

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
		tv_title.setText("茶饮商城");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置PullToRefreshListView上拉和下拉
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

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, GroupTeseDetailActivity.class);
				// position counts one row ahead of groupTeseInfos, so the tapped item is at
				// position - 1; the price string built below is sent as the "price" extra with the
				// item.
				GroupTeseInfo info = groupTeseInfos.get(position - 1);
				intent.putExtra("productInfo", info);
				intent.putExtra("tuijian", true);
				if (info.tag.equals("specials")) {
					// specials: the price field is divided by 100 and formatted with at most two
					// decimals, e.g. 1250 becomes ￥12.5.
					DecimalFormat df = new DecimalFormat("#.##");
					String priceShow = "￥" + df.format(info.price / 100d);
					intent.putExtra("price", priceShow);
				} else if (info.tag.equals("discount")) {
					DecimalFormat df = new DecimalFormat("#.##");
					String priceShow = "￥" + df.format(info.price / 100d);
					// discount: the member price applies discount as a percentage before the same
					// /100 formatting, e.g. price 1000 and discount 80 give 800 and ￥8; it is
					// passed only when vip is the string "true".
					String vipPrice = "￥" + df.format((info.price * info.discount / 100) / 100d);
					if (vip.equals("true")) {
						intent.putExtra("price", vipPrice);
					} else {
						intent.putExtra("price", priceShow);
					}
				} else {
					DecimalFormat df = new DecimalFormat("#.##");
					// Any other tag takes its price from attach.product.amount, so such items must
					// carry that nested object.
					String priceShow = "￥" + df.format(info.attach.product.amount / 100d);
					intent.putExtra("price", priceShow);
				}
				startActivity(intent);
			}
		});
		
		// Runs after setOnRefreshListener, so the refresh started here reaches onPullDownToRefresh
		// and performs the first load.
		startpullDown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ConstitustionTeaShopActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ConstitustionTeaShopActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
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

	private void startpullDown() {
		// After 300 ms, setRefreshing puts the list into its refreshing state, which calls the
		// registered listener's pull-down method.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 300);
	}

	private final int query_tizhi_goods = 1;
	/**
	 * Receives request replies on the main thread. It ignores them once the activity is finishing,
	 * closes the progress dialog, and dispatches on msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing())
				return;
			dismissDialogFragment();
			// msg.obj must be non-null; it holds the reply text to be parsed.
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
			case query_tizhi_goods:
				// Only a parsed list reaches the branch below; a null result leaves the list
				// unchanged.
				Object object = onHandleErrorMessage(ParserManager.getGroupTeseList(json));
				// The refresh indicator is stopped whether or not parsing produced a list.
				mPullRefreshListView.onRefreshComplete();
				if (object != null) {
					List<GroupTeseInfo> data = (List<GroupTeseInfo>) object;
					if (flag == 0) {
						groupTeseInfos.clear();
					}
					groupTeseInfos.addAll(data);
					// Visibility depends on the combined list, so an empty next page keeps the
					// existing items on screen, while an empty refresh shows the no-data panel.
					if (groupTeseInfos.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/**
	 * Builds the GET URL from the encoded category "茶饮", the user's uuid and, when given, an
	 * updatetime cursor. The message's what routes the reply to the query_tizhi_goods branch of
	 * handler.
	 */
	private void query_tizhi_goods(String updatetime) {
		Message message = handler.obtainMessage();
		message.what = query_tizhi_goods;

		String url;
		if (!TextUtils.isEmpty(updatetime)) {
			url = "http://203.0.113.10/query/tizhi/goods/" + OthersUtils.encodeParams("茶饮") + "/" + uuid + "/" + updatetime;
		} else {
			url = "http://203.0.113.10/query/tizhi/goods/" + OthersUtils.encodeParams("茶饮") + "/" + uuid;
		}
		requestData(Method.GET, url, null, message);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A failed request stops the refresh indicator and swaps the list for the no-data panel,
		// even if items were already loaded.
		mPullRefreshListView.onRefreshComplete();
		ll_public_no_data.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down always asks for the first page and marks the reply to replace the current
		// list.
		flag = 0;
		query_tizhi_goods("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// Pages are keyed by the updatetime of the last loaded item; an empty list asks for the
		// first page.
		query_tizhi_goods(groupTeseInfos.isEmpty() ? "" : "" + groupTeseInfos.get(groupTeseInfos.size() - 1).updatetime);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is null; rows map directly to groupTeseInfos by position.
			return groupTeseInfos != null ? groupTeseInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return groupTeseInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Each row is inflated once and its child views are cached in a ViewHolder tag, so
				// recycled rows skip findViewById.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.group_tese_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_descption = (TextView) convertView.findViewById(R.id.tv_descption);
				viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				viewHolder.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_price_discount = (TextView) convertView.findViewById(R.id.tv_price_discount);
				viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupTeseInfo info = groupTeseInfos.get(position);
			ImageLoaderUtils.displayImage(info.image, viewHolder.iv_image, R.drawable.pic_nomal);
			viewHolder.tv_name.setText(info.title);
			viewHolder.tv_descption.setText(info.sketch);
			// specials rows show priceshow as the original price and price as the current price.
			if (info.tag.equals("specials")) {
				viewHolder.tv_value.setVisibility(View.VISIBLE);
				viewHolder.tv_price.setVisibility(View.VISIBLE);
				viewHolder.tv_value2.setVisibility(View.VISIBLE);
				viewHolder.tv_price_discount.setVisibility(View.VISIBLE);
				viewHolder.tv_value.setText("原价:");
				viewHolder.tv_value2.setText("现价:");
				OthersUtils.setPrice(viewHolder.tv_price, info.priceshow);
				OthersUtils.setPrice(viewHolder.tv_price_discount, info.price);
			} else if (info.tag.equals("discount")) {
				viewHolder.tv_value.setVisibility(View.VISIBLE);
				viewHolder.tv_value2.setVisibility(View.VISIBLE);
				viewHolder.tv_price_discount.setVisibility(View.VISIBLE);
				viewHolder.tv_price.setVisibility(View.VISIBLE);
				viewHolder.tv_value.setText("现价:");
				viewHolder.tv_value2.setText("会员折扣价:");
				OthersUtils.setPrice(viewHolder.tv_price, info.price);
				// discount rows show price and the member price price * discount / 100; e.g. 1000
				// and 80 give 800 before being passed to setPrice.
				OthersUtils.setPrice(viewHolder.tv_price_discount, (info.price * info.discount / 100d));
			} else {
				viewHolder.tv_value.setVisibility(View.VISIBLE);
				viewHolder.tv_price.setVisibility(View.VISIBLE);
				// Other rows hide the second label and price, because a recycled view may still
				// show them from a specials or discount row.
				viewHolder.tv_value2.setVisibility(View.GONE);
				viewHolder.tv_price_discount.setVisibility(View.GONE);
				viewHolder.tv_value.setText("现价:");
				OthersUtils.setPrice(viewHolder.tv_price, info.attach.product.amount);
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's child views; it is stored as that row view's tag.
	 */
	public class ViewHolder {

		public ImageView iv_image;
		public TextView tv_name;
		public TextView tv_descption;
		public TextView tv_value;
		public TextView tv_price;
		public TextView tv_value2;
		public TextView tv_price_discount;
	}

}
