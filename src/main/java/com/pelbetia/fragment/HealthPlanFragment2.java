/*
 * Lists the messages for one tizhi in a pull-to-refresh list, and a tap on a message opens it in
 * the chat screen. The tizhi argument is URL-encoded in onCreateView and appended to url. getData
 * sends the GET through RequestManager with this fragment as listener, so replies reach onResponse
 * and failures reach onErrorResponse. flag tells onResponse whether to replace list (0) or append
 * to it (1), and pull-up pages by the last row's updatetime. The error and no-data panels hide the
 * list, and tapping either one retries the first page.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ChatNoSendActivity;
import com.pelbetia.adapter.AskDoctorListAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.parse.ParserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 方案中问医生的fragment类
 */
public class HealthPlanFragment2 extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, Response.Listener<String>, View.OnClickListener {

    private ListView listview;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Shared with adapter, which is built on it, and read by the item click handler.
     */
    List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();
    private LinearLayout ll_public_error_data;
    private LinearLayout ll_public_no_data;
    private AskDoctorListAdapter adapter;
    private int flag = 0;
    private String tizhi;
    /**
     * Base path; getData appends the encoded tizhi and, for later pages, "/" plus a time.
     */
    private String url = "http://203.0.113.10/search/messages/tizhi/";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_plan_2, container, false);
        // tizhi is read again from the arguments on each view creation, so the encoding below is
        // applied once per view and never stacked. A value with a space such as "a b" becomes
        // "a+b".
        tizhi = getArguments().getString("tizhi");
        try {
            tizhi = URLEncoder.encode(tizhi, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ll_public_error_data = (LinearLayout) view.findViewById(R.id.ll_public_error_data);
        ll_public_error_data.setOnClickListener(this);
        ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        adapter = new AskDoctorListAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatNoSendActivity.class);
                // position - 1 maps the row to list, since row 0 is not a message. tizhi is
                // decoded back to its plain form for the chat screen.
                intent.putExtra("info", list.get(position - 1));
                intent.putExtra("tizhi", URLDecoder.decode(tizhi));
                intent.putExtra("fromWhere", "HealthPlanFragment2");
                startActivity(intent);
            }

        });
        // The first page is requested while the view is created, in replace mode.
        flag = 0;
        getData("");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(HealthPlanFragment2.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HealthPlanFragment2.class.getSimpleName());
    }

    /**
     * An empty time asks for the first page; otherwise time is appended as a path segment, giving
     * url + tizhi + "/" + time.
     */
    public void getData(String time) {
        StringRequest request;
        if (TextUtils.isEmpty(time)) {
            request = getStringRequest(Method.GET, url + tizhi, this, null);

        } else {
            request = getStringRequest(Method.GET, url + tizhi + "/" + time, this, null);
        }
        RequestManager.addRequest(request);
    }

    @Override
    public void onResponse(String response) {
        // Replies that arrive after the fragment is detached or while its activity is finishing
        // are dropped, so no view is touched then.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mPullRefreshListView.onRefreshComplete();
            Object object = ((BaseActivity) getActivity()).onHandleErrorMessage(ParserManager.getAskDoctorListParser(response));
            if (object != null) {
                List<AskDoctorMessageInfo> mList = (List<AskDoctorMessageInfo>) object;
                // Replace mode clears first, and append mode keeps the rows. For example, 8 shown
                // rows plus 4 new give 12 with flag 1 but 4 with flag 0.
                if (flag == 0) {
                    list.clear();
                }
                list.addAll(mList);
                adapter.setData(list);
                // An empty result shows the no-data panel, while a null result from
                // onHandleErrorMessage goes to the error panel in the else branch.
                if (list.size() == 0) {
                    ll_public_no_data.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    list.clear();
                }
            } else {
                ll_public_error_data.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                list.clear();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Any failure, including a next-page one, clears all rows and shows the error panel.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            ll_public_error_data.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            adapter.setData(list);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        flag = 0;
        getData("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pages from the last row's updatetime; with no rows, nothing is requested.
        if (list.size() > 0) {
            flag = 1;
            getData(list.get(list.size() - 1).updatetime);
        }
    }

    @Override
    public void onClick(View v) {
        // The error panel resets flag to 0 before retrying; the no-data panel retries without
        // changing flag.
        if (v.getId() == ll_public_error_data.getId()) {
            flag = 0;
            getData("");
            ll_public_error_data.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        } else if (v.getId() == ll_public_no_data.getId()) {
            getData("");
            ll_public_no_data.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }
}
