/*
 * Collects one blood sugar reading and posts it to the server. initView fills the form with the
 * current time and a time slot chosen by the hour, and onResume refreshes the tizhi label from a
 * stored flag each time the page returns to the front. onClick handles the page's own views and
 * also the time-picker dialog and slot pop window, because this activity is passed to both as
 * their click listener. Saving checks the fields in a fixed order, then users_bloodsugar_insert
 * builds the form and the handler reads the server's answer.
 */
package com.pelbetia.bloodsugar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionSelfActivity;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.popupwindow.BloodSugarPopWindow;
import com.pelbetia.utils.DialogUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.wheel.ScreenInfo;
import com.pelbetia.view.wheel.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 血糖录入页面
 */
public class AddBloodSugarActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_title;
    private ImageView iv_back;
    private Button bt_right;
    private EditText et_blood_value;
    private EditText et_blood_value2;
    private CheckBox cb_unit;
    private LinearLayout ll_tizhi;
    private TextView tv_tizhi;
    private LinearLayout ll_time;
    private TextView tv_time;
    private LinearLayout ll_shiduan;
    private TextView tv_shiduan;
    private EditText et_remark;
    private LinearLayout ll_what;
    private TextView tv_what;
    private TextView tv_Unit;
    private LinearLayout ll_out_layout;
    private LinearLayout ll_mgdl;
    /**
     * Remark text returned by BloodRemarkSelectorActivity; it is copied into et_remark, and that
     * field's text is what gets sent.
     */
    private String remark_select = "";
    /**
     * Date part of the reading, set in initView and rewritten when the picker is confirmed; an
     * empty value blocks saving.
     */
    private String date = "";
    private BloodSugarPopWindow pop;
    /**
     * The eight time-slot labels shown in the pop window, filled once by initStrList in the same
     * order as the hour ranges in getTimeNode.
     */
    private List<String> stringList = new ArrayList<>();
    /**
     * Value of the "tizhiflag" preference; 0 means no tizhi value exists, and saving is refused
     * until it is non-zero.
     */
    private int flag = 0;
    /**
     * Time of the reading in epoch milliseconds, sent as "ctime"; it must not be later than the
     * moment of saving.
     */
    private long ctime;
    /**
     * Picker built fresh each time ll_time is tapped; tv_sure reads the chosen time from it, so it
     * is only valid after the picker has been opened.
     */
    private WheelMain wheelMain;
    /**
     * Time-picker dialog shown for ll_time and dismissed by tv_cancel or tv_sure.
     */
    private DialogUtils dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_sugar);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从体质测试回来时体质已更新
        flag = SPManager.getInt(prefrences, "tizhiflag", 0);
        if (flag != 0) {
            // The label shows whatever sqliteManager returns for this id, and that label text is
            // also what users_bloodsugar_insert sends as "tizhi".
            tv_tizhi.setText(sqliteManager.getTizhiValueById(flag));
        } else {
            tv_tizhi.setText("未测试");
        }
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut appears only when activityCount is at least 3 or exactly -1; its click
        // handler is attached in every case.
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
        tv_title.setText("记录血糖");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("保存");
        bt_right.setOnClickListener(this);
        et_blood_value = (EditText) findViewById(R.id.et_blood_value);
        et_blood_value2 = (EditText) findViewById(R.id.et_blood_value2);
        cb_unit = (CheckBox) findViewById(R.id.cb_unit);
        ll_tizhi = (LinearLayout) findViewById(R.id.ll_tizhi);
        tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_shiduan = (LinearLayout) findViewById(R.id.ll_shiduan);
        tv_shiduan = (TextView) findViewById(R.id.tv_shiduan);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ll_what = (LinearLayout) findViewById(R.id.ll_what);
        tv_what = (TextView) findViewById(R.id.tv_what);
        tv_Unit = (TextView) findViewById(R.id.tv_Unit);
        ll_out_layout = (LinearLayout) findViewById(R.id.ll_out_layout);
        ll_mgdl = (LinearLayout) findViewById(R.id.ll_mgdl);
        ll_out_layout.setOnClickListener(this);
        ll_what.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_shiduan.setOnClickListener(this);
        ll_tizhi.setOnClickListener(this);
        // The shown time and ctime come from two separate currentTimeMillis calls, so they can
        // differ by a few milliseconds.
        tv_time.setText(TimeUtils.millisToDate6(System.currentTimeMillis() + ""));
        ctime = System.currentTimeMillis();
        date = TimeUtils.millisToDate5(ctime + "");
        // Checking the box switches input to the second value field: ll_mgdl is shown, and both
        // validation and conversion then use et_blood_value2 instead of et_blood_value.
        cb_unit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_mgdl.setVisibility(View.VISIBLE);
                } else {
                    ll_mgdl.setVisibility(View.GONE);
                }
            }
        });
        // The list must be filled before the pop window is built in onClick, and getTimeNode picks
        // a default slot so the slot check in save passes without user action.
        initStrList();
        tv_shiduan.setText(getTimeNode());
    }

    private void initStrList() {
        stringList.add("凌晨");
        stringList.add("早餐前");
        stringList.add("早餐后");
        stringList.add("午餐前");
        stringList.add("午餐后");
        stringList.add("晚餐前");
        stringList.add("晚餐后");
        stringList.add("睡前");
    }

    /**
     * Maps the current hour of day (0 to 23) onto a slot label, for example hour 13 gives "午餐后"
     * and hour 6 gives "早餐前".
     */
    private String getTimeNode() {
        Calendar cal = Calendar.getInstance(); // 获得当前时间
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            return "凌晨";
        } else if (hour == 6) {
            return "早餐前";
        } else if (hour == 7 || hour == 8) {
            return "早餐后";
        } else if (hour >= 9 && hour < 12) {
            return "午餐前";
        } else if (hour == 12 || hour == 13) {
            return "午餐后";
        } else if (hour >= 14 && hour < 18) {
            return "晚餐前";
        } else if (hour == 18 || hour == 19) {
            return "晚餐后";
        } else if (hour >= 20 && hour < 24) {
            return "睡前";
        } else {
            return "早餐前";
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time:
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,
                        null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                wheelMain.initDateTimePicker(year, month, day, hour, minutes);
                // The activity is passed as the listener, so the dialog's tv_cancel and tv_sure
                // taps arrive back in this onClick.
                dialog = new DialogUtils().getDialog(this, this).setMyChildView(timepickerview).show();
                break;
            case R.id.ll_out_layout:
                hiddenInput(v);
                break;
            case R.id.ll_tizhi:
                Intent intent = new Intent(mContext, ConstitutionSelfActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_shiduan:
                hiddenInput(v);
                // Built again on every tap; its tv_sugar_title items call back here, where the
                // chosen text replaces the slot label and the window is closed.
                pop = new BloodSugarPopWindow(stringList, mContext, this);
                pop.showAsDropDown(tv_shiduan);
                break;
            case R.id.ll_what:
                Intent intent2 = new Intent(mContext, BloodRemarkSelectorActivity.class);
                // Request code 44 must match the check in onActivityResult.
                startActivityForResult(intent2, 44);
                break;
            case R.id.tv_sugar_title:
                tv_shiduan.setText(((TextView) v).getText().toString());
                pop.dismiss();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_sure:
                tv_time.setText(wheelMain.getTime());
                LogUtils.log("time++++", wheelMain.getTime());
                ctime = TimeUtils.stringTomillis(wheelMain.getTime());
                // Keeps the first ten characters of the picker text and strips hyphens, so a
                // yyyy-MM-dd prefix becomes eight digits for the "date" field, while ctime keeps
                // the full time.
                date = wheelMain.getTime().substring(0, 10).replace("-", "");
                dialog.dismiss();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_right:
                // Checks run in order and stop at the first failure: date, slot, the value field
                // for the checked unit, tizhi flag, a zero ctime, then a time later than now; the
                // two unit branches differ only in which field they test.
                if (TextUtils.isEmpty(date)) {
                    ToastUtil.show(mContext, "未选择时间", true);
                } else if (TextUtils.isEmpty(tv_shiduan.getText().toString())) {
                    ToastUtil.show(mContext, "未选择时段", true);
                } else if (cb_unit.isChecked()) {
                    if (TextUtils.isEmpty(et_blood_value2.getText().toString())) {
                        ToastUtil.show(mContext, "未填写血糖", true);
                    } else {
                        if (flag == 0) {
                            ToastUtil.show(mContext, "未测试体质", true);
                        } else {
                            if (ctime == 0) {
                                ToastUtil.show(mContext, "未选择时间", true);
                            } else {
                                if (ctime > System.currentTimeMillis()) {
                                    ToastUtil.show(mContext, "该时间还未到达", true);
                                } else {
                                    users_bloodsugar_insert();
                                }
                            }
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(et_blood_value.getText().toString())) {
                        ToastUtil.show(mContext, "未填写血糖", true);
                    } else {
                        if (flag == 0) {
                            ToastUtil.show(mContext, "未测试体质", true);
                        } else {
                            if (ctime == 0) {
                                ToastUtil.show(mContext, "未选择时间", true);
                            } else {
                                if (ctime > System.currentTimeMillis()) {
                                    ToastUtil.show(mContext, "该时间还未到达", true);
                                } else {
                                    users_bloodsugar_insert();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private void hiddenInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request and result codes must be 44, and the intent must carry a "remark" extra for
        // the field to change.
        if (requestCode == 44 && resultCode == 44 && data != null) {
            remark_select = data.getStringExtra("remark");
            et_remark.setText(remark_select);
        }
    }

    /**
     * 录入血糖
     */
    private void users_bloodsugar_insert() {
        // The progress dialog is opened first, so every early return below must close it again.
        showDialogFragment("");
        String url = "http://203.0.113.10/users/bloodsugar/insert/" + uuid;
        Message message = handler.obtainMessage();
        // The what code lets the handler tell this response apart from others.
        message.what = users_bloodsugar_insert;
        Map<String, String> map = new HashMap<>();
        map.put("date", date);
        map.put("time", tv_shiduan.getText().toString());
        // Float.parseFloat throws NumberFormatException on text such as "." or "1.2.3"; the
        // progress dialog is closed and no request is sent.
        try {
            if (cb_unit.isChecked()) {
                // The value is sent as an integer in tenths of mmol/L whichever unit was entered.
                map.put("value", getBloodValue2() + "");
            } else {
                map.put("value", getBloodValue() + "");
            }
        } catch (NumberFormatException e) {
            dismissDialogFragment();
            ToastUtil.show(mContext, "血糖值格式不正确", true);
            return;
        }
        // The tizhi label text is sent as shown, not the numeric flag.
        map.put("tizhi", tv_tizhi.getText().toString());
        map.put("ctime", ctime + "");
        map.put("mark", et_remark.getText().toString());
        requestData(1, url, map, message);
    }

    //血糖值转换（1mmol/L=18mg/dL)
    private int getBloodValue() {
        float value = Float.parseFloat(et_blood_value.getText().toString());
        int bloodBalue = (int) (value * 10);
        return bloodBalue;
    }

    /**
     * Converts mg/dL input to tenths of mmol/L by dividing by 18 and truncating, for example 117
     * gives 1170 / 18 = 65 and 100 gives 55.
     */
    private int getBloodValue2() {
        float value = Float.parseFloat(et_blood_value2.getText().toString());
        int bloodBalue = (int) (value * 10 / 18);
        return bloodBalue;
    }

    private final int users_bloodsugar_insert = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response that arrives after the page starts finishing is dropped without touching
            // the views.
            if (!AddBloodSugarActivity.this.isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_bloodsugar_insert:
                        // When onHandleErrorMessage returns null, no toast is shown here and the
                        // page stays open.
                        Boolean isTrue = (Boolean) onHandleErrorMessage(ParserManager
                                .isTrueOrFalse(json));
                        if (isTrue != null) {
                            if (isTrue) {
                                ToastUtil.show(mContext, "保存成功", true);
                                // Result code 22 tells the calling screen that a reading was saved
                                // before this page closes.
                                setResult(22);
                                finish();
                            } else {
                                ToastUtil.show(mContext, "保存失败", true);
                            }
                        }
                        break;
                }
            }
        }
    };

}
