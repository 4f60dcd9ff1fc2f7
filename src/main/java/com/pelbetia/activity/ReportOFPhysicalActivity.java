/*
 * Shows one examination record's detail and related products. onCreate reads the "_id" extra and
 * initView binds the views and the product adapter, then sends the detail request; its reply comes
 * back on the handler. When the detail parses, the handler fills up to four sections from the
 * first entry of each list, adds one key/value row per jkzd entry and reveals the scroll view.
 * Only then does it request related products, because that URL is built from the parsed info
 * through getTlfx. The product reply is appended to the list that both the adapter and the item
 * click handler read.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.HotspotAdapter;
import com.pelbetia.info.ReportOFPhysicalDetailInfo;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.MyListView;
import com.pelbetia.view.zoom.SquareCenterImageView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 体检项目 -- 项目详情
 */

public class ReportOFPhysicalActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_to_more;
    private ImageView iv_back;
    private MyListView myListView;
    /**
     * Each container is made visible only when its matching list in the parsed detail has at least
     * one entry.
     */
    private LinearLayout ll_hongwai,ll_jingluo,ll_liangzi,ll_sizhen;
    private TextView tv_hongwai,tv_jingluo,tv_liangzi,tv_sizhen;
    /**
     * A thumbnail appears only when the first entry of its list has a non-empty small image;
     * tapping it opens that entry's large image.
     */
    private SquareCenterImageView iv_img1,iv_img2,iv_img3,iv_img4;
    private TextView tv_tizhi;
    private LayoutInflater inflater;
    private LinearLayout ll_content;
    private ScrollView sv_scrollView;
    private LinearLayout ll_baojian;

    /**
     * Backing list shared by myAdapter and the item click listener; the product reply appends to
     * it and never replaces it.
     */
    private List<VipGroupgoodInfo> list = new ArrayList<>();
    private HotspotAdapter myAdapter;
    /**
     * Both replies reach the same handler, and these what codes tell them apart.
     */
    private static final int users_tijian_info = 1;
    private static final int users_group_goods_tijian = 2;

    private String _id;
    /**
     * Null until the detail reply parses; getTlfx and the thumbnail click listeners read it, the
     * listeners only when tapped.
     */
    private ReportOFPhysicalDetailInfo info;
    private TextView tv_title;


    /**
     * Runs request replies on the main thread and drops any that arrive after the activity has
     * started finishing, so views of a closing screen are never touched.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // Closes the loading dialog opened by users_tijian_info whichever reply arrives.
            dismissDialogFragment();
            String json = msg.obj.toString();
            LogUtils.log("json++", json);
            switch (msg.what) {
                case users_tijian_info:
                    // A null result skips the whole fill step, so the scroll view stays hidden and
                    // no product request is made.
                    Object object = onHandleErrorMessage(ParserManager.getReportOFPhysicalDetail(json));
                    if (object != null) {
                        info = (ReportOFPhysicalDetailInfo) object;
                        // Only the first entry is shown; any later entries in the list are
                        // ignored.
                        if(info.hwcx.size() > 0){
                            tv_hongwai.setText(info.hwcx.get(0).text);
                            ll_hongwai.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(info.hwcx.get(0).simage)){
                                iv_img1.setVisibility(View.VISIBLE);
                                iv_img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // bimage is read from info at tap time, not when the
                                        // listener is created.
                                        onImgClick(((ImageView) v),info.hwcx.get(0).bimage);
                                    }
                                });
                                ImageLoaderUtils.displayImage(info.hwcx.get(0).simage,iv_img1,0);
                            }

                        }
                        if(info.jl.size() > 0){
                            tv_jingluo.setText(info.jl.get(0).text);
                            ll_jingluo.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(info.jl.get(0).simage)){
                                iv_img2.setVisibility(View.VISIBLE);
                                iv_img2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onImgClick(((ImageView) v),info.jl.get(0).bimage);
                                    }
                                });
                                ImageLoaderUtils.displayImage(info.jl.get(0).simage,iv_img2,0);
                            }
                        }
                        if(info.lz.size() > 0){
                            tv_liangzi.setText(info.lz.get(0).text);
                            ll_liangzi.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(info.lz.get(0).simage)){
                                iv_img3.setVisibility(View.VISIBLE);
                                iv_img3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onImgClick(((ImageView) v),info.lz.get(0).bimage);
                                    }
                                });
                                ImageLoaderUtils.displayImage(info.lz.get(0).simage,iv_img3,0);
                            }
                        }
                        if(info.szy.size() > 0){
                            tv_sizhen.setText(info.szy.get(0).text);
                            ll_sizhen.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(info.szy.get(0).simage)){
                                iv_img4.setVisibility(View.VISIBLE);
                                iv_img4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onImgClick(((ImageView) v),info.szy.get(0).bimage);
                                    }
                                });
                                ImageLoaderUtils.displayImage(info.szy.get(0).simage,iv_img4,0);
                            }
                        }
                        // Set directly with no visibility check, unlike the four optional sections
                        // above.
                        tv_tizhi.setText(info.tz);
                        for (int i = 0; i < info.jkzd.size(); i++) {
                            ReportOFPhysicalDetailInfo.Jkzd j = info.jkzd.get(i);
                            // The row is appended to ll_content. For example, key "A" with value
                            // "B" shows "A：" beside "B".
                            View view = inflater.inflate(R.layout.report_of_physical_item, null);
                            TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                            tv_text.setText(j.key+"：");
                            tv_content.setText(j.value);
                            ll_content.addView(view);
                        }
                        // initView hides this view, so the empty layout stays out of sight until
                        // the detail has parsed.
                        sv_scrollView.setVisibility(View.VISIBLE);
                        // Chained here rather than in initView because getTlfx returns "" while
                        // info is still null.
                        users_group_goods_tijian();
                    }
                    break;

                case users_group_goods_tijian:
                    Object objecy = onHandleErrorMessage(ParserManager.getHotspotInfos(json));
                    if (objecy != null) {
                        List<VipGroupgoodInfo> hotspotInfos = (List<VipGroupgoodInfo>) objecy;
                        // The block is shown and the adapter refreshed only when the combined list
                        // is non-empty; an empty reply leaves the block as the layout set it.
                        list.addAll(hotspotInfos);
                        if(list.size() > 0){
                            ll_baojian.setVisibility(View.VISIBLE);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ofphysical);
        // If the extra is missing, string concatenation puts the literal "null" into the request
        // URL.
        _id = getIntent().getStringExtra("_id");
        // The handler uses this to build the jkzd rows, so it must be set before the request is
        // sent.
        inflater = LayoutInflater.from(mContext);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount is at least 3 or exactly -1.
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
        tv_title.setText("中医体检项目");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_to_more = (TextView) findViewById(R.id.tv_to_more);
        tv_to_more.setOnClickListener(this);
        myListView = (MyListView) findViewById(R.id.myListView);
        ll_hongwai = (LinearLayout) findViewById(R.id.ll_hongwai);
        ll_jingluo = (LinearLayout) findViewById(R.id.ll_jingluo);
        ll_liangzi = (LinearLayout) findViewById(R.id.ll_liangzi);
        ll_sizhen = (LinearLayout) findViewById(R.id.ll_sizhen);
        tv_hongwai = (TextView) findViewById(R.id.tv_hongwai);
        iv_img1 = (SquareCenterImageView) findViewById(R.id.iv_img1);
        iv_img2 = (SquareCenterImageView) findViewById(R.id.iv_img2);
        iv_img3 = (SquareCenterImageView) findViewById(R.id.iv_img3);
        iv_img4 = (SquareCenterImageView) findViewById(R.id.iv_img4);
        tv_jingluo = (TextView) findViewById(R.id.tv_jingluo);
        tv_liangzi = (TextView) findViewById(R.id.tv_liangzi);
        tv_sizhen = (TextView) findViewById(R.id.tv_sizhen);
        tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        sv_scrollView = (ScrollView) findViewById(R.id.sv_scrollView);
        sv_scrollView.setVisibility(View.GONE);
        ll_baojian = (LinearLayout) findViewById(R.id.ll_baojian);

        // The adapter holds the same list instance, so appending to the list and then calling
        // notifyDataSetChanged updates the view.
        myAdapter = new HotspotAdapter(mContext,list);
        myListView.setAdapter(myAdapter);
        // Copies the product's identifiers and texts into a bundle and works out a display price
        // for the detail screen. Amounts are treated as hundredths, and DecimalFormat "#.##" drops
        // trailing zeros: an amount of 1999 becomes "￥19.99" and 1700 becomes "￥17".
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReportOFPhysicalActivity.this,GroupTeseDetailActivity.class);
                VipGroupgoodInfo info = list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("pid", info.product._id);
                bundle.putString("desc", info.desc);
                bundle.putString("gid", info.gid);
                bundle.putString("ggid", info._id);
                bundle.putString("sketch", info.sketch);
                bundle.putString("title", info.title);
                bundle.putString("postage", info.product.postage);
                intent.putExtra("bundle", bundle);
                intent.putExtra("tuijian", info.tuijian);
                if (list.get(position).tag.equals("specials")) {
                    intent.putExtra("price", "￥" + new DecimalFormat("#.##").format(info.product.amount / 100.0));
                } else if (list.get(position).tag.equals("discount")) {
                    // The member price applies only when vip is the string "true". For example,
                    // price 2000 with discount 85 gives 2000*85/100 = 1700, shown as "￥17". Other
                    // users fall back to the product amount.
                    if (vip.equals("true")) {
                        intent.putExtra("price", "￥" + new DecimalFormat("#.##").format((info.price * info.group.discount / 100) / 100.0));
                    } else {
                        intent.putExtra("price", "￥" + new DecimalFormat("#.##").format(info.product.amount / 100.0));
                    }
                } else {
                    intent.putExtra("price", "￥" + new DecimalFormat("#.##").format(info.product.amount / 100.0));
                }
                startActivity(intent);
            }
        });


        // Called last, so every view and the adapter are bound before a reply can arrive.
        users_tijian_info();
    }

    /**
     * 体检项目
     */
    private void users_tijian_info() {
        // The dialog is closed in the handler when the reply arrives.
        showDialogFragment("");
        // The path carries the session uuid and the record id; the reply is tagged
        // users_tijian_info.
        String url = "http://203.0.113.10/users/tijian/info/" + uuid + "/" + _id;
        Message message = handler.obtainMessage();
        message.what = users_tijian_info;
        requestData(0,url,null,message);
    }

    /**
     * 项目详情 保健产品
     */
    private void users_group_goods_tijian() {
        // The joined tlfx value is URL-encoded because it is placed in the path and may contain
        // ':' separators, which are encoded as %3A.
        String url = "http://203.0.113.10/users/group_goods/tijian/" + URLEncoder.encode(getTlfx());
        Message message = handler.obtainMessage();
        message.what = users_group_goods_tijian;
        requestData(0,url,null,message);
    }

    /**
     * Nothing happens until the thumbnail has a drawable, so a tap before the image loads is
     * ignored. The thumbnail's screen position and size are passed along with the large image URL.
     */
    private void onImgClick(ImageView view,String imgUrl){
        if(view.getDrawable()!=null){
            Intent intent = new Intent(this,ImageDetailActivity.class);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra("locationX",location[0]);
            intent.putExtra("locationY",location[1]);

            intent.putExtra("imgUrl",imgUrl);

            intent.putExtra("width",view.getWidth());
            intent.putExtra("height",view.getHeight());
            startActivity(intent);
            // Passing 0,0 turns off the default transition animation for the image screen.
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_to_more:
                // 前往更多
                Intent intent = new Intent(mContext, HotspotActivity.class);
                // Passes the same ':'-joined value used in the product request.
                intent.putExtra("tlfx",getTlfx());
                startActivity(intent);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Joins info.tlfx with ':'. For example, ["a","b","c"] gives "a:b:c" and ["a"] gives "a". An
     * empty list, or info still null, gives "".
     */
    private String getTlfx(){
        String tlfx;
        if(info != null){
            if(info.tlfx.size() == 0){
                tlfx = "";
            }else if(info.tlfx.size() == 1){
                tlfx = info.tlfx.get(0);
            }else{
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < info.tlfx.size(); i++) {
                    sb.append(info.tlfx.get(i));
                    if(i < info.tlfx.size() - 1){
                        sb.append(":");
                    }
                }
                tlfx = sb.toString();
            }
        }else{
            tlfx = "";
        }
        return tlfx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent records how long this page is in the
        // foreground.
        MobclickAgent.onPageStart(ReportOFPhysicalActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ReportOFPhysicalActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
