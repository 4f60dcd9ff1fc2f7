/*
 * Shows a grid of point-earning activities and, above it, an auto-scrolling banner, each filled
 * from its own server request. initView wires the views and starts both requests: the banner
 * request directly, and the grid request through a delayed pull-to-refresh that ends in
 * onPullDownToRefresh. Both requests hand a Message to the shared handler, which switches on
 * msg.what. For the grid, the flag field tells the handler whether to replace the contents of list
 * or append to it, and list backs MyAdapter. Banner page changes move the dot indicators held in
 * tips.
 */
package com.pelbetia.scoreshop;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.SlidingContentAdapter;
import com.pelbetia.info.AdvertisesUserInfo;
import com.pelbetia.info.ScoreActivityInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 获取积分界面
 * */
public class ScoreMakeActivity extends BaseActivity implements OnPageChangeListener, OnRefreshListener2<GridView>, OnClickListener {
	private TextView tv_title;
	// 小圆点容器
	private LinearLayout ll_viewgroup;
	// 小圆点
	private ImageView tips[];
	private List<View> imgs;
	private AutoScrollViewPager viewpager;
	//标题栏两边的按钮
	private TextView tv_score_shop,tv_score_jilu;
	private ImageView iv_back;
	//广告栏背景
	private ImageView iv_banner;
	/**
	 * Set to 0 by pull-down and 1 by pull-up; the handler clears list before adding results only
	 * when it is 0.
	 */
	private int flag = 0;
	// 缺省页显示
	private LinearLayout ll_public_no_data;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gridview;
	/**
	 * Backs MyAdapter: replaced on pull-down, extended on pull-up.
	 */
	private List<ScoreActivityInfo> list = new ArrayList<ScoreActivityInfo>();
	/**
	 * Banner items from the show request; the shown code only ever adds to it.
	 */
	private List<ScoreActivityInfo> list2 = new ArrayList<ScoreActivityInfo>();
	/**
	 * Holds only the image of each banner item, in the same order as list2, for
	 * SlidingContentAdapter.
	 */
	private List<AdvertisesUserInfo> bannerList = new ArrayList<AdvertisesUserInfo>();
	private MyAdapter myAdapter;
	/**
	 * Values of msg.what that tell the handler which request a response belongs to.
	 */
	private final int users_intevent_query = 1;
	private final int users_intevent_show = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_make);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is made visible only when activityCount is at least 3 or is -1.
		if (activityCount >= 3 || activityCount == -1) {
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
		tv_title.setText("获取积分");
		//返回
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		// 广告栏
		viewpager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		// 小圆点
		ll_viewgroup = (LinearLayout) findViewById(R.id.ll_viewgroup);
		//背景
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		//标题栏
		tv_score_shop = (TextView) findViewById(R.id.tv_score_shop);
		tv_score_jilu = (TextView) findViewById(R.id.tv_score_jilu);
		tv_score_shop.setOnClickListener(this);
		tv_score_jilu.setOnClickListener(this);
		// 缺省页显示
		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		// 下拉刷新listview
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
		// next page.
		mPullRefreshGridView.setMode(Mode.BOTH);// 设置为下拉，上拉刷新
		gridview = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}

		});
		mPullRefreshGridView.setOnRefreshListener(this);
		myAdapter = new MyAdapter();
		gridview.setAdapter(myAdapter);
		// A ColorDrawable of 0 is fully transparent, so tapped cells show no highlight.
		gridview.setSelector(new ColorDrawable(0)); // 取消默认的点击效果
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
		// The two requests run independently; neither response depends on the other having
		// arrived.
		p_startpullDown();
		users_intevent_show();
	}

	/** 自动下拉刷新 */
	private void p_startpullDown() {
		// The Runnable runs on the main thread 300 ms later; setRefreshing there puts the grid
		// into its refreshing state, which starts the pull-down load.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPullRefreshGridView.setRefreshing();
			}
		}, 300);
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		flag = 0;
		users_intevent_query("");
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		flag = 1;
		// The ut of the last loaded item is the paging cursor, e.g. ut 1500 gives
		// ".../query/<uuid>/1500"; with an empty list "" is sent and the first-page URL is used.
		users_intevent_query(list.isEmpty() ? "" : list.get(list.size() - 1).ut + "");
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

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			// Maps the virtual page index to a dot: with 3 dots, page 6001 selects dot 6001 % 3 =
			// 2.
			if (i == selectItems % tips.length) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}
		}
	}

	/**
	 * The list parameter shadows the field list and receives bannerList; viewpagerlist must be
	 * non-empty, or the fill loop below never ends.
	 */
	private void initViewpager(List<AdvertisesUserInfo> list, List<ScoreActivityInfo> viewpagerlist) {
		// 背景替换成广告栏
		iv_banner.setVisibility(View.GONE);
		viewpager.setVisibility(View.VISIBLE);
		// 设置广告栏滚动时间
		viewpager.setInterval(4 * 1000L);// 为4秒
		// 设置滚动方向
		viewpager.setDirection(1);
		// 设置是否支持循环
		viewpager.setCycle(true);
		// 开始滚动
		viewpager.startAutoScroll();

		// 移动模式
		viewpager.setSlideBorderMode(1);
		imgs = new ArrayList<View>();
		addImages(viewpagerlist);
		// 图片不足4张时重复填充，记录重复的倍数
		int jiabei = 1;
		while (imgs.size() < 4) {
			jiabei++;
			addImages(viewpagerlist);
		}
		viewpager.setAdapter(new SlidingContentAdapter(imgs, list));
		// imgs.size() is a multiple of tips.length, so this start index maps to dot 0, which
		// matches the dot drawn as selected below.
		viewpager.setCurrentItem(imgs.size() * 1000);
		viewpager.setOnPageChangeListener(this);

		// Dividing by jiabei gives one dot per real banner item, not one per repeated page.
		tips = new ImageView[imgs.size() / jiabei];
		for (int i = 0; i < imgs.size() / jiabei; i++) {
			ImageView imageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each dot gets a 3 dp left margin; only the first starts in the selected state.
			params.setMargins(TextContentUtils.Dp2Px(mContext, 3), 0, 0, 0);
			imageView.setLayoutParams(params);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}
			ll_viewgroup.addView(imageView);
		}
	}
	
	// 填充广告栏内图片
	private void addImages(List<ScoreActivityInfo> viewpagerlist) {
		for (int i = 0; i < viewpagerlist.size(); i++) {
			// A new view is inflated on every pass, so the repeated pages are separate views,
			// since one Android view cannot be added to two parents.
			ImageView child = (ImageView) getLayoutInflater().inflate(R.layout.fragment_content_image, null);
			final ScoreActivityInfo info = viewpagerlist.get(i);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imgs.add(child);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks from the two title bar buttons, the back button and the no-data panel; the
		// panel falls to default and does nothing.
		switch (v.getId()) {
		 //积分商城
		case R.id.tv_score_shop:
			Intent intent1 = new Intent(mContext,ScoreShopActivity.class);
			startActivity(intent1);
			break;
		 //积分流水
		case R.id.tv_score_jilu:
			Intent intent = new Intent(mContext,ScoreJiluActivity.class);
			startActivity(intent);
			break;
		// 返回
		case R.id.iv_back:
			onBackPressed();
			break;
		
		default:
			break;
		}
	}

	// 用户活动列表
	private void users_intevent_query(String time) {
		Message message = handler.obtainMessage();
		message.what = users_intevent_query;
		String url;
		// A non-empty time is appended as the cursor for the next page.
		if (!TextUtils.isEmpty(time)) {
			url = "http://203.0.113.10/users/intevent/query/" + uuid + "/" + time;
		} else {
			url = "http://203.0.113.10/users/intevent/query/" + uuid;
		}
		// The handler reads the response text from msg.obj, so it expects obj to be set.
		requestData(0, url, null, message);
	}

	// 获取用户展示活动列表
	private void users_intevent_show() {
		Message message = handler.obtainMessage();
		message.what = users_intevent_show;
		String url = "http://203.0.113.10/users/intevent/show/" + uuid;
		requestData(0, url, null, message);
	}

	// 用户活动列表
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Responses that arrive after the activity has started finishing are dropped.
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case users_intevent_query:// 用户活动列表
					Object asks2 = onHandleErrorMessage(ParserManager.getScoreActivityInfos(json));
					// Runs before the null check, so the refresh spinner stops even when the
					// result is null.
					mPullRefreshGridView.onRefreshComplete();
					if (asks2 != null) {
						// This local list2 shadows the banner field list2.
						List<ScoreActivityInfo> list2 = (List<ScoreActivityInfo>) asks2;
						if (flag == 0) {
							list.clear();
						}
						list.addAll(list2);
						// An empty result after merging swaps the grid for the no-data panel, and
						// a non-empty one swaps it back.
						if (list.size() == 0) {
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshGridView.setVisibility(View.GONE);
						} else {
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshGridView.setVisibility(View.VISIBLE);
						}
						myAdapter.notifyDataSetChanged();
					}
					break;
				case users_intevent_show:// 获取用户展示活动列表
					Object asks3 = onHandleErrorMessage(ParserManager.getScoreActivityInfos(json));
					if (asks3 != null) {
						List<ScoreActivityInfo> list3 = (List<ScoreActivityInfo>) asks3;
						if (list3 != null) {
							// Copies each item's image into a new AdvertisesUserInfo so that
							// bannerList lines up with list2.
							for(int i =0 ;i <list3.size();i++){
								AdvertisesUserInfo info = new AdvertisesUserInfo();
								info.image = list3.get(i).image;
								bannerList.add(info);
							}
							list2.addAll(list3);
							
						}
						// Guards initViewpager, whose fill loop needs at least one item.
						if (list2.size() > 0) {
							initViewpager(bannerList, list2);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	class ViewHolder {
		ImageView iv_img;
	}
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts at 0, and getView only resets it to 0 or increments it when it is already above
		 * 0, so the else branch runs and the image loads on every call.
		 */
		private int mPosition = 0;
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
			// A recycled convertView brings its ViewHolder in its tag, which avoids another
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.score_activity_item, null);
				viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}		
				ScoreActivityInfo info = list.get(position);				
				if (position == 0 && mPosition > position) {
					mPosition++;
				} else {
					mPosition = 0;
					// Stretches the image to fill the cell, with pic_nomal as the placeholder
					// image.
					ImageLoaderUtils.displayImage(info.image, viewHolder.iv_img,
							ScaleType.FIT_XY, R.drawable.pic_nomal);					
				}
			return convertView;
		}

	}
}
