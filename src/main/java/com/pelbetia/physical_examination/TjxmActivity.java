/*
 * Shows a pull-to-refresh list of examination items fetched from the server for the current
 * `uuid`. The list is built from two synthetic header rows followed by rows parsed from the
 * response. Shortly after the screen opens, the list is put into the refreshing state, which
 * starts the first load. Pull-down replaces the rows and pull-up appends the next page. The `flag`
 * field carries which of these two was requested over to `handler`, where the response is parsed
 * and the list and empty view are updated.
 */
package com.pelbetia.physical_examination;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.TjxmInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class TjxmActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_public_no_data;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private MyAdapter myAdapter;
    /**
     * Backing rows for `MyAdapter`: index 0 is a header row (type 2), index 1 is a title row (type
     * 1), and later entries come from the server.
     */
    private List<TjxmInfo> tjxmInfos;
    /**
     * 0 means the pending response replaces the rows (pull-down); 1 means it is appended
     * (pull-up). It is set just before each request and read when the response arrives.
     */
    private int flag = 0;
    /**
     * Message code used both when sending the request and when switching on the reply in
     * `handler`.
     */
    private final int users_query_tjitems = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tjxm);
        initView();
    }
    
    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home button is shown only when `activityCount` is 3 or more, or exactly -1;
        // otherwise it keeps its layout default.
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
        tv_title.setText("检测项目");
        
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        
        // The list must exist before `addHeadInfo` writes the two header rows into it.
        if (tjxmInfos == null) {
            tjxmInfos = new ArrayList<TjxmInfo>();
        }
        
        addHeadInfo();
        
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // `BOTH` enables pull-down and pull-up, so both `OnRefreshListener2` callbacks can fire.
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
        
        // The first load is not requested directly here; it goes through the refresh indicator, so
        // the spinner and the request start together.
        startpullDown();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    
    private void startpullDown() {
        // The 300 ms delay gives the list time to be laid out before `setRefreshing` is called.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300L);
    }
    
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Responses that arrive after the activity has started finishing are dropped, so no
            // views of a closing screen are touched.
            if (!isFinishing()) {
                String json = msg.obj.toString();
                LogUtils.log("tijian++", json);
                switch (msg.what) {
                    case users_query_tjitems:
                        dismissDialogFragment();
                        Object object = null;
                        object = ParserManager.getTjxmInfos(json);
                        // A null result means the response was handled as an error. Only the
                        // refresh indicator is stopped in that case.
                        object = onHandleErrorMessage(object);
                        if (object == null) {
                            mPullRefreshListView.onRefreshComplete();
                            return;
                        }
                        List<TjxmInfo> data = (List<TjxmInfo>) object;
                        // On a pull-down, the header and title rows are re-added first, so they
                        // stay at positions 0 and 1 before the new data. On a pull-up, the data is
                        // appended after the existing rows.
                        if (flag == 0) {
                            tjxmInfos.clear();
                            addHeadInfo();
                        }
                        tjxmInfos.addAll(data);
                        mPullRefreshListView.onRefreshComplete();
                        // The empty view and the list are swapped so that exactly one of them is
                        // visible.
                        if (tjxmInfos.size() == 0) {
                            ll_public_no_data.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setVisibility(View.GONE);
                        } else {
                            ll_public_no_data.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    
                    default:
                        break;
                }
                
            }
        }
        
    };
    
    /**
     * With an empty `time`, the URL ends at `uuid` (first page). Otherwise `time` is added as one
     * more path segment, for example `.../tjitems/<uuid>/<ct>`.
     */
    private void users_query_tjitems(String time) {
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_query_tjitems;
        String url = null;
        if (!TextUtils.isEmpty(time)) {
            url = "http://203.0.113.1/users/query/tjitems/" + uuid + "/" + time;
        } else {
            url = "http://203.0.113.1/users/query/tjitems/" + uuid;
        }
        // The prepared message goes to `requestData`, and `handler` expects its `obj` to hold the
        // response text.
        requestData(0, url, null, msgMessage);
    }
    
    /**
     * 统计页面
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TjxmActivity.class.getSimpleName());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TjxmActivity.class.getSimpleName());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down resets paging, so the handler clears the list before adding the result.
        flag = 0;
        users_query_tjitems("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = 1;
        // The `ct` of the last row is the paging cursor. For rows [header, title, A, B], B's `ct`
        // is sent.
        users_query_tjitems(""+ tjxmInfos.get(tjxmInfos.size() -1).ct);
    }
    
    /**
     * Adds the header row (type 2) and then the title row (type 1). This order is what fixes them
     * at positions 0 and 1 of a fresh list.
     */
    private void addHeadInfo(){
        TjxmInfo headInfo = new TjxmInfo();
        headInfo.type = 2;
        TjxmInfo titleInfo = new TjxmInfo();
        titleInfo.type = 1;
        tjxmInfos.add(headInfo);
        tjxmInfos.add(titleInfo);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tjxmInfos != null ? tjxmInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tjxmInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Maps `TjxmInfo.type` straight to the view type. 2 gives the header layout, 1 gives the
         * title layout, and 0 or any other value gives the data-row layout.
         */
        @Override
        public int getItemViewType(int position) {
            LogUtils.log("positon++", ""+position);
            int viewType = 0;
            TjxmInfo tjxmInfo = tjxmInfos.get(position);
            if (tjxmInfo.type == 0) {
                viewType = 0;
            }else if (tjxmInfo.type == 1) {
                viewType = 1;
            } else if (tjxmInfo.type == 2) {
                viewType = 2;
            }
            return viewType;
        }
        
        @Override
        public int getViewTypeCount() {
            // Must match the three values `getItemViewType` can return (0, 1, 2), so `ListView`
            // only recycles a row into one of the same layout.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // The header row binds no data; it only inflates `tjxm_item3`.
            if (type == 2) {
                ViewHolder3 viewHolder3 = null;
                if (convertView == null) {
                    viewHolder3 = new ViewHolder3();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.tjxm_item3, null);
                    convertView.setTag(viewHolder3);
                } else {
                    viewHolder3 = (ViewHolder3) convertView.getTag();
                }
            } else if (type == 1 ) {
                ViewHolder2 viewHolder2 = null;
                if (convertView == null) {
                    viewHolder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.tjxm_item2, null);
                    viewHolder2.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
                    viewHolder2.view2 = (View) convertView.findViewById(R.id.view2);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                }
                // `view2` is shown only on the final row. With 5 rows, only position 4 shows it.
                // Because views are recycled, every bind must set it either way.
                if (getCount() == (position + 1)) {
                    viewHolder2.view2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.view2.setVisibility(View.GONE);
                }
            } else {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.tjxm_item, null);
                    viewHolder.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    viewHolder.view2 = (View) convertView.findViewById(R.id.view2);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Data rows show `name` and `desc`, and show `view2` only when the row is last,
                // like the title row.
                TjxmInfo tjxmInfo = tjxmInfos.get(position);
                viewHolder.tv_name.setText(tjxmInfo.name);
                viewHolder.tv_desc.setText(tjxmInfo.desc);
                if (getCount() == (position + 1)) {
                    viewHolder.view2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.view2.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
    
    
    class ViewHolder {
        LinearLayout ll_out;
        TextView tv_name;
        TextView tv_desc;
        View view2;
    }
    class ViewHolder2 {
        LinearLayout ll_out;
        TextView tv_name;
        TextView tv_desc;
        View view2;
    }
    class ViewHolder3 {
        TextView tv_list_head;
    }

}
