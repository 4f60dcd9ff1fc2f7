/*
 * Shows the result of a constitution self-test and lets the user go on to a health plan, start the
 * test again, or open a standard test. onCreate reads the result from the intent extras, stores
 * the constitution flag in preferences, decides what to show, and starts a points-record request.
 * The handler receives that request's reply. When the returned record list is empty, it requests a
 * points award and then shows a dialog with the number of points gained.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.ScreenManager;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 体质判断+健康方案
 */
public class ConstitutionMeasureResultActivity extends BaseActivity implements View.OnClickListener {

    private String value;
    private ImageView iv_back;
    private TextView tv_title, tv_result, tv_message;
    private RoundProgressBar roundProgressBar1;
    private Button bt_standard, bt_restart, bt_fangan;
    private CurstomAlertDiaLog alertDialog;

    private boolean bool;
    //标识
    private int flag, max;

    /**
     * Receives the replies to both points requests, using msg.what to tell them apart: 8 for the
     * record list and 3 for the award. Replies that arrive after the activity has started
     * finishing are dropped, and the loading dialog is dismissed before the reply is parsed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json+++", json);
                switch (msg.what) {
                    // The award request is sent only when the list parsed successfully and is
                    // empty. A null result from onHandleErrorMessage leads to no request, and so
                    // does a list with any entries.
                    case 8:
                        List<ScoreListInfo> scoreListInfos = (List<ScoreListInfo>) onHandleErrorMessage(ParserManager.getScoreListInfos(json));
                        if (scoreListInfos != null) {
                            if (scoreListInfos.size() == 0) {
                                users_integral_gain();
                            }
                        }
                        break;
                    // Setting the preference flag before the dialog is shown records the award
                    // even if the user leaves while the dialog is open.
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
        setContentView(R.layout.activity_health_plan_result);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is visible only when activityCount is at least 3 or exactly -1;
        // otherwise it keeps its layout visibility.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        // bool, value, flag and max all come from the launching intent. Missing extras default to
        // false, null, 0 and 0.
        bool = getIntent().getBooleanExtra("bool", false);
        value = getIntent().getStringExtra("value");
        flag = getIntent().getIntExtra("flag", 0);
        max = getIntent().getIntExtra("max", 0);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("体质判断");
        tv_title.setVisibility(View.VISIBLE);

        roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        roundProgressBar1.setCricleProgressColor(Color.parseColor("#F80000"));
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_result.setText(value);
        tv_message = (TextView) findViewById(R.id.tv_message);
        bt_standard = (Button) findViewById(R.id.bt_standard);
        bt_standard.setOnClickListener(this);
        bt_restart = (Button) findViewById(R.id.bt_restart);
        bt_restart.setOnClickListener(this);
        bt_fangan = (Button) findViewById(R.id.bt_fangan);
        bt_fangan.setOnClickListener(this);

        // Stores the constitution flag under "tizhiflag" so that other screens can read the latest
        // result from preferences.
        SPManager.putInt(prefrences, "tizhiflag", flag);

        // Starts the points chain: the record list (what 8) may lead to the award request (what
        // 3).
        users_integral_type();

        // A percentage is shown when bool is true, or when max is at least 30. For example, bool
        // false and max 45 shows "45%", a line break, then "您基本" plus value, with the ring at 45.
        // Bool false and max 25 shows the message view and leaves the result text as the plain
        // value set earlier.
        if (bool == true) {
            tv_message.setVisibility(View.GONE);
            tv_result.setText(max + "%" + "\n" + "您基本" + value);
            roundProgressBar1.setProgress(max);
        } else {
            if (max < 30) {
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
                tv_result.setText(max + "%" + "\n" + "您基本" + value);
                roundProgressBar1.setProgress(max);
            }
        }

        // Mirrors the condition above. Only the low-score, non-bool case (for example max 25)
        // offers the standard test and restart buttons. Every other case offers only the plan
        // button.
        if (bool == false && max < 30) {
            bt_standard.setVisibility(View.VISIBLE);
            bt_restart.setVisibility(View.VISIBLE);
            bt_fangan.setVisibility(View.GONE);
        } else {
            bt_standard.setVisibility(View.GONE);
            bt_restart.setVisibility(View.GONE);
            bt_fangan.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ConstitutionMeasureResultActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ConstitutionMeasureResultActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_standard: {
                Intent intent = new Intent();
                intent.putExtra("flag", 0);
                intent.setClass(ConstitutionMeasureResultActivity.this,
                        ConstitutionMeasureActivity2.class);
                startActivity(intent);
                break;
            }
            // Pops whatever ScreenManager reports as the current activity, twice, reading the
            // current activity again before each pop.
            case R.id.bt_restart: {

                ScreenManager.getInstance().popActivity(
                        ScreenManager.getInstance().currentActivity());
                ScreenManager.getInstance().popActivity(
                        ScreenManager.getInstance().currentActivity());
                break;
            }
            case R.id.bt_fangan: {

                look();
                break;
            }
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the same constitution flag on to the plan screen and then finishes, so that back from
     * the plan does not return to this result.
     */
    public void look() {
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.setClass(ConstitutionMeasureResultActivity.this,
                ConstitutionPlanActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取用户积分
     */
    private void users_integral_gain() {
        // The user's uuid is added at the end of the path; the integral_type field names the
        // category of the award.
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
        // Uses the same category, "test", as the award request, so an empty list here means no
        // award of that type has been recorded yet.
        String url = "http://203.0.113.10/users/integral/type/" + uuid + "/test";
        Message message = handler.obtainMessage();
        message.what = 8;
        requestData(0, url, null, message);
    }

    /**
     * Builds a two-button dialog whose title contains the awarded amount, for example
     * "首次体质自测＋10积分" for 10 points. The first button only closes it; the second closes it and opens
     * the points screen.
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
