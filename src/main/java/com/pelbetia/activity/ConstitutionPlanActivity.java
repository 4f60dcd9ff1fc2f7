/*
 * Shows a health plan for one constitution type as two swipeable pages kept in step with two radio
 * buttons. onCreate reads the constitution flag or name, the time, the solar term and display
 * options from the intent. When no solar term is passed, it works one out from the current time
 * using ranges stored in the local database. Both fragments get the same Bundle of flag, time,
 * title and solar term. When queryJifen is set, the same points request chain as the test result
 * screen runs: the record list, then an award request and a dialog if that list is empty.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.fragment.HealthPlanFragment1;
import com.pelbetia.fragment.HealthPlanFragment2;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 查看健康方案
 */
public class ConstitutionPlanActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private RadioGroup rg;
    private RadioButton rb_yangsheng, rb_doctor;
    private ImageView iv_back;
    private TextView tv_title;
    private ViewPager pager;
    private List<Fragment> list = new ArrayList<Fragment>();
    // 体质标识
    private String flag, tizhi, jieqi;
    /**
     * Passed to both fragments as "time"; it is null when the launching intent has no such extra.
     */
    public String time;
    private int type;
    // 是否隐藏radiogroup
    private boolean hideHead;

    // 是否需要查询积分
    private boolean queryJifen;

    /**
     * Handles the two points replies: what 8 is the record list and what 3 is the award. Nothing
     * is handled once the activity is finishing. An award request is made only when the list
     * parsed non-null and is empty. A non-null score sets the shared preference flag and then
     * shows the award dialog.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json+++", json);
                switch (msg.what) {
                    case 8:
                        List<ScoreListInfo> scoreListInfos = (List<ScoreListInfo>) onHandleErrorMessage(ParserManager.getScoreListInfos(json));
                        if (scoreListInfos != null) {
                            if (scoreListInfos.size() == 0) {
                                users_integral_gain();
                            }
                        }
                        break;
                    case 3:
                        Integer score = (Integer) onHandleErrorMessage(ParserManager.getIntegralScore(json));
                        if (score != null) {
                            SPManager.putBoolean(prefrences, "sp_key_test_flag", true);
                            closeMsgDialog(score);
                        }
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plan);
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

        // queryJifen defaults to false, so the points requests run only when the caller opts in.
        queryJifen = getIntent().getBooleanExtra("queryJifen", false);
        // The int extra is turned into a string, so a missing flag becomes "0". For example, flag
        // 3 becomes "3" and is parsed back to 3 for the database lookup below.
        flag = getIntent().getIntExtra("flag", 0) + "";
        time = getIntent().getStringExtra("time");
        jieqi = getIntent().getStringExtra("jieqi");
        tizhi = getIntent().getStringExtra("tizhi");
        type = getIntent().getIntExtra("type", 0);
        hideHead = getIntent().getBooleanExtra("hideHead", false);
        // 未传入节气时按当前日期计算
        if (TextUtils.isEmpty(jieqi)) {
            // An empty or null extra is replaced with the current solar term's Chinese name, or
            // with "" if the looked-up code matches none of the known codes.
            jieqi = getJieqi();
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);

        // Flag "0" means the caller passed the constitution name directly in "tizhi". Any other
        // value is treated as a database id and resolved to its name.
        if (flag.equalsIgnoreCase("0")) {
            tv_title.setText(tizhi);
        } else {
            tv_title.setText(sqliteManager.getTizhiValueById(Integer.parseInt(flag)));
        }

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        rb_yangsheng = (RadioButton) findViewById(R.id.rb_yangsheng);
        rb_yangsheng.setOnClickListener(this);
        rb_doctor = (RadioButton) findViewById(R.id.rb_doctor);
        rb_doctor.setOnClickListener(this);
        rg = (RadioGroup) findViewById(R.id.rg);
        if (hideHead) {
            rg.setVisibility(View.GONE);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        // Must run after the title is set, because addFragment reads the constitution name back
        // from tv_title.
        addFragment();
        pager.setOnPageChangeListener(this);
        if (queryJifen) {
            users_integral_type();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Both pages share one Bundle, so they receive identical flag, time, constitution name and
     * solar term values. Calling this a second time would add two more fragments to the list
     * rather than replace the pages.
     */
    public void addFragment() {
        Bundle bundle = new Bundle();
        // 体质标识
        bundle.putString("flag", flag);
        // 时间
        bundle.putString("time", time);
        // 体质类型
        bundle.putString("tizhi", tv_title.getText().toString());
        // 节气类型
        bundle.putString("jieqi", jieqi);

        HealthPlanFragment1 fragment1 = new HealthPlanFragment1();
        fragment1.setArguments(bundle);
        HealthPlanFragment2 fragment2 = new HealthPlanFragment2();
        fragment2.setArguments(bundle);
        list.add(fragment1);
        list.add(fragment2);

        // Fragment order sets the page indexes: 0 is the first fragment and 1 the second, which
        // the radio buttons and onPageSelected rely on.
        pager.setAdapter(new ListFragmentAdapter(fm, list));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the radio buttons in step with swipes; any position other than 0 checks the second
     * button.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            rb_yangsheng.setChecked(true);
        } else {
            rb_doctor.setChecked(true);
        }
    }

    /**
     * Radio button taps move the pager, and the pager's page change then checks the matching
     * button again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_yangsheng:
                pager.setCurrentItem(0);
                break;
            case R.id.rb_doctor:
                pager.setCurrentItem(1);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each database row holds a start and an end time in milliseconds, and the current time
     * matches a row when start <= now < end. For example, if the current time falls in the third
     * row, i is 2 and the id looked up is 3. When no row matches, index stays 0, so the first
     * row's term is used.
     */
    public String getJieqi() {
        List<long[]> list = sqliteManager.getSolarTermsCursor();
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            long[] solar = list.get(i);
            if (now >= solar[0] && now < solar[1]) {
                index = i;
                break;
            }
        }

        // Database ids are one-based, hence index + 1.
        String jieqiPinYin = sqliteManager.getJieqiById(index + 1);
        String jieqi = parseJieqi(jieqiPinYin);
        return jieqi;
    }

    /**
     * Maps a pinyin solar-term code to its Chinese name, ignoring case. For example, "lichun"
     * gives "立春". A null or unknown code gives "", since equalsIgnoreCase returns false for null.
     */
    public String parseJieqi(String str) {
        String strValue = "";
        if ("XIAOHAN".equalsIgnoreCase(str)) {
            strValue = "小寒";
        } else if ("DAHAN".equalsIgnoreCase(str)) {
            strValue = "大寒";
        } else if ("LICHUN".equalsIgnoreCase(str)) {
            strValue = "立春";
        } else if ("YUSHUI".equalsIgnoreCase(str)) {
            strValue = "雨水";
        } else if ("JINGZHE".equalsIgnoreCase(str)) {
            strValue = "惊蛰";
        } else if ("CHUNFEN".equalsIgnoreCase(str)) {
            strValue = "春分";
        } else if ("QINGMING".equalsIgnoreCase(str)) {
            strValue = "清明";
        } else if ("GUYU".equalsIgnoreCase(str)) {
            strValue = "谷雨";
        } else if ("LIXIA".equalsIgnoreCase(str)) {
            strValue = "立夏";
        } else if ("XIAOMAN".equalsIgnoreCase(str)) {
            strValue = "小满";
        } else if ("MANGZHONG".equalsIgnoreCase(str)) {
            strValue = "芒种";
        } else if ("XIAZHI".equalsIgnoreCase(str)) {
            strValue = "夏至";
        } else if ("XIAOSHU".equalsIgnoreCase(str)) {
            strValue = "小暑";
        } else if ("DASHU".equalsIgnoreCase(str)) {
            strValue = "大暑";
        } else if ("LIQIU".equalsIgnoreCase(str)) {
            strValue = "立秋";
        } else if ("CHUSHU".equalsIgnoreCase(str)) {
            strValue = "处暑";
        } else if ("BAILU".equalsIgnoreCase(str)) {
            strValue = "白露";
        } else if ("QIUFEN".equalsIgnoreCase(str)) {
            strValue = "秋分";
        } else if ("HANLU".equalsIgnoreCase(str)) {
            strValue = "寒露";
        } else if ("SHUANGJIANG".equalsIgnoreCase(str)) {
            strValue = "霜降";
        } else if ("LIDONG".equalsIgnoreCase(str)) {
            strValue = "立冬";
        } else if ("XIAOXUE".equalsIgnoreCase(str)) {
            strValue = "小雪";
        } else if ("DAXUE".equalsIgnoreCase(str)) {
            strValue = "大雪";
        } else if ("DONGZHI".equalsIgnoreCase(str)) {
            strValue = "冬至";
        }
        return strValue;
    }

    /**
     * 获取用户积分
     */
    private void users_integral_gain() {
        // Award request for the "test" points category, sent with what 3 so that the handler shows
        // the dialog on success.
        String url = "http://203.0.113.10/users/integral/gain/" + uuid;
        Message message = handler.obtainMessage();
        message.what = 3;
        Map<String, String> map = new HashMap<String, String>();
        map.put("integral_type", "test");
        requestData(1, url, map, message);
    }

    /**
     * 用户分类下的积分记录列表
     */
    private void users_integral_type() {
        // Record-list request for the same category; its reply, tagged what 8, decides whether the
        // award request is sent.
        String url = "http://203.0.113.10/users/integral/type/" + uuid + "/test";
        Message message = handler.obtainMessage();
        message.what = 8;
        requestData(0, url, null, message);
    }

    private CurstomAlertDiaLog alertDialog;

    /**
     * The dialog title includes the awarded amount. The first button only dismisses the dialog;
     * the second also opens the user's points screen.
     */
    public void closeMsgDialog(int IntegrationQuantity) {
        alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
                "首次体质自测＋" + IntegrationQuantity + "积分", R.drawable.score_shop_1, "确认",
                "查看积分", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MyScoreActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

}
