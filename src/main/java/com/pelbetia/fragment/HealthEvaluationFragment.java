/*
 * Lists a user's health evaluation records in a pull-to-refresh list, and a tap on a record opens
 * its detail screen. getHealthrecord builds a GET request whose path depends on health_type and an
 * optional time cursor. requestData hands the reply back through handler, which parses it and then
 * replaces or extends list according to flag. Pull down sets flag to 0 and reloads the first page;
 * pull up sets flag to 1 and asks for the page after the last row's updatetime. A failed request
 * or an unusable reply switches the screen to the error panel, and tapping that panel retries the
 * first page.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity2.HealthEvaluationInfomationActivity;
import com.pelbetia.adapter.HealthEvaluationAdapter;
import com.pelbetia.info.HealthEvaluationInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class HealthEvaluationFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private HealthEvaluationAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Backing data for adapter and for item clicks; adapter.setData is called after each change so
     * the rows stay in step with it.
     */
    private List<HealthEvaluationInfo> list = new ArrayList<HealthEvaluationInfo>();
    private String health_type;
    private View view;
    private LinearLayout ll_public_error_data;
    private LinearLayout ll_public_no_data;
    private FrameLayout fl_bj;
    private ListView lv;
    /**
     * Receives the reply of getHealthrecord. msg.obj must hold the response, since toString is
     * called on it without a null check. The work is skipped once the host activity is gone or
     * finishing, so no view is touched after that.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                dismissDialogFragment();
                mPullRefreshListView.onRefreshComplete();
                String json = msg.obj.toString();
                LogUtils.log("健康档案++", json);
                // A null result from onHandleErrorMessage is treated as a failed load and leads to
                // the error panel in the else branch.
                Object object = onHandleErrorMessage(ParserManager.getHealthEvaluationList(json));
                switch (msg.what) {
                    case 1:
                        if (object != null) {
                            List<HealthEvaluationInfo> mList = (List<HealthEvaluationInfo>) object;
                            // flag decides the merge: 0 (first page) replaces the rows and 1 (next
                            // page) appends them. For example, 10 shown rows plus a page of 5 give
                            // 15 with flag 1 but 5 with flag 0.
                            if (flag == 0) {
                                list.clear();
                                list.addAll(mList);
                            } else if (flag == 1) {
                                list.addAll(mList);
                            }
                            adapter.setData(list);
                            // An empty result after the merge hides the list and divider and shows
                            // the no-data panel with a prompt. A next page that adds nothing to a
                            // non-empty list keeps the list visible.
                            if (list.size() == 0) {
                                ToastUtil.show(getActivity(), "请填写基本信息", true);
                                ll_public_no_data.setVisibility(View.VISIBLE);
                                fl_bj.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.GONE);
                                iv_shuxian.setVisibility(View.GONE);
                                list.clear();
                            } else {
                                ll_public_no_data.setVisibility(View.GONE);
                                fl_bj.setVisibility(View.VISIBLE);
                                ll_public_error_data.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.VISIBLE);
                                iv_shuxian.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ll_public_error_data.setVisibility(View.VISIBLE);
                            fl_bj.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.GONE);
                            iv_shuxian.setVisibility(View.GONE);
                            list.clear();
                            adapter.setData(list);
                        }
                        break;
                }
            }
        };
    };
    private ImageView iv_shuxian;
    /**
     * Merge mode for the next reply: 0 replaces list and 1 appends to it. The retry, reload and
     * paging paths set it before calling getHealthrecord; the initial load in initView relies on
     * the starting value 0.
     */
    private int flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle. health_type may be absent, in which case getHealthrecord
        // uses its default path.
        health_type = getArguments().getString("health_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_health_evaluation, null);
        initView();
        return view;
    }

    private void initView() {
        iv_shuxian = (ImageView) view.findViewById(R.id.iv_shuxian);
        iv_shuxian.setVisibility(View.GONE);
        ll_public_error_data = (LinearLayout) view.findViewById(R.id.ll_public_error_data);
        ll_public_error_data.setOnClickListener(this);
        ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        fl_bj = (FrameLayout) view.findViewById(R.id.fl_bj);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (reload) and pull-up (next page), which are routed to the
        // OnRefreshListener2 callbacks registered below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        lv = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        adapter = new HealthEvaluationAdapter(getActivity());
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), HealthEvaluationInfomationActivity.class);
                // Subtracts one because row 0 of the refreshable list is not backed by list here.
                // The cast requires each record to be Serializable, or it throws.
                intent.putExtra("info", (Serializable) list.get(position - 1));
                startActivity(intent);
            }
        });


        // The first load starts as soon as the views exist, with a progress dialog that handler
        // dismisses when a reply arrives.
        showDialogFragment(null, "");
        getHealthrecord("");

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(HealthEvaluationFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HealthEvaluationFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {

        // Both empty-state panels act as retry buttons. They reset flag to 0, request the first
        // page again and show the list area before the reply decides what stays visible.
        switch (v.getId()) {

            case R.id.ll_public_no_data:
                flag = 0;
                showDialogFragment(null, "");
                getHealthrecord("");
                fl_bj.setVisibility(View.VISIBLE);
                ll_public_no_data.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                iv_shuxian.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_public_error_data:
                flag = 0;
                showDialogFragment(null, "");
                getHealthrecord("");
                fl_bj.setVisibility(View.VISIBLE);
                ll_public_error_data.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                iv_shuxian.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * The pull indicator is completed after a 100 ms delay rather than at once. When a next-page
     * request fails while rows are already shown, the rows are kept; any other failure clears list
     * and shows the error panel.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.onRefreshComplete();
            }
        }, 100);
        super.onErrorResponse(error);
        if (flag == 1 && list.size() > 0) {
            return;
        }
        ll_public_error_data.setVisibility(View.VISIBLE);
        fl_bj.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.GONE);
        iv_shuxian.setVisibility(View.GONE);
        list.clear();
        adapter.setData(list);
    }

    /**
     * Picks the service path from health_type: empty gives the vip path, exactly "scard" gives the
     * scard path, and any other value gives the family path. The inherited uuid is appended in
     * every case. A non-empty time is added as a further segment, so time T turns
     * .../health/{uuid} into .../health/{uuid}/T.
     */
    public void getHealthrecord(String time) {
        // what is set to 1, the only case handler acts on; handler later reads the reply from this
        // message's obj.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        if (TextUtils.isEmpty(time)) {
            if (TextUtils.isEmpty(health_type)) {
                requestData(Request.Method.GET, "http://203.0.113.10/query/vipservice/health/" + uuid, null, msg);
            } else {
                if (health_type.equals("scard")) {
                    requestData(Request.Method.GET, "http://203.0.113.10/query/scardservice/health/" + uuid, null, msg);
                } else {
                    requestData(Request.Method.GET, "http://203.0.113.10/query/familyservice/health/" + uuid, null, msg);
                }
            }
        } else {
            if (TextUtils.isEmpty(health_type)) {
                requestData(Request.Method.GET, "http://203.0.113.10/query/vipservice/health/" + uuid + "/" + time, null, msg);
            } else {
                if (health_type.equals("scard")) {
                    requestData(Request.Method.GET, "http://203.0.113.10/query/scardservice/health/" + uuid + "/" + time, null, msg);
                } else {
                    requestData(Request.Method.GET, "http://203.0.113.10/query/familyservice/health/" + uuid + "/" + time, null, msg);
                }
            }
        }
    }

    /**
     * Public entry point that reloads the first page with a progress dialog, the same steps as the
     * no-data retry in onClick.
     */
    public void getData() {
        flag = 0;
        showDialogFragment(null, "");
        getHealthrecord("");
        fl_bj.setVisibility(View.VISIBLE);
        ll_public_no_data.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);
        iv_shuxian.setVisibility(View.VISIBLE);
    }

    /**
     * Rows are cleared and the adapter emptied before the request is sent. With flag 0, a failed
     * reload then leaves an empty list and onErrorResponse shows the error panel.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        list.clear();
        adapter.setData(list);
        flag = 0;
        getHealthrecord("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Paging uses the last row's updatetime as the cursor. With no rows there is nothing to
        // page from, so only the pull indicator is reset, after 100 ms.
        if (list.size() > 0) {
            flag = 1;
            getHealthrecord(list.get(list.size() - 1).updatetime);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullRefreshListView.onRefreshComplete();
                }
            }, 100);
        }

    }


}
