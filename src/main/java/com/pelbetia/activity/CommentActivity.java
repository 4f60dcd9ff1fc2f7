/*
 * Collects a star rating and a text review and posts them to the server. An "order" bundle extra
 * picks order mode, where submitData2 reviews by orderid. Without it, submitData reviews the
 * consultation from the "info" extra, with msgtype chosen by isGroup. Both validate the input,
 * show progress and post with message code 1 or 2. The handler then treats a parsed "true" as
 * success. The overridden onHandleErrorMessage turns error objects into toasts and null, so the
 * success checks only ever see non-error results.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.vipprivilege.AssessListActivity;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 评价医生
 *
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView tv_title;
    private RatingBar rg_bar;

    private TextView tv_bar;

    private EditText et_comment;

    private Button bt_comment;
    /**
     * Read from the intent with a default of false; it picks msgtype "gquestion" over "question"
     * in submitData.
     */
    private boolean isGroup;
    private AskDoctorMessageInfo info = null;

    /**
     * Its presence switches the title, the submit path and the handler branch; it also supplies
     * paycard_type, orderid and gid.
     */
    private Bundle order;
    private String paycard_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        order = getIntent().getBundleExtra("order");
        info = (AskDoctorMessageInfo) getIntent().getSerializableExtra("info");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        // paycard_type is only read in order mode and stays null otherwise, which the card check
        // in handler case 2 relies on.
        if (order != null) {
            tv_title.setText("评价");
            paycard_type = order.getString("paycard_type");
        } else {
            tv_title.setText("给医生评价");
        }

        rg_bar = (RatingBar) findViewById(R.id.rg_bar);

        tv_bar = (TextView) findViewById(R.id.tv_bar);

        et_comment = (EditText) findViewById(R.id.et_comment);

        bt_comment = (Button) findViewById(R.id.bt_comment);
        bt_comment.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CommentActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CommentActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public Object onHandleErrorMessage(Object object) {
        // Any ErrorInfo becomes null after a toast: code "E010007D" gets the already-reviewed
        // message, all other codes get a generic data error message. Non-error objects pass
        // through unchanged.
        if (object != null && object instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) object;
            if (errorInfo.code.equals("E010007D")) {
                ToastUtil.show(this.mContext, "您已经评价过该产品", true);
            } else {
                ToastUtil.show(this.mContext, "获取数据错误", true);
            }
            object = null;
        }
        return object;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_comment:
                // The order bundle decides which endpoint and message code are used.
                if (order != null) {
                    submitData2();
                } else {
                    submitData();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void submitData() {//提交评价
        // A progress of 0 means no star is chosen and is rejected first; an empty review is
        // rejected next. Only when both checks pass is a request sent.
        int rate = rg_bar.getProgress();
        String comments = et_comment.getText().toString();
        if (rate == 0) {
            ToastUtil.show(mContext, "请选择评分", true);
        } else if (TextUtils.isEmpty(comments)) {
            ToastUtil.show(mContext, "评价内容不能为空", true);
        } else {
            showDialogFragment("");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uuid);
            // Group consultations are posted as "gquestion", others as "question".
            if (isGroup) {
                params.put("msgtype", "gquestion");
            } else {
                params.put("msgtype", "question");
            }

            // info must be non-null here, since this path is only taken when no order bundle was
            // passed and msgid comes from the intent's consultation.
            params.put("msgid", info.msgid);
            params.put("review", comments);
            params.put("rate", String.valueOf(rate));
            Message msg = handler.obtainMessage();
            // Code 1 routes the reply to the consultation branch of the handler.
            msg.what = 1;
            String url = "http://203.0.113.10/user/save_msgreview";//评价接口
            requestData(Request.Method.POST, url, params, msg);
        }
    }

    public void submitData2() {//提交评价
        int rate = rg_bar.getProgress();
        String comments = et_comment.getText().toString();
        if (rate == 0) {
            ToastUtil.show(mContext, "请选择评分", true);
        } else if (TextUtils.isEmpty(comments)) {
            ToastUtil.show(mContext, "评价内容不能为空", true);
        } else {

            showDialogFragment("");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uuid);

            // The order's id replaces msgid and msgtype in this request.
            params.put("orderid", order.getString("orderid"));
            params.put("review", comments);
            params.put("rate", String.valueOf(rate));
            Message msg = handler.obtainMessage();
            // Code 2 routes the reply to the order branch, which can open the assessment list.
            msg.what = 2;
            String url = "http://203.0.113.10/user/save_review";//评价接口
            requestData(Request.Method.POST, url, params, msg);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies after finish are ignored so no toast or finish runs on a closing screen.
            if (isFinishing()) {
                return;
            }
            dismissDialogFragment();
            Object object;
            String json = msg.obj.toString();
            LogUtils.log("json++", json);
            switch (msg.what) {
                case 1:
                    // Success needs the parsed result's string to equal "true" ignoring case, e.g.
                    // "TRUE" passes and "1" fails.
                    object = onHandleErrorMessage(ParserManager.getHealthPlanMeasurrParser(json));
                    if (object != null) {
                        if ("true".equalsIgnoreCase(object.toString())) {
                            ToastUtil.show(mContext, "评价提交成功", true);
                            // Result code 100 tells the caller that a review was saved before this
                            // screen closes.
                            setResult(100);
                            finish();
                        } else {
                            ToastUtil.show(mContext, "评价提交失败", true);

                        }
                    }

                    break;
                case 2:
                    object = onHandleErrorMessage(ParserManager.getHealthPlanMeasurrParser(json));
                    if (object != null) {
                        if ("true".equalsIgnoreCase(object.toString())) {
                            ToastUtil.show(mContext, "评价提交成功", true);
                            // After an order review succeeds, AssessListActivity opens only for a
                            // "jinzuan-card" or "zhizun-card" paycard_type with a non-empty gid.
                            // The gid is passed as group_id together with showDialog. Unlike case
                            // 1, no result code is set.
                            if ((OthersUtils.isEquals(paycard_type, "jinzuan-card") || OthersUtils.isEquals(paycard_type, "zhizun-card")) && order != null && !TextUtils.isEmpty(order.getString("gid"))) {
                                Intent intent = new Intent(mContext, AssessListActivity.class);
                                intent.putExtra("group_id", order.getString("gid"));
                                if (!TextUtils.isEmpty(order.getString("gid"))) {
                                    intent.putExtra("showDialog", true);
                                }
                                mContext.startActivity(intent);
                            }


                            finish();
                        } else {
                            ToastUtil.show(mContext, "评价提交失败", true);

                        }
                    }
                    break;


            }
        }
    };


    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors may arrive off the UI thread, so the dialog dismissal and the failure
        // toast are posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment();
                ToastUtil.show(mContext, "提交评价失败", true);
            }
        });
    }
}
