/*
 * Lists the user's family doctor entries in a pull-to-refresh list and loads the first page
 * automatically shortly after the screen opens. A pull down calls getData with no cursor and the
 * tag flag_refresh_data; a pull up passes the last entry's expire as the cursor with
 * flag_more_data. getData builds the request path and hands a handler message to requestData. The
 * handler parses the reply, replaces or extends list according to the message tag, and gives the
 * list to the adapter. A network error or an empty result shows one shared panel whose text tells
 * which case it is, and tapping that panel retries.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.MyPrivateDoctorAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.FamilyDoctorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyPrivateDoctorActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private ImageView iv_back;
    private TextView tv_title;
    public PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private LinearLayout ll_public_error_data;
    private TextView tv_data_state;

    /**
     * Tags carried in msg.what from getData to the handler: 1 replaces list and 2 appends to it.
     */
    private static final int flag_refresh_data = 1;
    private static final int flag_more_data = 2;

    /**
     * Backing data for the adapter; it is cleared on pull-down replies and on network errors.
     */
    private List<FamilyDoctorInfo> list = new ArrayList<FamilyDoctorInfo>();
    private MyPrivateDoctorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_private_doctor_list);
        initView();
        initData();
    }


    /**
     * 初始化view
     */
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
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });

        mPullRefreshListView.setOnRefreshListener(this);

        adapter = new MyPrivateDoctorAdapter(mContext);
        listview.setAdapter(adapter);

        ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
        ll_public_error_data.setOnClickListener(this);
        tv_data_state = (TextView) findViewById(R.id.tv_data_state);

    }

    private void initData() {
        tv_title.setText("我的私人中医");

        // After 400 ms, setRefreshing starts the first load through onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 400);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The panel shared by the error and empty states works as a retry: it hides itself,
            // shows the list and starts a pull down.
            case R.id.ll_public_error_data:
                ll_public_error_data.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setRefreshing();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    public Object onHandleErrorMessage(Object object) {
        if (object != null && object instanceof ErrorInfo) {
            ToastUtil.show(mContext, "获取数据错误", true);
            object = null;
        }
        return object;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Skipped once the activity is finishing, so no views are touched on a closing screen.
        if (!MyPrivateDoctorActivity.this
                .isFinishing()) {
            super.onErrorResponse(error);
            mPullRefreshListView.onRefreshComplete();
            ll_public_error_data.setVisibility(View.VISIBLE);
            // Same panel as the empty state, with text telling the user that a tap reloads.
            tv_data_state.setText("点击屏幕 重新加载");
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }


    private Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (!MyPrivateDoctorActivity.this
                        .isFinishing()) {
                    // Ends the refresh spinner for either kind of pull before parsing.
                    mPullRefreshListView.onRefreshComplete();
                    String json = msg.obj.toString();
                    LogUtils.log("json+++", json);
                    Object object = ParserManager.getFamilyDoctorData(json);
                    object = onHandleErrorMessage(object);
                    // A null result, from parsing or from onHandleErrorMessage, leaves list and
                    // the views unchanged.
                    if (object != null) {
                        List<FamilyDoctorInfo> familyList = (List<FamilyDoctorInfo>) object;
                        switch (msg.what) {
                            case flag_refresh_data:
                                /**刷新清空数据*/
                                list.clear();
                                list.addAll(familyList);
                                break;

                            case flag_more_data:
                                list.addAll(familyList);
                                break;
                        }

                        // The whole list is handed to the adapter on each reply, after a replace
                        // and after an append alike.
                        adapter.setData(list);

                        // Only an empty list after the reply shows the panel; for example, a pull
                        // down that returns no entries hides the list and shows the no-data text.
                        if (list.size() == 0) {
                            ll_public_error_data.setVisibility(View.VISIBLE);
                            tv_data_state.setText("暂无数据");
                            mPullRefreshListView.setVisibility(View.GONE);
                        }
                    }
                }

        }
    };

    private void getData(String expire, int flag) {
        String url ;
        // Without expire the path fetches the first page; with it, expire is added as one more
        // path segment to continue from that entry.
        if(TextUtils.isEmpty(expire)){
            url = "http://203.0.113.10/query/familydoctors/" + uuid;
        }else {
       url = "http://203.0.113.10/query/familydoctors/" + uuid + "/" + expire;
        }

        // The flag goes into msg.what so the handler knows whether to replace or append.
        Message message = handler.obtainMessage();
        message.what = flag;
        requestData(Request.Method.GET, url, null, message);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData("", flag_refresh_data);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // No entries means no cursor, so the pull ends at once without a request.
        if (list.size() == 0) {
            mPullRefreshListView.onRefreshComplete();
        }else {
            // For example, with 20 entries loaded, the expire of the entry at index 19 becomes the
            // cursor and the reply is appended.
            getData(list.get(list.size() - 1).expire, flag_more_data);
        }
    }
}
