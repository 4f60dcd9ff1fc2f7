/*
 * Runs a points shop screen: a pull-to-refresh grid of products that can be redeemed with points,
 * an auto-scrolling banner of featured products, and a label showing the user's point balance.
 * Product and banner requests are sent with messages from the shared handler, and handleMessage
 * routes each reply by its what code to either the grid list or the banner lists. Grid paging
 * depends on the flag field, which each pull sets before its request and which the reply reads to
 * choose between replacing and appending. The balance label is first filled from stored
 * preferences and then refreshed after getData writes the server value back into them.
 */
package com.pelbetia.scoreshop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.SlidingContentAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AdvertisesUserInfo;
import com.pelbetia.info.ScoreProductInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 积分商城
 * 
 */
public class ScoreShopActivity extends BaseActivity implements
		OnPageChangeListener, OnRefreshListener2, OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;

	private TextView tv_score_all, tv_score_make, tv_score_jilu;

	private AutoScrollViewPager viewpager;
	private LinearLayout ll_viewgroup;
	private List<View> imgs;
	private ImageView iv_banner;
	/**
	 * 0 means the last grid request was a pull-down whose reply replaces the list; 1 means a
	 * pull-up whose reply is appended. It is read when the reply arrives, not when the request is
	 * sent.
	 */
	private int flag = 0;
	private MyAdapter myAdapter;
	private LinearLayout ll_public_no_data;
	/**
	 * Products shown in the grid; the adapter and the item click handler both index into it by
	 * position.
	 */
	private List<ScoreProductInfo> list = new ArrayList<ScoreProductInfo>();
	/**
	 * Featured products for the banner; it only grows, since the show query is sent once from
	 * initView.
	 */
	private List<ScoreProductInfo> list2 = new ArrayList<ScoreProductInfo>();
	/**
	 * One entry per featured product holding only its cimage, handed to the banner adapter
	 * alongside the image views.
	 */
	private List<AdvertisesUserInfo> bannerList = new ArrayList<AdvertisesUserInfo>();

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_score_shop);

		initView();

	}

	private void initView() {

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// activityCount is inherited; the home shortcut appears only when it is at least 3 or
		// exactly -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				screenManager.backMainActivity();

			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("积分商城");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		viewpager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		ll_viewgroup = (LinearLayout) findViewById(R.id.ll_viewgroup);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);

		tv_score_all = (TextView) findViewById(R.id.tv_score_all);
		tv_score_make = (TextView) findViewById(R.id.tv_score_make);
		tv_score_jilu = (TextView) findViewById(R.id.tv_score_jilu);

		tv_score_all.setOnClickListener(this);
		tv_score_make.setOnClickListener(this);
		tv_score_jilu.setOnClickListener(this);

		// Shows the stored balance at once, falling back to "0", before any network reply arrives.
		tv_score_all.setText("积分:"
				+ SPManager.getString(mContext, SPManager.sp_name,
						"sp_key_integral", "0"));

		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		// Mode.BOTH enables both pull-down (reload first page) and pull-up (load next page)
		// gestures.
		mPullRefreshGridView.setMode(Mode.BOTH);
		gridview = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshGridView.setOnRefreshListener(this);

		myAdapter = new MyAdapter();
		gridview.setAdapter(myAdapter);

		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mContext,
						ScoreProductDetailActivity.class);

				// The detail screen receives the product fields as separate string extras, with
				// score converted to text.
				intent.putExtra("_id", list.get(position)._id);
				intent.putExtra("subject", list.get(position).subject);
				intent.putExtra("short_desc", list.get(position).short_desc);
				intent.putExtra("score", list.get(position).score + "");
				intent.putExtra("desc", list.get(position).desc);

				startActivity(intent);
			}
		});
		// The first product page is not requested here directly; the delayed refresh below
		// triggers onPullDownToRefresh.
		p_startpullDown();

		// The banner request is sent once per activity creation, so list2 and bannerList are
		// filled only by this call.
		users_integood_query_show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ScoreShopActivity.class.getSimpleName());
		MobclickAgent.onResume(this);

		// Reloads the user's info every time the screen returns to the foreground, so a balance
		// changed on another screen is picked up.
		getData();

		tv_score_all.setText("积分:"
				+ SPManager.getString(mContext, SPManager.sp_name,
						"sp_key_integral", "0"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ScoreShopActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Waits 300 ms and then puts the grid into its refreshing state, which through the refresh
	 * listener runs onPullDownToRefresh and loads the first page.
	 */
	private void p_startpullDown() {

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullRefreshGridView.setRefreshing();
			}
		}, 300);
	}

	class MyAdapter extends BaseAdapter {

		private int mPosition = 0;

		@Override
		public int getCount() {

			// The grid's item count tracks the live list, so notifyDataSetChanged must follow any
			// change to list.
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

			ViewHolder viewHolder;
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.score_shop_item, null);
				viewHolder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_title2 = (TextView) convertView
						.findViewById(R.id.tv_title2);
				viewHolder.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ScoreProductInfo info = list.get(position);

			if (position == 0 && mPosition > position)
				mPosition++;
			else {
				mPosition = 0;

				ImageLoaderUtils.displayImage(info.image, viewHolder.iv_img,
						ScaleType.CENTER_INSIDE, R.drawable.pic_nomal);

				viewHolder.tv_title.setText(info.subject);
				viewHolder.tv_title2.setText(info.short_desc);
				viewHolder.tv_score.setText(info.score + "积分");
			}

			return convertView;
		}

	}

	class ViewHolder {
		ImageView iv_img;
		TextView tv_title;
		TextView tv_title2;
		TextView tv_score;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		flag = 0;
		users_integood_query("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		flag = 1;
		// Pages by timestamp: the ut value of the last loaded item is sent as the cursor, and an
		// empty list falls back to requesting the first page.
		users_integood_query(list.isEmpty() ? ""
				: list.get(list.size() - 1).ut + "");

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		setImageBackground(arg0);
	}

	private ImageView[] tips; // 装banner小圆点

	/**
	 * Maps a page index to its dot by remainder; with 3 dots, page 6004 selects dot 1 and
	 * deselects the others.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems % tips.length) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}
		}
	}

	// 获取个人信息
	private void getData() {

		String url = "http://203.0.113.10/getinfo/" + uuid;

		StringRequest request = getStringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A reply can arrive after the screen closes, so it is ignored once the
						// activity is finishing.
						if (isFinishing())
							return;

						dismissDialogFragment();

						LogUtils.log("dsfds", response);

						Object obj = onHandleErrorMessage(ParserManager
								.getUserParse(response));

						if (obj != null) {
							UserInfo info = (UserInfo) obj;

							// The stored record for this uuid is replaced by deleting it before
							// inserting the new one rather than updating it in place.
							sqliteManager.deleteUserInfo(uuid);
							sqliteManager.insertUserInfo(info);

							SPManager.putString(prefrences, "uid_etcm",
									info.uid_etcm);
							// The server balance is saved first and the label is then read back
							// from preferences, so the label and the stored value agree.
							SPManager.putString(prefrences,
									"sp_key_integral", info.integral);

							tv_score_all.setText("积分:"
									+ SPManager.getString(mContext,
											SPManager.sp_name,
											"sp_key_integral", "0"));

						}

					}
				}, null);

		RequestManager.addRequest(request);
	}

	/**
	 * Must only be called with a non-empty list2; with no products the padding loop below would
	 * never reach 4 images.
	 */
	private void initViewpager(List<AdvertisesUserInfo> list,
			List<ScoreProductInfo> list2) {

		iv_banner.setVisibility(View.GONE);
		viewpager.setVisibility(View.VISIBLE);

		viewpager.setInterval(4000);
		viewpager.setDirection(1);
		viewpager.setCycle(true);
		viewpager.startAutoScroll();
		viewpager.setSlideBorderMode(1);

		imgs = new ArrayList<View>();

		addImages(list2);

		// jiabei counts how many copies of list2 have been added to imgs, so imgs.size() is always
		// jiabei times list2.size().
		int jiabei = 1;

		// 图片不足4张时重复添加，jiabei记录添加的轮数
		while (imgs.size() < 4) {
			jiabei++;
			addImages(list2);
		}

		viewpager.setAdapter(new SlidingContentAdapter(imgs, list));
		// Starting at a large multiple of the view count places the pager far from index 0, and
		// because imgs.size() is a multiple of the dot count, the start index maps to dot 0, which
		// matches the initially selected dot. With 3 products: 6 views, start 6000, 6000 % 3 = 0.
		viewpager.setCurrentItem(imgs.size() * 1000);

		viewpager.setOnPageChangeListener(this);

		// Dividing out the padding rounds gives one dot per real product; with 3 products, imgs
		// holds 6 views and jiabei is 2, so 3 dots are created.
		tips = new ImageView[imgs.size() / jiabei];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(mContext);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(TextContentUtils.Dp2Px(mContext, 3), 0, 0,
					0);

			imageView.setLayoutParams(layoutParams);

			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}

			ll_viewgroup.addView(imageView);
		}

	}

	/**
	 * Appends one clickable image view per product to imgs. Each view captures its own product, so
	 * the detail screen opens for the right item even when images are repeated as padding.
	 */
	private void addImages(List<ScoreProductInfo> list) {

		for (int i = 0; i < list.size(); i++) {
			ImageView imgView = (ImageView) getLayoutInflater().inflate(
					R.layout.fragment_content_image, null);
			final ScoreProductInfo info = list.get(i);

			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							ScoreProductDetailActivity.class);

					intent.putExtra("_id", info._id);
					intent.putExtra("subject", info.subject);
					intent.putExtra("short_desc", info.short_desc);
					intent.putExtra("score", info.score + "");
					intent.putExtra("desc", info.desc);

					startActivity(intent);
				}
			});

			imgs.add(imgView);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_score_make:

			Intent intent = new Intent(mContext, ScoreMakeActivity.class);
			startActivity(intent);

			break;

		case R.id.tv_score_jilu:

			Intent intent1 = new Intent(mContext, ScoreJiluActivity.class);
			startActivity(intent1);

			break;

		case R.id.tv_score_all:

			Intent intent2 = new Intent(mContext, MyScoreActivity.class);
			startActivity(intent2);

			break;

		case R.id.iv_back:

			onBackPressed();

			break;
		}
	}

	private final int users_integood_query = 1;

	/**
	 * An empty time requests the first page from the "/all" path; otherwise the time is appended
	 * as the paging cursor.
	 */
	private void users_integood_query(String time) {

		String url = "";

		if (TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/users/integood/query/" + uuid + "/all";
		} else {
			url = "http://203.0.113.10/users/integood/query/" + uuid + "/all/"
					+ time;
		}

		// The message is taken from this activity's handler, so the reply is processed in
		// handleMessage under the what code set here.
		Message message = handler.obtainMessage();
		message.what = users_integood_query;
		requestData(Request.Method.GET, url, null, message);
	}

	/**
	 * Message code for the banner query, kept distinct from users_integood_query so handleMessage
	 * can tell the two replies apart.
	 */
	private final int users_integood_query2 = 2;

	private void users_integood_query_show() {

		String url = "http://203.0.113.10/users/integood/query/" + uuid
				+ "/show";

		Message message = handler.obtainMessage();
		message.what = users_integood_query2;
		requestData(Request.Method.GET, url, null, message);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (isFinishing())
				return;

			// msg.obj must be non-null here; its text is parsed by the branch that matches
			// msg.what.
			String json = msg.obj.toString();

			LogUtils.log("json++", json);

			Object object = null;

			switch (msg.what) {

			case users_integood_query:

				object = onHandleErrorMessage(ParserManager
						.getScoreProductInfos(json));

				// The refresh indicator is stopped before the null check, so it also stops when
				// the reply is an error or cannot be parsed.
				mPullRefreshGridView.onRefreshComplete();

				if (object != null) {

					List<ScoreProductInfo> list = (List<ScoreProductInfo>) object;

					// A pull-down reply replaces the grid contents, while a pull-up reply is
					// appended to them.
					if (flag == 0) {
						ScoreShopActivity.this.list.clear();
					}

					ScoreShopActivity.this.list.addAll(list);

					// The empty view replaces the grid only when the combined list is empty, and
					// tapping it is handled by onClick.
					if (ScoreShopActivity.this.list.size() == 0) {
						ll_public_no_data.setVisibility(View.VISIBLE);
						mPullRefreshGridView.setVisibility(View.GONE);
					} else {
						ll_public_no_data.setVisibility(View.GONE);
						mPullRefreshGridView.setVisibility(View.VISIBLE);
					}

					myAdapter.notifyDataSetChanged();
				}
				break;

			case users_integood_query2:

				object = onHandleErrorMessage(ParserManager
						.getScoreProductInfos(json));

				if (object != null) {

					List<ScoreProductInfo> list = (List<ScoreProductInfo>) object;

					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							AdvertisesUserInfo info = new AdvertisesUserInfo();
							// Only the cimage field is used for the banner; the full product is
							// kept in list2 for click-through.
							info.image = list.get(i).cimage;

							bannerList.add(info);
						}

						list2.addAll(list);
					}

					// The banner is built only when at least one featured product exists, which
					// also ends the padding loop in initViewpager.
					if (list2.size() > 0) {
						initViewpager(bannerList, list2);
					}
				}
				break;

			}
		};
	};
}
