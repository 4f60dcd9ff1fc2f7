/*
 * Shows the user's medical-history records in a pull-to-refresh list loaded page by page from the
 * network, and lets a long press delete a record. Pulling down or up calls query_diabetes, which
 * builds the request URL and hands it to the inherited requestData with a message from handler.
 * When the reply arrives, handler parses it, then either replaces or appends to the shared list
 * according to flag, switches between the list and the no-data view, and refreshes the adapter. A
 * delete goes through a confirm dialog, users_diabetes_del and the handler's delete branch, which
 * always restarts a pull-down reload. flag must be set before each query because the handler reads
 * it only when the reply comes back.
 */
package com.pelbetia.bloodsugar;

import android.app.Dialog;
import android.content.Intent;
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
import com.pelbetia.activity.ImageDetailActivity;
import com.pelbetia.fragment.BaseFragment;
import com.pelbetia.info.MedicalHistoryInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.zoom.SquareCenterImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 病史
 */
public class MedicalHistoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    /**
     * Set in onCreateView before initView runs, because initView looks up every child view through
     * it.
     */
    private View view;
    private ListView listview;
    /**
     * 网络处理时的flag表示位标志
     */
    private int flag = 0;
    private PullToRefreshListView mPullRefreshListView;
    private MyAdapter myAdapter;
    /**
     * Shared by the adapter, which reads it directly, and the handler, which changes it; every
     * change must be followed by notifyDataSetChanged.
     */
    private List<MedicalHistoryInfo> list = new ArrayList<MedicalHistoryInfo>();
    private LinearLayout ll_public_no_data;
    /**
     * 请求病史列表
     */
    private final int query_diabetes = 1;
    /**
     * 删除病史信息
     */
    private final int users_diabetes_del = 2;
    /**
     * Holds the most recent confirm dialog; each long press replaces it with a new one.
     */
    private CurstomAlertDiaLog alertDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_medical_history, null);
        initView();
        return view;
    }

    private void initView() {

        ll_public_no_data = (LinearLayout) view.findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables both gestures, which are routed to onPullDownToRefresh and
        // onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {// 最后一个item可见时的监听器
            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        // The adapter has no copy of the data; it reads the fragment's list field on every call.
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
    }

    /**
     * 延时开始下拉刷新
     */
    @Override
    public void p_startpullDown() {
        // After 300 ms, setRefreshing puts the list into its refreshing state so that it reloads
        // the first page as if the user had pulled down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        // Set before the request so the reply clears the old rows instead of adding to them.
        flag = 0;// 下拉刷新
        // An empty time selects the URL without a time segment, so loading starts from the newest
        // record.
        query_diabetes("");
    }

    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        // 没有数据时无法取最后一条的rt
        if (list.isEmpty()) {
            // Without this call the pull-up spinner would stay visible, because no reply will
            // arrive to end it.
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        flag = 1;// 上拉加载
        // Pages from the last loaded record; for example, if the last row's rt is 1500 the request
        // path ends in "/1500".
        query_diabetes(list.get(list.size() - 1).rt + "");
    }

    /**
     * 获取病史列表
     * time为空则从最新时间开始查，否则从该rt时间（当前最后一条数据的rt）开始查
     */
    private void query_diabetes(String time) {
        String url = null;
        // TextUtils.isEmpty is true for both null and "", so either one requests the first page.
        if (TextUtils.isEmpty(time)) {
            url = "http://203.0.113.10/query/diabetes/bl/" + uuid;
        } else {
            url = "http://203.0.113.10/query/diabetes/bl/" + uuid + "/" + time;
        }
        // The message's what code picks the branch in handler when the reply arrives, and handler
        // reads the reply text from msg.obj.
        Message message = handler.obtainMessage();
        message.what = query_diabetes;
        requestData(0, url, null, message);
    }

    /**
     * 删除病史记录
     */
    private void users_diabetes_del(String _id) {

        // This progress dialog is dismissed first thing in the handler's delete branch.
        showDialogFragment(null, "");
        String url = "http://203.0.113.10/users/diabetes/del/" + uuid;
        Message message = handler.obtainMessage();
        message.what = users_diabetes_del;
        Map<String, String> values = new HashMap<>();
        values.put("id", _id);
        // 调用父类的请求数据
        requestData(1, url, values, message);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Replies that arrive after the activity is gone or finishing are dropped, because the
            // branches below touch views and show toasts.
            if (getActivity() != null && !getActivity().isFinishing()) {
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case query_diabetes:

                        // A null result from onHandleErrorMessage skips the update;
                        // onRefreshComplete runs before that check so the spinner stops on failure
                        // too.
                        Object obj9 = onHandleErrorMessage(ParserManager.getMedicalHistoryInfos(json));
                        mPullRefreshListView.onRefreshComplete();
                        if (obj9 != null) {
                            List<MedicalHistoryInfo> lists = (List<MedicalHistoryInfo>) obj9;
                            // For example, with 10 rows loaded, a pull-up reply of 5 gives 15
                            // rows, while a pull-down reply of 5 leaves exactly 5.
                            if (flag == 0) {// 下拉刷新
                                list.clear();
                            }
                            list.addAll(lists);
                            // An empty result after merging hides the list and shows the no-data
                            // layout.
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
                    case users_diabetes_del:
                        // The list reloads whether or not the delete succeeded; the toast then
                        // reports the server's answer.
                        dismissDialogFragment();
                        p_startpullDown();
                        Object obj = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
                        if (obj != null) {
                            if ((boolean) obj) {
                                ToastUtil.show(getActivity(), "删除成功", true);
                            } else {
                                ToastUtil.show(getActivity(), "删除失败", true);
                            }
                        }
                        break;
                }

            }
        };
    };

    /**
     * BaseAdapter适配器
     */
    class MyAdapter extends BaseAdapter {

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            new Object().hashCode();
            return 0L;
        }

        class ViewHolder {
            TextView tv_title;
            LinearLayout ll_img;
            SquareCenterImageView iv_img1, iv_img2, iv_img3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
            // reused row reads them back from that tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.medical_history_item, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);
                viewHolder.iv_img1 = (SquareCenterImageView) convertView.findViewById(R.id.iv_img1);
                viewHolder.iv_img2 = (SquareCenterImageView) convertView.findViewById(R.id.iv_img2);
                viewHolder.iv_img3 = (SquareCenterImageView) convertView.findViewById(R.id.iv_img3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MedicalHistoryInfo info = list.get(position);

            viewHolder.tv_title.setText(info.detail);

            // The image strip is hidden entirely when the record has no images.
            if (info.img.size() <= 0) {
                viewHolder.ll_img.setVisibility(View.GONE);
            } else {
                viewHolder.ll_img.setVisibility(View.VISIBLE);

            }
            // All three images are hidden first because a recycled row may still show images from
            // the record it displayed before.
            viewHolder.iv_img1.setVisibility(View.GONE);
            viewHolder.iv_img2.setVisibility(View.GONE);
            viewHolder.iv_img3.setVisibility(View.GONE);
            // At most three images are shown; indexes from 3 upward fall into default and are
            // ignored.
            for (int i = 0; i < info.img.size(); i++) {
                switch (i) {
                    case 0:
                        viewHolder.iv_img1.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImage(info.img.get(0), viewHolder.iv_img1, 0);
                        // The click listener is replaced on each bind, so it always opens this
                        // record's image.
                        viewHolder.iv_img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImgClick((ImageView) v, info.img.get(0));
                            }
                        });
                        break;
                    case 1:
                        viewHolder.iv_img2.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImage(info.img.get(1), viewHolder.iv_img2, 0);
                        viewHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImgClick((ImageView) v, info.img.get(1));
                            }
                        });
                        break;
                    case 2:
                        viewHolder.iv_img3.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImage(info.img.get(2), viewHolder.iv_img3, 0);
                        viewHolder.iv_img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImgClick((ImageView) v, info.img.get(2));
                            }
                        });
                        break;
                    default:
                        break;
                }

            }

            // A long press asks to delete this row's record; returning true consumes the press so
            // no click follows.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    closeMsgDialog(info._id);
                    return true;
                }
            });
            return convertView;
        }
    }

    private void onImgClick(ImageView view, String imgUrl) {
        // Opens the viewer only once the image has a drawable, passing its screen position and
        // size along with the URL.
        if (view.getDrawable() != null) {
            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra("locationX", location[0]);
            intent.putExtra("locationY", location[1]);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("width", view.getWidth());
            intent.putExtra("height", view.getHeight());
            startActivity(intent);
            // Passing 0 and 0 turns off the default transition animation, so only the viewer's own
            // opening is seen.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * 弹出删除确认框
     *
     * @param _id 要删除的记录id
     */
    public void closeMsgDialog(final String _id) {

        // The confirm button sends the delete and then closes the dialog; the cancel button only
        // closes it.
        alertDialog = new CurstomAlertDiaLog(getActivity(), R.style.MyDialog, "确定要删除该记录吗", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                users_diabetes_del(_id);
                dialog.dismiss();
            }
        }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
