/*
 * Runs a constitution questionnaire: it loads the questions for the chosen type id (flag, where 0
 * means all types) and the user's sex, and shows one HealthPlanMeasureFragment per question in a
 * ViewPager. Answers are kept per type in map, where a 0 entry means unanswered. Back, home and
 * submit first call calculateQuestion, which counts the blank entries into the shared unfinished
 * field, and warn the user if any remain. On submit, everyScore turns each type's answers into a
 * score. A non-matching single result opens the result screen; otherwise uid, score and tizhi are
 * posted to the server and the reply is handled in onResponse.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.fragment.HealthPlanMeasureFragment;
import com.pelbetia.info.HealthPlanQuestionInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zjtr.client.android.R;

/**
 * 体质计算
 */
public class ConstitutionMeasureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Response.Listener<String> {
    public int count = 0;
    public int progress = 0;
    public ViewPager pager;
    public List<Fragment> listFragment = new ArrayList<Fragment>();
    public int currentPageIndex = 0;
    private List<HealthPlanQuestionInfo> list = new ArrayList<HealthPlanQuestionInfo>();
    /**
     * Answers keyed by constitution type id; each array holds one entry per question of that type,
     * 0 until answered. onCreate replaces it with the map built from the loaded questions.
     */
    public Map<Integer, int[]> map = new HashMap<Integer, int[]>();
    /**
     * 0 runs the full test over every type in map; any other value is a single type id, used as a
     * key into map.
     */
    private int flag;
    private String sub_question;
    public TextView tv_next;
    public TextView tv_previous;
    private String sex;
    private String url = "";
    private Dialog dialog = null;
    private Button bt_right;
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plan_measure);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount is at least 3 or is -1; its listener
        // is attached either way.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Warning flag 1 returns to the main activity on confirm, instead of only
                // finishing this one.
                calculateQuestion();
                if (unfinished != 0) {
                    showWarnDialog("题目尚未做完或提交，是否退出?", 1);
                } else {
                    screenManager.backMainActivity();
                }
            }
        });
        sub_question = getIntent().getStringExtra("sub_question");
        //本地测量获取用户性别
        UserInfo userInfo = sqliteManager.getUserInfo(uuid);
        // Without a stored user for uuid, the sex saved for a local measurement is used,
        // defaulting to male; it selects which questions are loaded.
        if (userInfo == null) {// 本地测量
            sex = prefrences.getString("health_30_sex", "male");
        } else {
            sex = userInfo.sex;
        }
        url = "http://203.0.113.1/save_testrecord";
        flag = this.getIntent().getIntExtra("flag", 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setText("提交");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setOnClickListener(this);
        tv_previous = (TextView) findViewById(R.id.tv_previous);
        tv_previous.setOnClickListener(this);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        // The question list and the answer map come from the same flag and sex, so the page count
        // and the answer slots match.
        list = sqliteManager.getTizhiQuestionAll(flag, sex);
        map = sqliteManager.getTizhiQuestionMap(list);
        for (int i = 0; i < list.size(); i++) {
            HealthPlanMeasureFragment fragment = new HealthPlanMeasureFragment();
            Bundle bundle = new Bundle();
            // The index is 1-based, matching the page counter shown in the title.
            bundle.putInt("index", (i + 1));
            bundle.putSerializable("info", list.get(i));
            fragment.setArguments(bundle);
            listFragment.add(fragment);
        }
        pager.setAdapter(new ListFragmentAdapter(fm, listFragment));
        pager.setOnPageChangeListener(this);
        tv_title.setText("1/" + list.size());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_previous:// 上一步
                // Paging is clamped: on the first and last pages a toast is shown instead of
                // moving the pager.
                if (currentPageIndex == 0) {
                    ToastUtil.show(mContext, "已经是第一页了", true);
                } else {
                    pager.setCurrentItem(currentPageIndex - 1);
                }
                break;
            case R.id.tv_next:// 下一步
                if (currentPageIndex == listFragment.size() - 1) {
                    ToastUtil.show(mContext, "已经是最后一页了", true);
                } else {
                    pager.setCurrentItem(currentPageIndex + 1);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_right:
                // Submitting needs every answer filled and a login; otherwise a toast with the
                // unanswered count is shown, or the login flow is started.
                calculateQuestion();
                if (unfinished != 0) {
                    showSubmitDialog("您有" + unfinished + "道题没有做完");
                } else {
                    if (isLogin) {
                        submitData();
                    } else {
                        isStartLogin(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentPageIndex in step with swipes as well as button moves, so the previous/next
        // bounds checks stay correct.
        currentPageIndex = arg0;
        tv_title.setText((arg0 + 1) + "/" + list.size());
    }

    public void showSubmitDialog(String msg) {

        ToastUtil.show(mContext, msg, true);
    }

    /**
     * flag 0 finishes this activity on confirm and flag 1 returns to the main activity; the cancel
     * button only dismisses.
     */
    public void showWarnDialog(String msg, final int flag) {
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, msg,
                new CurstomAlertDiaLog.OnAlertBtnClickListener() {
                    @Override
                    public void onAlertBtnClick(Dialog dialog) {
                        dialog.dismiss();
                        if (flag == 0) {
                            finish();
                        } else if (flag == 1) {
                            screenManager.backMainActivity();
                        }
                    }
                }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private int unfinished = 0;// 未完成的题数

    /**
     * 计算全部问题完成否
     */
    public void calculateQuestion() {
        // Reset first, because everyScore also adds to unfinished and the count would otherwise
        // build up across calls.
        unfinished = 0;
        // 全测
        if (flag == 0) {
            Set<Integer> set = map.keySet();
            for (int key : set) {
                int[] arrays = map.get(key);
                for (int i = 0; i < arrays.length; i++) {
                    if (arrays[i] == 0) {
                        unfinished++;
                    }
                }
            }
        } else {
            // A single test checks only the answers of its own type.
            for (int i = 0; i < map.get(flag).length; i++) {
                if (map.get(flag)[i] == 0) {
                    unfinished++;
                }
            }
        }
    }

    /**
     * 每项分值
     */
    public int everyScore(int flag) {
        // Converts raw answers to a score as (sum - n) / (4n) * 100, truncated, where n is the
        // number of questions. For example, 8 answers of 3 give sum 24, value1 16, value2 32 and
        // score 50. Blank entries add nothing to sum but still count in n, and they raise
        // unfinished.
        int sum = 0;
        for (int i = 0; i < map.get(flag).length; i++) {
            if (map.get(flag)[i] == 0) {
                unfinished++;
            } else {
                sum += map.get(flag)[i];
            }
        }
        int value1 = sum - map.get(flag).length;
        // value2 is a float so the division is not integer division; with ints, 16 / 32 would give
        // 0.
        float value2 = map.get(flag).length * 4;
        int score = (int) (value1 / value2 * 100.0F);
        return score;
    }

    /**
     * 全部项分值
     *
     * @return
     */
    private String getScoreTotalValue() {
        // Joins each type's score with colons in the map's key iteration order, then drops the
        // trailing colon, so scores 50 and 25 give 50:25. The map needs at least one key, or the
        // substring end becomes -1.
        StringBuilder sb = new StringBuilder();
        Set<Integer> set = map.keySet();
        for (int key : set) {
            int score = everyScore(key);
            sb.append(score + ":");
        }
        String result = sb.toString();
        return result.substring(0, result.length() - 1);
    }

    /**
     * 提交体测结果
     */
    public void submitData() {
        // A result containing 不 (the 不符合 prefix from getTizhiValue) skips the upload and opens the
        // result screen with bool false, the score as max, and the text.
        if (getTizhiValue().contains("不")) {
            Intent intent = new Intent(mContext, ConstitutionMeasureResultActivity.class);
            intent.putExtra("bool", false);// 不符合
            int max = everyScore(flag);
            intent.putExtra("max", max);
            intent.putExtra("value", getTizhiValue());
            intent.putExtra("flag", flag);
            startActivity(intent);
            finish();
        } else {// 符合
            // This local map hides the answer map field; it holds only the POST parameters.
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", prefrences.getString("login_uuid", ""));
            if (flag == 0) {//全测
                map.put("score", getScoreTotalValue());
            } else {// 单测
                // Single tests still send nine colon-joined scores with only slot flag-1 filled;
                // for flag 3 and score 50 that is 0:0:50:0:0:0:0:0:0.
                int[] arrays = new int[9];
                // 八大体质辨识
                for (int i = 0; i < arrays.length; i++) {
                    if ((flag - 1) == i) {
                        arrays[i] = everyScore(flag);
                    } else {
                        arrays[i] = 0;
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arrays.length; i++) {
                    sb.append(arrays[i] + ":");
                }
                String values = sb.toString();
                String score = values.substring(0, values.length() - 1);
                map.put("score", score);
            }
            if (flag == 0) {
                // The full test takes its label from all scores via getResultInfo; the new Intent
                // only receives a max extra that is not read here.
                map.put("tizhi", getResultInfo(flag, new Intent()));
            } else {
                map.put("tizhi", getTizhiValue());
            }
            // 调用接口
            showDialogFragment("");
            // The reply arrives in onResponse, which dismisses the progress dialog shown just
            // before.
            StringRequest request = getStringRequest(Method.POST, url, this, map);
            RequestManager.addRequest(request);
        }
    }

    @Override
    public void onBackPressed() {
        // Same unfinished check as the home icon, but confirming only finishes this activity.
        calculateQuestion();
        if (unfinished != 0) {
            showWarnDialog("题目尚未做完或提交，是否退出?", 0);
        } else {
            super.onBackPressed();
        }
    }

    public String getTizhiValue() {
        String value = null;
        // Bands the current type's score: 40 and up gets the 符合 prefix, 30 to 39 gets the bare
        // type name, and below 30 gets the 不符合 prefix; for example, 35 returns just the name from
        // the database.
        int max = everyScore(flag);
        if (max >= 40) {
            value = "符合" + sqliteManager.getTizhiValueById(flag);
        } else if (max >= 30 && max < 40) {
            value = sqliteManager.getTizhiValueById(flag);
        } else {
            value = "不符合" + sqliteManager.getTizhiValueById(flag);
        }
        return value;
    }

    @Override
    public void onResponse(String response) {
        // Skipped once the activity is finishing, so no dialog or navigation work runs after it
        // has gone.
        if (!isFinishing()) {
            dismissDialogFragment();
            Object obj = ParserManager.getHealthPlanMeasurrParser(response);
            obj = onHandleErrorMessage(obj);
            if (obj != null) {
                if ("true".equalsIgnoreCase(obj.toString())) {
                    // Stores the submitted type id, which is 0 for a full test.
                    SPManager.putInt(prefrences, "last_tizhi_id", flag);
                    if (!TextUtils.isEmpty(sub_question)) {
                        // When opened with sub_question, three activities are popped from the top
                        // of the screen stack and the result is shown only as a toast.
                        screenManager.popActivity(screenManager.currentActivity());
                        screenManager.popActivity(screenManager.currentActivity());
                        screenManager.popActivity(screenManager.currentActivity());
                        // 弹窗提示
                        ToastUtil.show(mContext, "您" + getTizhiValue(), true);
                    } else {
                        // Otherwise the plan screen opens with the submitted flag and queryJifen
                        // set.
                        Intent intent = new Intent(mContext, ConstitutionPlanActivity.class);
                        intent.putExtra("queryJifen", true);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * 体质值
     *
     * @param flag
     */
    public String getResultInfo(int flag, Intent intent) {
        String value = "";
        String tizhiValue = "";
        // Only the full test yields a label; any other flag returns an empty string. Reassigning
        // the flag parameter below changes only the id looked up, not the field.
        if (flag == 0) {//所有的测试项
            int[] arr = new int[9];
            Set<Integer> set = map.keySet();
            for (int key : set) {
                int value1 = everyScore(key);
                // Type ids must run 1 to 9 to fit arr; slot 8 (id 9) is the balanced type, judged
                // apart from the other eight.
                arr[key - 1] = value1;
            }
            // Balanced needs slot 8 at 60 or more with all others below 30; for example,
            // [10,20,35,0,0,0,0,0,65] fails that test but passes the below-40 one, giving 基本符合.
            if (arr[8] >= 60 && arr[0] < 30 && arr[1] < 30 && arr[2] < 30 && arr[3] < 30 && arr[4] < 30 && arr[5] < 30 && arr[6] < 30 && arr[7] < 30) {// 平和质
                flag = 9;
                tizhiValue = "符合";
                value = tizhiValue + sqliteManager.getTizhiValueById(flag);
            } else if (arr[8] >= 60 && arr[0] < 40 && arr[1] < 40 && arr[2] < 40 && arr[3] < 40 && arr[4] < 40 && arr[5] < 40 && arr[6] < 40 && arr[7] < 40) {// 基本平和
                flag = 9;
                tizhiValue = "基本符合";
                value = tizhiValue + sqliteManager.getTizhiValueById(flag);
            } else {
                // 获取最大值--判断几种体质
                int max = getArrayMaxValue(arr);
                // The highest score is handed back through the caller's intent as max.
                intent.putExtra("max", max);
                // The first slot holding the highest score picks the type id, so ties go to the
                // lower id.
                for (int i = 0; i < arr.length; i++) {
                    if (max == arr[i]) {
                        flag = i + 1;
                        break;
                    }
                }
                // 是偏颇体质
                if (max >= 40) {
                    // A highest score of 40 or more is reported as 符合; lower scores end in the
                    // 基本符合 branch.
                    value = "符合" + sqliteManager.getTizhiValueById(flag);
                } else if (max < 30 && max >= 39) {
                    value = "";
                } else {
                    value = "基本符合" + sqliteManager.getTizhiValueById(flag);
                }
            }
        }
        return value;
    }

    /**
     * 获取数组的最大值
     *
     * @param A
     * @return
     */
    public int getArrayMaxValue(int[] A) {

        // Scans for the largest entry starting from A[0], so A must not be empty; for example,
        // [10,65,40] returns 65.
        int max = A[0];
        int min = max;

        for (int i = 0; i < A.length; i++) {
            if (A[i] > max) {
                max = A[i];
            }

            if (A[i] < min) {
                min = A[i];
            }
        }
        return max;
    }
}
