/*
 * Lists the user's point redemptions in a pull-to-refresh list. Each row shows the item's image,
 * two text lines, point cost, quantity and a label chosen from its status. Pull-down calls
 * users_inteorder_query with no cursor and replaces the list (flag 0); pull-up passes the last
 * order's ct and appends (flag 1). Replies come back through handler, which parses ScoreJiluInfo
 * entries, stops the refresh indicator, switches between the list and the no-data view, and
 * notifies MyAdapter.
 */
package com.pelbetia.scoreshop;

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

import com.android.volley.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.ScoreJiluInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ScoreJiluActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    private ImageView iv_back;
    private ListView listview;
    private PullToRefreshListView mPullRefreshListView;
    private TextView tv_title;
    private MyAdapter myAdapter;
    private LinearLayout ll_public_no_data;
    /**
     * Orders shown by MyAdapter; handler clears it on a reload (flag 0) and only appends on a
     * pull-up (flag 1).
     */
    private List<ScoreJiluInfo> scoreJilus = new ArrayList<>();
    /**
     * Set by the refresh callbacks before each request and read by handler when the reply arrives.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_jilu);
        initView();
    }

    private void initView() {

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // Shown only when activityCount is 3 or more or exactly -1; the listener is attached
        // regardless.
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
        tv_title.setText("兑换记录");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows a pull-down reload and a pull-up next page, each delivered to its own
        // OnRefreshListener2 callback.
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

        // The first page loads only through this delayed programmatic refresh, not through a
        // direct call to the query.
        startpullDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ScoreJiluActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ScoreJiluActivity.class.getSimpleName()); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Message code that handleMessage uses to recognise the reply to users_inteorder_query.
     */
    final int users_inteorder_query = 1;

    /**
     * Appends time to the URL as an extra path segment after uuid only when it is non-empty. It
     * sends the request through requestData with a message taken from handler.
     */
    private void users_inteorder_query(String time) {
        Message message = handler.obtainMessage();
        message.what = users_inteorder_query;
        String url = "";
        if (!TextUtils.isEmpty(time)) {
            url = "http://203.0.113.1/users/inteorder/query/" + uuid + "/" + time;
        } else {
            url = "http://203.0.113.1/users/inteorder/query/" + uuid;
        }
        requestData(Request.Method.GET, url, null, message);
    }

    /**
     * Bound to the main thread on which the activity is created. The isFinishing guard keeps
     * replies that arrive late from touching the views of a closing screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_inteorder_query:
                        // A null from onHandleErrorMessage means the request failed; only the
                        // refresh indicator is stopped then.
                        Object object = onHandleErrorMessage(ParserManager.getScoreJiluInfos(json));
                        // This is called before the null check so the spinner stops even when the
                        // reply could not be parsed.
                        mPullRefreshListView.onRefreshComplete();
                        if (object != null) {
                            List<ScoreJiluInfo> data = (List<ScoreJiluInfo>) object;
                            if (flag == 0) {
                                scoreJilus.clear();
                            }
                            scoreJilus.addAll(data);
                            //数据是否有值
                            if (scoreJilus.size() == 0) {
                                // With no orders held after this reply, the no-data layout
                                // replaces the list; otherwise the list is shown.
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
        }
    };

    /**
     * Adapter over scoreJilus that reads the list live, so it must be notified after each change
     * to it.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scoreJilus != null ? scoreJilus.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return scoreJilus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; its six child views are
            // cached in a ViewHolder stored as the tag and read back on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.score_jilu_item, null);
                viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
                viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                viewHolder.tv_duihuan = (TextView) convertView.findViewById(R.id.tv_duihuan);
                viewHolder.tv_count_number = (TextView) convertView.findViewById(R.id.tv_count_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ScoreJiluInfo jiluInfo = scoreJilus.get(position);
            // The image URL and the row's ImageView go to ImageLoaderUtils together with the
            // pic_nomal drawable.
            ImageLoaderUtils.displayImage(jiluInfo.image, viewHolder.iv_img, R.drawable.pic_nomal);
            viewHolder.tv_title.setText(jiluInfo.subject);
            viewHolder.tv_title2.setText(jiluInfo.short_desc);
            viewHolder.tv_score.setText(jiluInfo.score + "积分");
            // The quantity gets an "X" prefix, so num 2 shows "X2".
            viewHolder.tv_count_number.setText("X" + jiluInfo.num);
            // Only a status exactly equal to "complete" gets the first label; every other value,
            // unknown ones included, gets the second.
            if (jiluInfo.status.equals("complete")) {
                viewHolder.tv_duihuan.setText("已发货");
            } else {
                viewHolder.tv_duihuan.setText("待发货");
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_title, tv_title2, tv_score, tv_duihuan, tv_count_number;
        ImageView iv_img;
    }

    /**
     * Delays setRefreshing by 300 ms on a new Handler, so the refresh starts after onCreate has
     * finished.
     */
    private void startpullDown() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Flag 0 makes handler drop the current orders before adding the reply, and the empty time
        // requests the first page.
        flag = 0;
        users_inteorder_query("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = 1;
        // Reads the last order's ct as the cursor; with no order loaded it asks for the first page.
        users_inteorder_query(scoreJilus.isEmpty() ? "" : "" + scoreJilus.get(scoreJilus.size() - 1).ct);
    }
}
