/*
 * Shows a pull-to-refresh list of group goods, filtered by product type, constitution and region,
 * and opens a detail screen for a tapped row. A pull-down or a filter choice sets flag to 0 and
 * asks for the first page. A pull-up sets flag to 1 and asks for the rows after the last loaded
 * item's updatetime. Each reply comes back through handler, which parses it, replaces or extends
 * the shared list and notifies MyAdapter. Every request reads the filter fields type, tizhi,
 * province and city, so a popup choice updates them before it starts a refresh.
 */
package com.pelbetia.activity;

import android.content.Intent;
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
import android.widget.BaseAdapter;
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
import com.pelbetia.info.TehuiGroupInfo;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.popupwindow.ExpertPopupWindow.OnClickPopupWindowListener;
import com.pelbetia.popupwindow.ExpertPopupWindowGroup;
import com.pelbetia.popupwindow.GroupPopupWindow2;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.NumberToChinese;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.vipprivilege.TehuiDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * Implements OnRefreshListener2 so pull-down and pull-up get separate callbacks, and
 * OnClickListener for the back button and both filter bars.
 */
public class ConstitutionProductActivity extends BaseActivity implements OnRefreshListener2, OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_public_no_data;
    private LinearLayout ll_areas,ll_expert;
    private TextView tv_areas;
    /**
     * Constitution filter popup, built in setListData2 from categoryList and shown under
     * ll_expert.
     */
    private ExpertPopupWindowGroup expertPopupWindow;
    private TextView tv_expert;
    /**
     * Region filter popup, built in setListData2 and shown under ll_areas; its choice is split
     * into province and city.
     */
    private GroupPopupWindow2 areasPopupWindow;

    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private MyAdapter myAdapter;
    /**
     * Rows behind MyAdapter. The handler clears it on a first-page reply and appends on a
     * next-page reply, and its last element supplies the paging cursor for pull-up.
     */
    private List<VipGroupgoodInfo> list = new ArrayList<VipGroupgoodInfo>();

    /**
     * Filled once by setPopData and passed to the constitution popup.
     */
    private List<TehuiGroupInfo> categoryList = new ArrayList<TehuiGroupInfo>();
    private String type;
    /**
     * The string "all" means no restriction; it is sent in the URL like any other value.
     */
    private String province = "all";
    private String city = "all";
    /**
     * Replaced in onCreate by the intent extra, so this default applies only until then.
     */
    private String tizhi = "all";
    private int flag = 0;// 0代表刷新，1代表下一页
    private final int users_group_goods_tizhi = 1;// 体质商品列表请求的消息类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constitution_product);
        // type is read before initView because the title and every request URL use it.
        type  = getIntent().getStringExtra("type");
        tizhi  = getIntent().getStringExtra("tizhi");
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home button starts hidden here and is shown only when activityCount is at least 3 or
        // equals -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        // Four known type strings map to fixed titles; any other type is used as the title
        // unchanged.
        if (type.equals("饮食")) {
            tv_title.setText("饮食商城");
        }else if(type.equals("保健")){
            tv_title.setText("保健商城");
        }else if(type.equals("茶饮")){
            tv_title.setText("茶饮商城");
        }else if(type.equals("养生")){
            tv_title.setText("养生原则");
        }else{
            tv_title.setText(type);
        }

        ll_areas = (LinearLayout) findViewById(R.id.ll_areas);
        tv_areas = (TextView) findViewById(R.id.tv_areas);

        //体质
        ll_expert = (LinearLayout) findViewById(R.id.ll_expert);
        tv_expert = (TextView) findViewById(R.id.tv_expert);
        // Shows the constitution passed in the intent as the filter bar's initial label.
        tv_expert.setText(tizhi);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down for reload and pull-up for the next page. Both feed the listener
        // set below.
        mPullRefreshListView.setMode(Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });

        mPullRefreshListView.setOnRefreshListener(this);

        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                // The click position is treated as one past the adapter index, so the row is read
                // at position-1.
                VipGroupgoodInfo info = list.get(position-1);
                Intent intent = new Intent(mContext, TehuiDetailActivity.class);
                intent.putExtra("sketch", info.sketch);
                intent.putExtra("title", info.title);
                intent.putExtra("isBloodSugar", true);
                intent.putExtra("desc", info.desc);
                intent.putExtra("pid", info.product._id);
                intent.putExtra("flag", info.flag);
                intent.putExtra("gid",info.product.gid);
                intent.putExtra("ggid", info._id);
                intent.putExtra("tuijian", info.tuijian);
                intent.putExtra("postage", info.product.postage);
                // Rows tagged specials or pt use the product amount. Other rows use the discounted
                // group price for VIP users and the product amount otherwise. Amounts are divided
                // by 100 and formatted with up to two decimals, so 1999 becomes "19.99" and 2000
                // becomes "20".
                if (list.get(position-1).tag.equals("specials")) {
                    intent.putExtra("price", new DecimalFormat("#.##").format(  ((double)info.product.amount / 100d)));
                }else if (list.get(position-1).tag.equals("pt")) {
                    intent.putExtra("price", new DecimalFormat("#.##").format(  ((double)info.product.amount / 100d)));
                }else{
                    if (vip.equals("true")) {
                        // With price 2000 and discount 85 this gives 2000*85/100 = 1700, then
                        // 1700/100d = 17, sent as "17".
                        intent.putExtra("price", new DecimalFormat("#.##").format( (info.price * info.group.discount / 100 / 100d)));
                    } else {
                        intent.putExtra("price", new DecimalFormat("#.##").format(((double)info.product.amount / 100d)));
                    }
                }
                startActivity(intent);
            }
        });
        // The popups are wired before the delayed refresh, so filter clicks work by the time the
        // first request runs.
        setListData2();
        startpullDown();
    }

    /**
     * Hooks both filter bars to onClick and builds their popups. Each popup choice rewrites the
     * matching filter fields and then calls setRefreshing to reload from the first page.
     */
    public void setListData2(){
        ll_areas.setOnClickListener(this);
        ll_expert.setOnClickListener(this);

        //体质分类数据
        setPopData();
        expertPopupWindow = new ExpertPopupWindowGroup(mContext, tv_expert, categoryList);
        expertPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {
            @Override
            public void onClickPopupWindow(Object value) {
                // Any choice containing the all-constitutions text clears the filter to "all"; any
                // other choice is sent as the constitution value.
                if (value.toString().contains("全部体质")) {
                    tizhi = "all";
                }else{
                    tizhi = value.toString();
                }
                mPullRefreshListView.setRefreshing();
            }
        });

        areasPopupWindow = new GroupPopupWindow2(mContext, tv_areas);
        areasPopupWindow.setCityType(3);
        areasPopupWindow.setOnClickPopupWindowListener(new OnClickPopupWindowListener() {
            @Override
            public void onClickPopupWindow(Object value) {
                // The all-regions choice resets both province and city to "all".
                if (value.toString().contains("全部地区")) {
                    province = "all";
                    city = "all";
                }else{
                    String mValue = value.toString();
                    // A value like "A-B" splits at the first dash into province "A" and city "B".
                    // A value without a dash leaves province and city unchanged, but still
                    // refreshes.
                    if (mValue.contains("-")) {
                        province =  mValue.substring(0, mValue.indexOf("-"));
                        city =  mValue.substring(mValue.indexOf("-")+1);
                        // A city part containing the all-cities marker is widened to "all",
                        // keeping the chosen province.
                        if (city.contains("全部")) {
                            city = "all";
                        }
                    }
                }
                mPullRefreshListView.setRefreshing();
            }
        });
    }

    /**
     * Adds nine fixed constitution entries, each using the same string for gname and gid. It
     * appends without clearing, so a second call would duplicate every entry.
     */
    private void setPopData() {
        TehuiGroupInfo info2 = new TehuiGroupInfo();
        info2.gname = "阳虚体质";
        info2.gid = "阳虚体质";
        TehuiGroupInfo info3 = new TehuiGroupInfo();
        info3.gname = "阴虚体质";
        info3.gid = "阴虚体质";
        TehuiGroupInfo info4 = new TehuiGroupInfo();
        info4.gname = "气虚体质";
        info4.gid = "气虚体质";
        TehuiGroupInfo info5 = new TehuiGroupInfo();
        info5.gname = "痰湿体质";
        info5.gid = "痰湿体质";
        TehuiGroupInfo info6 = new TehuiGroupInfo();
        info6.gname = "湿热体质";
        info6.gid = "湿热体质";
        TehuiGroupInfo info7 = new TehuiGroupInfo();
        info7.gname = "血瘀体质";
        info7.gid = "血瘀体质";
        TehuiGroupInfo info8 = new TehuiGroupInfo();
        info8.gname = "特禀体质";
        info8.gid = "特禀体质";
        TehuiGroupInfo info9 = new TehuiGroupInfo();
        info9.gname = "气郁体质";
        info9.gid = "气郁体质";
        TehuiGroupInfo info10 = new TehuiGroupInfo();
        info10.gname = "平和体质";
        info10.gid = "平和体质";
        categoryList.add(info2);
        categoryList.add(info3);
        categoryList.add(info4);
        categoryList.add(info5);
        categoryList.add(info6);
        categoryList.add(info7);
        categoryList.add(info8);
        categoryList.add(info9);
        categoryList.add(info10);
    }

    @Override
    public void onClick(View v) {
        // The no-data panel is also registered to this listener, but it falls through to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.ll_areas:
                if (areasPopupWindow != null) {
                    areasPopupWindow.showAsDropDown(ll_areas);
                }
                break;
            case R.id.ll_expert:
                if (expertPopupWindow != null) {
                    expertPopupWindow.showAsDropDown(ll_expert);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Caches a recycled row's child views so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        ImageView img;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_dz_price;
        TextView tv_group_name,tv_address;
        TextView tv_sale_count;
        TextView tag_textview;
    }

    /**
     * 商品列表适配器
     *
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (list != null) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler ignores the id and uses the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder is reused and every field is overwritten below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vip_tehui_list_item, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_dz_price = (TextView) convertView.findViewById(R.id.tv_dz_price);
                viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_sale_count = (TextView) convertView.findViewById(R.id.tv_sale_count);
                viewHolder.tag_textview = (TextView) convertView.findViewById(R.id.tag_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VipGroupgoodInfo info = list.get(position);
            ImageLoaderUtils.displayImage(info.image, viewHolder.img, R.drawable.pic_nomal);
            viewHolder.tv_title.setText(info.title);
            viewHolder.tv_desc.setText(info.sketch);
            // specials shows priceshow as the original price and price as the current price.
            // discount shows price as the original and the member discount price. Any other tag
            // shows only the current price and hides the second price line and the discount badge.
            if (info.tag.equals("specials")) {
                String str = "原价￥"+new DecimalFormat("#.##").format( ((double)info.priceshow / 100d));
                SpannableString styledText = new SpannableString(str);
                // The first two characters, the price label, are styled black; everything from the
                // currency sign on is styled red.
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);

                String Str2 = "现价￥"+new DecimalFormat("#.##").format( ((double)info.price / 100d));
                SpannableString styledText2 = new SpannableString(Str2);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, Str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
                viewHolder.tv_dz_price.setText(styledText2, TextView.BufferType.SPANNABLE);
                viewHolder.tag_textview.setVisibility(View.GONE);
            }else if (info.tag.equals("discount")) {
                String str = "原价￥"+new DecimalFormat("#.##").format( ((double)info.price / 100d));
                SpannableString styledText = new SpannableString(str);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);

                // The label here is five characters long, so the black and red spans split at 5
                // instead of 2. With price 2000 and discount 85 the shown value is 17.
                String Str2 = "会员折扣价￥"+new DecimalFormat("#.##").format( (info.price * info.group.discount / 100 / 100d));
                SpannableString styledText2 = new SpannableString(Str2);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 5, Str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
                viewHolder.tv_dz_price.setText(styledText2, TextView.BufferType.SPANNABLE);
                viewHolder.tag_textview.setVisibility(View.VISIBLE);
            }  else {
                String str = "现价￥"+new DecimalFormat("#.##").format( ((double)info.price / 100d));
                SpannableString styledText = new SpannableString(str);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(styledText, TextView.BufferType.SPANNABLE);
                viewHolder.tv_dz_price.setVisibility(View.GONE);
                viewHolder.tag_textview.setVisibility(View.GONE);
            }
            viewHolder.tv_group_name.setText(info.group.orgnization);
            viewHolder.tv_address.setText(info.group.city);
            viewHolder.tv_sale_count.setText("销售数量：" + info.bought);
            // The discount badge text is set for every row, but it is visible only in the discount
            // branch above.
            viewHolder.tag_textview.setText(NumberToChinese.getDiscount(""+info.group.discount)+"折优惠");

            return convertView;
        }
    }

    /**
     * Runs on the main thread for replies sent through requestData. A reply that arrives after
     * finishing is dropped before it touches any view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
            }else{
                return;
            }
            // Assumes msg.obj is non-null; its string form is the raw JSON reply.
            String json = msg.obj.toString();
            LogUtils.log("json++", json);
            switch (msg.what) {
                case users_group_goods_tizhi:
                    Object obj = ParserManager.getVipGroupgoodInfo(json);
                    obj = onHandleErrorMessage(obj);
                    // Refreshing stops before the null check, so the spinner also ends when
                    // parsing or error handling yields null.
                    mPullRefreshListView.onRefreshComplete();
                    if (obj != null) {
                        @SuppressWarnings("unchecked")
                        List<VipGroupgoodInfo> data = (List<VipGroupgoodInfo>) obj;
                        // A first-page reply replaces the rows, and a next-page reply appends to
                        // them.
                        if (flag == 0) {
                            list.clear();
                        }
                        list.addAll(data);
                        // The empty panel replaces the list only when no rows remain after
                        // merging, so an empty next page keeps the existing rows visible.
                        if (list.size() == 0) {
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
        };
    };

    /**
     * Delays the first setRefreshing by 300 ms. That call shows the refresh header and triggers
     * onPullDownToRefresh, which sends the first request.
     */
    private void startpullDown() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300);
    }

    /**
     * Builds the goods URL from the encoded type, tizhi, province and city path segments and sends
     * a GET, with the reply routed to handler as users_group_goods_tizhi.
     */
    private void users_group_goods_tizhi(String _id){
        Message message = handler.obtainMessage();
        message.what = users_group_goods_tizhi;
        String url = "";
        // An empty _id requests the first page. A non-empty one is appended raw, without encoding,
        // as the cursor for the rows that follow it.
        if (!TextUtils.isEmpty(_id)) {
            url = "http://203.0.113.10/users/group_goods/tizhi/"+
                    OthersUtils.encodeParams(type)+"/"+ OthersUtils.encodeParams(tizhi)+"/"+OthersUtils.encodeParams(province)+"/"+OthersUtils.encodeParams(city)+"/"+_id;
        }else{
            url = "http://203.0.113.10/users/group_goods/tizhi/"+
                    OthersUtils.encodeParams(type)+"/"+ OthersUtils.encodeParams(tizhi)+"/"+OthersUtils.encodeParams(province)+"/"+OthersUtils.encodeParams(city);
        }
        requestData(Request.Method.GET, url, null, message);
    }

    /**
     * On a network error, refreshing stops and the no-data panel hides the list, even if rows were
     * already loaded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mPullRefreshListView.onRefreshComplete();
        ll_public_no_data.setVisibility(View.VISIBLE);
        mPullRefreshListView.setVisibility(View.GONE);
    }

    /**
     * Starts page timing for this screen; onPause ends it under the same simple class name.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ConstitutionProductActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ConstitutionProductActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down and every filter change come through here, so the next reply replaces the
        // list.
        flag = 0;
        users_group_goods_tizhi("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With no loaded rows there is no last item, so the first page is requested instead.
        if (list.isEmpty()) {
            flag = 0;
            users_group_goods_tizhi("");
            return;
        }
        // The last row's updatetime is the cursor. With rows stamped 100, 90 and 80, the request
        // ends in "/80" and the reply is appended.
        flag = 1;
        users_group_goods_tizhi(""+list.get(list.size()-1).updatetime);
    }
}
