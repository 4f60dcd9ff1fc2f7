/*
 * Shows a left-hand column of label strings beside three switchable content fragments, and keeps
 * the shown fragment's request key in step with the selected label. initView builds the views and
 * shows the first fragment through transactionFragment. It then loads labels from the HTTP cache,
 * and asks the server for fresh ones only when readHttpCache2 returns true. The server reply
 * arrives on the handler, is written back to the cache, replaces bzhList and makes the first label
 * current. Whenever the current label or the visible fragment changes, bzh is pushed into
 * lastFragment with setRequest_key and a pull-down refresh is started, so only the fragment on
 * screen is reloaded.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.fragment.BaseFragment;
import com.pelbetia.fragment.HotDiseaseDocFragment;
import com.pelbetia.fragment.HotDiseaseGroupFragment;
import com.pelbetia.fragment.HotDiseaseProductFragment;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 热门页面
 */
public class HotDiseaseActivity extends BaseActivity implements View.OnClickListener {

    // 左边
    private LinearLayout ll_left;
    private ListView lv_left;
    private LeftViewAdapter leftViewAdapter;
    /**
     * Position of the last label the user tapped; it starts at -1 so that the first tap on any
     * row, row 0 included, is handled.
     */
    private int last_bzh_position = -1;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;

    private HotDiseaseProductFragment fragment1;
    private HotDiseaseDocFragment fragment2;
    private HotDiseaseGroupFragment fragment3;
    /**
     * Fragment currently shown in fl_content; transactionFragment hides it before showing another,
     * and each label change refreshes only this one.
     */
    private BaseFragment lastFragment;

    /**
     * 标签类型
     */
    private String bzh = "";
    /**
     * Labels shown in the left column, filled from the cache or the server reply; LeftViewAdapter
     * reads this list directly, so notifyDataSetChanged must follow every change to it.
     */
    private List<String> bzhList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_disease);
        initView();
    }

    private TextView tv_title;
    private ImageView iv_back;

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("热门");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_left.setVisibility(View.VISIBLE);
        // 标签
        lv_left = (ListView) findViewById(R.id.lv_left);
        lv_left.setVisibility(View.VISIBLE);

        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        rb_1.setOnClickListener(this);
        rb_2.setOnClickListener(this);
        rb_3.setOnClickListener(this);

        leftViewAdapter = new LeftViewAdapter(this);
        lv_left.setAdapter(leftViewAdapter);
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Tapping the row that is already selected does nothing; otherwise the adapter
                // highlight, bzh and the fragment's request key all move to the new label
                // together.
                if (last_bzh_position != position) {
                    bzh = bzhList.get(position);
                    leftViewAdapter.setSelection(position);
                    leftViewAdapter.notifyDataSetChanged();
                    last_bzh_position = position;
                    // 刷新数据
                    if (lastFragment != null) {
                        lastFragment.setRequest_key(bzh);
                        lastFragment.p_startpullDown();
                    }
                }
            }
        });

        // Checking rb_1 in code does not fire its click listener, so the first fragment is shown
        // explicitly; bzh is still empty at this point, so transactionFragment adds it without
        // starting a refresh.
        rb_1.setChecked(true);
        transactionFragment("1");

        // 读取缓存
        if (readHttpCache2()) {
            // readHttpCache2 returns true when cached text fails to parse or when
            // isHttpCacheExpired reports true, and only then is a network request sent.
            users_dicts_hot_bingzheng();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page and session calls here are paired with the matching calls in onPause.
        MobclickAgent.onPageStart(HotDiseaseActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HotDiseaseActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_1:
                transactionFragment("1");
                break;
            case R.id.rb_2:
                transactionFragment("2");
                break;
            case R.id.rb_3:
                transactionFragment("3");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows the fragment for type "1", "2" or "3", creating it on first use with a "type" argument
     * and a tag, and hides the previously shown fragment in the same transaction. Fragments are
     * kept once created, so switching back shows the existing instance instead of adding a second
     * one. Any other type leaves lastFragment unchanged, but still re-runs the refresh at the end
     * on the current fragment.
     */
    private void transactionFragment(String type) {
        if (type.equals("1")) {
            if (fragment1 == null) {
                fragment1 = new HotDiseaseProductFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "fragment1");
                fragment1.setArguments(bundle);
                // On the very first call nothing is shown yet, so the transaction only adds the
                // new fragment.
                if (lastFragment != null) {
                    fm.beginTransaction().hide(lastFragment).add(R.id.fl_content, fragment1, "Fragment1").commit();
                } else {
                    fm.beginTransaction().add(R.id.fl_content, fragment1, "Fragment1").commit();
                }
            } else {
                if (lastFragment != null) {
                    // Hide and show keep each fragment's state; clicking the same button again
                    // makes lastFragment equal fragment1, and since show runs after hide it stays
                    // visible.
                    fm.beginTransaction().hide(lastFragment).show(fragment1).commit();
                } else {
                    fm.beginTransaction().show(fragment1).commit();
                }
            }
            lastFragment = fragment1;
        } else if (type.equals("2")) {
            if (fragment2 == null) {
                fragment2 = new HotDiseaseDocFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "fragment2");
                fragment2.setArguments(bundle);
                if (lastFragment != null) {
                    fm.beginTransaction().hide(lastFragment).add(R.id.fl_content, fragment2, "Fragment2").commit();
                } else {
                    fm.beginTransaction().add(R.id.fl_content, fragment2, "Fragment2").commit();
                }
            } else {
                if (lastFragment != null) {
                    fm.beginTransaction().hide(lastFragment).show(fragment2).commit();
                } else {
                    fm.beginTransaction().show(fragment2).commit();
                }
            }
            lastFragment = fragment2;
        } else if (type.equals("3")) {
            if (fragment3 == null) {
                fragment3 = new HotDiseaseGroupFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "fragment3");
                fragment3.setArguments(bundle);
                if (lastFragment != null) {
                    fm.beginTransaction().hide(lastFragment).add(R.id.fl_content, fragment3, "Fragment3").commit();
                } else {
                    fm.beginTransaction().add(R.id.fl_content, fragment3, "Fragment3").commit();
                }
            } else {
                if (lastFragment != null) {
                    fm.beginTransaction().hide(lastFragment).show(fragment3).commit();
                } else {
                    fm.beginTransaction().show(fragment3).commit();
                }
            }
            lastFragment = fragment3;
        }
        // The fragment now shown receives the current label and reloads; this is skipped while bzh
        // is empty, which is the case before any labels are loaded.
        if (lastFragment != null && !TextUtils.isEmpty(bzh)) {
            lastFragment.setRequest_key(bzh);
            lastFragment.p_startpullDown();
        }
    }

    /**
     * Holds the row views of a recycled left-column item, so getView skips findViewById when a row
     * is reused.
     */
    class Left_ViewHolder {
        public TextView tv_text;
        public LinearLayout ll_layout;
        public View view;
    }

    /**
     * Draws bzhList as the left label column and highlights the row whose index equals select.
     */
    private class LeftViewAdapter extends BaseAdapter {

        private Context context;
        /**
         * Index of the highlighted row; it starts at 0, matching the first label, which
         * readHttpCache2 and the handler make current.
         */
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

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from bzhList, so getItem and getItemId just return null
            // and 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Left_ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new Left_ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_left_item, null);
                viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                viewHolder.view = convertView.findViewById(R.id.view);
                viewHolder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Left_ViewHolder) convertView.getTag();
            }
            viewHolder.tv_text.setText(bzhList.get(position));
            // Both branches set all three views, so a recycled row never keeps the colours of its
            // previous position.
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

    /**
     * 读取缓存
     */
    private boolean readHttpCache2() {
        // Loads cached labels into bzhList, makes the first one current, then decides whether the
        // cache needs refreshing. Example: the cached text parses into three labels and
        // isHttpCacheExpired returns false, so bzh becomes the first label, the shown fragment
        // reloads with it, and false is returned, so no request is sent. If parsing throws, true
        // is returned at once and the server is asked. With no cached text, the result comes from
        // isHttpCacheExpired alone.
        boolean flag;
        String HotspotInfo = sqliteManager
                .getHttpCache("http://203.0.113.10/users/dicts/hot-bingzheng");
        if (!TextUtils.isEmpty(HotspotInfo)) {
            flag = true;
            try {
                // A null return from onHandleErrorMessage makes addAll throw, and the catch below
                // handles that case the same way as a parse failure.
                List<String> list = (List<String>) onHandleErrorMessage(ParserManager.getShopListStrings(HotspotInfo));
                bzhList.addAll(list);
                if (bzhList.size() > 0) {
                    bzh = bzhList.get(0);
                }
                leftViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                return flag;
            }
        }
        // 判断是否过期
        flag = sqliteManager.isHttpCacheExpired(
                "http://203.0.113.10/users/dicts/hot-bingzheng",
                60000L);
        // With a fresh cache no network reply will arrive to trigger the refresh, so the shown
        // fragment is reloaded here with the cached label.
        if (!flag) {
            if (lastFragment != null) {
                lastFragment.setRequest_key(bzh);
                lastFragment.p_startpullDown();
            }
        }
        return flag;
    }

    /**
     * 疾病标签
     */
    private final int users_dicts_hot_bingzheng = 2;

    /**
     * Shows the progress dialog and hands requestData a message from handler tagged
     * users_dicts_hot_bingzheng; the handler case with that tag closes the dialog again.
     */
    private void users_dicts_hot_bingzheng() {
        // 显示进度框
        showDialogFragment("");

        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_dicts_hot_bingzheng;
        requestData(0, "http://203.0.113.10/users/dicts/hot-bingzheng",
                null, msgMessage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // 判断Activity是否已经销毁
            if (isFinishing()) {
                return;
            }
            // msg.obj is read before what is checked, so every message sent to this handler must
            // carry an object.
            String json = msg.obj.toString();
            LogUtils.log("特惠list++++", json);
            switch (msg.what) {
                case users_dicts_hot_bingzheng:
                    // 关闭进度框
                    dismissDialogFragment();

                    // 保存数据
                    sqliteManager.insertHttpCache(
                            "http://203.0.113.10/users/dicts/hot-bingzheng",
                            json);
                    // The reply is cached before it is parsed, so a later readHttpCache2 sees this
                    // text even when the parse gives null.
                    Object object = onHandleErrorMessage(ParserManager
                            .getShopListStrings(json));
                    if (object != null) {
                        List<String> list = (List<String>) object;
                        // Labels read from the cache earlier are replaced rather than merged, and
                        // bzh becomes the first new label.
                        if (bzhList.size() > 0) {
                            bzhList.clear();
                        }
                        bzhList.addAll(list);
                        if (bzhList.size() > 0) {
                            bzh = bzhList.get(0);
                        }
                        leftViewAdapter.notifyDataSetChanged();

                        // 刷新数据
                        if (lastFragment != null) {
                            lastFragment.setRequest_key(bzh);
                            lastFragment.p_startpullDown();
                        }
                    }
                    break;
            }
        }
    };

}
