/*
 * Shows the payment screen for one appointment. It reads the order fields and the doctor or
 * department details from the launching Intent, fills the views, and sets the status text and
 * buttons from pay_status. For a "new" order, a one-second timer counts down what is left of an
 * hour measured from createtime. Pay either opens PaymentListActivity with a known charge or first
 * fetches the charge from the server. Each network call passes requestData a Message whose what is
 * one of three request codes, and the shared handler dispatches the reply by that code. A returned
 * payment result switches the screen to the in-process state, draws a QR code for the order and
 * sets payFlag so that leaving reports RESULT_OK.
 */
package com.pelbetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 预约支付
 */
public class SubscribePayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 获取支付凭据
     **/
    private static final int get_charge = 2;
    /**
     * 取消预约
     **/
    private static final int cancel_Reserve = 1;
    /**
     * 获取安全码
     **/
    private static final int user_safecode = 7;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_count_down;
    private ImageView iv_image;
    private TextView tv_doctor_name;
    private TextView tv_hospital;
    private TextView tv_doctorType;
    private TextView tv_skill;
    private TextView tv_safe_code;
    private ImageView iv_qr;
    private Button bt_pay;
    private Button bt_get_safe_code;
    private Button bt_cancel_sub;
    private TextView tv_paynumber;
    private TextView tv_pay_time;
    private TextView tv_status;
    private TextView tv_price;
    private LinearLayout ll_bottom;
    private LinearLayout ll_safecode;
    /** 判断是已支付还是未支付 **/
    private int payFlag = 0;

    private String flag = "";
    private String _id;
    private String pay_time;
    private String pay_status;
    private String price;
    private String payid;
    /**
     * Charge token from the Intent; when it is empty, bt_pay fetches one from the server before
     * opening the payment list.
     */
    private String charge;
    private String createtime;
    /**
     * JSON text holding the type and order id, built when the order is or becomes in process; it
     * is drawn as the QR code and sent as "args" when asking for a safe code, and stays empty
     * before that.
     */
    private String qr_codeString = "";
    private AskDoctorExpertInfo doctorInfo;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        _id = intent.getStringExtra("_id");
        doctorInfo = (AskDoctorExpertInfo) intent.getSerializableExtra("doctorInfo");
        payid = intent.getStringExtra("payid");
        pay_time = intent.getStringExtra("pay_time");
        pay_status = intent.getStringExtra("pay_status");
        charge = intent.getStringExtra("charge");
        price = intent.getStringExtra("price");
        createtime = intent.getStringExtra("createtime");
        // The layout must be set before initView looks up views, and initData runs after initView
        // because it writes into the fields initView assigns.
        setContentView(R.layout.activity_subscribe_specialist);
        initView();
        initData();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount is at least 3 or exactly -1;
        // otherwise it keeps the layout's own visibility.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        bt_get_safe_code = (Button) findViewById(R.id.bt_get_safe_code);
        bt_get_safe_code.setOnClickListener(this);
        tv_safe_code = (TextView) findViewById(R.id.tv_safe_code);
        ll_safecode = (LinearLayout) findViewById(R.id.ll_safecode);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.GONE);
        tv_paynumber = (TextView) findViewById(R.id.tv_paynumber);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        tv_price = (TextView) findViewById(R.id.tv_price);
        // An empty or "0" price shows either "￥0" or the free label, chosen by the doctor's vip
        // flag being "true" ignoring case.
        if (TextUtils.isEmpty(price) || price.equals("0")) {
            if ("true".equalsIgnoreCase(doctorInfo.vip)) {
                tv_price.setText("￥0");
            } else {
                tv_price.setText("免费");
            }
        } else {
            // 价格以分为单位
            float fl = (float) (Float.parseFloat(price) / 100.0);
            // Divides the amount in fen by 100 and formats it with at most two decimals: "1999"
            // gives "￥19.99", while "2000" gives "￥20" because #.## drops trailing zeros.
            DecimalFormat df = new DecimalFormat("#.##");
            tv_price.setText("￥" + df.format(fl));
        }
        bt_pay.setOnClickListener(this);
        bt_cancel_sub = (Button) findViewById(R.id.bt_cancel_sub);
        bt_cancel_sub.setOnClickListener(this);
    }

    private void initData() {
        if (doctorInfo != null) {
            // An empty gvip means a single doctor. Otherwise it is a key department: the name view
            // shows the organization, the hospital view shows the area, and the title line is
            // hidden.
            if (TextUtils.isEmpty(doctorInfo.gvip)) {
                tv_title.setText("预约医生");
                ImageLoaderUtils.displayImage("http://images.example/" + doctorInfo.uuid + "?" +
                        doctorInfo.updatetime, iv_image, R.drawable.pic_nomal);
                tv_doctor_name.setText(doctorInfo.name);
                tv_hospital.setText(doctorInfo.orgnization);
                tv_doctorType.setText(doctorInfo.title);
                tv_skill.setText(doctorInfo.skill);
            } else {
                tv_title.setText("预约重点科室");
                ImageLoaderUtils.displayImage("http://images.example/" + doctorInfo.uuid + "?" + doctorInfo.updatetime, iv_image, R.drawable.pic_nomal);
                tv_doctor_name.setText(doctorInfo.orgnization);
                tv_hospital.setText(doctorInfo.area);
                tv_doctorType.setVisibility(View.GONE);
                tv_skill.setText(doctorInfo.skill);
            }
        }
        // Only the first six characters of the id are shown, so "a1b2c3d4" is displayed as
        // "a1b2c3"; shorter ids appear in full.
        if (_id.length() > 6) {
            String shortId = _id.substring(0, 6);
            tv_paynumber.setText(shortId);
        } else {
            tv_paynumber.setText(_id);
        }
        tv_pay_time.setText(pay_time);
        // Four statuses are handled. For any other value the buttons keep their layout visibility,
        // and the pay bar stays hidden from initView.
        if ("inprocess".equalsIgnoreCase(pay_status)) {
            tv_status.setText("进行中");
            tv_status.setTextColor(Color.parseColor("#ffae00"));
            ll_bottom.setVisibility(View.GONE);
            bt_pay.setVisibility(View.GONE);
            bt_cancel_sub.setVisibility(View.GONE);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("type", "yuyue");
            paramsMap.put("orderId", payid);
            ll_safecode.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(paramsMap);
                qr_codeString = jsonObject.toString();
                // Renders the order JSON as a square QR code 200dp on each side, converted to
                // pixels for this screen.
                iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString, TextContentUtils.Dp2Px(mContext, 200), TextContentUtils.Dp2Px(mContext, 200)));
            } catch (Exception ex) {

            }
            bt_get_safe_code.setVisibility(View.VISIBLE);
        } else if ("complete".equalsIgnoreCase(pay_status)) {
            tv_status.setText("已完成");
            tv_status.setTextColor(Color.parseColor("#919191"));
            ll_bottom.setVisibility(View.GONE);
            bt_pay.setVisibility(View.GONE);
            bt_cancel_sub.setVisibility(View.GONE);
        } else if ("cancel".equalsIgnoreCase(pay_status)) {
            tv_status.setText("已关闭");
            tv_status.setTextColor(Color.parseColor("#888888"));
            ll_bottom.setVisibility(View.GONE);
            bt_pay.setVisibility(View.GONE);
            bt_cancel_sub.setVisibility(View.GONE);
        } else if ("new".equalsIgnoreCase(pay_status)) {
            tv_status.setText("未付款");
            tv_status.setTextColor(Color.parseColor("#f90000"));
            ll_bottom.setVisibility(View.VISIBLE);
            bt_pay.setVisibility(View.VISIBLE);
            bt_cancel_sub.setVisibility(View.VISIBLE);
            // The countdown starts only for unpaid orders, because only they show the pay bar that
            // it toggles.
            countDown(createtime, this, tv_count_down);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pay:
                // With no charge yet, the charge is fetched first and the handler opens the
                // payment list. With a charge, the list opens at once, without the f_type extra.
                if (TextUtils.isEmpty(charge)) {
                    getChargeValue();
                } else {
                    Intent intent = new Intent(mContext, PaymentListActivity.class);
                    intent.putExtra("charge", charge);
                    intent.putExtra("price", tv_price.getText().toString());
                    // Uses get_charge as the request code so that onActivityResult recognizes the
                    // return from the payment list.
                    startActivityForResult(intent, get_charge);
                }
                break;
            case R.id.bt_get_safe_code:
                user_safecode();
                break;
            case R.id.bt_cancel_sub:
                cancelReserve();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a safe code tied to the QR text and shows a dialog until the handler receives the
     * reply.
     */
    private void user_safecode() {
        showDialogFragment("");
        String url = "http://203.0.113.10/user/safecode";
        Message message = handler.obtainMessage();
        message.what = user_safecode;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uuid);
        // A safe code stored earlier is sent as "before"; on the first request the key is left
        // out.
        if (!TextUtils.isEmpty(prefrences.getString("safe_code", ""))) {
            params.put("before", prefrences.getString("safe_code", ""));
        }
        params.put("args", qr_codeString);
        requestData(1, url, params, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the payment list that carries data counts as paid; resultCode is not
        // checked.
        if (requestCode == get_charge) {
            if (data != null) {
                tv_status.setText("进行中");
                tv_status.setTextColor(Color.parseColor("#ffae00"));
                bt_cancel_sub.setVisibility(View.GONE);
                bt_pay.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.GONE);
                // Marks the order as paid on this screen so that onBackPressed returns RESULT_OK
                // instead of a plain back.
                payFlag = 1;
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("type", "yuyue");
                paramsMap.put("orderId", payid);
                ll_safecode.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(paramsMap);
                    qr_codeString = jsonObject.toString();
                    iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString, TextContentUtils.Dp2Px(mContext, 200), TextContentUtils.Dp2Px(mContext, 200)));
                } catch (Exception ex) {

                }
                bt_get_safe_code.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a payment the caller receives RESULT_OK with an empty Intent; otherwise back keeps
        // its default behaviour.
        if (payFlag == 1) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void cancelReserve() {
        showDialogFragment("");
        String url = "http://203.0.113.10/yuyue/cancel";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uuid);
        // "uid" carries the signed-in user and "uuid" carries this appointment's _id.
        params.put("uuid", _id);
        Message message = handler.obtainMessage();
        message.what = cancel_Reserve;
        requestData(1, url, params, message);
    }

    public void getChargeValue() {
        showDialogFragment("");
        Message message = handler.obtainMessage();
        message.what = get_charge;
        // The charge query encodes the user and the order id in the path and sends no parameter
        // map.
        String url = "http://203.0.113.10/query/order/" + uuid + "/" + payid;
        requestData(0, url, null, message);
    }

    /**
     * Receives every reply from requestData and dispatches on message.what, which is one of
     * get_charge, cancel_Reserve or user_safecode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A reply that arrives after the screen starts finishing is dropped before it touches
            // the dialog or any view.
            if (isFinishing()) {
                return;
            }
            dismissDialogFragment();
            String json = message.obj.toString();
            switch (message.what) {
                case get_charge:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // This local charge shadows the field, so the field stays empty and the
                        // next press of Pay queries the server again.
                        String charge = jsonObject.optString("charge");
                        if (TextUtils.isEmpty(charge)) {
                            ToastUtil.show(mContext, "付款失败", true);
                            return;
                        }
                        Intent intent = new Intent(mContext, PaymentListActivity.class);
                        intent.putExtra("charge", charge);
                        intent.putExtra("price", tv_price.getText().toString());
                        // f_type 4 is added only when the charge came from this query.
                        intent.putExtra("f_type", 4);
                        startActivityForResult(intent, get_charge);
                    } catch (Exception ex) {

                    }
                    break;
                case cancel_Reserve:
                    // A null result counts as failure. Only a result whose text is "true",
                    // ignoring case, closes the screen with RESULT_OK; any other non-null result
                    // does nothing.
                    Object cancel_Reserve = onHandleErrorMessage(ParserManager.getSubmitParser(json));
                    if (cancel_Reserve != null) {
                        String codeStr = cancel_Reserve.toString();
                        if ("true".equalsIgnoreCase(codeStr)) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                            ToastUtil.show(mContext, "已取消预约", true);
                        }
                    } else {
                        ToastUtil.show(mContext, "取消预约失败", true);
                    }
                    break;
                case user_safecode:
                    Object user_safecode = onHandleErrorMessage(ParserManager.getuser_safecode(json));
                    if (user_safecode != null) {
                        String safe_code = (String) user_safecode;
                        // The code is saved in preferences so the next safe-code request sends it
                        // back as "before", and the view is then filled from that saved value.
                        SPManager.putString(prefrences, "safe_code", safe_code);
                        ll_safecode.setVisibility(View.VISIBLE);
                        tv_safe_code.setText(prefrences.getString("safe_code", ""));
                    }
                    break;
            }
        }
    };

    /**
     * Seconds left to pay. countDown sets it and the timer task decrements it.
     */
    private int recLen = 0;
    private Timer timer = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any scheduled ticks once the screen is destroyed.
        if (timer!=null) {
            timer.cancel();
        }
    }
    /**
     * 倒计时
     *
     * @param createtime
     */
    public void countDown(String createtime, final Activity mActivity, final TextView tv) {
        // If createtime is null or not a number, parsing throws, the exception is caught and no
        // countdown runs.
        try {
            Calendar mCalendar = Calendar.getInstance();
            // Elapsed seconds since creation, turned into seconds left of one hour: created 600
            // seconds ago gives 600, then 3600 - 600 = 3000.
            recLen = (int) ((mCalendar.getTimeInMillis() - Long.parseLong(createtime)) / 1000);
            recLen = 3600 - recLen;
            timer = new Timer();
            TimerTask task = new TimerTask() {
                private int temp;
                private int temp2;
                // MINUTES is 3600 seconds, the whole window, and SECONDS is 60, so temp is whole
                // minutes and temp2 the remaining seconds.
                private static final int MINUTES = 60 * 60;
                private static final int SECONDS = 60;

                @Override
                public void run() {
                    // Timer ticks run on a background thread, so recLen changes and all view
                    // updates are posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() { // UI thread
                        @Override
                        public void run() {
                            // The value is decremented before it is shown. Starting from 3000, the
                            // first tick gives 2999, so temp is 49, temp2 is 59, and the text
                            // reads 49分59秒.
                            recLen--;
                            temp = recLen / SECONDS;
                            temp2 = recLen % SECONDS;
                            if (mActivity.isFinishing()) {
                                timer.cancel();
                            } else if (recLen <= 0) {
                                ll_bottom.setVisibility(View.GONE);
                                tv.setVisibility(View.GONE);
                                timer.cancel();
                            } else if (recLen <= SECONDS) {
                                ll_bottom.setVisibility(View.VISIBLE);
                                tv.setVisibility(View.VISIBLE);
                                tv.setText("请在" + (recLen < 10 ? ("0" + recLen) : (recLen)) + "秒内支付");
                            } else if (recLen <= MINUTES && recLen > SECONDS) {
                                tv.setVisibility(View.VISIBLE);
                                ll_bottom.setVisibility(View.VISIBLE);
                                tv.setText("请在" + (temp < 10 ? ("0" + temp) : temp) + "分" + (temp2 < 10 ? ("0" + temp2) : temp2) + "秒内支付");
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                                tv.setVisibility(View.GONE);
                                timer.cancel();
                            }
                        }
                    });
                }
            };
            // The first tick comes one second after scheduling and each later tick one second
            // apart, so each tick takes one second off recLen.
            timer.scheduleAtFixedRate(task, 1000, 1000);
        } catch (Exception e) {
        }
    }
}
