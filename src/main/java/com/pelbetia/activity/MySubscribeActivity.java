/*
 * Shows the user's appointments in a pull-to-refresh list and opens the payment screen for a
 * tapped row. onCreate wires the views, and startGetData triggers a programmatic refresh that
 * reaches onPullDownToRefresh and then getData. getData sends a request with a Message tagged
 * msg_yuyue. handler's msg_yuyue branch parses the reply, refills list and rebuilds expertInfos in
 * the same order, then notifies MyAdapter, which reads both lists by the same position. Network
 * errors, error replies and empty results switch to a panel whose tap reloads, and a RESULT_OK
 * return from the payment screen also reloads.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.UserYuYueInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 我的预约
 */
public class MySubscribeActivity extends BaseActivity implements OnClickListener, OnRefreshListener2 {
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_public_error_data;//无数据

    /**
     * Appointments in display order; expertInfos is always rebuilt from each entry's doctorInfo,
     * so index i in both lists describes the same appointment.
     */
    private List<UserYuYueInfo> list = new ArrayList<UserYuYueInfo>();
    private List<AskDoctorExpertInfo> expertInfos = new ArrayList<AskDoctorExpertInfo>();
    /**
     * Message what-code that routes appointment-list replies to the matching branch in handler.
     */
    private static final int msg_yuyue = 1;

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private MyAdapter adapter;

    private TextView tv_data_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_my);


        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home icon is only made visible when activityCount is at least 3 or exactly -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new OnClickListener() {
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
        tv_title.setText("我的预约");

        ll_public_error_data = (LinearLayout) findViewById(R.id.ll_public_error_data);
        ll_public_error_data.setOnClickListener(this);
        tv_data_state = (TextView) findViewById(R.id.tv_data_state);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-down is enabled, so every load goes through onPullDownToRefresh and replaces
        // the whole list.
        mPullRefreshListView.setMode(Mode.PULL_FROM_START);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // position 0 is the pull-to-refresh header
                UserYuYueInfo yuyueInfo = list.get(position - 1);


                Intent intent = new Intent(mContext, SubscribePayActivity.class);
                // expertInfos uses the same header offset as list; tapping the first row gives
                // position 1 and reads index 0 of both.
                intent.putExtra("doctorInfo", (Serializable) expertInfos.get(position - 1));
                intent.putExtra("_id", yuyueInfo._id);
                intent.putExtra("payid", yuyueInfo.payid);
                intent.putExtra("pay_status", yuyueInfo.status);
                intent.putExtra("price", "" + yuyueInfo.price);
                // Date and time are combined into one display string by
                // OthersUtils.getWeekDateTime.
                intent.putExtra("pay_time", OthersUtils.getWeekDateTime(yuyueInfo.date, yuyueInfo.time));
                intent.putExtra("createtime", "" + yuyueInfo.createtime);
                // Request code 10 is what onActivityResult matches to decide whether to reload.
                startActivityForResult(intent, 10);
            }
        });
        startGetData();
    }

    /**
     * setRefreshing shows the refresh header and fires onPullDownToRefresh, which calls getData;
     * the 400 ms delay runs this after the current call returns.
     */
    public void startGetData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case RESULT_OK:
                        // Reloads only when the payment screen returned RESULT_OK with a non-null
                        // intent; any other result leaves the list as it is.
                        if (data != null) {
                            startGetData();
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View p1) {
        switch (p1.getId()) {
            case R.id.ll_public_error_data:
                // Tapping the empty or error panel hides it, shows the list again and starts a new
                // load.
                ll_public_error_data.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                startGetData();
                break;
            case R.id.iv_back:
                finish();
                break;
        }

    }


    /**
     * An empty createtime requests the base list URL; otherwise it is added as an extra path
     * segment. status travels in arg1, and 0 tells handler to clear list before adding the reply.
     */
    private void getData(String createtime, int status) {
        String url;
        url = "http://203.0.113.1/yuyue/list/" + uuid;
        Message msg = handler.obtainMessage();
        msg.what = msg_yuyue;
        msg.arg1 = status;
        if (TextUtils.isEmpty(createtime)) {
            requestData(0, url, null, msg);
        } else {
            requestData(0, url + "/" + createtime, null, msg);
        }
    }


    @Override
    public void onErrorResponse(VolleyError arg0) {
        // Runs only while the activity is alive. It stops the refresh header, shows the retry
        // panel and clears both lists, so the adapter count drops to 0.
        if (!this.isFinishing()) {
            super.onErrorResponse(arg0);
            mPullRefreshListView.onRefreshComplete();
            ll_public_error_data.setVisibility(View.VISIBLE);
            tv_data_state.setText("点击屏幕 重新加载");
            mPullRefreshListView.setVisibility(View.GONE);
            list.clear();
            expertInfos.clear();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public Object onHandleErrorMessage(Object object) {
        if (object != null) {
            if (object instanceof ErrorInfo) {

                ToastUtil.show(mContext, "获取数据错误", true);
                object = null;
            }
        }
        return object;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData("", 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!MySubscribeActivity.this.isFinishing()) {//如果该activity销毁了，就不走回调
                // The refresh header is stopped before parsing, so it ends even when the reply
                // carries no usable data.
                mPullRefreshListView.onRefreshComplete();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case msg_yuyue:

                        Object object = onHandleErrorMessage(ParserManager.getQueryUserYuyue(json));
                        if (object != null) {
                            // The cast relies on the parser returning a List<UserYuYueInfo> for
                            // this reply when it is not an error.
                            List<UserYuYueInfo> mList = (List<UserYuYueInfo>) object;
                            // Pull-down passes 0, so the reply replaces the old rows; any other
                            // value would append to them.
                            if (msg.arg1 == 0) {
                                list.clear();
                            }
                            list.addAll(mList);

                            // Rebuilt from the whole of list rather than only the new entries,
                            // which keeps both lists the same length and order.
                            expertInfos.clear();
                            for (UserYuYueInfo yuyueInfo : list) {
                                expertInfos.add(yuyueInfo.doctorInfo);
                            }

                            adapter.notifyDataSetChanged();
                        }
                        // Checked even when the reply was an error. If earlier rows are still in
                        // list, they stay visible; if list is empty, the no-data panel replaces
                        // the list.
                        if (list.size() == 0) {
                            ll_public_error_data.setVisibility(View.VISIBLE);
                            tv_data_state.setText("暂无数据");
                            mPullRefreshListView.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }


            }

        }


    };


    /**
     * Row count comes from expertInfos, while each row also reads list at the same position, so
     * the two must stay in step.
     */
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return expertInfos.size();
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
        public View getView(int position, View convertView, ViewGroup arg2) {
            Holder holder;
            // Views are looked up once per inflated row and kept in the tag; recycled rows reuse
            // the Holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_subscribe_my_item, arg2, false);
                holder = new Holder();
                holder.iv_image = (ImageView) convertView
                        .findViewById(R.id.iv_image);
                holder.tv_doctor_name = (TextView) convertView
                        .findViewById(R.id.tv_doctor_name);
                holder.tv_hospital = (TextView) convertView
                        .findViewById(R.id.tv_hospital);
                holder.tv_doctorType = (TextView) convertView
                        .findViewById(R.id.tv_doctorType);
                holder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                holder.tv_skill = (TextView) convertView
                        .findViewById(R.id.tv_skill);

                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                holder.tv_assessment = (TextView) convertView
                        .findViewById(R.id.tv_assessment);
                holder.ll_assessment = (LinearLayout) convertView.findViewById(R.id.ll_assessment);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final UserYuYueInfo info = list.get(position);

            AskDoctorExpertInfo item = expertInfos.get(position);
            ImageLoaderUtils.displayImage("http://portal-images.example/" + item.uuid + "?" + item.updatetime, holder.iv_image,
                    R.drawable.pic_nomal);
            // An empty gvip shows name, organization and title. Otherwise the organization becomes
            // the main line, the area the second line, and the title is hidden.
            if (TextUtils.isEmpty(item.gvip)) {
                holder.tv_doctor_name.setText(item.name);
                holder.tv_hospital.setText(item.orgnization);
                holder.tv_doctorType.setText(item.title);
                holder.tv_doctorType.setVisibility(View.VISIBLE);
            } else {
                holder.tv_doctor_name.setText(item.orgnization);
                holder.tv_hospital.setText(item.area);
                holder.tv_doctorType.setVisibility(View.GONE);
            }
            try {
                float fl = 0f;
                String price = "" + list.get(position).price;
                // A price of "0" falls to the else branch, which shows "￥0" when item.vip is
                // "true" (any case) and the free label otherwise.
                if (!TextUtils.isEmpty(price) && !price.equals("0")) {
                    // price is in fen
                    fl = (float) (Float.parseFloat(price) / 100);
                    // "#.##" keeps up to two decimals and drops trailing zeros: 1250 gives 12.5
                    // and shows "￥12.5", 1999 shows "￥19.99", 100 shows "￥1".
                    holder.tv_price.setText("￥" + new DecimalFormat("#.##").format(fl));
                } else {
                    if ("true".equalsIgnoreCase(item.vip)) {
                        holder.tv_price.setText("￥0");
                    } else {
                        holder.tv_price.setText("免费");
                    }
                }
            } catch (Exception e) {
            }
            holder.tv_skill.setText(item.skill.trim());

            // inprocess, complete, cancel and new each set their own label and color. The
            // assessment panel is shown only for complete orders that are not yet rated.
            if ("inprocess".equalsIgnoreCase(list.get(position).status)) {
                holder.tv_status.setText("进行中");
                holder.tv_status.setTextColor(Color.parseColor("#ffae00"));
                holder.ll_assessment.setVisibility(View.GONE);
            } else if ("complete".equalsIgnoreCase(list.get(position).status)) {
                holder.tv_status.setText("已完成");
                holder.tv_status.setTextColor(Color.parseColor("#919191"));
                if(!info.israte){
                    holder.ll_assessment.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind, so a recycled row's click always
                    // uses this row's info. It opens CommentActivity with payid under "orderid"
                    // inside a Bundle stored as "order".
                    holder.tv_assessment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CommentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("orderid", info.payid);
                            intent.putExtra("order", bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }else{
                    holder.ll_assessment.setVisibility(View.GONE);
                }
            } else if ("cancel".equalsIgnoreCase(list.get(position).status)) {
                holder.tv_status.setText("已关闭");
                holder.tv_status.setTextColor(Color.parseColor("#919191"));
                holder.ll_assessment.setVisibility(View.GONE);
            } else if ("new".equalsIgnoreCase(list.get(position).status)) {
                holder.tv_status.setText("未付款");
                holder.tv_status.setTextColor(Color.parseColor("#f90000"));
                holder.ll_assessment.setVisibility(View.GONE);
            }

            return convertView;
        }

    }


    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    private class Holder {
        public ImageView iv_image;
        public TextView tv_doctor_name;
        public TextView tv_hospital;
        public TextView tv_doctorType;
        public TextView tv_price;
        public TextView tv_skill;
        public TextView tv_status;
        public TextView tv_assessment;
        public LinearLayout ll_assessment;

    }
}
