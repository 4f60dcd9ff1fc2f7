/*
 * Shows one membership card type: its title, its benefit text with a styled heading, and the
 * user's balance when the user holds this same type. It also links to the consumption list and to
 * member groups. When the user holds no card, a button opens a dialog for a 16-character card
 * code. A valid code is POSTed, and a successful reply leads to a refresh of the stored user
 * record. The screen reads two intent extras: info, the card type shown, which must be present,
 * and goldenInfo, the user's own card, which may be null.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.GroupDetailActivity;
import com.pelbetia.activity.GroupOrDepartmentListActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class GoldenCardDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title,tv_all_money,tv_content;
    private ImageView iv_back;
    /**
     * Card type being displayed. Its type field is compared with gInfo.type to decide whether
     * balance and consumption details apply.
     */
    private NewcardsInfo info;
    /**
     * The user's own card, or null when the user holds none. Null leaves the code button visible
     * and the consumption row disabled.
     */
    private GoldenCardInfo gInfo;
    private RelativeLayout ll_consume_detail,to_vip_group;
    private EditText et_visit;
    private Button bt_cancel,bt_sure,bt_vip_invite_code;
    /**
     * Message code for replies to the card-code redemption request.
     */
    private final int users_pay_card_cardpass = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_card_detail);
        info = (NewcardsInfo) getIntent().getSerializableExtra("info");
        gInfo = (GoldenCardInfo) getIntent().getSerializableExtra("goldenInfo");
        initView();
        initData();
    }
    
    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        if(activityCount>=3||activityCount==-1){
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_consume_detail = (RelativeLayout)findViewById(R.id.ll_consume_detail);
        to_vip_group = (RelativeLayout)findViewById(R.id.to_vip_group);
        bt_vip_invite_code = (Button)findViewById(R.id.bt_vip_invite_code);
        ll_consume_detail.setOnClickListener(this);
        to_vip_group.setOnClickListener(this);
        bt_vip_invite_code.setOnClickListener(this);
        // Decides which actions are available. With no user card, the code button stays and the
        // consumption row is disabled. With a card, the button is hidden, and the row stays
        // enabled only when the card type equals the displayed type.
        if(gInfo!=null){
            bt_vip_invite_code.setVisibility(View.GONE);
            if(!info.type.equals(gInfo.type)){
                ll_consume_detail.setEnabled(false);
            }
        }else{
            ll_consume_detail.setEnabled(false);
        }
    }
    
    private void initData(){
        if(info.type.equals("zhizun-card")){
            tv_title.setText(info.name+"详情");
            tv_content.setText("至尊卡享受的权益：\n"+info.desc);
            SpannableString styledText = new SpannableString("至尊卡享受的权益：\n"+info.desc);   
         // Styles the first nine characters, the heading before the newline, with the green style
         // and the rest with the black style. The indexes assume that heading is exactly nine
         // characters long.
         styledText.setSpan(new TextAppearanceSpan(this, R.style.style_goldencard_green),0,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         styledText.setSpan(new TextAppearanceSpan(this, R.style.style_goldencard_black),9,styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         tv_content.setText(styledText, TextView.BufferType.SPANNABLE);
        }else if(info.type.equals("jinzuan-card")){
            tv_title.setText(info.name+"详情");
            SpannableString styledText = new SpannableString("翡翠卡享受的权益：\n"+info.desc);
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style_goldencard_green),0,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style_goldencard_black),9,styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(styledText, TextView.BufferType.SPANNABLE);
        }
        // The balance is divided by 100 with at most two decimals, so 5000 shows as 50; it is only
        // filled in when the user's card matches the displayed type.
        if(gInfo!=null&&info.type.equals(gInfo.type)){
            tv_all_money.setText("￥"+new DecimalFormat("#.##").format(gInfo.balance/100.0));
        }
    }
    /**
     * Shows the progress dialog and POSTs the user id, the card id and type, and the typed code.
     * It must run only after showCursomDialog has created et_visit.
     */
    private void users_pay_card_cardpass(){
        showDialogFragment("");
        String url = "http://203.0.113.1/users/pay_card_cardpass";
        Message message = handler.obtainMessage();
        message.what = users_pay_card_cardpass;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uuid);
        map.put("cid", info._id);
        map.put("type", info.type);
        map.put("cardno", et_visit.getText().toString());
        requestData(Method.POST, url, map, message);
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                case users_pay_card_cardpass:
                    // isTrueOrFalse yields a Boolean on a normal reply; the overridden
                    // onHandleErrorMessage below turns error replies into a toast and null.
                    Object users_pay = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
                    if (users_pay != null) {
                        if((Boolean) users_pay){
                            bt_vip_invite_code.setVisibility(View.GONE);
                            ToastUtil.show(mContext, "使用成功", true);
                            // On success the progress dialog is left open. getData closes it when
                            // the user info reply arrives, so the spinner covers both requests.
                            getData();
                        }else{
                            dismissDialogFragment();
                            ToastUtil.show(mContext, "使用失败", true);
                        }
                    }else{
                        dismissDialogFragment();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public Object onHandleErrorMessage(Object object) {
        // Maps known server error codes to specific toasts, and any other code to a generic one.
        // It returns null for every ErrorInfo so callers treat it as a failure, and passes any
        // other object through unchanged.
        if(object!=null&&object instanceof ErrorInfo){
            ErrorInfo info =(ErrorInfo) object;
            if(info.code.equals("E01000BC")){
                ToastUtil.show(mContext, "您已经是vip，无需申请", true);
            }else if(info.code.equals("E0100084")){
                ToastUtil.show(mContext, "卡密不存在", true);
            }else if(info.code.equals("E01000BE")){
                ToastUtil.show(mContext, "卡密类型不对", true);
            }else if(info.code.equals("E0100077")){
                ToastUtil.show(mContext, "卡密已经被使用", true);
            }else if(info.code.equals("E0100078")){
                ToastUtil.show(mContext, "卡密不可用", true);
            }else if(info.code.equals("E010004E")){
                ToastUtil.show(mContext, "创建系统订单失败", true);
            }else{
                ToastUtil.show(mContext, "获取数据错误", true);
            }
            return null;
        }
        return object;
    }

    /**
     * Reloads the user's profile after a successful redemption so the stored user row and the VIP
     * preferences show the new membership.
     */
    private void getData(){
        String url = "http://203.0.113.1/getinfo/" + uuid;
        StringRequest request = getStringRequest(Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(!isFinishing()){
                            dismissDialogFragment();
                            LogUtils.log("json++", response);
                            Object object = onHandleErrorMessage(ParserManager.getUserParse(response));
                            if(object != null){
                                UserInfo info = (UserInfo) object;
                                // The old row for this uuid is deleted before inserting, so the
                                // local store keeps a single record for the user.
                                sqliteManager.deleteUserInfo(uuid);
                                sqliteManager.insertUserInfo(info);
                                SPManager.putString(prefrences, "login_vip", info.vip);
                                SPManager.putString(prefrences, "login_vip_title", info.vip_title);
                            }
                        }
                    }
                }, null);
        RequestManager.addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(GoldenCardDetailActivity.class.getSimpleName()); 
        MobclickAgent.onResume(this);   
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(GoldenCardDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this); 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_consume_detail:
            Intent consume = new Intent(mContext, ConsumeDetailActivity.class);
            // gInfo is non-null here because the row is disabled in initView whenever gInfo is
            // null, and a disabled view delivers no clicks.
            consume.putExtra("_id", gInfo._id);
            startActivity(consume);
            break;
        case R.id.to_vip_group:
            // Opens the user's group directly when the card carries a group id; otherwise it opens
            // a group list with fixed title and source extras.
            if(gInfo!=null&&!TextUtils.isEmpty(gInfo.gid)){
                Intent  toGroupDetail = new Intent(this, GroupDetailActivity.class);
                toGroupDetail.putExtra("gid", gInfo.gid);
                startActivity(toGroupDetail);
            }else{
               
                Intent intent = new Intent(mContext, GroupOrDepartmentListActivity.class);
                intent.putExtra("title", "会员医馆");
                intent.putExtra("fromWhere", "group_more");
                startActivity(intent);
            }
            break;
        case R.id.bt_vip_invite_code:
            showCursomDialog();
            break;
        case R.id.iv_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }
    /**
     * Builds the card-code dialog each time the button is pressed and assigns its input and
     * buttons to the activity fields. users_pay_card_cardpass then reads the code from et_visit.
     */
    private void showCursomDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        LayoutInflater factory = getLayoutInflater();// 获取传入上下文的布局管理器
        View view = factory.inflate(R.layout.dialog_vip_private_clinic, null);
        et_visit = (EditText) view.findViewById(R.id.et_visit);
        // After this assignment tv_title refers to the dialog's title view, not the screen title
        // set in initData.
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        tv_title.setText("会员卡密");
        et_visit.setHint("请输入会员卡密");
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input and input of any length other than 16 show the same prompt. Only a
                // 16-character code is sent.
                if(TextUtils.isEmpty(et_visit.getText().toString())){
                    ToastUtil.show(mContext, "请输入16位卡密", true);
                }else if(et_visit.getText().toString().length()!=16){
                    ToastUtil.show(mContext, "请输入16位卡密", true);
                }else{
                    users_pay_card_cardpass();
                    // The dialog closes right after the request starts; the result is reported
                    // through toasts from the Handler.
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
