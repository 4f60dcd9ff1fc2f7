/*
 * Shows the comment thread of one doctor consultation in a pull-to-refresh list. If the intent
 * carries the consultation object, setData builds the adapter, fills the header with the question
 * and loads the comments. Otherwise getQuestionData first fetches the consultation by msgId, and
 * the handler calls setData once it arrives. Every request posts a Message whose what code picks
 * the handler branch that parses the JSON, so all list changes happen in handleMessage. Pulling
 * down prepends earlier comments. The doctor's name comes from the local database, or from a
 * doctor-info request whose result is cached and shown as the title.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.NoChatAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.ChatInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.EllipsizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zjtr.client.android.R;

/**
 * 聊天详情
 */
public class ChatNoSendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
    /**
     * Message codes that tell handleMessage which parser and branch to run. request_data (0) is
     * also the first requestData argument in every call here, the slot CommentActivity fills with
     * a Volley request method.
     */
    private static final int request_data = 0;//获取数据
    private static final int refresh = 1;//刷新
    private static final int doctor_message_data = -1;//消息详情
    private static final int get_doctor_info = 5;//获取医生信息

    private LinearLayout ll_chat;

    /**
     * Comments backing the adapter, kept in ascending createtime order after each sort, so element
     * 0 is the oldest and serves as the paging anchor in onRefresh.
     */
    private List<ChatInfo> list = new ArrayList<ChatInfo>();
    private String fromWhere;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private NoChatAdapter adapter;

    private Button bt_send;

    private AskDoctorMessageInfo info;

    private ImageView iv_back;
    private TextView tv_title;
    private EllipsizeTextView tv_top;

    /**
     * Set in setData when the doctor id is empty or not in the database; after the first comment
     * load the handler then calls getDoctorData.
     */
    private boolean needRequestDocInfo; //是否需要获取医生信息
    /**
     * Starts empty and is overwritten from info in setData before being handed to the adapter.
     */
    private String category = "";
    private String tizhi;

    /**
     * Only read by getQuestionData, which is used when no info object came with the intent.
     */
    private String msgId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is made visible only when activityCount is at least 3 or equals -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });

        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        // The input row stays hidden, so this screen only displays the thread.
        ll_chat.setVisibility(View.GONE);
        fromWhere = getIntent().getStringExtra("fromWhere");
        info = (AskDoctorMessageInfo) getIntent().getSerializableExtra("info");
        tizhi = getIntent().getStringExtra("tizhi");

        msgId = getIntent().getStringExtra("msgId");

        bt_send = (Button) findViewById(R.id.bt_send);
        bt_send.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("聊天详情");

        tv_top = (EllipsizeTextView) findViewById(R.id.tv_top);
        tv_top.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(this);
        setData();
    }


    /**
     * Runs from onCreate and again from the handler after a fetched consultation fills info, so
     * the second call always takes the first branch. Whenever info is present, flag becomes 2 and
     * is passed to the adapter with category and tizhi.
     */
    private void setData() {
        if (info != null) {
            if (info != null) {
                category = info.category;
                flag = 2;
            }
            adapter = new NoChatAdapter(mContext, list, info, tizhi, category, flag);
            adapter.setFromWhere(fromWhere);
            listview.setAdapter(adapter);
            sqliteManager.getDoctorInfoByUid(info.did);
            // The header shows tizhi and the question on two lines when tizhi is present, else
            // just the question; the second argument is true only when info has attached files,
            // e.g. 0 files gives false.
            if (!TextUtils.isEmpty(info.tizhi)) {
                tv_top.setContent(info.tizhi + "\n" + info.question, info.files.size() == 0 ? false : true);
            } else {
                tv_top.setContent(info.question, info.files.size() == 0 ? false : true);
            }

            // An empty did or a database miss defers the name to a network lookup; otherwise the
            // cached doctor name replaces the default title.
            if (TextUtils.isEmpty(info.did) || sqliteManager.getDoctorInfoByUid(info.did) == null) {
                needRequestDocInfo = true;
            } else {
                tv_title.setText(sqliteManager.getDoctorInfoByUid(info.did).name);
            }
            getData();
        } else {
            getQuestionData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start and resume analytics calls, paired with the end and pause calls in onPause.
        MobclickAgent.onPageStart(ChatNoSendActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChatNoSendActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the header opens ChatProblemActivity with the same consultation object for
            // the full question.
            case R.id.tv_top:
                Intent intent = new Intent();
                intent.putExtra("info", info);
                intent.setClass(mContext, ChatProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Stays 0 until setData sees an info object, then becomes 2; only passed to the NoChatAdapter
     * constructor.
     */
    private int flag;


    // ---- 请求数据 ---- //
    public void getQuestionData() {
        // Shows the progress dialog, then requests the consultation by uuid and msgId. The reply
        // arrives under doctor_message_data, which takes the first parsed entry.
        showDialogFragment("");
        Message msg = handler.obtainMessage();
        msg.what = doctor_message_data;

        String url = "http://203.0.113.10/message/";
        requestData(request_data, url + uuid + "/" + msgId, null, msg);
    }


    public void getData() {
        // Skips the request when the activity is finishing, so no dialog is shown on a closing
        // screen.
        if (!isFinishing()) {
            showDialogFragment("");
            Message msg = handler.obtainMessage();
            msg.what = request_data;
            requestData(request_data, "http://203.0.113.10/comments/" + info.msgid, null, msg);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Asks for comments relative to the createtime of the first, oldest loaded item; the reply
        // is prepended. With an empty list there is no anchor timestamp, so only the refresh
        // animation is ended.
        if (list.size() != 0) {
            Message msg = handler.obtainMessage();
            msg.what = refresh;
            requestData(request_data, "http://203.0.113.10/comments/" + info.msgid + "/" + list.get(0).createtime, null, msg);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }


    /**
     * Returns "" when the activity is finishing, the uid is empty or the user is not logged in. A
     * cached photo is returned at once. On a database miss it starts a doctor-info request and
     * returns the empty lookup result. That request's handler stores the doctor and sets the
     * title.
     */
    public String getDoctorData(String uid) {
        if (isFinishing()) {
            return "";
        }
        String photo = "";
        if (TextUtils.isEmpty(uid) || !isLogin) {
            return photo;
        }
        photo = sqliteManager.get_doctor_photo(uid);
        if (TextUtils.isEmpty(photo)) {//数据库没有保存该医生，再从网络获取
            Message message = handler.obtainMessage();
            message.what = get_doctor_info;
            requestData(request_data, "http://203.0.113.10/doctor/getinfo/" + uid, null, message);
        } else {//有就直接返回了，
            return photo;
        }
        return photo;

    }

    // ---- 解析数据 ---- //
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after finish are dropped so no views of a closing screen are
            // touched.
            if (isFinishing()) {
                return;
            }
            // Every reply code clears both the dialog and the refresh indicator, whichever request
            // produced it.
            dismissDialogFragment();
            mPullRefreshListView.onRefreshComplete();
            Object object;
            String json = msg.obj.toString();
            switch (msg.what) {
                case request_data:
                    LogUtils.log("request_data", json);
                    // A null result skips the list update but still reaches the doctor-info check
                    // below.
                    object = onHandleErrorMessage(ParserManager.getChatDataParser(json));
                    if (object != null) {
                        List<ChatInfo> mList = (List<ChatInfo>) object;
                        // A full load sorts, replaces the whole list and scrolls to the end so the
                        // newest comment is visible.
                        Collections.sort(mList, comparator);
                        list.clear();
                        list.addAll(mList);
                        adapter.setData(list, info);
                        listview.setSelection(list.size());
                    }
                    // The doctor lookup runs after the first comment load, because
                    // needRequestDocInfo is only set in setData.
                    if (needRequestDocInfo) {
                        getDoctorData(info.did);
                    }
                    break;
                case refresh:
                    LogUtils.log("refresh", json);
                    object = onHandleErrorMessage(ParserManager.getChatDataParser(json));
                    if (object != null) {
                        List<ChatInfo> mList = (List<ChatInfo>) object;
                        Collections.sort(mList, comparator);
                        // Earlier comments go in front, and the selection jumps to the old first
                        // item. For example, after 10 prepended comments the previously top
                        // comment is at index 10.
                        list.addAll(0, mList);
                        adapter.setData(list, info);
                        listview.setSelection(mList.size());
                    }
                    break;
                case doctor_message_data:
                    LogUtils.log("doctor_message_data", json);
                    Object object_message_data = onHandleErrorMessage(ParserManager.getAskDoctorSingleParser(json));
                    if (object_message_data != null) {
                        // The first parsed consultation becomes info, and setData then builds the
                        // adapter and loads its comments.
                        info = ((List<AskDoctorMessageInfo>) object_message_data).get(0);
                        setData();
                    }
                    break;
                case get_doctor_info:
                    LogUtils.log("get_doctor_info", json);
                    Object obj_doctor = onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(json));
                    if (obj_doctor != null) {
                        AskDoctorExpertInfo doctorInfo = (AskDoctorExpertInfo) obj_doctor;
                        // Caching the doctor lets later setData calls find the name in the
                        // database instead of requesting it again.
                        sqliteManager.insert_doctor(doctorInfo);//保存该医生的
                        tv_title.setText(doctorInfo.name);
                    }
                    break;
            }
        }

        // Orders comments ascending by createtime using String.compareTo, which is lexicographic
        // string order.
        public Comparator comparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ChatInfo info1 = (ChatInfo) lhs;
                ChatInfo info2 = (ChatInfo) rhs;

                int flag = info1.createtime.compareTo(info2.createtime);
                return flag;
            }
        };
    };


    @Override
    public void onErrorResponse(final VolleyError error) {
        // Volley errors can arrive off the UI thread, so view updates are posted there; any failed
        // request clears the dialog and the refresh and shows one failure toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment();
                mPullRefreshListView.onRefreshComplete();
                ToastUtil.show(mContext, "获取数据失败", true);
            }
        });
    }
}
