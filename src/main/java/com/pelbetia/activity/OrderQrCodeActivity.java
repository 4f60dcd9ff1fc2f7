/*
 * Shows a QR code for a meal order and fetches a safe code for it on request. onCreate reads the
 * order and an item id from the intent. initView packs the order id, rcode, user id and item id
 * into a JSON string and renders it as a 200 dp square code. The button posts that same JSON, plus
 * any safe code stored from an earlier request, and handler saves the returned code in preferences
 * and displays it. Between onStart and onStop a receiver listens for a broadcast that closes the
 * page with result 5 when it names this order.
 */
package com.pelbetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 订单二维码及安全码
 */
public class OrderQrCodeActivity extends BaseActivity implements OnClickListener {


    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_qr;
    private Button bt_get_safe_code;
    private TextView tv_safe_code;

    /**
     * Message what-code that routes safe-code replies to the matching branch in handler.
     */
    private static final int user_safecode = 7;//获取安全码

    private MealorderInfo info;

    /**
     * The JSON shown in the QR code; user_safecode sends the same string as "args", so it is built
     * in initView before the button can be tapped.
     */
    private String qr_codeString = "";
    private String itemid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_qr_code);
        // info must be present, because initView reads info._id and info.rcode and the receiver
        // compares info.oid.
        info = (MealorderInfo) getIntent().getSerializableExtra("info");
        itemid = getIntent().getStringExtra("itemid");
        initView();

    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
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
        tv_title.setText("我的订单");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        bt_get_safe_code = (Button) findViewById(R.id.bt_get_safe_code);
        bt_get_safe_code.setOnClickListener(this);
        tv_safe_code = (TextView) findViewById(R.id.tv_safe_code);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "vipmanager");
        map.put("orderId", info._id);
        map.put("uid", uuid);
        map.put("rcode", info.rcode);
        map.put("itemid", itemid);
        // Keys come out in HashMap iteration order, not in the order they were put.
        qr_codeString = new JSONObject(map).toString();
        try {
            // Width and height are both 200 dp converted to pixels. If the conversion or encoding
            // throws, the image view is left without a code.
            iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(qr_codeString, TextContentUtils.Dp2Px(mContext, 200), TextContentUtils.Dp2Px(mContext, 200)));
        } catch (Exception e) {

        }


    }


    private void user_safecode() {
        // The dialog shown here is dismissed in handleMessage when the reply arrives.
        showDialogFragment("");
        String url = "http://203.0.113.1/user/safecode";
        Message message = handler.obtainMessage();
        message.what = user_safecode;
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uuid);
        // The last stored safe code is sent as "before" only when one exists, so the first request
        // omits it.
        if (!TextUtils.isEmpty(prefrences.getString("safe_code", ""))) {
            param.put("before", prefrences.getString("safe_code", ""));
        }
        param.put("args", qr_codeString);
        requestData(1, url, param, message);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderQrCodeActivity.class.getSimpleName()); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderQrCodeActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before parsing, so it closes whatever the reply holds.
            if (!OrderQrCodeActivity.this.isFinishing()) {//如果该activity销毁了，就不走回调
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case user_safecode:
                        Object object = onHandleErrorMessage(ParserManager
                                .getuser_safecode(json));
                        if (object != null) {
                            String str = (String) object;
                            // Stored first and then read back for display, so the same value is
                            // what the next request sends as "before".
                            SPManager.putString(prefrences, "safe_code", str);
                            tv_safe_code.setText(prefrences.getString("safe_code", ""));
                        }
                        break;
                    default:
                        break;

                }
            }
        }


    };


    @Override
    public void onClick(View p1) {
        switch (p1.getId()) {
            case R.id.bt_get_safe_code:
                user_safecode();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }

    }

    /**
     * Broadcast action the receiver registered in onStart filters on.
     */
    public static final String pullReceiver = "com.pull.chatService";
    private PullBroadcastReceiver pr;

    @Override
    protected void onStart() {
        // A new receiver is made on each onStart and unregistered in onStop, so pr always refers
        // to the one currently registered.
        pr = new PullBroadcastReceiver();

        IntentFilter ifFilter = new IntentFilter();

        ifFilter.addAction(pullReceiver);

        registerReceiver(pr, ifFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(pr);
        super.onStop();
    }

    class PullBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a whitchOrderType of "ScanMealOrder" (any case) whose oid matches this order's
            // oid closes the page. It sets result code 5 for the caller before finishing.
            if (!TextUtils.isEmpty(intent.getStringExtra("whitchOrderType")) && intent.getStringExtra("whitchOrderType").equalsIgnoreCase("ScanMealOrder")) {
                if (OthersUtils.isEquals(intent.getStringExtra("oid"), info.oid)) {
                    OrderQrCodeActivity.this.setResult(5);
                    finish();
                }
            }

        }
    }
}
