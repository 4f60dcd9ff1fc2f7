/*
 * Shows a pull-to-refresh list of VipGroupgoodInfo items for the tag or tlfx passed in the Intent,
 * and opens GroupTeseDetailActivity for a tapped item with its price formatted. Shortly after
 * initView, the list is put into the refreshing state, which leads to onPullDownToRefresh and the
 * first request. Pull-down sets flag to 0 and requests without a time; pull-up sets flag to 1 and
 * passes the last item's updatetime. The handler uses flag to decide what to do with the reply,
 * and the list field is shared by the adapter, the click listener and the handler.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.HotspotAdapter;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/*热门列表*/
public class HotspotActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    /**
     * Set by the refresh callbacks just before each request and read when the reply arrives: 0
     * marks a pull-down, 1 marks a pull-up.
     */
    private int flag = 0;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private HotspotAdapter myAdapter;
    private ImageView iv_back;
    private List<VipGroupgoodInfo> list = new ArrayList<VipGroupgoodInfo>();
    private LinearLayout ll_public_no_data;
    private String tag;
    private String tlfx;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot);
        tag = getIntent().getStringExtra("tag");
        tlfx = getIntent().getStringExtra("tlfx");
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // 显示主页按钮
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // 茶餐专用
        if (!TextUtils.isEmpty(tlfx) && tlfx.equals("茶饮保健")) {
            tv_title.setText("茶饮保健");
        } else {
            if (!TextUtils.isEmpty(tlfx)) {
                tv_title.setText("推荐保健防病产品");
            } else {
                if (!TextUtils.isEmpty(tlfx)) {
                    tv_title.setText("亚健康检测");
                } else {
                    if (!TextUtils.isEmpty(tag) && tag.equals("亚健康包")) {
                        tv_title.setText("亚健康检测");
                    } else {
                        tv_title.setText("热门");
                    }
                }
            }
        }
        tv_title.setVisibility(View.VISIBLE);

        // 显示暂时没有数据
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down gesture, which loads the first page, and the pull-up gesture,
        // which loads the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        myAdapter = new HotspotAdapter(mContext, list);
        listview.setAdapter(myAdapter);
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });
        // 点击列表
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation only happens when isStartLogin(true) returns false.
                if (!isStartLogin(true)) {
                    Intent intent = new Intent(HotspotActivity.this, GroupTeseDetailActivity.class);
                    // The click position is one ahead of the index in list: position 1 opens
                    // list.get(0).
                    VipGroupgoodInfo info = list.get(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", info.product._id);
                    bundle.putString("desc", info.desc);// 产品简介
                    bundle.putString("gid", info.gid);
                    bundle.putString("sketch", info.sketch);
                    bundle.putString("title", info.title);
                    bundle.putString("postage", info.product.postage);// 是否包邮
                    bundle.putString("ggid", info._id);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("tuijian", info.tuijian);

                    // Prices are in hundredths and use the "#.##" pattern: an amount of 1999
                    // becomes "￥19.99" and 2000 becomes "￥20". Only "discount" items with vip
                    // equal to "true" derive the price from info.price and the group discount; for
                    // example, price 2000 with discount 80 gives 1600, shown as "￥16".
                    if (list.get(position - 1).tag.equals("specials")) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        intent.putExtra("price", "￥" + df.format(info.product.amount / 100.0));
                    } else if (list.get(position - 1).tag.equals("discount")) {
                        // ************************************VIP*************************************
                        if (vip.equals("true")) {
                            DecimalFormat df = new DecimalFormat("#.##");
                            intent.putExtra("price", "￥" + df.format(
                                    (info.price * info.group.discount / 100) / 100.0));
                        } else {
                            DecimalFormat df = new DecimalFormat("#.##");
                            intent.putExtra("price", "￥" + df.format(info.product.amount / 100.0));
                        }
                    } else {
                        DecimalFormat df = new DecimalFormat("#.##");
                        intent.putExtra("price", "￥" + df.format(info.product.amount / 100.0));
                    }
                    startActivity(intent);
                }
            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        startPull();
    }

    /**
     * 获取热门数据
     */
    private final int users_group_goods_hotspot = 1;

    /**
     * Builds the list URL. A non-empty tlfx selects the tijian path, and otherwise tag selects the
     * hotspot path. A non-empty time is appended as a further path segment, and an empty time
     * requests the first page.
     */
    private void users_group_goods_hotspot(String time) {
        Message message = handler.obtainMessage();
        message.what = users_group_goods_hotspot;
        String url = "";
        if (!TextUtils.isEmpty(time)) {
            if (!TextUtils.isEmpty(tlfx)) {
                url = "http://203.0.113.10/users/group_goods/tijian/" + URLEncoder.encode(tlfx) + "/" + time;
            } else {
                url = "http://203.0.113.10/users/group_goods/hotspot/" + URLEncoder.encode(tag) + "/" + time;
            }
        } else {
            if (!TextUtils.isEmpty(tlfx)) {
                url = "http://203.0.113.10/users/group_goods/tijian/" + URLEncoder.encode(tlfx);
            } else {
                url = "http://203.0.113.10/users/group_goods/hotspot/" + URLEncoder.encode(tag);
            }
        }
        // The reply comes back to handler tagged users_group_goods_hotspot.
        requestData(0, url, null, message);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            //判断Activity是否已经销毁
            if (isFinishing()) {
                return;
            }
            // The dialog is closed, and the refresh indicator is stopped below, before the result
            // is checked, so a null reply still ends the refresh and leaves list as it was.
            dismissDialogFragment();
            String json = msg.obj.toString();
            LogUtils.log("json++", json);
            switch (msg.what) {
                case users_group_goods_hotspot:// 获取团购特推产品列表
                    Object result = onHandleErrorMessage(ParserManager.getHotspotInfos(json));
                    mPullRefreshListView.onRefreshComplete();
                    if (result != null) {
                        List<VipGroupgoodInfo> info = (List<VipGroupgoodInfo>) result;
                        // Page replies are appended and a refresh replaces the list.
                        if (flag == 0) {
                            list.clear();
                        }
                        list.addAll(info);
                        // 当热门数据为0的时候，显示暂无数据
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
            }
        }
    };

    /**
     * Puts the list into the refreshing state after 300 ms on the main looper; the library then
     * calls onPullDownToRefresh, which sends the first request.
     */
    private void startPull() {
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
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts from the first page: it sends no time and sets flag to 0, so the
        // reply replaces list.
        flag = 0;
        users_group_goods_hotspot("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // flag 1 makes the reply append to list, and the last item's updatetime serves as the
        // paging cursor.
        flag = 1;
        // 列表为空时按首页请求
        users_group_goods_hotspot(list.isEmpty() ? "" : list.get(list.size() - 1).updatetime + "");
    }


}
