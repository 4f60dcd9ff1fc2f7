/*
 * Shows a form for ordering a custom gaofang. It fetches the user's health record and shows it
 * read-only, then offers check boxes for symptoms and seasons and a radio group of symptoms that
 * depends on the stored constitution, and finally posts the answers as JSON. The fetch and the
 * submit both go through requestData with a Message taken from the shared handler, whose what code
 * (1 for the health record, 2 for the submit reply) picks how the reply is parsed. The state of
 * each check box is mirrored into six lists by collectCheckBoxValue, and teaInfo carries the
 * record plus the chosen symptom key until submitData serializes it. initData must run after
 * initView, and each run rebuilds every option group and empties those lists.
 */
package com.pelbetia.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionSelfActivity;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.HealthrecordTeaInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.info.VipPersonalInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.GaoFangDataUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.HorizontalNewLineLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

public class HealthrecordServiceGaofangActivity extends BaseActivity implements OnClickListener {

    private ImageView iv_back, iv_home, iv_again_test,iv_personal;
    private TextView tv_title,tv_fuke,tv_tizhi;
    private LinearLayout ll_infomation,ll_gaofang;
    private HorizontalNewLineLayout hll_sangao, hll_xinzang, hll_changwei, hll_sleep, hll_fuke, hll_jijie;
    private CheckBox cb_none;
    /**
     * Option labels for the six check box groups; each array is turned into one check box per
     * entry by addCheckBoxView, and the label text is what lands in the matching list and later in
     * the submitted JSON.
     */
    private String[] arr_sangao = {"高血脂", "高血压", "高血糖"};
    private String[] arr_xinzang = {"经常胸闷心慌", "心血管堵塞", "冠心病"};
    private String[] arr_changwei = {"容易拉肚子", "胃病"};
    private String[] arr_sleep = {"难以入睡", "易被惊醒"};
    private String[] arr_fuke = {"大姨妈量少", "痛经"};
    private String[] arr_jijie = {"春", "夏", "秋", "冬"};
    /**
     * Stays null until setData receives a record whose sleep field is non-empty; submitData and
     * the radio button listeners both check for null before using it.
     */
    private HealthrecordTeaInfo teaInfo;
    /**
     * Each list holds the labels currently checked in one group, kept in click order;
     * collectCheckBoxValue is the only method that changes them.
     */
    private List<String> sangao_list = new ArrayList<>();
    private List<String> xinzang_list = new ArrayList<>();
    private List<String> changwei_list = new ArrayList<>();
    private List<String> sleep_list = new ArrayList<>();
    private List<String> fuke_list = new ArrayList<>();
    private List<String> jijie_list = new ArrayList<>();
    private Button bt_submit;
    private UserInfo userinfo;
    private RadioGroup rg_group;
    /**
     * Constitution name looked up from the stored last_tizhi_id; empty until onResume finds one,
     * and submitData refuses to send while it is empty.
     */
    private String tizhi = "";
    /**
     * Shared by all three show*Dialog methods, so it always refers to the most recently shown
     * dialog.
     */
    private CurstomAlertDiaLog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthrecord_service_tea);
        userinfo = sqliteManager.getUserInfo(uuid);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("膏方定制");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        // The home button stays hidden unless activityCount is at least 3 or exactly -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        // initView must come first because initData writes into the views it looks up.
        initView();
        initData();
        // Flag 1 skips the progress dialog, so the first load happens without a blocking spinner.
        getData(1);
        // A last_tizhi_id of 0, which is also the default when the key is absent, means no
        // constitution is stored, so the user is offered the constitution test.
        if (prefrences.getInt("last_tizhi_id", 0) == 0) {
            showTizhiDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after ConstitutionSelfActivity, so a
        // newly stored constitution is picked up without recreating the activity.
        String newTizhi = sqliteManager.getTizhiValueById(prefrences.getInt("last_tizhi_id", 0));
        // Rebuilding only when the value changed keeps the user's current selections when the
        // constitution is the same; a change forces new radio options, because
        // GaoFangDataUtils.getData depends on tizhi.
        if (!TextUtils.equals(tizhi, newTizhi)) {
            tizhi = newTizhi;
            initData();
        }
        tv_tizhi.setText("您的体质是：" + tizhi);
    }

    private void initView() {
        tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
        iv_again_test = (ImageView) findViewById(R.id.iv_again_test);
        iv_again_test.setOnClickListener(this);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        iv_personal.setOnClickListener(this);
        ll_infomation = (LinearLayout) findViewById(R.id.ll_infomation);
        hll_sangao = (HorizontalNewLineLayout) findViewById(R.id.hll_sangao);
        hll_xinzang = (HorizontalNewLineLayout) findViewById(R.id.hll_xinzang);
        hll_changwei = (HorizontalNewLineLayout) findViewById(R.id.hll_changwei);
        hll_sleep = (HorizontalNewLineLayout) findViewById(R.id.hll_sleep);
        tv_fuke = (TextView) findViewById(R.id.tv_fuke);
        hll_fuke = (HorizontalNewLineLayout) findViewById(R.id.hll_fuke);
        hll_jijie = (HorizontalNewLineLayout) findViewById(R.id.hll_jijie);
        cb_none = (CheckBox) findViewById(R.id.cb_none);
        // Picking the "none" box unchecks every box in all six groups and empties their lists;
        // unchecking it does nothing to the others.
        cb_none.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkbox_false(hll_sangao);
                    checkbox_false(hll_xinzang);
                    checkbox_false(hll_changwei);
                    checkbox_false(hll_sleep);
                    checkbox_false(hll_fuke);
                    checkbox_false(hll_jijie);
                }
            }
        });
        ll_gaofang = (LinearLayout) findViewById(R.id.ll_gaofang);
        ll_gaofang.setVisibility(View.VISIBLE);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
    }

    /**
     * Unchecks every child and removes its label from the group's list, which assumes every child
     * of hll is a CheckBox; on an empty layout the loop does nothing.
     */
    private void checkbox_false(HorizontalNewLineLayout hll) {
        for (int i = 0; i < hll.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) hll.getChildAt(i);
            checkBox.setChecked(false);
            // setChecked does not trigger the click listener that normally updates the lists, so
            // the list is updated here directly.
            collectCheckBoxValue(false, checkBox.getText().toString(), hll);
        }
    }

    private void initData() {

        // Runs on each rebuild, including the first one from onCreate, where tizhi is still empty.
        tv_tizhi.setText("您的体质是：" + tizhi);

        // The read-only record section is redrawn only once setData has filled teaInfo; before
        // that the check box and radio groups are still built.
        if (teaInfo != null) {
            ll_infomation.removeAllViews();
            // Flag 0 keeps the taste value at its default gravity, while the other rows pass 1 to
            // right-align their values.
            addChildView("您的饮食习惯和口味：", teaInfo.kouwei, 0);
            addChildView("您的睡眠习惯：", teaInfo.sleep, 1);
            addChildView("生活工作：", teaInfo.work, 1);
            addChildView("体育锻炼：", teaInfo.exercise, 1);
            addChildView("吸烟：", teaInfo.smork, 1);
            addChildView("饮酒：", teaInfo.drink, 1);
        }

        addCheckBoxView(arr_sangao, hll_sangao);
        addCheckBoxView(arr_xinzang, hll_xinzang);
        addCheckBoxView(arr_changwei, hll_changwei);
        addCheckBoxView(arr_sleep, hll_sleep);
        // The fuke group is only populated when sex equals "female", ignoring case; for any other
        // value its title is hidden and no boxes are added to hll_fuke.
        if("female".equalsIgnoreCase(userinfo.sex)){
            addCheckBoxView(arr_fuke, hll_fuke);
        }else{
            tv_fuke.setVisibility(View.GONE);
        }
        addCheckBoxView(arr_jijie, hll_jijie);

        rg_group.removeAllViews();
        // Reads the user again instead of using the userinfo field, and passes sex and age so the
        // offered symptoms depend on constitution, sex and age.
        final UserInfo userInfo = sqliteManager.getUserInfo(uuid);
        LinkedHashMap<String, String> map = GaoFangDataUtils.getData(tizhi, userInfo.sex, userInfo.age);
        // LinkedHashMap keeps the order in which getData inserted its entries, so the buttons
        // appear in that order.
        for (final String key : map.keySet()) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.vip_radiobutton, null);
            String value = map.get(key);
            radioButton.setText(value);
            radioButton.setPadding(TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 0));
            // Stores the map key, not the displayed value, as zhengzhuang; if teaInfo is still
            // null at click time, the choice is not recorded.
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teaInfo != null) {
                        teaInfo.zhengzhuang = key;
                    }
                }
            });
            rg_group.addView(radioButton);
        }
    }

    /**
     * Inflates one title/value row into ll_infomation; only flag 1 changes anything, by
     * right-aligning the value.
     */
    private void addChildView(String title, String value, int flag) {
        View view = getLayoutInflater().inflate(R.layout.activity_healthrecord_service_tea_child, null);
        TextView tv_child_title = (TextView) view.findViewById(R.id.tv_child_title);
        tv_child_title.setText(title);
        TextView tv_child_value = (TextView) view.findViewById(R.id.tv_child_value);
        tv_child_value.setText(value);
        if (flag == 1) {
            tv_child_value.setGravity(Gravity.RIGHT);
        }
        ll_infomation.addView(view);
    }

    /**
     * Clears the old boxes' values from the group's list before removing them, so no stale labels
     * survive a rebuild; then adds one unchecked box per array entry.
     */
    public void addCheckBoxView(String[] arr, final HorizontalNewLineLayout hll) {
        checkbox_false(hll);
        hll.removeAllViews();
        for (int i=0; i<arr.length; i++) {
            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.vip_checkbox, null);
            String value = arr[i];
            checkBox.setText(value);
            checkBox.setPadding(TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 0));
            hll.addView(checkBox);
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time the click listener runs, the box has already toggled, so
                    // isChecked holds the new state.
                    Boolean isChecked = false;
                    isChecked = checkBox.isChecked();
                    collectCheckBoxValue(isChecked, checkBox.getText().toString(), hll);
                    // Picking any real option cancels the "none" choice, which mirrors cb_none's
                    // own listener.
                    if(isChecked) {
                        cb_none.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Identifies the group by comparing references with the layout fields; a layout that matches
     * none of them is ignored. Adding allows duplicates, and List.remove drops only the first
     * equal label, doing nothing if it is absent.
     */
    private void collectCheckBoxValue(Boolean isChecked, String value, HorizontalNewLineLayout hll) {
        if (isChecked) {
            if (hll == hll_sangao) {
                sangao_list.add(value);
            } else if (hll == hll_xinzang) {
                xinzang_list.add(value);
            } else if (hll == hll_changwei) {
                changwei_list.add(value);
            } else if (hll == hll_sleep) {
                sleep_list.add(value);
            } else if (hll == hll_fuke) {
                fuke_list.add(value);
            } else if (hll == hll_jijie) {
                jijie_list.add(value);
            }
        } else {
            if (hll == hll_sangao) {
                sangao_list.remove(value);
            } else if (hll == hll_xinzang) {
                xinzang_list.remove(value);
            } else if (hll == hll_changwei) {
                changwei_list.remove(value);
            } else if (hll == hll_sleep) {
                sleep_list.remove(value);
            } else if (hll == hll_fuke) {
                fuke_list.remove(value);
            } else if (hll == hll_jijie) {
                jijie_list.remove(value);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image buttons open the constitution test, open the personal data form, return to
            // the main screen or close this one.
            case R.id.bt_submit:
                submitData();
                break;

            case R.id.iv_again_test:
                startActivity(new Intent(mContext, ConstitutionSelfActivity.class));
                break;
            case R.id.iv_personal:
                Intent intent1 = new Intent(mContext, HealthRecordPersonaldataActivity.class);
                // Started for a result so that onActivityResult can reload the health record when
                // the form returns.
                startActivityForResult(intent1, 0);
                break;

            case R.id.iv_home:
                screenManager.backMainActivity();
                break;

            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the record whatever the request and result codes are, so edits made in the
        // personal data form show up here.
        getData(1);
    }

    @Override
    public Object onHandleErrorMessage(Object object) {
        dismissDialogFragment();
        if (object == null) {
            object = null;
        } else if (object instanceof ErrorInfo) {
            ErrorInfo info = (ErrorInfo) object;
            ToastUtil.show(mContext, "获取数据错误", true);
            object = null;
        }
        return object;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissDialogFragment();
        ToastUtil.show(mContext, "获取个人基本信息失败", true);
    }

    /**
     * Flag 0 shows a progress dialog and any other value does not; the reply comes back to the
     * handler with what 1 and ends in setData.
     */
    public void getData(int flag) {
        if (flag == 0) {
            showDialogFragment("");
        }
        Message message = handler.obtainMessage();
        message.what = 1;
        requestData(0, "http://203.0.113.10/get_healthinfo/" + uuid, null, message);
    }

    private void setData(VipPersonalInfo info) {
        // An empty sleep field is taken to mean the record is incomplete, so teaInfo is left as it
        // was and the user is offered the personal data form.
        if (TextUtils.isEmpty(info.sleep)) {
            showPersonalDialog();
        } else {
            teaInfo = new HealthrecordTeaInfo();
            StringBuilder sb = new StringBuilder();
            // Joins the diet entries with commas; for ["a","b"] the builder holds "a,b," and the
            // substring drops the trailing comma to give "a,b", while an empty list gives "".
            for (int i = 0; i < info.yinshi_list.size(); i++) {
                sb.append(info.yinshi_list.get(i) + ",");
            }
            String value = sb.toString();
            if (!TextUtils.isEmpty(value)) {
                teaInfo.kouwei = value.substring(0, value.length() - 1);
            } else {
                teaInfo.kouwei = "";
            }
            teaInfo.sleep = info.sleep;
            teaInfo.work = info.life;
            teaInfo.exercise = info.tiyu;
            teaInfo.smork = info.smoke;
            teaInfo.drink = info.drink;
            // Rebuilds the whole form, so any check box choices made before the record arrived are
            // cleared.
            initData();
        }
    }

    /**
     * The checks run in order: no constitution opens the test prompt, no usable record opens the
     * personal data prompt, then empty selections or a missing symptom show a toast, and only when
     * all checks pass is the request sent.
     */
    private void submitData() {
        if (TextUtils.isEmpty(tizhi)) {
            showTizhiDialog();
        }else{
            if(teaInfo==null || TextUtils.isEmpty(teaInfo.sleep)){
                showPersonalDialog();
            }else {
                teaInfo.tizhi = tizhi;
                teaInfo.sangao = subStringData(sangao_list);
                teaInfo.xinzang = subStringData(xinzang_list);
                teaInfo.changwei = subStringData(changwei_list);
                teaInfo.shimian = subStringData(sleep_list);
                teaInfo.fuke = subStringData(fuke_list);
                teaInfo.jijie = subStringData(jijie_list);
                // The "none" box sends its own label text, or an empty string when it is
                // unchecked.
                if(cb_none.isChecked()){
                    teaInfo.none = cb_none.getText().toString();
                }else{
                    teaInfo.none = "";
                }
                // At least one group or the "none" box must be selected before submitting.
                if (TextUtils.isEmpty(teaInfo.sangao) && TextUtils.isEmpty(teaInfo.xinzang) && TextUtils.isEmpty(teaInfo.changwei)
                        && TextUtils.isEmpty(teaInfo.shimian) && TextUtils.isEmpty(teaInfo.fuke) && TextUtils.isEmpty(teaInfo.jijie) && TextUtils.isEmpty(teaInfo.none)) {
                    ToastUtil.show(mContext, "请选择情况", true);
                } else if (!"平和体质".equals(teaInfo.tizhi) && !"特禀体质".equals(teaInfo.tizhi) && TextUtils.isEmpty(teaInfo.zhengzhuang)) {
                    ToastUtil.show(mContext, "请选择相对应的症状", true);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tizhi", teaInfo.tizhi);
                        jsonObject.put("kouwei", teaInfo.kouwei);
                        jsonObject.put("sleep", teaInfo.sleep);
                        jsonObject.put("work", teaInfo.work);
                        jsonObject.put("exercise", teaInfo.exercise);
                        jsonObject.put("smork", teaInfo.smork);
                        jsonObject.put("drink", teaInfo.drink);
                        jsonObject.put("sangao", teaInfo.sangao);
                        jsonObject.put("xinzang", teaInfo.xinzang);
                        jsonObject.put("changwei", teaInfo.changwei);
                        jsonObject.put("shimian", teaInfo.shimian);
                        jsonObject.put("fuke", teaInfo.fuke);
                        jsonObject.put("jijie", teaInfo.jijie);
                        jsonObject.put("none", teaInfo.none);
                        jsonObject.put("zhengzhuang", teaInfo.zhengzhuang);
                        // The progress dialog is shown just before sending; the handler dismisses
                        // it when the what 2 reply arrives.
                        showDialogFragment("");
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        Map<String, String> map = new HashMap<>();
                        map.put("uuid", uuid);
                        // The server gets the uuid plus the whole answer set as one JSON string
                        // under "content".
                        map.put("content", jsonObject.toString());
                        requestData(1, "http://203.0.113.10/save_custom/gaofang", map, message);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Joins the list with commas and no trailing comma, for example ["春","冬"] gives "春,冬"; an
     * empty list gives "".
     */
    private String subStringData(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i) + ",");
        }
        String value = sb.toString();
        if (!TextUtils.isEmpty(value)) {
            value = value.substring(0, value.length() - 1);
        } else {
            value = "";
        }
        return value;
    }

    /**
     * 处理服务器返回数据
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity began finishing are dropped, so no dialogs
            // are shown on a closing screen.
            if(!isFinishing()){
                dismissDialogFragment();
                // Assumes msg.obj is set, because toString is called on it before the what code is
                // checked.
                String json = msg.obj.toString();
                switch (msg.what) {
                    case 1:
                        Object object = onHandleErrorMessage(ParserManager.getHealthInfo(json));
                        if (object != null) {
                            VipPersonalInfo info = (VipPersonalInfo) object;
                            setData(info);
                        }
                        break;
                    case 2:
                        Object object2 = onHandleErrorMessage(ParserManager.getSubmitParser(json));
                        if (object2 != null) {
                            String value = object2.toString();
                            // The submit parser's result is compared as text, ignoring case; only
                            // "true" counts as success, and any other non-null value shows a
                            // failure toast.
                            if ("true".equalsIgnoreCase(value)) {
                                showCurstomDialog();
                            } else {
                                ToastUtil.show(mContext, "提交失败", true);
                            }
                        }
                        break;

                    default:
                        break;
                }

            }
        }
    };

    /**
     * Closing the success dialog also finishes the activity.
     */
    public void showCurstomDialog() {
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "提交成功\n客服处理后将及时联系您", new CurstomAlertDiaLog.OnAlertBtnClickListener() {

            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The first listener dismisses the dialog and opens the constitution test, and the second only
     * dismisses it; onResume then picks up any new constitution.
     */
    public void showTizhiDialog() {
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "暂无体质信息，是否进行标准体质测试？",new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(mContext, ConstitutionSelfActivity.class));
            }
        }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the personal data form with startActivity rather than for a result, so
     * onActivityResult does not run and the record is not reloaded when the user returns from
     * there.
     */
    public void showPersonalDialog() {
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "暂无您的健康信息，是否进行完善？",new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, HealthRecordPersonaldataActivity.class);
                startActivity(intent);
            }
        }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
