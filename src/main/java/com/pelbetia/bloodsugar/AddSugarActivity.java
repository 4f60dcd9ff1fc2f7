/*
 * Records one percentage reading from et_sugar_persent together with a chosen time and posts it to
 * the server. The time starts at now and can be replaced through a wheel date-time picker dialog
 * whose buttons route back into onClick. Confirming checks that the text is present, parses as a
 * number in the range above 1 up to 20, and that the time is not in the future. It then shows a
 * progress dialog and sends the request tagged with users_diabetes_thxhdb_add. handler closes the
 * dialog and, on success, shows a toast and closes the activity.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AddSugarActivity extends BaseActivity implements OnClickListener {

    private ImageView iv_back;
    private EditText et_sugar_persent;
    private LinearLayout ll_time;
    private TextView tv_title, tv_time;
    private Button bt_confirm, bt_right;
    /**
     * The picker dialog, kept so the tv_cancel and tv_sure cases can dismiss it.
     */
    private DialogUtils dialog;
    private WheelMain wheelMain;
    /**
     * Record time in epoch milliseconds; set to now in initView, replaced on picker confirm, sent
     * as rt.
     */
    private long ctime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugar);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is only shown when activityCount is at least 3 or equals -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("糖化血红蛋白");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("糖化记录");
        bt_right.setOnClickListener(this);
        et_sugar_persent = (EditText) findViewById(R.id.et_sugar_persent);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        tv_time.setText(TimeUtils.millisToDate6(System.currentTimeMillis() + ""));
        ctime = System.currentTimeMillis();
        ll_time.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new picker is built on each open, seeded with the current date and time;
            // Calendar.MONTH is zero-based.
            case R.id.ll_time:
                // 获取布局的View 将wheelMain设置布局View
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                wheelMain.initDateTimePicker(year, month, day, hour, minutes);
                // This activity is passed as the dialog's listener, so the picker's tv_cancel and
                // tv_sure ids come back to this switch.
                dialog = new DialogUtils().getDialog(this, this).setMyChildView(timepickerview).show();
                break;
            case R.id.bt_confirm:
                if (TextUtils.isEmpty(et_sugar_persent.getText().toString())) {
                    ToastUtil.show(mContext, "未填写糖化血红蛋白", true);
                    return;
                }
                float persent = 0;
                try {
                    // Text that does not parse leaves persent at 0, so the range check below
                    // rejects it with the same message.
                    persent = Float.valueOf(et_sugar_persent.getText().toString());
                } catch (Exception e) {
                }
                // The accepted range is above 1 and up to 20: "6.5" and "20" pass, while "1" and
                // "20.1" are rejected.
                if (persent <= 1 || persent > 20) {
                    ToastUtil.show(mContext, "糖化血红蛋白不在正常范围", true);
                    return;
                }
                if (ctime > System.currentTimeMillis()) {
                    ToastUtil.show(mContext, "该时间还未到达", true);
                    return;
                }
                // The original text, not the parsed float, is what gets sent, so "06.50" goes out
                // as typed.
                users_diabetes_xy_add();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_sure:
                LogUtils.log("time++++", wheelMain.getTime());
                dialog.dismiss();
                tv_time.setText(wheelMain.getTime());
                // Label and ctime are both taken from the picker's text, so what is shown matches
                // what is sent.
                ctime = TimeUtils.stringTomillis(wheelMain.getTime());
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_right:
                Intent intent = new Intent(mContext, MyBloodSugarActivity.class);
                // Opens the record list with index 1; AddMedicalHistoryActivity opens the same
                // activity with index 5.
                intent.putExtra("index", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Message code that ties the request to the matching case in handler's switch.
     */
    private final int users_diabetes_thxhdb_add = 1;

    private void users_diabetes_xy_add() {
        // The progress dialog is shown before the request goes out; handler dismisses it when the
        // reply arrives.
        showDialogFragment("");
        String url = "http://203.0.113.10/users/diabetes/thxhdb/add/" + uuid;
        Message message = handler.obtainMessage();
        message.what = users_diabetes_thxhdb_add;
        Map<String, String> map = new HashMap<String, String>();
        map.put("thxhdb", et_sugar_persent.getText().toString());
        map.put("rt", ctime + "");
        requestData(1, url, map, message);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive while the activity is finishing are ignored; otherwise the
            // progress dialog is closed first.
            if (!isFinishing()) {
                Boolean result;
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_diabetes_thxhdb_add:
                        result = (Boolean) onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
                        // A null result adds no toast here; true saves and finishes, false keeps
                        // the form open for another try.
                        if (result != null) {
                            if (result) {
                                ToastUtil.show(mContext, "保存成功", true);
                                finish();
                            } else {
                                ToastUtil.show(mContext, "保存失败", true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
