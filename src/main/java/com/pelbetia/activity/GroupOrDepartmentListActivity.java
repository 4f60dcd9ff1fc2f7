/*
 * Shows a pull-to-refresh list of groups or departments, and the launching intent picks where the
 * rows come from: a service card, a recommended-groups mode, or an area and category filter. On
 * start it either fetches the area tree first (onResponse stores it and then triggers a refresh)
 * or triggers a refresh directly. A refresh reaches onPullDownToRefresh, which calls getData; the
 * reply comes back through handler, is screened by onHandleErrorMessage and is merged into list.
 * The flag field set by getData decides whether a reply replaces list (pull down) or is appended
 * to it (pull up, paged by the last row's updatetime).
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.net.Uri;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.GroupListAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.ServiceCardInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.popupwindow.ExpertPopupWindow;
import com.pelbetia.popupwindow.GroupPopupWindow3;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.TagTextView2;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class GroupOrDepartmentListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, Response.Listener<String> {
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private ImageView iv_home;//首页
    private ImageView iv_back;//返回键
    private TextView tv_title;// 标题
    private LinearLayout ll_areas;//地区
    private TextView tv_areas;
    private GroupPopupWindow3 areasPopupWindow;//地区选择
    private LinearLayout ll_grade;//类别
    private TextView tv_grade;
    private ExpertPopupWindow gradePopupWindow;//类别选择
    private TagTextView2 iv_left;//标识
    private LinearLayout ll_public_no_data;
    private LinearLayout ll_needhide;
    /**
     * Filled in initData; entry 0 is the "all" label, which the grade popup maps to "all", and the
     * other labels depend on the title.
     */
    private List<String> gradeList = new ArrayList<String>();
    private List<GroupExpertInfo> list = new ArrayList<GroupExpertInfo>();//展示数据
    private GroupListAdapter adapter = null;
    /**
     * province, city and grade go into the list URL as path segments, where "all" means no filter;
     * only the popup listeners change them.
     */
    private String province = "all";
    private String city = "all";
    private String grade = "all";
    /**
     * Set by getData and read when the reply or an empty result arrives, so it always describes
     * the request that is in flight.
     */
    private int flag = 0;//0为刷新 1为加载更多

    private String title;//标题传来的
    /**
     * Passed on to the detail screen; when it is 1 the detail screen is started for a result.
     */
    private int tag;//判断从哪里跳转过来的
    private String card_no;//哪里传来的服务卡的card_no
    private ServiceCardInfo servicecard;//哪里传来的服务卡
    private String fromWhere;

    private final static int zhiding = 3;
    /**
     * The what code attached to list requests; onErrorResponse matches it to stop the spinner.
     */
    private static final int request_flag = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initView and initData because both branch on title, fromWhere
        // and servicecard.
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        tag = getIntent().getIntExtra("tag", 0);
        card_no = getIntent().getStringExtra("card_no");
        fromWhere = getIntent().getStringExtra("fromWhere");//用于判断从哪个页面跳转过来
        servicecard = (ServiceCardInfo) getIntent().getSerializableExtra("servicecard");
        setContentView(R.layout.activity_group);
        initView();
        initData();
    }

    private void initView() {
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();

        // For a VIEW intent, the URI's title query parameter replaces the extra title before
        // tv_title and initData use it.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                title = uri.getQueryParameter("title");
            }
        }
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        // The home shortcut appears only when the inherited activityCount is at least 3 or equals
        // -1.
        if(activityCount>=3||activityCount==-1)
            iv_home.setVisibility(View.VISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        // 地区
        ll_areas = (LinearLayout) findViewById(R.id.ll_areas);
        ll_areas.setOnClickListener(this);
        tv_areas = (TextView) findViewById(R.id.tv_areas);
        // 类别
        ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
        ll_grade.setOnClickListener(this);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        ll_needhide = (LinearLayout) findViewById(R.id.ll_needhide);
        iv_left = (TagTextView2) findViewById(R.id.iv_left);
        // Recommended mode hides the filter bar; getData ignores province, city and grade in that
        // mode anyway.
        if (OthersUtils.isEquals(fromWhere, "group_more")) {
            //隐藏筛选
            ll_needhide.setVisibility(View.GONE);
        }
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH lets a pull down reach onPullDownToRefresh for a fresh first page, and a pull up
        // reach onPullUpToRefresh for the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        // The adapter is built on the same list instance that the handler later clears, fills and
        // passes back through setData.
        adapter = new GroupListAdapter(mContext, list);
        listview.setAdapter(adapter);
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });

        mPullRefreshListView.setOnRefreshListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Recommended mode sends only the group id with the group_v2 flag, and none of the
                // card or tag extras.
                if (OthersUtils.isEquals(fromWhere, "group_more")) {
                    intent.setClass(mContext, GroupDetailActivity.class);
                    intent.putExtra("group_v2", true);
                    // The position is shifted by one because the refreshable ListView counts a
                    // header row before the data rows.
                    intent.putExtra("gid", list.get(position - 1).uuid);
                    startActivity(intent);
                } else {
                    // A key-department title opens the department detail; a service card opens the
                    // group detail with the card and tag 5; otherwise the incoming tag is passed
                    // through.
                    if ("重点科室".equals(title)) {
                        intent.setClass(mContext, DepartmentDetailActivity.class);
                    } else if (servicecard != null) {
                        intent.setClass(mContext, GroupDetailActivity.class);
                        intent.putExtra("card_no", card_no);
                        intent.putExtra("servicecard", servicecard);
                        intent.putExtra("tag", 5);
                    } else {
                        intent.setClass(mContext, GroupDetailActivity.class);
                        intent.putExtra("tag", tag);
                    }
                    intent.putExtra("info", (Serializable) list.get(position - 1));

                    intent.putExtra("title", title);
                    intent.putExtra("gid", list.get(position - 1).uuid);
                    intent.putExtra("tuijian", list.get(position - 1).tuijian);
                    // A result is requested only for tag 1, so that onActivityResult can pass code
                    // 10 back up.
                    if (tag == 1) {
                        startActivityForResult(intent, 0);

                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 is handed on to this screen's own caller before closing, so a chain of
        // screens started for result unwinds together.
        if (resultCode == 10) {
            setResult(10);
            finish();
        }
    }

    private void initData() {
        // Labels other than the first are sent verbatim as the grade path segment, URL-encoded.
        gradeList.add("全部类别");

        if ("重点科室".equals(title)) {
            gradeList.add("重点专科");
            gradeList.add("名医工作室");
        } else {
            gradeList.add("中医院");
            gradeList.add("诊所");
            gradeList.add("医馆");
        }

        // The popups exist only without a service card; onClick checks for null, so tapping the
        // filters does nothing in card mode.
        if (servicecard == null) {
            areasPopupWindow = new GroupPopupWindow3(mContext, tv_areas);
            areasPopupWindow.setOnClickPopupWindowListener(new ExpertPopupWindow.OnClickPopupWindowListener() {

                @Override
                public void onClickPopupWindow(Object value) {
                    // A value such as "P-C" sets province P and city C, and "P-" followed by a
                    // label containing 全部 sets city to "all"; a value with no "-" leaves both
                    // unchanged but still refreshes.
                    if (value.toString().contains("全部地区")) {
                        province = "all";
                        city = "all";
                    } else {
                        String mValue = value.toString();
                        if (mValue.contains("-")) {
                            province = mValue.substring(0, mValue.indexOf("-"));
                            city = mValue.substring(mValue.indexOf("-") + 1);
                            if (city.contains("全部")) {
                                city = "all";
                            }
                        }
                    }
                    // setRefreshing starts a first-page load with the new filters.
                    mPullRefreshListView.setRefreshing();
                }
            });
            gradePopupWindow = new ExpertPopupWindow(mContext, tv_grade, gradeList);
            gradePopupWindow.setOnClickPopupWindowListener(new ExpertPopupWindow.OnClickPopupWindowListener() {

                @Override
                public void onClickPopupWindow(Object value) {
                    // Any label containing 全部 maps to "all"; any other label, such as 诊所, is sent
                    // as the grade itself.
                    if (value.toString().contains("全部")) {
                        grade = "all";
                    } else {
                        grade = value.toString();
                    }
                    mPullRefreshListView.setRefreshing();
                }
            });
        }

        // If the area map for this title already has entries, or a card is present, the list loads
        // directly; otherwise the areas are fetched first and onResponse starts the list load.
        if ("重点科室".equals(title)) {

            if (map_vip.size() != 0) {
                startGetData();
            } else if (servicecard == null) {
                getProvince();
            } else {
                startGetData();
            }
        } else {
            if (map_group.size() != 0) {
                startGetData();
            } else if (servicecard == null) {
                getProvince();
            } else {
                startGetData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_areas:
                if (areasPopupWindow != null) {
                    if ("重点科室".equals(title)) {
                        // The popup receives whichever area map matches the title; onResponse
                        // fills that map.
                        areasPopupWindow.showAsDropDown(ll_areas, map_vip);

                    } else {
                        areasPopupWindow.showAsDropDown(ll_areas, map_group);
                    }

                }
                break;
            case R.id.ll_grade:
                if (gradePopupWindow != null) {
                    gradePopupWindow.showAsDropDown(ll_grade);
                }
                break;
            case R.id.iv_home:
                screenManager.backMainActivity();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Tapping the empty view retries a first-page load.
            case R.id.ll_public_no_data:
                mPullRefreshListView.setRefreshing();
                break;
            default:
                break;
        }
    }

    @Override
    public Object onHandleErrorMessage(Object object) {

        dismissDialogFragment();
        if (object != null) {
            if (object instanceof ErrorInfo) {
                ErrorInfo info = (ErrorInfo) object;
                ll_public_no_data.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                list.clear();
                adapter.setData(list);
                object = null;
            } else if (object instanceof List<?>) {
                if (flag == 0 && ((List<?>) object).size() == 0) {
                    ll_public_no_data.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                }
            }
        } else {
            ll_public_no_data.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            adapter.setData(list);
        }
        return object;
    }

    public void startGetData() {
        // After a 400 ms delay, setRefreshing enters the refresh state, which reaches
        // onPullDownToRefresh and then getData("", 0).
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();

            }
        }, 400);
    }

    /**
     * An empty time requests the first page; any other time is appended as the last path segment,
     * so the server pages from that point. The list is shown and the empty view hidden before the
     * request, so a retry from the empty view shows the spinner.
     */
    public void getData(String time, int flag) {
        this.flag = flag;
        mPullRefreshListView.setVisibility(View.VISIBLE);
        ll_public_no_data.setVisibility(View.GONE);
        try {
            String url = null;
            // A card uses the card's groups endpoint keyed by the user uuid and the card id;
            // recommended mode uses the v2 tuijian endpoint; otherwise the encoded province, city
            // and grade are used, on the vipgroups path for key departments or the groups path for
            // the rest.
            if ("重点科室".equals(title)) {
                if (servicecard != null) {
                    url = "http://203.0.113.10/users/query_scard_groups/" + uuid + "/" + servicecard._id;
                } else {
                    if (OthersUtils.isEquals(fromWhere, "group_more")) {
                        if (TextUtils.isEmpty(time)) {
                            url = "http://203.0.113.10/v2/users/query/tuijian/groups";
                        } else {
                            url = "http://203.0.113.10/v2/users/query/tuijian/groups/" + time; // 时间戳
                        }
                    } else {
                        if (TextUtils.isEmpty(time)) {
                            url = "http://203.0.113.10//query/list/vipgroups/" + URLEncoder.encode(province) + "/" + URLEncoder.encode(city)
                                    + "/" + URLEncoder.encode(grade);
                        } else {
                            url = "http://203.0.113.10//query/list/vipgroups/" + URLEncoder.encode(province) + "/" + URLEncoder.encode(city)
                                    + "/" + URLEncoder.encode(grade) + "/" + time; // 时间戳
                        }
                    }
                }
            } else {
                if (servicecard != null) {
                    url = "http://203.0.113.10/users/query_scard_groups/" + uuid + "/" + servicecard._id + "/" + time; // 时间戳
                } else {
                    if (OthersUtils.isEquals(fromWhere, "group_more")) {
                        if (TextUtils.isEmpty(time)) {
                            url = "http://203.0.113.10/v2/users/query/tuijian/groups";
                        } else {
                            url = "http://203.0.113.10/v2/users/query/tuijian/groups/" + time; // 时间戳
                        }
                    } else {
                        if (TextUtils.isEmpty(time)) {
                            url = "http://203.0.113.10//query/list/groups/" + URLEncoder.encode(province) + "/" + URLEncoder.encode(city)
                                    + "/" + URLEncoder.encode(grade);
                        } else {
                            url = "http://203.0.113.10//query/list/groups/" + URLEncoder.encode(province) + "/" + URLEncoder.encode(city)
                                    + "/" + URLEncoder.encode(grade) + "/" + time; // 时间戳
                        }
                    }
                }
            }
            Message msg = handler.obtainMessage();
            // Tagging with request_flag lets onErrorResponse tell a failure of this request from
            // others.
            msg.what = request_flag;

            requestData(Request.Method.GET, url, null, msg);

        } catch (Exception e) {
            // Any exception while building the URL or the request is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Receives the list reply, with msg.obj as the response text; replies that arrive after the
     * screen starts finishing are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing()) {
                // The spinner is stopped before parsing, so it also stops when the reply turns out
                // to be an error.
                mPullRefreshListView.onRefreshComplete();
                LogUtils.log("json", msg.obj.toString());
                // The parser depends on the mode and has to match the endpoint that getData chose.
                Object object = onHandleErrorMessage(OthersUtils.isEquals(fromWhere, "group_more") ? ParserManager
                        .getGroups(msg.obj.toString()) : ParserManager.getGroupExpertParser(msg.obj.toString()));
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<GroupExpertInfo> data = (List<GroupExpertInfo>) object;
                    // A flag of 0 replaces the rows and 1 appends them; for example, 20 rows plus
                    // a pulled-up page of 20 leaves 40.
                    if (flag == 0) {
                        list.clear();
                    }
                    list.addAll(data);

                    adapter.setData(list);

                }
            }
        };

    };

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // error.msg is the Message sent with the request; only list requests are handled here, and
        // everything else is left to the superclass.
        if (!isFinishing() && error.msg != null) {
            switch (error.msg.what) {
                case request_flag:
                    mPullRefreshListView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData("", 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The last row's updatetime becomes the paging cursor; with no rows there is nothing to
        // page from, so only the spinner is stopped.
        if (list.size() != 0) {
            getData(list.get(list.size() - 1).updatetime + "", 1);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Area trees from province to city lists, one per title kind, for the area popup;
     * LinkedHashMap keeps the server's order.
     */
    private Map<String, List<String>> map_vip = new LinkedHashMap<String, List<String>>();

    private Map<String, List<String>> map_group = new LinkedHashMap<String, List<String>>();

    public void getProvince() {
        // A progress dialog is shown, and the areas endpoint depends on the title; because this
        // activity is the listener, the reply arrives in onResponse.
        showDialogFragment("");
        StringRequest request = null;
        if ("重点科室".equals(title)) {
            request = getStringRequest(Request.Method.GET, "http://203.0.113.10/query/vipgroupareas", this, null);
        } else {
            request = getStringRequest(Request.Method.GET, "http://203.0.113.10/query/groupareas", this, null);
        }
        RequestManager.addRequest(request);
    }

    @Override
    public void onResponse(String response) {
        if (!isFinishing()) {
            dismissDialogFragment();
            Object object = onHandleErrorMessage(ParserManager.getDoctorAreas(response));
            if (object != null) {
                if ("重点科室".equals(title)) {
                    // The old map is cleared, and then the field is pointed at the freshly parsed
                    // map.
                    map_vip.clear();
                    map_vip = (LinkedHashMap<String, List<String>>) object;
                } else {
                    map_group.clear();
                    map_group = (LinkedHashMap<String, List<String>>) object;
                }
                startGetData();
            } else {
                ToastUtil.show(mContext, "获取数据失败", true);
            }
        }
    }
}
