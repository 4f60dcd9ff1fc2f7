/*
 * Shows a pull-to-refresh grid of shop goods loaded from the server and opens a detail screen for
 * a tapped item. Pulling down, or the automatic refresh 300 ms after creation, requests the first
 * page with flag 0. Pulling up requests the next page with flag 1, using the last item's priority
 * as the cursor. Each request goes through requestData with a message from the activity's handler.
 * The handler parses the reply, replaces or extends the shared list according to flag, toggles the
 * empty view and notifies the adapter, which reads the same list by position as the click listener
 * does.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.vipprivilege.TehuiDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class RecommendShopActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button bt_right;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView gridview;
    private MyAdapter myAdapter;
    //是否有数据
    private LinearLayout ll_public_no_data;
    /**
     * Set to 0 by a pull-down and 1 by a pull-up; it is read only when the reply arrives, where 0
     * clears the list before the new items are added.
     */
    private int flag = 0;
    /**
     * Backing data for the adapter and the click listener; grid positions index straight into it,
     * so it must only be changed on the main thread before notifyDataSetChanged.
     */
    private List<VipGroupgoodInfo> list = new ArrayList<VipGroupgoodInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_shop);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        //判断有几个activity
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
        tv_title.setText("天人商城");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("我的订单");
        bt_right.setOnClickListener(this);

        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down to reload the first page and pull-up to fetch the next page.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridview = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshGridView.setOnRefreshListener(this);
        myAdapter = new MyAdapter();
        gridview.setAdapter(myAdapter);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position maps directly to list because the adapter's getCount and getItem use
                // the same list.
                VipGroupgoodInfo info = list.get(position);
                Intent i = new Intent(mContext, TehuiDetailActivity.class);
                i.putExtra("sketch", info.sketch);
                i.putExtra("title", info.title);
                i.putExtra("desc", info.desc);
                // Product id, group id and postage come from the nested attach.product object, so
                // an item without it cannot be opened.
                i.putExtra("pid", info.attach.product._id);
                i.putExtra("flag", info.flag);
                i.putExtra("gid", info.attach.product.gid);
                i.putExtra("ggid", info._id);
                i.putExtra("tuijian", info.tuijian);
                i.putExtra("postage", info.attach.product.postage);
                // The price sent to the detail screen is in the stored unit divided by 100 and
                // formatted with up to two decimals, so an amount of 5100 becomes "51" and 1999
                // becomes "19.99".
                if (list.get(position).tag.equals("specials")) {
                    i.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount / 100.00));
                } else if (list.get(position).tag.equals("discount")) {
                    // For discount items a vip user gets price times discount divided by 100, then
                    // by 100.00: price 6800 with discount 85 gives 5780, shown as "57.8"; non-vip
                    // users get the product amount.
                    if (vip.equals("true"))
                        i.putExtra("price", new DecimalFormat("#.##").format(info.price * info.group.discount / 100 / 100.00));
                    else
                        i.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount / 100.00));
                } else {
                    i.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount / 100.00));
                }
                startActivity(i);
            }
        });
        // Starts the first load without user action.
        p_startpullDown();
    }

    public void p_startpullDown() {
        // The 300 ms delay lets the layout settle before setRefreshing shows the header and fires
        // the refresh listener, which leads to onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshGridView.setRefreshing();
            }

        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.bt_right:
                if (!isStartLogin(true)) {
                    startActivity(new Intent(mContext, MyOrderPayListActivity.class));
                }
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        flag = 0;
        users_query_main_goods("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = 1;
        // The last loaded item's priority is the paging cursor; on an empty list an empty cursor
        // falls back to the first-page request.
        users_query_main_goods(list.isEmpty() ? "" : list.get(list.size() - 1).priority + "");
    }

    /**
     * Message code that ties a goods request to its case in the handler.
     */
    private final int users_query_main_goods = 1;

    /**
     * 天人商城（推荐商品列表）
     * 查询天人商城的商品
     */

    private void users_query_main_goods(String string) {
        String url;
        // An empty cursor selects the base URL for the first page; otherwise the cursor is
        // appended as an extra path segment.
        if (TextUtils.isEmpty(string)) {
            url = "http://203.0.113.10/users/query/main/goods";
        } else {
            url = "http://203.0.113.10/users/query/main/goods/" + string;
        }
        // The handler expects the reply text in msg.obj when this message comes back.
        Message msg = handler.obtainMessage();
        msg.what = users_query_main_goods;
        requestData(0, url, null, msg);
    }


    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Replies that arrive after the activity has started finishing are ignored, so views
            // are not touched.
            if (!isFinishing()) {
                String result = msg.obj.toString();
                LogUtils.log("json++", result);
                switch (msg.what) {
                    case users_query_main_goods:
                        Object obj = onHandleErrorMessage(ParserManager.getVipGroupgoodInfos(result));
                        // The refresh indicator is stopped whether or not parsing succeeded; a
                        // null result leaves the list and views unchanged.
                        mPullRefreshGridView.onRefreshComplete();
                        if (obj != null) {
                            List<VipGroupgoodInfo> mList = (List<VipGroupgoodInfo>) obj;
                            //当请求成功时 如果flag为0时 清空集合
                            if (flag == 0) list.clear();
                            list.addAll(mList);
                            // The empty view is decided from the whole list after merging, so an
                            // empty next page does not hide goods already shown.
                            if(list.size()==0){
                                ll_public_no_data.setVisibility(View.VISIBLE);
                                mPullRefreshGridView.setVisibility(View.GONE);
                            }else{
                                ll_public_no_data.setVisibility(View.GONE);
                                mPullRefreshGridView.setVisibility(View.VISIBLE);
                            }
                            myAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Appends four items, two copies each of two fixed entries, to the shared list.
     */
    private void addData() {
        for (int i = 0; i < 2; i++) {
            VipGroupgoodInfo info = new VipGroupgoodInfo();
            info.image = "http://www.ttpaihang.com/image/vote/2014041111151031196.jpg";
            info.title = "dsfafew";
            info.price = 5100;
            info.bought = 400;

            VipGroupgoodInfo info2 = new VipGroupgoodInfo();
            info2.image = "http://imgsrc.baidu.com/forum/pic/item/0bcd4e844c69ce5dadafd5f3.jpg";
            info2.title = "ythjrtg434523";
            info2.price = 6800;
            info2.bought = 256;
            list.add(info);
            list.add(info2);
        }
    }

    /**
     * Caches an item's child views in the row's tag so a recycled row skips repeated findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_price, tv_count;
    }

    class MyAdapter extends BaseAdapter {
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

        /**
         * Reuses convertView when given, otherwise inflates a row and stores a new holder in its
         * tag, then binds the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.recommend_shop_item,
                                null);
                viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VipGroupgoodInfo info = list.get(position);
            if (position == 0 && mPosition > position) {
                mPosition++;
            } else {
                mPosition = 0;
                //加载图片
                ImageLoaderUtils.displayImage(info.image, viewHolder.iv_img,
                        ImageView.ScaleType.CENTER_INSIDE, R.drawable.pic_nomal);
                viewHolder.tv_title.setText(info.title);
                // Every tag branch shows info.price divided by 100 with up to two decimals, so a
                // price of 6800 displays as "￥68".
                if (info.tag.equals("specials") ) {
                    viewHolder.tv_price.setText("￥" + new DecimalFormat("#.##").format(info.price / 100.00));
                } else if(info.tag.equals("discount")){
                    viewHolder.tv_price.setText("￥" + new DecimalFormat("#.##").format(info.price / 100.00));
                }else {
                    viewHolder.tv_price.setText("￥" + new DecimalFormat("#.##").format(info.price / 100.00));
                }
                // The sales count is shown as the raw bought value between the fixed text parts.
                viewHolder.tv_count.setText("销售" + info.bought + "笔");
            }
            return convertView;
        }
    }
}
