/*
 * Collects a height, a weight and a recording time, checks them, and posts them to the server.
 * initView wires the views and sets ctime to the current moment. onClick handles every click,
 * including the Cancel and OK buttons of the time-picker dialog. On confirm it validates the input
 * and calls users_diabetes_sgtz_add, which sends the form with a message tagged
 * users_diabetes_sgtz_add. The handler then hides the progress dialog, parses the reply and closes
 * the screen on success. wheelMain and dialog are only set when ll_time is clicked, and the
 * picker's buttons read them afterwards.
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

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 身高体重添加页
 */
public class AddHeightAndWeightActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private Button bt_right,bt_confirm;
    private EditText et_height,et_weight;
    private LinearLayout ll_time;//时间选择
    private TextView tv_time;

    /**
     * Tag that links the request built in users_diabetes_sgtz_add to its case in handler.
     */
    private final int users_diabetes_sgtz_add = 1;//添加身高体重请求

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_height_and_weight);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is made visible only when activityCount is at least 3 or equals -1.
        // Otherwise it keeps the visibility set in the layout.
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
        tv_title.setText("身高体重");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("身高体重记录");
        bt_right.setOnClickListener(this);

        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        // The shown time and ctime both start at now, so saving without opening the picker records
        // the current moment.
        tv_time.setText(TimeUtils.millisToDate6("" + System.currentTimeMillis()));
        ctime = System.currentTimeMillis();

        ll_time.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_time://选择时间
                LayoutInflater inflater = LayoutInflater.from(this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                wheelMain.initDateTimePicker(year, month, day, hour, minute);
                // DialogUtils gets this activity as its click listener, so tv_cancel and tv_sure
                // clicks inside the picker reach this same onClick.
                dialog = new DialogUtils().getDialog(this, this).setMyChildView(timepickerview).show();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_sure:
                LogUtils.log("time++++", wheelMain.getTime());
                dialog.dismiss();
                tv_time.setText(wheelMain.getTime());
                // ctime follows the picked string, so the future-time check on confirm tests the
                // chosen time, not the time the screen opened.
                ctime = TimeUtils.stringTomillis(wheelMain.getTime());
                break;
            case R.id.bt_right:
                Intent intent = new Intent(mContext, MyBloodSugarActivity.class);
                intent.putExtra("index", 4);
                startActivity(intent);
                break;
            case R.id.bt_confirm:
                if(TextUtils.isEmpty(et_height.getText().toString())){
                    ToastUtil.show(mContext, "未填写身高", true);
                    return;
                }
                if(TextUtils.isEmpty(et_weight.getText().toString())){
                    ToastUtil.show(mContext, "未填写体重", true);
                    return;
                }
                float height = 0,weight = 0;
                // A parse failure is swallowed and leaves the value at 0. If height fails, weight
                // is never parsed either. The range checks below then reject the 0, so text such
                // as "abc" shows the out-of-range toast.
                try {
                    height = Float.valueOf(et_height.getText().toString());
                    weight = Float.valueOf(et_weight.getText().toString());
                }catch (Exception e){}
                // Accepted heights are above 20 and at most 250. For example, 20 is rejected and
                // 20.1 passes.
                if(height <= 20 || height > 250){
                    ToastUtil.show(mContext, "身高不在正常范围", true);
                    return;
                }
                // Accepted weights are above 2 and at most 250.
                if(weight <= 2 || weight > 250){
                    ToastUtil.show(mContext, "体重不在正常范围", true);
                    return;
                }

                if (ctime > System.currentTimeMillis()) {
                    ToastUtil.show(mContext, "该时间还未到达", true);
                    return;
                }
                // Only weight is passed on because height is sent as the raw field text.
                users_diabetes_sgtz_add(weight);
                break;
            default:
                break;
        }
    }
    private WheelMain wheelMain;
    private DialogUtils dialog;
    private long ctime = 0;//当前选中时间

    private void users_diabetes_sgtz_add(float weight) {
        showDialogFragment("");
        // The endpoint ends with the uuid held by the base activity.
        String urlPath = "http://203.0.113.10/users/diabetes/sgtz/add/" + uuid;
        Message handlerMessage = handler.obtainMessage();
        handlerMessage.what = users_diabetes_sgtz_add;
        Map<String, String> map = new HashMap<String, String>();
        map.put("height",et_height.getText().toString());
        // "#.#" keeps at most one decimal and drops a trailing zero. For example, 65.0 becomes
        // "65" and 65.37 becomes "65.4".
        DecimalFormat format = new DecimalFormat("#.#");
        map.put("weight",format.format(weight));
        // The reading time is sent as epoch milliseconds in decimal text.
        map.put("rt", ctime+"");
        // The reply is delivered to handler through handlerMessage, so handleMessage runs once the
        // request completes.
        requestData(1, urlPath, map, handlerMessage);
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives while the activity is finishing is ignored, so it never touches
            // views or the progress dialog.
            if (isFinishing()) {
                return;
            }
            dismissDialogFragment();
            Object obj;
            // The raw reply text is logged before it is parsed.
            String text = msg.obj.toString();
            LogUtils.log("json++", text);
            switch (msg.what) {
                case users_diabetes_sgtz_add:
                    // onHandleErrorMessage may return null, and then no toast is shown. True shows
                    // the saved toast and closes the screen. False shows the failure toast and
                    // keeps the form for another try.
                    obj = onHandleErrorMessage(ParserManager.isTrueOrFalse(text));
                    if(obj != null) {
                        if((Boolean) obj) {
                            ToastUtil.show(mContext, "保存成功", true);
                            finish();
                        }else {
                            ToastUtil.show(mContext, "保存失败", true);
                        }
                    }
                    break;
            }
        }
    };
}
