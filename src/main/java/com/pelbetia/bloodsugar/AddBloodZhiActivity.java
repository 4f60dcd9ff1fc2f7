/*
 * Collects four blood lipid values with a measurement time and posts them to the server. initView
 * sets the time to now, and the ll_time picker can replace it through tv_sure, which arrives in
 * onClick because this activity is the dialog's listener. bt_confirm requires all four fields to
 * be non-empty and the time not to be in the future before users_diabetes_xz_add sends the raw
 * text. The handler closes the page on success, and bt_right opens MyBloodSugarActivity instead of
 * saving.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.DialogUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.wheel.ScreenInfo;
import com.pelbetia.view.wheel.WheelMain;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 添加血脂
 */
public class AddBloodZhiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button bt_right;
    private Button bt_confirm;
    private EditText et_ganyou_sanzhi;
    private EditText et_dangu_chunzhi;
    private EditText et_gaomidu_dbz;
    private EditText et_dimidu_dbz;
    private LinearLayout ll_time;
    private TextView tv_time;
    /**
     * Measurement time in epoch milliseconds, sent as "rt"; it starts at the current time in
     * initView, so there is no unset state to check.
     */
    private long ctime = 0;
    private WheelMain wheelMain;
    private DialogUtils dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_zhi);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut appears only when activityCount is at least 3 or exactly -1.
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
        tv_title.setText("血脂");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("血脂记录");
        bt_right.setOnClickListener(this);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        et_ganyou_sanzhi = (EditText) findViewById(R.id.et_ganyou_sanzhi);
        et_dangu_chunzhi = (EditText) findViewById(R.id.et_dangu_chunzhi);
        et_gaomidu_dbz = (EditText) findViewById(R.id.et_gaomidu_dbz);
        et_dimidu_dbz = (EditText) findViewById(R.id.et_dimidu_dbz);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // The shown text and ctime come from two separate currentTimeMillis calls.
        tv_time.setText(TimeUtils.millisToDate6(System.currentTimeMillis() + ""));
        ctime = System.currentTimeMillis();
        bt_confirm.setOnClickListener(this);
        ll_time.setOnClickListener(this);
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
                // taps are handled in this onClick.
                dialog = new DialogUtils().getDialog(this, this).setMyChildView(timepickerview).show();
                break;
            case R.id.bt_confirm:
                // Fields are checked in order and only the first empty one is reported; the text
                // is not parsed, so any non-empty input passes to the request.
                if (TextUtils.isEmpty(et_ganyou_sanzhi.getText().toString())) {
                    ToastUtil.show(mContext, "未填写甘油三酯", true);
                } else if (TextUtils.isEmpty(et_dangu_chunzhi.getText().toString())) {
                    ToastUtil.show(mContext, "未填写胆固醇脂", true);
                } else if (TextUtils.isEmpty(et_gaomidu_dbz.getText().toString())) {
                    ToastUtil.show(mContext, "未填写高密度蛋白质", true);
                } else if (TextUtils.isEmpty(et_dimidu_dbz.getText().toString())) {
                    ToastUtil.show(mContext, "未填写低密度蛋白质", true);
                } else if (ctime > System.currentTimeMillis()) {
                    ToastUtil.show(mContext, "该时间还未到达", true);
                } else {
                    users_diabetes_xz_add();
                }
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_sure:
                LogUtils.log("time++++", wheelMain.getTime());
                dialog.dismiss();
                tv_time.setText(wheelMain.getTime());
                // Unlike the blood sugar page, only the full time is kept; no separate date field
                // is derived.
                ctime = TimeUtils.stringTomillis(wheelMain.getTime());
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_right:
                // Opens the record list with an "index" extra of 2.
                Intent intent = new Intent(mContext, MyBloodSugarActivity.class);
                intent.putExtra("index",2);
                startActivity(intent);
                break;
        }
    }

    /**
     * 添加血脂
     */
    private void users_diabetes_xz_add() {
        // The progress dialog opened here is closed by the handler when the response arrives.
        showDialogFragment("");
        String url = "http://203.0.113.10/users/diabetes/xz/add/" + uuid;
        Message message = handler.obtainMessage();
        message.what = users_diabetes_xz_add;
        Map<String, String> map = new HashMap<>();
        // The four values are sent exactly as typed, as strings under the server's short keys.
        map.put("gysz", et_ganyou_sanzhi.getText().toString());
        map.put("dgcz", et_dangu_chunzhi.getText().toString());
        map.put("gmddbz", et_gaomidu_dbz.getText().toString());
        map.put("dmddbz", et_dimidu_dbz.getText().toString());
        map.put("rt", ctime + "");
        requestData(1, url, map, message);
    }


    private final int users_diabetes_xz_add = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response that arrives after the page starts finishing is dropped without touching
            // the views.
            if (!AddBloodZhiActivity.this.isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_diabetes_xz_add: // 录入血脂
                        // When onHandleErrorMessage returns null, nothing more is shown; on
                        // success the page closes without setting a result code.
                        Boolean isTrue = (Boolean) onHandleErrorMessage(ParserManager
                                .isTrueOrFalse(json));
                        if (isTrue != null) {
                            if (isTrue) {
                                ToastUtil.show(mContext,"保存成功",true);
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
