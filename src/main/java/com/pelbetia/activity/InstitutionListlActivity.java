/*
 * Shows institutions as a pull-to-refresh list of images loaded page by page from the server, and
 * opens a detail screen when a row is tapped. initView builds the views and, after a short delay,
 * starts a refresh; that refresh runs onPullDownToRefresh, which sets flag to 0 and asks for the
 * first page. Pulling up sets flag to 1 and asks for the page after the last item's createtime.
 * Each response reaches handler, which parses it, replaces or extends the shared list according to
 * flag, switches the empty-state view and tells MyAdapter to redraw from list.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.InstitutionInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class InstitutionListlActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout ll_public_no_data;
    private TextView tv_title;
    private ListView listview;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Shared by handler, MyAdapter and the item click listener; only handleMessage changes it, so
     * the adapter always reads the latest merged result.
     */
    private List<InstitutionInfo> list = new ArrayList<InstitutionInfo>();
    /**
     * Paging mode for the next response. 0 means the parsed page replaces list (pull down) and 1
     * means it is appended (pull up). It is set just before each request and read when that
     * response arrives.
     */
    private int flag = 0;
    private MyAdapter myAdapter;
    private String title;
    /**
     * Message codes for responses; handleMessage treats both codes the same way.
     */
    private final int users_query_medias = 1;
    private final int v2_users_query_medias = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_listl);
        title = getIntent().getStringExtra("title");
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

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down and pull-up gestures, which go to onPullDownToRefresh and
        // onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(InstitutionListlActivity.this,
                        AdvertisesUserDetailActivity.class);
                // The click position counts a header row ahead of the data rows, so the adapter
                // index is position - 1. For example, tapping the first institution gives position
                // 1 and reads list.get(0).
                intent.putExtra("mid", list.get(position - 1)._id);
                intent.putExtra("title", list.get(position - 1).name);
                startActivity(intent);
            }
        });
        // The first load goes through the refresh widget, so the spinner shows and
        // onPullDownToRefresh sends the request.
        startpullDown();
    }

    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A response that arrives after the activity starts finishing is ignored, so views are
            // not touched while the screen closes.
            if (!isFinishing()) {
                String info = msg.obj.toString();
                LogUtils.log("活动list++++", info);
                dismissDialogFragment();
                switch (msg.what) {
                    case users_query_medias:
                    case v2_users_query_medias:
                        // A null result from onHandleErrorMessage leaves list and the visible
                        // views unchanged.
                        List<InstitutionInfo> inlist = (List<InstitutionInfo>) onHandleErrorMessage(ParserManager
                                .getInstitutionInfos(msg.obj.toString()));
                        // The spinner is stopped before the result is checked, so it also ends
                        // when the response is an error.
                        mPullRefreshListView.onRefreshComplete();
                        if (inlist != null) {
                            if (flag == 0) {
                                list.clear();
                            }
                            list.addAll(inlist);
                            // The screen is only empty when a pull down returns zero items,
                            // because pull up on an empty list is turned into a pull down.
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
                    default:
                        break;
                }

            }

        }
    };

    private void startpullDown() {
        // This is a local Handler, separate from the handler field; it only posts setRefreshing on
        // the main thread 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }

        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InstitutionListlActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InstitutionListlActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 解析url data为了分页
     * 
     * @param raw
     */
    private void getTuijian_institutions_v2(String raw) {
        // raw is added as a path segment for paging. For example, raw "1500" gives the base path
        // followed by "/1500", and an empty raw asks for the first page.
        String url = "http://203.0.113.1/v2/users/query/medias";
        // The message comes from handler, so the response is sent to handleMessage with what set
        // to v2_users_query_medias.
        Message message = handler.obtainMessage();
        message.what = v2_users_query_medias;
        // 以添加参数的方式，进行分页
        if (!TextUtils.isEmpty(raw)) {
            url += "/" + raw;
        }
        requestData(Request.Method.GET, url, null, message);

    }

    /**
     * 点击事件判断
     * 
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * list刷新加载
     * 
     * @see PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down always restarts from the first page and later replaces list.
        flag = 0;
        getTuijian_institutions_v2("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // An empty list has no last createtime to page from, so a pull up then acts as a full
        // refresh.
        if (list.isEmpty()) {
            onPullDownToRefresh(refreshView);
            return;
        }
        flag = 1;
        // The createtime of the last loaded item is the paging cursor; concatenating it with ""
        // turns it into the path segment.
        getTuijian_institutions_v2("" + list.get(list.size() - 1).createtime);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the layout params of the row's root are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.healthcard_activity_item, null);
                viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            InstitutionInfo info = list.get(position);
            // Only the image is bound; pic_nomal is the placeholder resource passed in for this
            // image.
            ImageLoaderUtils.displayImage(info.image, viewHolder.iv_img,
                    ImageView.ScaleType.CENTER_CROP, R.drawable.pic_nomal);
            return convertView;
        }

    }

    /**
     * Keeps the row's ImageView so a recycled row does not need findViewById again.
     */
    class ViewHolder {
        ImageView iv_img;
    }
}
