/*
 * Shows the user's point balance above a pull-to-refresh list of point changes, with buttons that
 * open ScoreShopActivity, ScoreMakeActivity, ScoreJiluActivity and ScoreRegulationsActivity. The
 * balance is read from shared preferences. On each onResume, getData fetches the user record,
 * stores its integral there and reads it again. The list fills only through the refresh listener:
 * pull-down calls users_integral_query with no cursor and flag 0, and pull-up passes the last
 * entry's ct with flag 1. handler then replaces or appends the parsed ScoreDetailInfo page and
 * refreshes MyAdapter.
 */
package com.pelbetia.scoreshop;

import android.content.Intent;
import android.graphics.Color;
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
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ScoreDetailInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyScoreActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    private ImageView iv_back;
    private ListView listview;
    private PullToRefreshListView mPullRefreshListView;
    private TextView tv_title;
    private TextView tv_score_shop, tv_score_make, tv_score_jilu, tv_score_all_round, tv_score_regulation;
    private MyAdapter myAdapter;
    private LinearLayout ll_public_no_data;
    /**
     * Backing list for MyAdapter; handler clears it before adding when flag is 0 and only appends
     * when flag is 1.
     */
    private List<ScoreDetailInfo> scoreJilus = new ArrayList<>();
    /**
     * 0 marks a pull-down reload and 1 a pull-up page; the refresh callbacks set it before sending
     * the request, and handler reads it only when the reply arrives.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // Visible only when activityCount is 3 or more or exactly -1; the listener is attached in
        // every case.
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
        tv_title.setText("我的积分");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_score_shop = (TextView) findViewById(R.id.tv_score_shop);
        tv_score_make = (TextView) findViewById(R.id.tv_score_make);
        tv_score_jilu = (TextView) findViewById(R.id.tv_score_jilu);
        tv_score_all_round = (TextView) findViewById(R.id.tv_score_all_round);
        tv_score_regulation = (TextView) findViewById(R.id.tv_score_regulation);
        // The header starts from the cached integral preference, or "0" when none is stored,
        // before any request has run.
        tv_score_all_round.setText("积分:\n" + SPManager.getString(mContext, SPManager.sp_name, "sp_key_integral", "0"));

        tv_score_shop.setOnClickListener(this);
        tv_score_make.setOnClickListener(this);
        tv_score_jilu.setOnClickListener(this);
        tv_score_regulation.setOnClickListener(this);

        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on both gestures, which reach onPullDownToRefresh and onPullUpToRefresh
        // through OnRefreshListener2.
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

        // Nothing else loads the list at start-up, so the first page comes from this programmatic
        // refresh, which also shows the spinner while it runs.
        startpullDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyScoreActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Runs every time the screen returns to the foreground, including after the screens opened
        // from onClick, so the balance can catch changes made there. The stored value is shown at
        // once and replaced again in getData's response.
        getData();
        tv_score_all_round.setText("积分:\n" + SPManager.getString(mContext, SPManager.sp_name, "sp_key_integral", "0"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyScoreActivity.class.getSimpleName()); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_score_shop:
                Intent intent = new Intent(mContext, ScoreShopActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_score_make:
                Intent intent_ = new Intent(mContext, ScoreMakeActivity.class);
                startActivity(intent_);
                break;
            case R.id.tv_score_jilu:
                Intent intent_jilu = new Intent(mContext, ScoreJiluActivity.class);
                startActivity(intent_jilu);
                break;
            case R.id.tv_score_regulation:
                Intent intent_regulation = new Intent(mContext, ScoreRegulationsActivity.class);
                startActivity(intent_regulation);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Message code that handleMessage switches on to pick out the reply to users_integral_query.
     */
    final int users_integral_query = 1;

    /**
     * Builds the query URL from uuid and adds time as one more path segment when it is non-empty;
     * for example, time "1500" appends "/1500" after uuid. It then passes the request to
     * requestData together with a message taken from handler.
     */
    private void users_integral_query(String time) {
        Message message = handler.obtainMessage();
        message.what = users_integral_query;
        String url = "";
        if (!TextUtils.isEmpty(time)) {
            url = "http://203.0.113.1/users/integral/query/" + uuid + "/" + time;
        } else {
            url = "http://203.0.113.1/users/integral/query/" + uuid;
        }
        requestData(Request.Method.GET, url, null, message);
    }

    /**
     * Created with the activity on the main thread. The isFinishing check skips every view update
     * once the screen is closing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_integral_query:
                        // onHandleErrorMessage returns null on a failed or error response, in
                        // which case only the refresh state is ended.
                        Object object = onHandleErrorMessage(ParserManager.getScoreDetailInfos(json));
                        // This comes before the null check so the pull indicator stops whether the
                        // reply parsed or not.
                        mPullRefreshListView.onRefreshComplete();
                        if (object != null) {
                            List<ScoreDetailInfo> data = (List<ScoreDetailInfo>) object;
                            if (flag == 0) {
                                scoreJilus.clear();
                            }
                            scoreJilus.addAll(data);
                            //数据是否有值
                            if (scoreJilus.size() == 0) {
                                // If no entries are held at all after this reply, the no-data
                                // layout takes the list's place; with any entries the list is
                                // shown again.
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
     * Reads scoreJilus live, so each change to that list needs a notifyDataSetChanged, as handler
     * does after adding a page.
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
            // Rows are recycled. A new row is inflated and its three TextViews are kept in a
            // ViewHolder stored as the view's tag; a recycled row gets the holder back from that
            // tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.score_detail_item, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ScoreDetailInfo detailInfo = scoreJilus.get(position);

            viewHolder.tv_title.setText(detailInfo.desc);
            // ct is turned into a string and formatted by TimeUtils.millisToDate6.
            viewHolder.tv_time.setText(TimeUtils.millisToDate6("" + detailInfo.ct));
            // Zero and gains show in red with a plus sign, so 5 becomes "+5". Losses show in green
            // and keep the number's own minus, so -3 becomes "-3".
            if (detailInfo.score >= 0) {
                viewHolder.tv_score.setTextColor(Color.parseColor("#ff0000"));
                viewHolder.tv_score.setText("+" + detailInfo.score);
            } else {
                viewHolder.tv_score.setTextColor(Color.parseColor("#3EB859"));
                viewHolder.tv_score.setText("" + detailInfo.score);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_title, tv_time, tv_score;
    }

    /**
     * Fetches the user record for uuid. When the reply parses, it deletes and re-inserts the
     * stored user row and saves uid_etcm and integral to preferences. It then sets the header from
     * the saved integral; a reply that fails to parse leaves the header as it was.
     */
    private void getData() {
        String url = "http://203.0.113.1/getinfo/" + uuid;
        StringRequest stringRequest = getStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    dismissDialogFragment();
                    LogUtils.log("dsfds", response);
                    Object object = onHandleErrorMessage(ParserManager.getUserParse(response));
                    if (object != null) {
                        UserInfo info = (UserInfo) object;
                        sqliteManager.deleteUserInfo(uuid);
                        sqliteManager.insertUserInfo(info);
                        SPManager.putString(prefrences, "uid_etcm", info.uid_etcm);
                        SPManager.putString(prefrences, "sp_key_integral", info.integral);
                        tv_score_all_round.setText("积分:\n" + SPManager.getString(mContext, SPManager.sp_name, "sp_key_integral", "0"));
                    }
                }
            }
        }, null);

        RequestManager.addRequest(stringRequest);
    }

    /**
     * Posts the programmatic refresh 300 ms later on a new Handler, so it runs after onCreate has
     * returned rather than inside initView.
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
        // Flag 0 makes handler clear the list before adding the reply, and the empty time asks for
        // the first page.
        flag = 0;
        users_integral_query("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = 1;
        // Pages by the ct of the last entry, so the list is expected to be in server order with
        // the oldest last; an empty list asks for the first page.
        users_integral_query(scoreJilus.isEmpty() ? "" : "" + scoreJilus.get(scoreJilus.size() - 1).ct);
    }
}
