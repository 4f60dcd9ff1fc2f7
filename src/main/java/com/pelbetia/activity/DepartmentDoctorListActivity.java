/*
 * Shows a pull-to-refresh list of doctors for the id passed in the launching Intent, and opens a
 * detail screen when a row is tapped. Each request goes through getquerygroupdoctor, which hands
 * requestData a Message from handler tagged with group_doctors_flag. handleMessage then parses the
 * reply, empties list when needClear is set, appends the new rows and switches between the list
 * and the empty placeholder. MyAdapter draws rows straight from list. needClear is set before
 * every request: true for a first load, a retry or a pull-down, and false for a pull-up page.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.GroupDoctorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class DepartmentDoctorListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
    private String id;
    /**
     * Read later, in handleMessage, so it must be set before getquerygroupdoctor is called; true
     * replaces the rows and false appends to them.
     */
    private boolean needClear;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_public_no_data;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Marks the request Message so handleMessage sends the reply to the doctor-list case.
     */
    private final     int group_doctors_flag=1;
    /**
     * Shared backing data for the adapter, the row click listener and pull-up paging, which reads
     * its last element's updatetime.
     */
    private List<GroupDoctorInfo> list=new ArrayList<>();
    private ListView mlv;
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdoctorlist);
        initView();
        initData();
    }

    private void initView() {
        ImageView iv_home= (ImageView) findViewById(R.id.iv_home);
        // The home button stays at its layout default unless activityCount is at least 3 or
        // exactly -1.
        if (activityCount >=3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳到主页面
                screenManager.backMainActivity();
            }
        });
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        // 修改TextView显示内容
        tv_title.setText("医生列表");
        ll_public_no_data= (LinearLayout) findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        pullToRefreshListView= (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down (full reload through onPullDownToRefresh) and pull-up (next page
        // through onPullUpToRefresh).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mlv = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        pullToRefreshListView.setOnRefreshListener(this);
    }

    private void initData() {
        adapter = new MyAdapter();
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, long id) {
                AskDoctorExpertInfo info = new AskDoctorExpertInfo();
                // Positions from the refreshable ListView are read one higher than list indexes,
                // so tapping position 3 copies list.get(2); this relies on exactly one row sitting
                // before the data.
                info.uuid = list.get(position-1).uuid;
                info.title = list.get(position-1).title;

                info.name = list.get(position-1).name;

                info.orgnization = list.get(position-1).orgnization;

                info.skill = list.get(position-1).skill;

                info.brief= list.get(position-1).brief;
                Intent intent = new Intent(mContext,
                        DoctorExpertInfoActivity.class);
                intent.putExtra("info", info);
                startActivity(intent);
            }
        });
        // With no id nothing is requested here and list stays empty.
        id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            showDialogFragment("");
            needClear = true;
            getquerygroupdoctor(id,null);
        }
    }

    /**
     * A null or empty updatetime requests ".../vipgroupdoctor/<id>"; otherwise the value is
     * appended as a further path segment, so id "7" with updatetime "t" becomes
     * ".../vipgroupdoctor/7/t".
     */
    private void getquerygroupdoctor(String id, String updatetime) {
        // Skips the request once the activity is closing, and also when id is empty.
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(id)) {
                // When not logged in, nothing is requested and handleMessage is never called, so the
                // dialog and refresh indicator shown by the caller are closed here.
                if (isLogin) {
                    Message message = handler.obtainMessage();
                    message.what = group_doctors_flag;
                    requestData(0,  TextUtils.isEmpty(updatetime)?("http://203.0.113.1/query/vipgroupdoctor/" + id ): ("http://203.0.113.1/query/vipgroupdoctor/" + id + "/" + updatetime), null, message);
                } else {
                    dismissDialogFragment();
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Tapping the empty placeholder retries a full load and shows the list again before
            // the reply arrives.
            case R.id.ll_public_no_data:
                showDialogFragment("");
                needClear = true;
                getquerygroupdoctor(id,null);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                ll_public_no_data.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        needClear = true;
        getquerygroupdoctor(id,null);
        pullToRefreshListView.setVisibility(View.VISIBLE);
        ll_public_no_data.setVisibility(View.GONE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // An empty list has no last updatetime to page from, so the pull only stops the refresh
        // indicator.
        if(list.size()!=0){
            needClear = false;
            getquerygroupdoctor(id,list.get(list.size() - 1).updatetime);
        }else {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private Handler handler = new Handler() {

        // Runs for each reply and always closes the dialog and the refresh indicator first, even
        // if parsing fails.
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                pullToRefreshListView.onRefreshComplete();
                // The reply body is taken as text from msg.obj and parsed as JSON below.
                String json= msg.obj.toString();
                LogUtils.log("doclist+++",json);
                switch (msg.what){
                    case group_doctors_flag:
                        Object obj_group =onHandleErrorMessage(ParserManager.getGroupDoctorParser(json));
                        // A full reload drops the old rows before the new ones are added, and the
                        // adapter is notified even if the parse then yields nothing.
                        if(needClear){
                            if(list.size()>0)
                                list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // When the parse yields null, the rows stay as they were (or empty if
                        // cleared, in which case the adapter was notified above).
                        if(obj_group!=null){
                            List<GroupDoctorInfo> data = (List<GroupDoctorInfo>) obj_group;
                            list.addAll(data);
                            // The placeholder depends on the total after appending, so a page-up
                            // reply with no rows keeps the existing list visible, while a full
                            // reload with no rows shows the placeholder.
                            if (list.size() == 0) {
                                ll_public_no_data.setVisibility(View.VISIBLE);
                                pullToRefreshListView.setVisibility(View.GONE);// 在无数据的情况下隐藏ListView
                            } else {
                                ll_public_no_data.setVisibility(View.GONE);
                                pullToRefreshListView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    };

    /**
     * Works by index into list. getItem and getItemId return fixed values, so the row click
     * listener reads list itself rather than going through the adapter.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, but its child views are looked up again on every
            // call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_group_detail_item, parent, false);
            }
            GroupDoctorInfo info=list.get(position);
            ImageView iv_image;
            TextView tv_name;//医生姓名
            TextView tv_hospital;//医院名称
            TextView tv_doctorType;//医生类型
            iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
            // Adding updatetime as a query string gives a different image URL whenever that value
            // changes for the same uuid.
            ImageLoaderUtils.displayImage("http://portal-images.example/" + info.uuid + "?" + info.updatetime, iv_image, R.drawable.pic_nomal);
            tv_name.setText(info.name);
            tv_doctorType.setText(info.title);
            tv_hospital.setText(info.orgnization);
            return convertView;
        }
    }
}
