/*
 * Searches doctors by name using a pull-to-refresh list. The search button, the keyboard search
 * action and a pull-down all start a refresh; the refresh callback reads the input and, if it has
 * at least two characters, sends a request with flag 0. A pull-up requests the next page with flag
 * 1 and the createtime of the last item. The handler ends the refresh, filters the parsed reply
 * through the overridden onHandleErrorMessage, then replaces the shared list (flag 0) or appends
 * to it (flag 1). key keeps the text from the last pull-down, so paging continues that search even
 * if the field has since changed.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.SearchDocByNameAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 按专家名字搜索专家
 */
public class SearchDocByNameActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private ImageView iv_back;

    private ListView listview;
    private PullToRefreshListView mPullRefreshListView;


    private List<AskDoctorExpertInfo> list = new ArrayList<AskDoctorExpertInfo>();
    private SearchDocByNameAdapter adapter;
    /**
     * 0 means a new search and 1 means the next page. It is stored when a request is sent and read
     * when the reply arrives.
     */
    private int flag = 0;
    private EditText et_docname;
    private ImageButton search_ib;


    private final int queryDoctor = 1;

    /**
     * Text accepted by the last pull-down; paging reuses it rather than the current field
     * contents.
     */
    private String key = "";
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchdocactivity);
        initView();
    }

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
        tv_title.setText("搜索");

        et_docname = (EditText) findViewById(R.id.et_docname);
        search_ib = (ImageButton) findViewById(R.id.search_ib);
        search_ib.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });
        //这里是设置刷新监听器
        mPullRefreshListView.setOnRefreshListener(this);
        adapter = new SearchDocByNameAdapter(mContext, list);
        listview.setAdapter(adapter);
        // Consumes every editor action and starts a refresh only for the search action; the length
        // check then happens in onPullDownToRefresh.
        et_docname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        mPullRefreshListView.setRefreshing();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_public_no_data:
                mPullRefreshListView.setRefreshing();
                break;
            case R.id.search_ib:
                // Same two-character minimum that onPullDownToRefresh checks; this copy only
                // decides whether to start the refresh or show the toast.
                if (et_docname.getText().toString().length() >= 2) {
                    mPullRefreshListView.setRefreshing();
                } else {
                    ToastUtil.show(mContext, "请输入至少2个搜索文字", true);
                }
                break;
        }
    }


    /**
     * 根据专家名字匹配专家数据
     *
     * @param key        搜索内容
     * @param flag       刷新状态
     * @param createtime 创建时间
     */
    private void queryDoctorByName(String key, int flag, String createtime) {
        // Saved so the handler knows whether to replace the list or append to it.
        this.flag = flag;
        mPullRefreshListView.setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10/users/query_vip_doctor/" + uuid;
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", key);
        // createtime is sent only when paging; a new search sends just the keyword.
        if (!TextUtils.isEmpty(createtime)) {
            params.put("createtime", createtime);
        }
        Message msg = handler.obtainMessage();
        msg.what = queryDoctor;
        requestData(1, url, params, msg);
    }

    /**
     * An ErrorInfo or a null parse hides the list, clears it and returns null, so the handler adds
     * nothing. An empty list on a first-page search also hides the list but is still returned, so
     * the handler can show its no-match toast.
     */
    public Object onHandleErrorMessage(Object object, String exceptionMessage) {
        if (object != null) {
            if (object instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) object;
                mPullRefreshListView.setVisibility(View.GONE);
                list.clear();
                adapter.notifyDataSetChanged();
                return null;
            } else if (object instanceof List<?>) {
                if (flag == 0 && ((List<?>) object).size() == 0) {
                    mPullRefreshListView.setVisibility(View.GONE);
                }
            }
        } else {
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            adapter.notifyDataSetChanged();
        }
        return object;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            LogUtils.log("json++", msg.obj.toString());
            switch (msg.what) {
                case queryDoctor:

                    // Ends the refresh before parsing, so the spinner stops even when the reply is
                    // an error.
                    mPullRefreshListView.onRefreshComplete();
                    Object hotspotInfos = onHandleErrorMessage(ParserManager.getKeywordDoctorExpertParser(msg.obj.toString()), "1");
                    if (hotspotInfos != null) {
                        List<AskDoctorExpertInfo> data = (List<AskDoctorExpertInfo>) hotspotInfos;
                        if (flag == 0) {
                            list.clear();
                        }
                        list.addAll(data);
                        // On a first page an empty result gives an empty list. On a later page the
                        // toast shows only if the list was already empty.
                        if (list.size() == 0) {
                            ToastUtil.show(mContext, "没有符合搜索条件的医生", true);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // When isStartLogin(true) returns true, no request is sent and the refresh simply ends.
        if (!isStartLogin(true)) {
            key = et_docname.getText().toString();
            if (key.length() >= 2) {
                queryDoctorByName(key, 0, "");
            } else {
                mPullRefreshListView.onRefreshComplete();
                ToastUtil.show(mContext, "请输入至少2个搜索文字", true);
            }
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Paging needs the last item's createtime, so with an empty list the refresh just ends.
        // For example, a last createtime of 1700 is sent as the string "1700".
        if (!(list.size() == 0)) {
            if (key.length() >= 2) {
                queryDoctorByName(key, 1, (list.get(list.size() - 1).createtime) + "");
            } else {
                mPullRefreshListView.onRefreshComplete();
                ToastUtil.show(mContext, "请输入至少2个搜索文字", true);
            }
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
