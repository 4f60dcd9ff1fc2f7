/*
 * Shows one doctor's or one team's profile, then books a paid phone consultation with them. The
 * profile comes either as a serialized object in the launching intent or, when a doctor or team id
 * is passed, from a network request whose reply comes back through the handler. The user picks a
 * time slot and a payment method on child screens whose results return through onActivityResult.
 * Submitting first checks for existing bookings and then posts the booking. A reply carrying a
 * charge opens the payment screen, and success ends in a dialog that closes this screen.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.activity2.PrivateDoctorSubscribeTimeActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.CallYuyueHistoryInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.PhoneYuyueInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 电话预约界面
 */
public class TelephonyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 电话咨询价格
     */
    private static final int phone_consult = 1;

    /**
     * 提交电话预约
     */
    private static final int call_yuyue = 2;

    /**
     * 获取医生详情标记
     */
    private static final int doctor_flag = 3;

    /**
     * 获取团队健康详情标记
     */
    private static final int group_flag = 4;

    /**
     * 查询是否有预约
     */
    private static final int searchYuyue = 5;

    /**
     * 预约时间返回数据
     */
    private static final int result_1 = 101;

    /**
     * 支付类型
     */
    private static final int result_2 = 102;

    /**
     * 支付界面返回
     */
    private static final int result_3 = 103;

    /**
     * 是否收藏过 1：没有 2：收藏过
     */
    private int collectFlag = 1;

    // 控件
    private ImageView iv_back, iv_image;
    /**
     * Rating bar filled with the average score computed in initData, the same value shown as text
     * in tv_rate.
     */
    private RatingBar rg_bar;
    private TextView tv_title, tv_name, tv_hospital, tv_doctorType, tv_money, tv_buy_count,
            tv_content, tv_rate, tv_phone, tv_subscribe, tv_pay;
    private LinearLayout ll, ll_subscribe, ll_pay;
    private Button bt_sure;

    // 对话框
    private CurstomAlertDiaLog dialog, dialogSearchAfter;

    /**
     * Doctor and team ids from the intent; getStringExtra may replace these defaults with null,
     * which TextUtils.isEmpty treats as empty, and did is tested before gid wherever both are
     * checked.
     */
    private String did = "";
    private String gid = "";

    /**
     * pay_type is the channel code sent with the booking; pay_value is the label shown to the user
     * and handed back to the chooser as its current selection.
     */
    private String pay_type = "", pay_value = "";
    /**
     * Parallel arrays: the label at index i maps to the code at the same index, so both must keep
     * the same length and order, e.g. the second label yields "upacp".
     */
    private String[] arr = {"微信", "银联支付", "支付宝"};
    private String[] arr_type = {"wx", "upacp", "alipay"};

    /**
     * Profile being booked; in every branch that tests both, doctorInfo wins over groupInfo, and
     * if both are null nothing is shown or sent as an id.
     */
    private AskDoctorExpertInfo doctorInfo;
    private GroupExpertInfo groupInfo;
    /**
     * Filled from the time picker result; date and time must both be non-empty before the submit
     * checks pass, and price is in hundredths of the displayed amount.
     */
    private String date;
    private String time;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set, so the choice between showing passed-in data
        // and fetching it can be made right after initView.
        did = getIntent().getStringExtra("did");
        gid = getIntent().getStringExtra("gid");
        doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
        groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");

        setContentView(R.layout.activity_private_doctor_details);

        // Views must be looked up before initData or the fetch reply writes into them.
        initView();

        // 没有传入医生或团队id时直接使用传入的详情
        if (TextUtils.isEmpty(did) && TextUtils.isEmpty(gid)) {
            // Neither id given: use the serialized profile from the intent directly, with no
            // request.
            initData();
        } else {
            getData();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 左上角切换..
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is shown only when activityCount is 3 or more, or exactly -1;
        // otherwise it stays at its layout visibility.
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

        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_pay.setOnClickListener(this);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
        rg_bar = (RatingBar) findViewById(R.id.rg_bar);
        tv_rate = (TextView) findViewById(R.id.tv_rate);

        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);

        tv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
        ll_subscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        ll_subscribe.setOnClickListener(this);

        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (doctorInfo != null) {// 医生
            tv_title.setText(doctorInfo.name);
            tv_name.setText(doctorInfo.name);
            tv_hospital.setText(doctorInfo.orgnization);
            if (TextUtils.isEmpty(doctorInfo.title)) {
                tv_doctorType.setVisibility(View.GONE);
            } else {
                tv_doctorType.setText(doctorInfo.title);
            }
            tv_content.setText(doctorInfo.skill);
            tv_buy_count.setText(doctorInfo.bought);

            ImageLoaderUtils.displayImage("http://images.example/" + doctorInfo.uuid + "?"
                    + doctorInfo.updatetime, iv_image, R.drawable.pic_nomal);

            String rate = "0";
            float getrate = 0;
            // The average is skipped when either field is empty or the rated count is zero,
            // leaving rating 0 and text "0"; e.g. rate "45" over rated "10" gives 4.5, shown as
            // "4.5", while 10 over 3 gives 3.333…, shown as "3.3" by the "#.#" pattern.
            if (!TextUtils.isEmpty(doctorInfo.rated) && !TextUtils.isEmpty(doctorInfo.rate)
                    && Integer.parseInt(doctorInfo.rated) != 0) {
                getrate = (Integer.parseInt(doctorInfo.rate)) / (Float.parseFloat(doctorInfo.rated));
                rate = new DecimalFormat("#.#").format(getrate);
            }
            tv_rate.setText(rate);
            rg_bar.setRating(getrate);

        } else if (groupInfo != null) {// 团队
            // For a team the header tap is unhooked, so it no longer opens the doctor detail page
            // that ll otherwise leads to.
            ll.setOnClickListener(null);
            tv_title.setText("电话咨询");
            tv_name.setText(groupInfo.orgnization);
            tv_hospital.setText(groupInfo.area);
            tv_doctorType.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
            tv_buy_count.setText(groupInfo.bought);

            ImageLoaderUtils.displayImage("http://images.example/" + groupInfo.uuid + "?"
                    + groupInfo.updatetime, iv_image, R.drawable.pic_nomal);

            String rate = "0";
            float getrate = 0;
            if (!TextUtils.isEmpty(groupInfo.rated) && !TextUtils.isEmpty(groupInfo.rate)
                    && Integer.parseInt(groupInfo.rated) != 0) {
                getrate = (Integer.parseInt(groupInfo.rate)) / (Float.parseFloat(groupInfo.rated));
                rate = new DecimalFormat("#.#").format(getrate);
            }
            tv_rate.setText(rate);
            rg_bar.setRating(getrate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 回退
                // Passes the "collect" extra with result code 1 to the caller only when
                // collectFlag is 2; with the default 1 the screen just finishes with no result set
                // here.
                if (collectFlag == 2) {
                    Intent intent_back = new Intent();
                    intent_back.putExtra("collect", "collect");
                    setResult(1, intent_back);
                }
                finish();
                break;
            case R.id.ll:
                // Opens the doctor detail page with the current doctorInfo, which may still be
                // null if the fetch has not answered yet.
                Intent intent = new Intent(this, DoctorExpertInfoActivity.class);
                intent.putExtra("info", doctorInfo);
                startActivity(intent);
                break;
            case R.id.ll_subscribe:// 预约具体时间
                Intent intent_time = new Intent(this, PrivateDoctorSubscribeTimeActivity.class);
                // The time picker gets the doctor id or the team id from the loaded profile, not
                // from the intent extras, so it needs the profile to be present.
                if (doctorInfo != null) {
                    intent_time.putExtra("did", doctorInfo.uuid);
                } else if (groupInfo != null) {
                    intent_time.putExtra("gid", groupInfo.uuid);
                }
                startActivityForResult(intent_time, result_1);
                break;
            case R.id.ll_pay:// 支付类型选择
                Intent intent_pay = new Intent(mContext, StringDialogActivity.class);
                intent_pay.putExtra("title", "付款方式");
                // The current label is passed in so the chooser can show the existing selection;
                // the chosen label returns under request code result_2.
                intent_pay.putExtra("value", pay_value);
                intent_pay.putExtra("arr", arr);
                startActivityForResult(intent_pay, result_2);
                break;
            case R.id.bt_sure:// 提交预约
                // The confirm button does not submit directly: searchYuyue first asks whether
                // bookings already exist, and only the handler's reply leads to callYuyue.
                searchYuyue();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The progress dialog shown here is dismissed in handleMessage or in onHandleErrorMessage
        // once the reply arrives.
        showDialogFragment("");

        if (!TextUtils.isEmpty(did)) {// 医生
            Message msg = handler.obtainMessage();
            msg.what = doctor_flag;
            requestData(0, "http://203.0.113.10/doctor/getinfo/" + did, null, msg);
        } else if (!TextUtils.isEmpty(gid)) {// 团队健康
            Message msg = handler.obtainMessage();
            msg.what = group_flag;
            requestData(0, "http://203.0.113.10/group/getinfo/" + gid, null, msg);
        }
    }

    /**
     * 进入预约电话界面
     */
    private void callYuyue() {
        // Does nothing without a logged-in uuid. It repeats the same checks as searchYuyue because
        // it is also reached from the confirmation dialog after a network round trip.
        if (!TextUtils.isEmpty(uuid)) {
            String phone_num = tv_phone.getText().toString();
            if (TextUtils.isEmpty(phone_num)) {
                ToastUtil.show(mContext, "接听电话不能为空", true);
            } else if (!isMobileNO(phone_num)) {
                ToastUtil.show(mContext, "接听电话有误", true);
            } else if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
                ToastUtil.show(mContext, "预约时间不能为空", true);
            } else if (TextUtils.isEmpty(pay_type)) {
                ToastUtil.show(mContext, "请选择付款方式", true);
            } else {
                showDialogFragment("");

                // Form sent with the booking: user id, exactly one of did or gid when a profile is
                // loaded, the chosen slot, the phone to be called, and the payment channel code.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uuid);
                if (doctorInfo != null) {
                    map.put("did", doctorInfo.uuid);
                } else if (groupInfo != null) {
                    map.put("gid", groupInfo.uuid);
                }
                map.put("date", date);
                map.put("time", time);
                map.put("phone", phone_num);
                map.put("channel", pay_type);

                Message msg = handler.obtainMessage();
                msg.what = call_yuyue;

                LogUtils.log("map", map.toString());
                // The reply is routed to the call_yuyue case of the handler, which decides between
                // the success dialog and the payment screen.
                requestData(1, "http://203.0.113.10/call_yuyue_v2", map, msg);
            }
        }
    }

    /**
     * 购买前查询是否有有效预约
     */
    private void searchYuyue() {
        if (!TextUtils.isEmpty(uuid)) {
            String phone_num = tv_phone.getText().toString();
            if (TextUtils.isEmpty(phone_num)) {
                ToastUtil.show(mContext, "接听电话不能为空", true);
            } else if (!isMobileNO(phone_num)) {
                ToastUtil.show(mContext, "接听电话有误", true);
            } else if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
                ToastUtil.show(mContext, "预约时间不能为空", true);
            } else if (TextUtils.isEmpty(pay_type)) {
                ToastUtil.show(mContext, "请选择付款方式", true);
            } else {
                showDialogFragment("");

                // The query path is built from the intent ids first, then from the loaded
                // profile's uuid; if none is set the url stays empty.
                String url = "";
                if (!TextUtils.isEmpty(did)) {// 医生
                    url = "http://203.0.113.10/query/call_yuyue/bydid/" + uuid + "/" + did;
                } else if (!TextUtils.isEmpty(gid)) {
                    url = "http://203.0.113.10/query/call_yuyue/bydid/" + uuid + "/" + gid;
                } else if (doctorInfo != null) {
                    url = "http://203.0.113.10/query/call_yuyue/bydid/" + uuid + "/" + doctorInfo.uuid;
                } else if (groupInfo != null) {
                    url = "http://203.0.113.10/query/call_yuyue/bydid/" + uuid + "/" + groupInfo.uuid;
                }

                Message msg = handler.obtainMessage();
                msg.what = searchYuyue;

                requestData(0, url, null, msg);
            }
        }
    }

    /**
     * 回调结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Time slot result: date and time feed the booking form, "data" is the display text, and
        // price replaces the amount shown.
        if (requestCode == result_1 && data != null) {// 时间
            date = data.getStringExtra("date");
            time = data.getStringExtra("time");
            tv_subscribe.setText(data.getStringExtra("data"));
            price = data.getStringExtra("price");
            try {
                // Price arrives in hundredths, e.g. "12345" becomes 123.45 shown as "￥123.45" and
                // "1000" becomes "￥10", since "#.##" drops trailing zeros; a price that fails to
                // parse leaves the amount text unchanged.
                float pri = (float) (Float.parseFloat(price) / 100.0);
                tv_money.setText("￥" + new DecimalFormat("#.##").format(pri));
            } catch (Exception e) {
            }
        } else if (requestCode == result_2 && data != null) {// 支付类型返回结果
            // The label is matched case-insensitively against arr and mapped to the code at the
            // same index; a label that matches nothing updates pay_value but leaves pay_type and
            // the shown text as they were.
            pay_value = data.getStringExtra("value");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equalsIgnoreCase(pay_value)) {
                    pay_type = arr_type[i];
                    tv_pay.setText(pay_value);
                    return;
                }
            }
        } else if (requestCode == result_3 && data != null) {
            showCurstomDialog();
        }
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Replies arriving after the screen has begun finishing are ignored so that no views
            // or dialogs are touched on a closing activity; the code reads msg.obj as a string, so
            // the reply must be set.
            if (!isFinishing()) {
                String result = msg.obj.toString();
                LogUtils.log("电话预约界面++++", result);
                dismissDialogFragment();
                switch (msg.what) {
                    case call_yuyue:// 提交预约
                        PhoneYuyueInfo info = (PhoneYuyueInfo) TelephonyActivity.this
                                .onHandleErrorMessage(ParserManager.submitPhoneYuyue(result));
                        if (info != null) {
                            // No charge in the reply means no payment step is needed and the
                            // booking is complete at once.
                            if (TextUtils.isEmpty(info.charge)) {
                                showCurstomDialog();
                            } else {
                                // 跳转到支付界面
                                Intent intent = new Intent(mContext, PaymentListActivity.class);
                                // The payment screen gets the charge, the fixed f_type 4, the
                                // channel code and the target id; for teams it also gets tuijian
                                // and the amount text currently shown.
                                intent.putExtra("charge", info.charge);// 提交订单
                                intent.putExtra("f_type", 4);// 单次交易
                                intent.putExtra("payType", pay_type);// 支付类型
                                if (doctorInfo != null) {
                                    intent.putExtra("did", doctorInfo.uuid);
                                } else if (groupInfo != null) {
                                    intent.putExtra("gid", groupInfo.uuid);
                                    intent.putExtra("tuijian", groupInfo.tuijian);
                                    intent.putExtra("group_price", tv_money.getText().toString());
                                }
                                startActivityForResult(intent, result_3);
                            }
                        }
                        break;
                    case searchYuyue:// 购买前查询
                        Object obj = TelephonyActivity.this
                                .onHandleErrorMessage(ParserManager.getcall_yuyueHistory(result));
                        if (obj != null) {
                            List<CallYuyueHistoryInfo> list = (List<CallYuyueHistoryInfo>) obj;
                            // A non-empty list of existing bookings triggers the confirmation
                            // dialog; an empty list goes straight to submission.
                            if (list.size() > 0) {// 有未完成的订单，询问是否继续购买
                                showSearchDialog();
                            } else {
                                // 进入预约电话界面
                                callYuyue();
                            }
                        }
                        break;
                    case doctor_flag:// 获取医生详情
                        Object obj_doctor = TelephonyActivity.this
                                .onHandleErrorMessage(ParserManager
                                        .getAskDoctorInfoExpertParser(result));
                        if (obj_doctor != null) {
                            // The fetched profile replaces whatever came from the intent, and
                            // initData then fills the views from it.
                            doctorInfo = (AskDoctorExpertInfo) obj_doctor;
                            initData();
                        }
                        break;
                    case group_flag:// 获取团队健康
                        Object obj_group = TelephonyActivity.this
                                .onHandleErrorMessage(ParserManager
                                        .getGroupExpertDetailParser(result));
                        if (obj_group != null) {
                            groupInfo = (GroupExpertInfo) obj_group;
                            initData();
                        }
                        break;
                    // Reads a JSON reply of type "CallYuyue" and shows its price with the same
                    // hundredths conversion; any parse failure clears the amount text.
                    case phone_consult:// 选择具体时间后的返回数据
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optString("type").equalsIgnoreCase("CallYuyue")) {
                                price = object.optString("price");
                                float pri = (float) (Float.parseFloat(price) / 100.0);
                                tv_money.setText("￥" + new DecimalFormat("#.##").format(pri));
                            }
                        } catch (Exception e) {
                            tv_money.setText("");
                        }
                        break;
                }
            }
        }

        /**
         * 弹出是否确认继续购买此电话咨询弹框
         */
        private void showSearchDialog() {
            // Confirming runs callYuyue; cancelling only closes the dialog, so no booking is sent.
            dialogSearchAfter = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否确认继续购买该电话咨询服务?",
                    "您有未完成的订单，请前往我的订单查看", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
                        public void onAlertBtnClick(Dialog dialog) {
                            dialog.dismiss();
                            // 进入预约电话界面
                            callYuyue();
                        }
                    }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
                        @Override
                        public void onAlertBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialogSearchAfter.show();
        }
    };

    @Override
    public Object onHandleErrorMessage(Object param) {
        // Gatekeeper for every parsed reply: it hides the progress dialog and returns the object
        // only when it is neither null nor an ErrorInfo, so callers test for null before using it.
        Object result = null;
        dismissDialogFragment();
        if (param == null) {

        } else if (param instanceof ErrorInfo) {
            // This one error code shows the dialog that points to the order list for payment; any
            // other error gets a generic toast.
            if ("E010003A".equalsIgnoreCase(((ErrorInfo) param).code)) {
                showYuyueFailDialog();
            } else {
                ToastUtil.show(mContext, "获取数据错误", true);
            }
        } else {
            result = param;
        }
        return result;
    }

    /**
     * 判断是否为合法手机号
     */
    public boolean isMobileNO(String mobiles) {
        // Delegates phone validation so that searchYuyue and callYuyue apply the same rule.
        return OthersUtils.isMobileNO(mobiles);
    }

    /**
     * 预约成功
     */
    public void showCurstomDialog() {
        // Pressing the single button closes the dialog and finishes this screen, ending the
        // booking flow.
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "电话预约成功",
                new CurstomAlertDiaLog.OnAlertBtnClickListener() {

                    public void onAlertBtnClick(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * 提示支付
     */
    public void showYuyueFailDialog() {
        // The first button opens the pending orders list before closing the dialog; the second
        // only closes it. Either way this screen stays open.
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "您的电话预约订单已提交，请到  我的订单-电话服务  里支付",
                new CurstomAlertDiaLog.OnAlertBtnClickListener() {

                    public void onAlertBtnClick(Dialog dialog) {
                        Intent intent = new Intent(mContext, MyOrderPayListActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

                    public void onAlertBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

}
