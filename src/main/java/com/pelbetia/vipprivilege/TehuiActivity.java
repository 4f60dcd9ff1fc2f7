/*
 * Shows a pull-to-refresh list of discounted goods, in one of several modes picked by the integer
 * "flag" intent extra (kept in flag2), and opens TehuiDetailActivity with the chosen item's data
 * and computed price. Modes 2 and 4 hide the top filter bar and instead show a horizontal
 * constitution list and a vertical condition list, whose selections become the tzh and bzh filters
 * of a POST request. Mode 3 shows a dropdown button plus area and type popups whose choices become
 * URL path segments, and any other mode requests one plain discount feed. Every filter change ends
 * in setRefreshing or startpullDown, which reach onPullDownToRefresh; that replaces the list,
 * while pull-up appends using the last item's updatetime as the cursor. Results come back through
 * the shared handler, keyed by the msg.what constants, and pass through onHandleErrorMessage,
 * which turns an empty or error reply into the no-data view.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionSelfActivity;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.TehuiGroupInfo;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.popupwindow.BloodSugarPopWindow;
import com.pelbetia.popupwindow.ExpertPopupWindow.OnClickPopupWindowListener;
import com.pelbetia.popupwindow.ExpertPopupWindowGroup;
import com.pelbetia.popupwindow.GroupPopupWindow2;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.NumberToChinese;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.view.HorizontalListView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * Acts as its own refresh listener for the pull-to-refresh list and as the click listener for the
 * back button, the no-data panel, the filter bars and the dropdown rows.
 */
public class TehuiActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tehui);

        // flag2 stays 0 when the extra is absent, which selects the plain discount feed in the
        // request and the attach.product branch on item click.
        flag2 = getIntent().getIntExtra("flag",0);
        // A stored value of 0 means no constitution result is saved; that case opens the self-test
        // prompt, and a nonzero value is looked up to label the mode 3 button.
        tizhiflag=SPManager.getInt(prefrences, "tizhiflag",0);
        initView();

    }

    private void initView() {
        ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount is at least 3 or equals -1; otherwise
        // it keeps its layout default.
        if(activityCount>=3||activityCount==-1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getIntent().getStringExtra("title"));

        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        view_divider = (View) findViewById(R.id.view_divider);
        // Modes 2 and 4 swap the top area/type bar for the two list filters; both filters start as
        // "all", so the first load is unfiltered.
        if(flag2==2 || flag2==4){
            ll_top.setVisibility(View.GONE);
            view_divider.setVisibility(View.GONE);
            tzh="all";
            bzh="all";
            hlv_topview=(HorizontalListView)findViewById(R.id.hlv_topview);
            hlv_topview.setVisibility(View.VISIBLE);
            // The 全部 entry must be added before the adapter and any cached or fetched entries,
            // because position 0 is read as "all" by the click handler below.
            initTzhList();
            topview_myAdapter = new TopViewAdapter(this);
            hlv_topview.setAdapter(topview_myAdapter);
            hlv_topview.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Clicking the already selected item does nothing, so a repeated tap does not
                    // start a second reload.
                    if (last_tzh_position!=position) {
                        if(position==0){
                            tzh="all";
                        }else{
                            // The request expects the full constitution label, so the bare entry
                            // gets a suffix: an entry 气虚 becomes the filter 气虚体质.
                            tzh=tzhList.get(position)+"体质";
                        }
                        topview_myAdapter.setSelection(position);
                        topview_myAdapter.notifyDataSetChanged();
                        last_tzh_position=position;

                        // Filters are only stored here; the reload that sends them starts from
                        // startpullDown.
                        startpullDown();
                    }
                }
            });

            ll_left=(LinearLayout)findViewById(R.id.ll_left);
            ll_left.setVisibility(View.VISIBLE);
            lv_left=(ListView)findViewById(R.id.lv_left);
            lv_left.setVisibility(View.VISIBLE);
            initBzhList();
            leftViewAdapter = new LeftViewAdapter(this);
            lv_left.setAdapter(leftViewAdapter);
            lv_left.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    if (last_bzh_position!=position) {
                        if(position==0){
                            bzh="all";
                        }else{
                            // Condition entries are sent unchanged, while position 0 (全部) maps to
                            // "all".
                            bzh=bzhList.get(position);
                        }
                        leftViewAdapter.setSelection(position);
                        leftViewAdapter.notifyDataSetChanged();
                        last_bzh_position=position;

                        startpullDown();
                    }
                }
            });

            // Both adapters already exist at this point, which the cache readers need since they
            // notify them after appending. Mode 4 uses the hot condition dictionary, other modes
            // the goods condition dictionary; a true result from the reader means the dictionaries
            // are fetched again.
            if(flag2==4){
                //热门病症列表
                if(readHttpCache2()){//证明缓存不存在或已过期
                    users_dicts_goods_tizhi7();
                    users_dicts_hot_bingzheng();
                }else{
                    // When the cached dictionaries are used no network reply arrives, so the
                    // self-test prompt is raised here instead of in the handler.
                    if(tizhiflag==0){
                        closeMsgDialog();
                    }
                }
            }  else{
                if(readHttpCache()){//证明缓存不存在或已过期
                    users_dicts_goods_tizhi7();
                    users_dicts_goods_bingzheng();
                }else{
                    if(tizhiflag==0){
                        closeMsgDialog();
                    }
                }
            }
        }else if(flag2==3){
            // In mode 3 the button text is itself the first path segment of the request, so
            // whatever label it shows is the constitution filter.
            bt_right=(Button) findViewById(R.id.bt_right);
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText("痰湿体质");
            bt_right.setOnClickListener(this);
            iv_sanjiao=(ImageView)findViewById(R.id.iv_sanjiao);
            iv_sanjiao.setVisibility(View.VISIBLE);
            // With a stored result the button shows its looked-up label; without one it falls back
            // to 痰湿体质 and the self-test prompt is shown.
            if(tizhiflag!=0){
                bt_right.setText(sqliteManager.getTizhiValueById(tizhiflag));
            }else{
                closeMsgDialog();
                bt_right.setText("痰湿体质");
            }
            ll_top.setVisibility(View.VISIBLE);
            view_divider.setVisibility(View.VISIBLE);
            ll_areas = (LinearLayout) findViewById(R.id.ll_areas);
            tv_areas = (TextView) findViewById(R.id.tv_areas);
            ll_expert = (LinearLayout) findViewById(R.id.ll_expert);
            tv_expert = (TextView) findViewById(R.id.tv_expert);
            tv_expert.setText("全部类型");
            // Builds the fixed type list and wires both popups; it must run after tv_expert and
            // tv_areas are found, because the popups are built around them.
            setListData2();
            initStrList();
        }

        ll_public_no_data=(LinearLayout)findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // Mode.BOTH enables both onPullDownToRefresh (reload) and onPullUpToRefresh (next page).
        mPullRefreshListView.setMode(Mode.BOTH);
        listview=mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        mPullRefreshListView.setOnRefreshListener(this);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // The handler treats the click position as one past the index into list, expecting
                // one header row before the data; a click at position 3 opens list item 2.
                VipGroupgoodInfo info=list.get(position-1);
                // Modes 3 and 5 read product data straight from the item, other modes from
                // info.attach.product; both branches pass the same extra keys to the detail
                // screen.
                if(flag2==3||flag2==5){
                    Intent intent = new Intent(mContext, TehuiDetailActivity.class);
                    intent.putExtra("sketch", info.sketch);
                    intent.putExtra("title", info.title);
                    intent.putExtra("isBloodSugar", true);
                    intent.putExtra("desc", info.desc);
                    intent.putExtra("pid", info.product._id);
                    intent.putExtra("flag", info.flag);
                    intent.putExtra("gid", info.product.gid);
                    intent.putExtra("ggid", info._id);
                    intent.putExtra("tuijian", info.tuijian);
                    intent.putExtra("postage", info.product.postage);
                    // Special and group-buy items always pass the product amount; other items pass
                    // the discount price only when vip equals "true".
                    if(list.get(position-1).tag.equals("specials")){
                        intent.putExtra("price", new DecimalFormat("#.##").format(info.product.amount/100.0));
                    }else if(list.get(position-1).tag.equals("pt")){
                        intent.putExtra("price", new DecimalFormat("#.##").format(info.product.amount/100.0));
                    }else{
                        if(vip.equals("true")){
                            // Prices are held in hundredths; with price 5000 and discount 85 the
                            // value is 5000*85/100/100.0 = 42.5, and "#.##" prints "42.5" (two
                            // decimals at most, trailing zeros dropped).
                            intent.putExtra("price", new DecimalFormat("#.##").format(info.price*info.group.discount/100/100.0));
                        }else{
                            intent.putExtra("price", new DecimalFormat("#.##").format(info.product.amount/100.0));
                        }
                    }
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, TehuiDetailActivity.class);
                    intent.putExtra("sketch", info.sketch);
                    intent.putExtra("title", info.title);
                    intent.putExtra("desc", info.desc);
                    intent.putExtra("pid", info.attach.product._id);
                    intent.putExtra("flag", info.flag);
                    intent.putExtra("gid", info.attach.product.gid);
                    intent.putExtra("ggid", info._id);
                    intent.putExtra("tuijian", info.tuijian);
                    intent.putExtra("postage", info.attach.product.postage);
                    // In these modes the member price applies only to items tagged "discount";
                    // specials and every other tag pass the product amount.
                    if(list.get(position-1).tag.equals("specials")){
                        intent.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount/100.0));
                    }else if(list.get(position-1).tag.equals("discount")){
                        if(vip.equals("true")){
                            intent.putExtra("price", new DecimalFormat("#.##").format(info.price*info.group.discount/100/100.0));
                        }else{
                            intent.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount/100.0));
                        }
                    }else{
                        intent.putExtra("price", new DecimalFormat("#.##").format(info.attach.product.amount/100.0));
                    }
                    startActivity(intent);
                }
            }
        });

        // Starts the first load through the delayed refresh, for every mode.
        startpullDown();
    }

    /**
     * The nine constitution labels offered by the mode 3 dropdown; the picked one is copied into
     * the button text and so into the request path.
     */
    private void initStrList() {
        stringList.add("阳虚体质");
        stringList.add("阴虚体质");
        stringList.add("气虚体质");
        stringList.add("痰湿体质");
        stringList.add("湿热体质");
        stringList.add("血瘀体质");
        stringList.add("特禀体质");
        stringList.add("气郁体质");
        stringList.add("平和体质");
    }

    /**
     * Seeds the constitution list with its "all" entry so that index 0 always means no filter.
     */
    private void initTzhList() {
        tzhList.add("全部");
    }

    private void initBzhList() {
        bzhList.add("全部");
    }

    /**
     * Sets up the area popup and a clinic popup whose first entry, 全部医馆, maps to the group filter
     * "all"; choosing from either popup reloads the list.
     */
    public void setListData() {
        ll_areas.setOnClickListener(this);
        ll_expert.setOnClickListener(this);

        TehuiGroupInfo infot=new TehuiGroupInfo();
        infot.gname="全部医馆";
        infot.gid="all";
        categoryList.add(0, infot);

        expertPopupWindow=new ExpertPopupWindowGroup(mContext, tv_expert, categoryList);
        expertPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {

            @Override
            public void onClickPopupWindow(Object value) {
                // Any value containing 全部医馆 clears the group filter; any other value is used as
                // the group id as it is.
                if(value.toString().contains("全部医馆")){
                    groupId="all";
                }else{
                    groupId=value.toString();
                }
                mPullRefreshListView.setRefreshing();
            }
        });

        areasPopupWindow = new GroupPopupWindow2(mContext, tv_areas);
        areasPopupWindow.setCityType(1);
        areasPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {

            @Override
            public void onClickPopupWindow(Object value) {
                // Changing the area always resets the group filter to "all" before reloading.
                groupId="all";
                if(value.toString().contains("全部地区")){
                    province="all";
                    city="all";
                }else{
                    String mValue = value.toString();
                    // Values are split at the first '-': "A-B" gives province A and city B, and a
                    // city part containing 全部 becomes "all". A value with no '-' that is not 全部地区
                    // leaves province and city unchanged.
                    if(mValue.contains("-")){
                        province=mValue.substring(0, mValue.indexOf("-"));
                        city=mValue.substring(mValue.indexOf("-")+1);
                        if(city.contains("全部")){
                            city="all";
                        }
                    }
                }
                mPullRefreshListView.setRefreshing();
            }
        });
    }

    /**
     * Mode 3 version: the type popup holds four fixed entries whose gid equals their label, except
     * the first, which maps to "all"; the area popup uses city type 2 instead of 1.
     */
    public void setListData2() {
        ll_areas.setOnClickListener(this);
        ll_expert.setOnClickListener(this);

        TehuiGroupInfo infot=new TehuiGroupInfo();
        infot.gname="全部类型";
        infot.gid="all";
        TehuiGroupInfo info2=new TehuiGroupInfo();
        info2.gname="茶饮";
        info2.gid="茶饮";
        TehuiGroupInfo info3=new TehuiGroupInfo();
        info3.gname="饮片";
        info3.gid="饮片";
        TehuiGroupInfo info4=new TehuiGroupInfo();
        info4.gname="贴针灸";
        info4.gid="贴针灸";
        categoryList.add(infot);
        categoryList.add(info2);
        categoryList.add(info3);
        categoryList.add(info4);

        expertPopupWindow=new ExpertPopupWindowGroup(mContext, tv_expert, categoryList);
        expertPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {

            @Override
            public void onClickPopupWindow(Object value) {
                // 全部类型 clears the type filter; any other value is sent as the group path segment
                // as it is.
                if(value.toString().contains("全部类型")){
                    groupId="all";
                }else{
                    groupId=value.toString();
                }
                mPullRefreshListView.setRefreshing();
            }
        });

        areasPopupWindow = new GroupPopupWindow2(mContext, tv_areas);
        areasPopupWindow.setCityType(2);
        areasPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {

            @Override
            public void onClickPopupWindow(Object value) {
                groupId="all";
                if(value.toString().contains("全部地区")){
                    province="all";
                    city="all";
                }else{
                    String mValue = value.toString();
                    if(mValue.contains("-")){
                        province=mValue.substring(0, mValue.indexOf("-"));
                        city=mValue.substring(mValue.indexOf("-")+1);
                        if(city.contains("全部")){
                            city="all";
                        }
                    }
                }
                mPullRefreshListView.setRefreshing();
            }
        });
    }

    /**
     * Fills both filter lists from the stored dictionary replies when both are present, then
     * returns true when either entry has expired, so the caller fetches both again. A parse
     * exception also returns true, and in that case nothing is appended.
     */
    private boolean readHttpCache() {
        //读取缓存的代码----start
        String tzh = sqliteManager.getHttpCache("http://203.0.113.7/users/dicts/goods-tizhi7");
        String bzh = sqliteManager.getHttpCache("http://203.0.113.7/users/dicts/goods-bingzheng");
        if (!TextUtils.isEmpty(tzh) && !TextUtils.isEmpty(bzh)) {
            List<String> data1,data2;
            try {
                // onHandleErrorMessage returns null for an error reply, and as a side effect shows
                // the no-data view and clears the goods list.
                data1 = (List<String>) onHandleErrorMessage(ParserManager.getShopListStrings(tzh));
                data2 = (List<String>) onHandleErrorMessage(ParserManager.getShopListStrings(bzh));
            } catch (Exception e) {
                return true;
            }
            // Cached entries are appended after the 全部 seed; if the network reply arrives later,
            // the handler clears the list back to 全部 first, so entries are not doubled.
            tzhList.addAll(data1);
            bzhList.addAll(data2);
            topview_myAdapter.notifyDataSetChanged();
            leftViewAdapter.notifyDataSetChanged();

        }
        // The check uses 1L as the age limit for both dictionary entries, and either one expiring
        // is enough to refetch both.
        return  sqliteManager.isHttpCacheExpired("http://203.0.113.7/users/dicts/goods-tizhi7",1L)
                ||sqliteManager.isHttpCacheExpired("http://203.0.113.7/users/dicts/goods-bingzheng",1L);
        //读取缓存的代码----end
    }

    /**
     * Same as readHttpCache, except the condition list comes from the hot condition dictionary,
     * for mode 4.
     */
    private boolean readHttpCache2() {
        //读取缓存的代码----start
        String tzh = sqliteManager.getHttpCache("http://203.0.113.7/users/dicts/goods-tizhi7");
        String bzh = sqliteManager.getHttpCache("http://203.0.113.7/users/dicts/hot-bingzheng");
        if (!TextUtils.isEmpty(tzh) && !TextUtils.isEmpty(bzh)) {
            List<String> data1,data2;
            try {
                data1 = (List<String>) onHandleErrorMessage(ParserManager.getShopListStrings(tzh));
                data2 = (List<String>) onHandleErrorMessage(ParserManager.getShopListStrings(bzh));
            } catch (Exception e) {
                return true;
            }
            tzhList.addAll(data1);
            bzhList.addAll(data2);
            topview_myAdapter.notifyDataSetChanged();
            leftViewAdapter.notifyDataSetChanged();

        }
        return sqliteManager.isHttpCacheExpired("http://203.0.113.7/users/dicts/goods-tizhi7", 1L)
                || sqliteManager.isHttpCacheExpired("http://203.0.113.7/users/dicts/hot-bingzheng", 1L);
        //读取缓存的代码----end
    }

    /**
     * Sends the goods request for the current mode; an empty time loads the first page, and a
     * non-empty time is the updatetime cursor for the next page. The reply is routed to the
     * handler by msgMessage.what.
     */
    private void users_group_goods_discount(String time){
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_group_goods_discount;
        // Modes 2 and 4 POST the tzh and bzh filters in a form map, under what =
        // users_group_goods_discounts; the cursor, when present, goes in as "updatetime". Both
        // branches send to the same clinic path built from uuid.
        if(flag2==2 ||flag2==4){
            Map<String, String> map = new HashMap<String, String>();
            map.put("tzh", tzh);
            map.put("bzh", bzh);
            msgMessage.what=users_group_goods_discounts;
            if(!TextUtils.isEmpty(time)){
                map.put("updatetime", time);
                requestData(Request.Method.POST, "http://203.0.113.7/users/goods/clinic/" + uuid, map, msgMessage);
            }else {
                requestData(Request.Method.POST, "http://203.0.113.7/users/goods/clinic/" + uuid, map, msgMessage);
            }
        }else if(flag2==3){
            // Mode 3 encodes each filter as a path segment, in the order button label, group,
            // province, city, with the cursor appended as a last segment when present.
            if(!TextUtils.isEmpty(time)){
                requestData(Request.Method.GET, "http://203.0.113.7/users/group_goods/diabetes/"
                        +URLEncoder.encode(bt_right.getText().toString())+"/"+URLEncoder.encode(groupId)+"/"+URLEncoder.encode(province)+"/"+URLEncoder.encode(city)+"/"+time, null, msgMessage);
            } else {
                requestData(Request.Method.GET, "http://203.0.113.7/users/group_goods/diabetes/"
                        +URLEncoder.encode(bt_right.getText().toString())+"/"+URLEncoder.encode(groupId)+"/"+URLEncoder.encode(province)+"/"+URLEncoder.encode(city), null, msgMessage);
            }
        }else{
            // All other modes use the plain discount feed, with the cursor as an optional trailing
            // segment.
            if(!TextUtils.isEmpty(time)){
                requestData(Request.Method.GET,  "http://203.0.113.7/users/group_goods/discount/"+time, null, msgMessage);
            } else {
                requestData(Request.Method.GET,  "http://203.0.113.7/users/group_goods/discount", null, msgMessage);
            }
        }
    }

    /**
     * 天人信息
     */
    private void users_condition_tianren() {
        // Requests the clinic list for the current province and city; the reply rebuilds
        // categoryList for the clinic popup.
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_condition_tianren;
        requestData(Request.Method.GET, "http://203.0.113.7/users/condition/tianren/"+URLEncoder.encode(province)+"/"+URLEncoder.encode(city), null, msgMessage);
    }

    /**
     * Fetches the constitution dictionary; the handler caches the raw reply before parsing it.
     */
    private void users_dicts_goods_tizhi7() {
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_dicts_goods_tizhi7;
        requestData(Request.Method.GET, "http://203.0.113.7/users/dicts/goods-tizhi7", null, msgMessage);
    }

    /**
     * Fetches the goods condition dictionary, used in mode 2.
     */
    private void users_dicts_goods_bingzheng() {
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_dicts_goods_bingzheng;
        requestData(Request.Method.GET, "http://203.0.113.7/users/dicts/goods-bingzheng", null, msgMessage);
    }

    /**
     * Fetches the hot condition dictionary, used in mode 4.
     */
    private void users_dicts_hot_bingzheng() {
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_dicts_hot_bingzheng;
        requestData(Request.Method.GET, "http://203.0.113.7/users/dicts/hot-bingzheng", null, msgMessage);
    }

    /**
     * Single place where every request reply is handled; msg.what selects the parser and which
     * list or adapter gets updated.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity starts finishing are dropped, so no views of
            // a closing screen are touched.
            if(!isFinishing()){
                // msg.obj is read as the reply body and is logged before it is parsed.
                String json = msg.obj.toString();
                LogUtils.log("特惠list++++", json);
                Object object = null;
                switch (msg.what) {
                    case users_group_goods_discounts:
                    case users_group_goods_discount:
                        // Both goods request codes share this case; the parser is chosen by mode,
                        // not by code, because modes 2 and 4 return a different item shape.
                        if(flag2==2 || flag2==4){
                            object = onHandleErrorMessage(ParserManager.getVipGroupgoodInfos(json));
                        }else{
                            object = onHandleErrorMessage(ParserManager.getVipGroupgoodInfo(json));
                        }
                        if(object!=null){
                            List<VipGroupgoodInfo> data = (List<VipGroupgoodInfo>) object;
                            // flag 0 (pull-down) replaces the list and flag 1 (pull-up) appends
                            // the new page after the current items.
                            if(flag == 0){
                                list.clear();
                            }
                            list.addAll(data);
                            mPullRefreshListView.onRefreshComplete();
                            // The no-data panel replaces the list only when the combined list is
                            // empty, so an empty next page keeps the items already shown.
                            if(list.size() == 0){
                                ll_public_no_data.setVisibility(View.VISIBLE);
                                mPullRefreshListView.setVisibility(View.GONE);
                            }else{
                                ll_public_no_data.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.VISIBLE);
                            }
                            myAdapter.notifyDataSetChanged();
                        }
                        break;
                    case users_condition_tianren:
                        // The list is rebuilt from scratch with 全部医馆 at index 0, so repeated opens
                        // of the clinic popup do not pile up entries; the popup is refreshed even
                        // when parsing failed.
                        categoryList.clear();

                        TehuiGroupInfo infot=new TehuiGroupInfo();
                        infot.gname="全部医馆";
                        infot.gid="all";
                        categoryList.add(0, infot);

                        object = onHandleErrorMessage(ParserManager.getTehuiGroupInfos(json));
                        if(object!=null){
                            List<TehuiGroupInfo> data = (List<TehuiGroupInfo>) object;
                            categoryList.addAll(data);
                        }
                        expertPopupWindow.notifyChanged();
                        break;
                    case users_dicts_goods_tizhi7:
                        // The raw reply is cached before parsing, so the stored copy is what
                        // readHttpCache parses on a later visit.
                        sqliteManager.insertHttpCache("http://203.0.113.7/users/dicts/goods-tizhi7", json);
                        object = onHandleErrorMessage(ParserManager.getShopListStrings(json));
                        if(object!=null){
                            List<String> data = (List<String>) object;
                            // Clearing and re-adding 全部 keeps "all" at index 0 while dropping any
                            // entries loaded from the cache.
                            if(tzhList.size()>0){
                                tzhList.clear();
                                tzhList.add("全部");
                            }
                            tzhList.addAll(data);
                            topview_myAdapter.notifyDataSetChanged();
                            if(tizhiflag==0){
                                closeMsgDialog();
                            }
                        }
                        break;
                    case users_dicts_goods_bingzheng:
                        sqliteManager.insertHttpCache("http://203.0.113.7/users/dicts/goods-bingzheng", json);
                        object = onHandleErrorMessage(ParserManager.getShopListStrings(json));
                        if(object!=null){
                            List<String> data = (List<String>) object;
                            if(bzhList.size()>0){
                                bzhList.clear();
                                bzhList.add("全部");
                            }
                            bzhList.addAll(data);
                            leftViewAdapter.notifyDataSetChanged();
                            if(tizhiflag==0) {
                                closeMsgDialog();
                            }
                        }
                        break;
                    case users_dicts_hot_bingzheng:
                        // Mode 4 counterpart of the condition case: it caches under the hot
                        // dictionary key and refills bzhList in the same way.
                        sqliteManager.insertHttpCache("http://203.0.113.7/users/dicts/hot-bingzheng", json);
                        object = onHandleErrorMessage(ParserManager.getShopListStrings(json));
                        if(object != null) {
                            List<String> data = (List<String>) object;
                            if(bzhList.size() > 0) {
                                bzhList.clear();
                                bzhList.add("全部");
                            }
                            bzhList.addAll(data);
                            leftViewAdapter.notifyDataSetChanged();
                            if(tizhiflag == 0) {
                                closeMsgDialog();
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Reports this screen to the analytics agent on resume, paired with the page end and pause
     * calls in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TehuiActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TehuiActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches clicks by view id; the dropdown rows reach here because BloodSugarPopWindow is
     * given this activity as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_areas:
                // Popups exist only after setListData or setListData2 has run, so these null
                // checks cover modes that never build them.
                if(areasPopupWindow!=null){
                    areasPopupWindow.showAsDropDown(ll_areas);
                }
                break;
            case R.id.ll_expert:
                if(flag2==2||flag2==4){
                    // In modes 2 and 4 the clinic list is requested again on each open and fills
                    // the popup asynchronously through notifyChanged.
                    users_condition_tianren();
                }
                if(expertPopupWindow!=null){
                    expertPopupWindow.showAsDropDown(ll_expert);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_sugar_title:
                // The chosen row text becomes the button label and, through it, the first path
                // segment of the mode 3 request reloaded next.
                bt_right.setText(((TextView)v).getText().toString());
                pop.dismiss();
                mPullRefreshListView.setRefreshing();
                break;
            case R.id.bt_right:
                pop=new BloodSugarPopWindow(stringList,mContext, this);
                // The dropdown opens under the button, shifted 45 dp to the right.
                pop.showAsDropDown(bt_right, OthersUtils.Dp2Px(mContext, 45f), 0);
                break;
        }
    }

    /**
     * Shows the list, hiding the no-data panel, so the refresh header can be seen, then starts a
     * refresh 300 ms later on a Handler of the calling thread. The filter listeners rely on
     * setRefreshing to reach onPullDownToRefresh.
     */
    private void startpullDown() {
        ll_public_no_data.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300);
    }

    /**
     * Ends the refresh indicator on a network failure so that the list can be pulled again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mPullRefreshListView.onRefreshComplete();
    }
    @Override
    public Object onHandleErrorMessage(Object object) {
        if(object!=null){
            if(object instanceof ErrorInfo){
                ll_public_no_data.setVisibility(View.VISIBLE);
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setVisibility(View.GONE);
                list.clear();
                myAdapter.notifyDataSetChanged();
                object = null;
            }
        }else{
            mPullRefreshListView.onRefreshComplete();
            ll_public_no_data.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            myAdapter.notifyDataSetChanged();
        }
        return object;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // flag 0 tells the handler to replace the list with the first page.
        flag = 0;
        users_group_goods_discount("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With nothing loaded there is no cursor, so a pull-up falls back to a first-page load.
        if(list.isEmpty()){
            // 列表为空时从头加载
            flag = 0;
            users_group_goods_discount("");
            return;
        }
        flag = 1;
        // Uses the last item's updatetime as the cursor; an updatetime of 12345 sends "12345" as
        // the time argument, and flag 1 makes the handler append.
        users_group_goods_discount(list.get(list.size()-1).updatetime+"");
    }

    private PullToRefreshListView mPullRefreshListView;
    private TextView tv_title;
    private ImageView iv_back;
    private Button bt_right;
    private ImageView iv_sanjiao;
    /**
     * 0 means the next goods reply replaces list and 1 means it is appended; it is set by the two
     * refresh callbacks.
     */
    private int flag=0;
    private ListView listview;
    private MyAdapter myAdapter;
    private LinearLayout ll_areas;
    private LinearLayout ll_expert;
    private LinearLayout ll_public_no_data;
    private TextView tv_areas;
    private TextView tv_expert;
    private GroupPopupWindow2 areasPopupWindow;
    private ExpertPopupWindowGroup expertPopupWindow;
    /**
     * Screen mode from the intent: 2 and 4 use the list filters and the item2 row layout, 3 uses
     * the dropdown and popups, and other values use the plain feed.
     */
    private int flag2=0;
    private List<TehuiGroupInfo> categoryList=new ArrayList<TehuiGroupInfo>();
    private LinearLayout ll_top;
    private View view_divider;

    /**
     * Area and group filters start at "all" and are URL-encoded into the mode 3 path and the
     * clinic request.
     */
    private String province="all";
    private String city="all";
    private String groupId="all";
    private int tizhiflag=0;
    private LinearLayout ll_left;
    private ListView lv_left;
    private List<String> tzhList=new ArrayList<String>();
    private List<String> bzhList=new ArrayList<String>();
    private HorizontalListView hlv_topview;
    private TopViewAdapter topview_myAdapter;
    /**
     * Constitution and condition filters for modes 2 and 4, set to "all" in initView and by the
     * list clicks.
     */
    private String tzh="";
    private String bzh="";
    private LeftViewAdapter leftViewAdapter;
    /**
     * Last selected positions in the two filter lists; both start at 0, matching the adapters'
     * initial selection.
     */
    private int last_tzh_position=0;
    private int last_bzh_position=0;

    private List<String> stringList=new ArrayList<String>();
    private BloodSugarPopWindow pop;
    private CurstomAlertDiaLog alertDialog;

    private List<VipGroupgoodInfo> list = new ArrayList<VipGroupgoodInfo>();
    /**
     * Request codes carried in msg.what; each must stay distinct, because the handler switch tells
     * the replies apart by them alone.
     */
    private final int users_group_goods_discount = 1;
    private final int users_group_goods_discounts = 5;
    private final int users_condition_tianren=2;
    private final int users_dicts_goods_tizhi7=3;
    private final int users_dicts_goods_bingzheng=4;
    private final int users_dicts_hot_bingzheng = 6;
    /**
     * Binds list to rows, choosing labels and price lines by each item's tag.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list!=null?list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // flag2 is fixed for the activity's life, so recycled rows always come from the
                // same layout.
                if(flag2==2||flag2==4){
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.vip_tehui_list_item2, null);
                }else{
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.vip_tehui_list_item, null);
                }
                holder.img = (ImageView)convertView.findViewById(R.id.img);
                holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
                holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
                holder.tv_dz_price = (TextView)convertView.findViewById(R.id.tv_dz_price);

                holder.tv_group_name=(TextView)convertView.findViewById(R.id.tv_group_name);
                holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
                holder.tag_textview=(TextView)convertView.findViewById(R.id.tag_textview);

                holder.tv_sale_count=(TextView)convertView.findViewById(R.id.tv_sale_count);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            VipGroupgoodInfo info = list.get(position);
            ImageLoaderUtils.displayImage(info.image, holder.img, R.drawable.pic_nomal);
            holder.tv_title.setText(info.title);
            holder.tv_desc.setText(info.sketch);

            // Specials show the original price from priceshow and the current price from price,
            // with no discount badge.
            if(info.tag.equals("specials")){
                String str="原价￥"+new DecimalFormat("#.##").format(info.priceshow/100.0);
                SpannableString styledText = new SpannableString(str);
                // The first two characters (原价) get the black style, and everything from the ￥
                // onward, the number included, gets the red style.
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);

                String Str2="现价￥"+new DecimalFormat("#.##").format(info.price/100.0);
                SpannableString styledText2 = new SpannableString(Str2);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, Str2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_dz_price.setVisibility(View.VISIBLE);
                holder.tv_dz_price.setText(styledText2, TextView.BufferType.SPANNABLE);

                holder.tag_textview.setVisibility(View.GONE);
            }else if(list.get(position).tag.equals("discount")){
                String str="原价￥"+new DecimalFormat("#.##").format(info.price/100.0);
                SpannableString styledText = new SpannableString(str);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);
                // The member price uses the same hundredths arithmetic as the click handler; for
                // example, price 5000 with discount 85 shows "会员折扣价￥42.5".
                String Str2 = "会员折扣价￥" + new DecimalFormat("#.##").format(info.price * info.group.discount / 100 / 100.0);
                SpannableString styledText2 = new SpannableString(Str2);
                // The label 会员折扣价 is five characters long, so the style boundary sits at 5 here
                // rather than 2.
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 5, Str2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_dz_price.setVisibility(View.VISIBLE);
                holder.tv_dz_price.setText(styledText2, TextView.BufferType.SPANNABLE);

                holder.tag_textview.setVisibility(View.VISIBLE);
            }else{
                String str="现价￥"+new DecimalFormat("#.##").format(info.price/100.0);
                SpannableString styledText = new SpannableString(str);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);

                holder.tv_dz_price.setVisibility(View.GONE);

                holder.tag_textview.setVisibility(View.GONE);
            }
            holder.tv_sale_count.setText("销售数量：" + info.bought);
            // Rows in modes 2 and 4 read the clinic name and city from the item itself, while
            // other modes read them from info.group.
            if(flag2==2||flag2==4){
                holder.tv_group_name.setText(info.gname);
                holder.tv_address.setText(info.city);
            }else{
                holder.tv_group_name.setText(info.group.orgnization);
                holder.tv_address.setText(info.group.city);
            }

            // The badge text is set for every row but is visible only for "discount" items; it
            // still reads info.group.discount for each row.
            holder.tag_textview.setText(NumberToChinese.getDiscount(""+info.group.discount)+"折优惠");
            return convertView;
        }
    }

    class ViewHolder {
        ImageView img;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_dz_price;
        TextView tv_address;
        TextView tv_group_name;
        TextView tv_sale_count;
        TextView tag_textview;
    }

    /**
     * Vertical condition list for modes 2 and 4; rows come from bzhList, and the index in select
     * is drawn highlighted.
     */
    private class LeftViewAdapter extends BaseAdapter {
        private Context context;
        private int select = 0;

        public LeftViewAdapter(Context context) {
            this.context = context;
        }

        private void setSelection(int position) {
            select = position;
        }

        @Override
        public int getCount() {
            return bzhList.size();
        }

        /**
         * No item objects are returned; the click listener reads bzhList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
            Left_ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new Left_ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_left_item, null);
                viewHolder.tv_text=(TextView)convertView.findViewById(R.id.tv_text);
                viewHolder.view=(View)convertView.findViewById(R.id.view);
                viewHolder.ll_layout=(LinearLayout)convertView.findViewById(R.id.ll_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Left_ViewHolder) convertView.getTag();
            }
            viewHolder.tv_text.setText(bzhList.get(position));
            // The selected row gets a grey background and green text, and other rows get a white
            // background, black text and a grey separator.
            if (select == position) {
                viewHolder.ll_layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
                viewHolder.tv_text.setTextColor(Color.parseColor("#3EB859"));
                viewHolder.view.setBackgroundColor(Color.parseColor("#F5F5F5"));
            } else {
                viewHolder.ll_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.tv_text.setTextColor(Color.parseColor("#000000"));
                viewHolder.view.setBackgroundColor(Color.parseColor("#C2C2C2"));
            }
            return convertView;
        }
    }

    class Left_ViewHolder{
        TextView tv_text;
        View view;
        LinearLayout ll_layout;
    }

    /**
     * Horizontal constitution list for modes 2 and 4; rows come from tzhList, with select marking
     * the highlighted tab.
     */
    private class TopViewAdapter extends BaseAdapter{
        private Context context;
        private int select = 0;

        public TopViewAdapter(Context context) {
            this.context = context;
        }

        private void setSelection(int position) {
            select = position;
        }

        @Override
        public int getCount() {
            return tzhList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
            Top_ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new Top_ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_list_item, null);
                viewHolder.tv_top=(TextView) convertView
                        .findViewById(R.id.tv_top);
                viewHolder.view=(View)convertView.findViewById(R.id.view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Top_ViewHolder) convertView.getTag();
            }
            viewHolder.tv_top.setText(tzhList.get(position));
            // The selected tab's text and underline are green, and other tabs get black text and a
            // grey line.
            if (select == position) {
                viewHolder.tv_top.setTextColor(Color.parseColor("#3EB859"));
                viewHolder.view.setBackgroundColor(Color.parseColor("#3EB859"));
            } else {
                viewHolder.tv_top.setTextColor(Color.parseColor("#000000"));
                viewHolder.view.setBackgroundColor(Color.parseColor("#C2C2C2"));
            }
            return convertView;
        }
    }
    class Top_ViewHolder{
        TextView tv_top;
        View view;
    }

    /**
     * Shows a prompt saying no constitution self-test has been done. A new dialog is built on
     * every call, and alertDialog holds only the latest one.
     */
    public void closeMsgDialog() {
        alertDialog = new CurstomAlertDiaLog(
                mContext, R.style.MyDialog, "你还没有做体质自测",
                new OnAlertBtnClickListener() {
                    @Override
                    public void onAlertBtnClick(Dialog dialog) {
                        // The first listener opens the self-test screen and dismisses the prompt.
                        Intent intent = new Intent(mContext,
                                ConstitutionSelfActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new OnAlertBtnClickListener() {
            // The second listener only dismisses the prompt and leaves the current filters as they
            // are.
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }
}
