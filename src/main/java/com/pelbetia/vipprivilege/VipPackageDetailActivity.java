/*
 * Shows one meal order, passed in the intent extra "info", as a detail page with a title, its item
 * list, the service clinic, the address and a call button. onCreate reads the extra and then calls
 * initView, which sets up the toolbar and hands off to addChildView to inflate the detail block
 * into ll_content. A tap on the call button goes through onClick, which picks either a
 * single-number confirm dialog or a multi-number picker. Both start an ACTION_CALL intent with a
 * "tel:" URI. onResume and onPause pair MobclickAgent page start and end calls under the class's
 * simple name.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import zjtr.client.android.R;

public class VipPackageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout ll_content;
    private MealorderInfo info;
    private TextView tv_title;
    /**
     * Holds the most recent single-number confirm dialog built by showCursomDialog.
     */
    private CurstomAlertDiaLog dialog;
    private LinearLayout ll_phone;
    private TextView bt_cancel2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_package_detail);
        // Null when the extra is absent; the value has to be a Serializable MealorderInfo for the
        // cast to succeed.
        info = (MealorderInfo) getIntent().getSerializableExtra("info");
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home button is made visible only when activityCount is 3 or more, or exactly -1;
        // otherwise it keeps the visibility set in the layout.
        if (activityCount >= 3 || activityCount == -1)
            iv_home.setVisibility(View.VISIBLE);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        // A title is set only for the three card types listed, and all three produce the same
        // text: the order name plus a fixed suffix. Any other or empty ctype leaves the title text
        // as the layout defines it.
        if (!TextUtils.isEmpty(info.ctype) && info.ctype.equals("platinum-card")) {
            tv_title.setText(info.name + "详情");
        } else if (!TextUtils.isEmpty(info.ctype) && info.ctype.equals("diamond-card")) {
            tv_title.setText(info.name + "详情");
        } else if (!TextUtils.isEmpty(info.ctype) && info.ctype.equals("maxtor-card")) {
            tv_title.setText(info.name + "详情");
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // The detail block is built only when an order was passed in.
        if (info != null) {
            addChildView();
        }
    }

    private void addChildView() {
        // Inflated with no parent, so the block gets its layout params when it is added to
        // ll_content at the end of this method.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_package_detail, null);
        TextView tv_package_name = (TextView) view.findViewById(R.id.tv_package_name);
        TextView tv_package_content = (TextView) view.findViewById(R.id.tv_package_content);
        TextView tv_package_gname = (TextView) view.findViewById(R.id.tv_packagegname);
        TextView tv_package_address = (TextView) view.findViewById(R.id.tv_package_address);
        Button btn_call = (Button) view.findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);
        tv_package_name.setText(info.name);
        StringBuilder sbBuilder = new StringBuilder();
        // Each item becomes its desc, then "/", then its num inside a parenthesised suffix, with a
        // newline between items but none after the last. For example, items A (num 2) and B (num
        // 0) give two lines, ending in 2 and 0. An empty items list leaves the content text empty.
        for (int i = 0; i < info.items.size(); i++) {
            sbBuilder.append(info.items.get(i).desc);
            sbBuilder.append("/" + "(还剩" + info.items.get(i).num + "次)");
            if (i < info.items.size() - 1) {
                sbBuilder.append("\n");
            }
        }
        tv_package_content.setText(sbBuilder.toString());

        tv_package_gname.setText("服务医馆:" + info.gname);

        tv_package_address.setText("地址:" + info.addr);

        ll_content.addView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(VipPackageDetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(VipPackageDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // iv_back and btn_call both register this activity as their listener, so both clicks
        // arrive here.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_call:
                // An empty or null phone shows the no-phone toast. Several
                // numbers separated by "/" get a picker; split drops trailing empty pieces, so
                // "a/" yields a single-entry picker.
                if (!TextUtils.isEmpty(info.phone) && info.phone.contains("/")) {
                    String[] strs = info.phone.split("/");
                    showCursomDialog2(strs);
                } else if (!TextUtils.isEmpty(info.phone)) {
                    showCursomDialog(info.phone);
                } else {
                    ToastUtil.show(mContext, "暂无电话", true);
                }
                break;
        }
    }

    private void showCursomDialog(final String number) {
        // The first listener dismisses the dialog and places the call. ACTION_CALL dials directly
        // rather than opening the dialer, which needs the CALL_PHONE permission. The second
        // listener only dismisses the dialog.
        dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否拨打电话？", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
            @Override
            public void onAlertBtnClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent("android.intent.action.CALL", Uri
                        .parse("tel:" + number));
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

    /**
     * Builds a picker with one tappable row per number. Tapping a row dismisses the picker and
     * calls that number.
     */
    private void showCursomDialog2(final String[] numbers) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_number_select, null);
        bt_cancel2 = (TextView) view.findViewById(R.id.tv_cancle);
        bt_cancel2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll_phone = (LinearLayout) view.findViewById(R.id.ll_phone);
        for (int i = 0; i < numbers.length; i++) {
            View childView = getLayoutInflater().inflate(R.layout.textview_layout, null);
            TextView textView = (TextView) childView.findViewById(R.id.tv_phone);
            textView.setText(numbers[i]);
            // A final copy of the loop index is needed because the anonymous listener can only
            // capture effectively final locals.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.intent.action.CALL", Uri
                            .parse("tel:" + numbers[index]));
                    startActivity(intent);
                }
            });
            ll_phone.addView(childView);
        }
        dialog.setContentView(view);
        // With outside taps ignored, the picker closes through the cancel row, a number row or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
