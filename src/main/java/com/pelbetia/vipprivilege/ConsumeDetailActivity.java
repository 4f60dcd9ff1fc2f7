/*
 * Shows a paged list of consumption records for one card, whose id arrives as the "_id" intent
 * extra. Shortly after the screen opens, a refresh starts automatically and loads the first page.
 * After that, pulling down reloads from the start and pulling up asks for records after the last
 * loaded item's updatetime. Each reply reaches the Handler, which replaces or extends consumeInfos
 * depending on flag. It then switches between the list and the empty view and tells MyAdapter to
 * redraw the rows.
 */
package com.pelbetia.vipprivilege;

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

import com.android.volley.Request.Method;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.ConsumeInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ConsumeDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{

    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private MyAdapter myAdapter;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_public_no_data;
    /**
     * Shared by the Handler, which fills it, MyAdapter, which reads it, and onPullUpToRefresh,
     * which takes its last element as the paging cursor; it is only touched on the main thread.
     */
    private List<ConsumeInfo> consumeInfos = new ArrayList<ConsumeInfo>();
    /**
     * Paging mode for the next reply: 0 means the reply replaces the list (pull-down), 1 means it
     * is appended (pull-up). It is set just before each request and read when the reply arrives.
     */
    private int flag = 0;
    private String _id;
    /**
     * Message code the Handler switches on to recognise replies to the consumption query.
     */
    private final int query_paycard_order = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_detail);
        _id = getIntent().getStringExtra("_id");
        initView();
    }

    private void initView() {

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount, which comes from BaseActivity, is at
        // least 3 or is the value -1.
        if(activityCount>=3||activityCount==-1){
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
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("消费明细");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, which lead to onPullDownToRefresh and
        // onPullUpToRefresh on this listener.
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
        // The first load is not started here directly; it goes through the list's refreshing state
        // so the header spinner shows while it runs.
        startpullDown();
    }

    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Replies that arrive after the activity has started finishing are dropped, so no
            // views of a closing screen are updated.
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                case query_paycard_order:
                    // The refresh indicator is stopped before parsing, so it also stops when the
                    // reply turns out to be an error.
                    mPullRefreshListView.onRefreshComplete();
                    Object object = onHandleErrorMessage(ParserManager.getConsumeInfo(json));
                    if (object != null) {
                        List<ConsumeInfo> data = (List<ConsumeInfo>) object;
                        // On a pull-down (flag 0) old rows are dropped before adding the new page.
                        // For example, 10 shown rows plus a 5-row reply give 5 rows on pull-down
                        // and 15 rows on pull-up.
                        if(flag==0){
                            consumeInfos.clear();
                        }
                        consumeInfos.addAll(data);
                        // The visibility check runs on the combined list, so an empty pull-up page
                        // keeps the existing rows visible.
                        if(consumeInfos.size()==0){
                            ll_public_no_data.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setVisibility(View.GONE);
                        }else{
                            ll_public_no_data.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                    break;


                }
            }
        };
    };

    /**
     * Builds the query path from the card id and the user's uuid. When a time cursor is given, it
     * is appended as the last path segment to request the next page.
     */
    private void query_doctorreview(String time) {
        Message message = handler.obtainMessage();
        message.what = query_paycard_order;
        String url = "";
        if(!TextUtils.isEmpty(time)){
            url = "http://203.0.113.1/query/paycard_order/" + _id + "/" + uuid + "/" + time;
        }else{
            url = "http://203.0.113.1/query/paycard_order/" + _id + "/" + uuid;
        }
        // The message is tagged with query_paycard_order, the case the Handler uses to route the
        // reply.
        requestData(Method.GET, url, null, message);
    }

    private void startpullDown() {
        // Waits 300 ms and then puts the list into its refreshing state. With Mode.BOTH the
        // library reports this as a pull-down, so the initial load runs through
        // onPullDownToRefresh.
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ConsumeDetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ConsumeDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting flag makes the reply replace the list; an empty time leaves the cursor segment
        // off the URL.
        flag = 0;
        query_doctorreview("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // nothing loaded yet: there is no last item to page from
        if(consumeInfos.isEmpty()){
            // Falls back to a full reload when there is no last item to take a cursor from.
            onPullDownToRefresh(refreshView);
            return;
        }
        flag = 1;
        // The last row's updatetime, turned into a string, is the cursor. Rows are appended in
        // reply order, so this is the last record of the most recent page.
        query_doctorreview(consumeInfos.get(consumeInfos.size()-1).updatetime+"");
    }
    
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return consumeInfos!=null? consumeInfos.size():0;
        }

        @Override
        public Object getItem(int position) {
            return consumeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.consume_detail_item, null);
                viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ConsumeInfo info = consumeInfos.get(position);
            viewHolder.tv_title.setText(info.description);
            viewHolder.tv_time.setText(TimeUtils.millisToDate(info.createtime+""));
            // amount is divided by 100 and formatted with at most two decimals and no trailing
            // zeros. For example, 1250 shows as 12.5 and 1200 shows as 12.
            float fl = (float)(info.amount/100.0);
            viewHolder.tv_amount.setText("￥"+new DecimalFormat("#.##").format(fl));
            return convertView;
        }
        
    }
    
    class ViewHolder{
        TextView tv_title;
        TextView tv_time;
        TextView tv_amount;
    }
}
