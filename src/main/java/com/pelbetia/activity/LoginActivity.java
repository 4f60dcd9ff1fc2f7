/*
 * Signs a user in with an account and password and caches the session for the rest of the app.
 * login() checks both fields and posts the account with a PBKDF2-derived token. The Volley
 * callbacks pass each parsed reply through onHandleErrorMessage, which shows a toast for an
 * ErrorInfo and hands anything else back. On success onResponse rewrites the cached login values
 * and broadcasts. It then either finishes at once, when the local database already has the user,
 * or first calls getData to fetch and store the profile. Both success paths start ChatService, and
 * when flag is "2" they also open SlideMenuActivity with the "left" extra.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.LoginInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.service.ChatService;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.PBKDF2Manager;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.Map;

import zjtr.client.android.R;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {
    private EditText et_name;
    private EditText et_password;
    private TextView tv_psd;
    private Button bt_login, bt_right;
    private TextView tv_title;
    private ImageView iv_back;

    /**
     * Opened in onCreate and written by both response paths, so it must be set before any request
     * can complete.
     */
    private SharedPreferences prefrences;
    /**
     * Both values are captured when the login button is pressed; getParams later reads this
     * password field rather than the live EditText.
     */
    private String user;
    private String password;
    /**
     * "1" just closes this screen; "2" also reopens SlideMenuActivity with "left"; null or any
     * other value just closes.
     */
    private String flag;
    /**
     * Never read here, only forwarded unchanged to RegisterActivity.
     */
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand so the home icon can be set up before setContentView.
        View mainView = getLayoutInflater().inflate(R.layout.activity_login, null);
        ImageView iv_home = (ImageView) mainView.findViewById(R.id.iv_home);
        // The home icon is shown only when activityCount is at least 3 or exactly -1; otherwise it
        // keeps the layout's own visibility.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        // Either extra may be null; the later "1".equalsIgnoreCase(flag) style checks then match
        // neither branch.
        flag = getIntent().getStringExtra("flag");
        fromWhere = getIntent().getStringExtra("fromWhere");
        setContentView(mainView);
        initView(mainView);
        prefrences = getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LoginActivity.class.getSimpleName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化界面
     * 
     * @param mainView
     */
    public void initView(View mainView) {
        tv_psd = (TextView) mainView.findViewById(R.id.tv_psd);
        iv_back = (ImageView) mainView.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) mainView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        bt_right = (Button) mainView.findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        // Reuses the shared title bar: a back icon, a title and a right-hand button labelled as
        // register.
        tv_title.setText("用户登录");
        bt_right.setText("注册");
        et_name = (EditText) mainView.findViewById(R.id.et_phoneNumber);
        et_password = (EditText) mainView.findViewById(R.id.et_password);
        bt_login = (Button) mainView.findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        tv_psd.setOnClickListener(this);
    }

    /**
     * 返回键
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same flag branching as the back icon in onClick; the two must stay in step.
        if ("1".equalsIgnoreCase(flag)) {
            finish();
        } else if ("2".equalsIgnoreCase(flag)) {
            Intent intent = new Intent(mContext, SlideMenuActivity.class);
            intent.putExtra("left", "left");
            startActivity(intent);
        }
        this.finish();
    }

    @Override
    public void onClick(View view) {

        // Clicks are told apart by comparing view ids with the fields bound in initView.
        if (view.getId() == iv_back.getId()) {
            if ("1".equalsIgnoreCase(flag)) {
                finish();
            } else if ("2".equalsIgnoreCase(flag)) {
                Intent intent = new Intent(mContext, SlideMenuActivity.class);
                intent.putExtra("left", "left");
                startActivity(intent);
            }
            this.finish();
        } else if (view.getId() == bt_login.getId()) {
            login();
        } else if (view.getId() == bt_right.getId()) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            // Passes tag 1 and forwards fromWhere to the registration screen.
            intent.putExtra("tag", 1);
            intent.putExtra("fromWhere", fromWhere);
            startActivity(intent);
        } else if (view.getId() == tv_psd.getId()) {
            Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 登录操作
     */
    public void login() {

        user = et_name.getText().toString();
        password = et_password.getText().toString();

        // Only emptiness is checked, so an account or password of spaces is still sent.
        if (TextUtils.isEmpty(user)) {
            ToastUtil.show(this, "帐号不能为空", true);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "密码不能为空", true);
        } else {
            // The progress dialog is closed later by onHandleErrorMessage or onErrorResponse,
            // whichever runs.
            showDialogFragment("");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1/login", this, this) {

                /**
                 * 以post方式进行提交用户名密码
                 * 
                 * @see com.android.volley.Request#getParams()
                 */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // pbkdf2 gets the password, a constant salt, 100 and 16; its result goes to
                    // encode with "SHA1". The password itself is never posted.
                    String pw = PBKDF2Manager.encode("SHA1",
                            PBKDF2Manager.pbkdf2(password, "saltforetcm", 100, 16));
                    
                    // The POST body carries two fields: uid with the typed account and token with
                    // the derived value.
                    return new ApiParams()
                    .with("uid", user)
                    .with("token", pw);
                }

            };
            // The request is queued under the "login" tag.
            RequestManager.addRequest(stringRequest, "login");
        }
    }

    @Override
    public Object onHandleErrorMessage(Object objHandledInLoadingThread) {
        // Runs for both the login and profile replies, so the dialog is dismissed whatever the
        // outcome.
        dismissDialogFragment();
        Object obj = null;
        // Null stays null and an ErrorInfo becomes a toast and null. Any other object is returned
        // as is, so callers read null as "stop here".
        if (objHandledInLoadingThread == null) {
            return null;
        } else if (objHandledInLoadingThread instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) objHandledInLoadingThread;
            // Two codes get their own messages, wrong password and unknown account; every other
            // code gets a generic data-error toast.
            if (errorInfo.code.equalsIgnoreCase("E0100008")) {
                ToastUtil.show(mContext, "密码错误", true);
            } else if (errorInfo.code.equalsIgnoreCase("E0100003")) {
                ToastUtil.show(mContext, "账号不存在，请先注册", true);
            } else {
                ToastUtil.show(mContext, "获取数据错误", true);
            }

            return null;
        } else {
            obj = objHandledInLoadingThread;
        }

        return obj;
    }

    /**
     * 访问错误
     * 
     * @param error
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any transport failure, such as a timeout or no connection, ends here with the
        // network_error string.
        dismissDialogFragment();
        ToastUtil.show(this, getResources().getString(R.string.network_error), true);
    }

    /**
     * 返回数据
     * 
     * @param response
     * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
     */
    @Override
    public void onResponse(String response) {
        // The cast below assumes loginParse returns a LoginInfo whenever it does not return an
        // ErrorInfo or null.
        Object obj = onHandleErrorMessage(ParserManager.loginParse(response));
        if (obj != null) {
            LoginInfo loginInfo = (LoginInfo) obj;

            /** 清空所有登陆缓存数据 */
            SPManager.clearLoginInfo(prefrences);
            // Writes follow the clear so that no key from a previous account survives this
            // sign-in.
            SPManager.putBoolean(prefrences, "login_status", true);
            SPManager.putString(prefrences, "login_sessionkey", loginInfo.sessionkey);
            SPManager.putString(prefrences, "login_time", TimeUtils.getDate());

            SPManager.putString(prefrences, "login_token", loginInfo.token);

            // Falls back to the typed account text when the server sends no name.
            if (!TextUtils.isEmpty(loginInfo.name)) {
                SPManager.putString(prefrences, "login_user", loginInfo.name);
            } else {
                SPManager.putString(prefrences, "login_user",
                        et_name.getText().toString());
            }
            // Stores the result of ChangePassWrodActivity.getToken on the typed password, not the
            // pw value posted in getParams.
            SPManager.putString(prefrences, "login_pwd",
                    ChangePassWrodActivity.getToken(et_password.getText().toString()));
            SPManager.putString(prefrences, "login_uuid", loginInfo.uuid);
            SPManager.putString(prefrences, "login_vip", loginInfo.vip);
            // 登录成功后，广播通知--更新用户信息操作
            sendBroadcast(new Intent("android.intent.30submit"));

            /** 获取数据库用户内容 */
            uuid = loginInfo.uuid;
            // A null result means this user has no local record yet, so the profile is fetched
            // before the screen closes.
            UserInfo userInfo = sqliteManager.getUserInfo(uuid);
            if (userInfo == null) {
                getData();
            } else {

                // Closes this screen first, then starts the chat service and, for flag "2", the
                // menu screen.
                finish();
                Intent intent00 = new Intent(mContext, ChatService.class);
                startService(intent00);
                if ("2".equalsIgnoreCase(flag)) {
                    Intent intent0 = new Intent(mContext, SlideMenuActivity.class);
                    intent0.putExtra("left", "left");
                    startActivity(intent0);
                }
            }
        }
    }

    /**
     * 判断是否为电话号
     * 
     * @param mobiles
     * @return true为手机号码
     */
    public boolean isMobileNO(String mobiles) {
        // Simply delegates to OthersUtils.isMobileNO; login() does not call it.
        return OthersUtils.isMobileNO(mobiles);
    }

    /** 登陆之后获取账号信息 */
    private void getData() {
        // The profile URL is the base path with the uuid stored by onResponse appended.
        String url = "http://203.0.113.1/getinfo/" + uuid;
        StringRequest stringRequest = getStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String info) {
                        // Ignores a reply that arrives after the activity has begun finishing, so
                        // the UI and database are not touched late.
                        if (!isFinishing()) {
                            dismissDialogFragment();
                            LogUtils.log("dsfds", info);
                            Object obj = onHandleErrorMessage(ParserManager
                                    .getUserParse(info));
                            if (obj != null) {
                                ToastUtil.show(mContext, "登录成功", true);
                                UserInfo userinfo = (UserInfo) obj;
                                // Deleting before inserting replaces any older row for this uuid
                                // instead of adding a second one.
                                sqliteManager.deleteUserInfo(uuid);
                                sqliteManager.insertUserInfo(userinfo);
                                SPManager.putString(prefrences, "uid_etcm",
                                        userinfo.uid_etcm);
                                SPManager.putString(prefrences, "sp_key_integral",
                                        userinfo.integral);
                                // areaids is saved only when non-empty; an empty list writes
                                // nothing under that key.
                                if (userinfo.areaids.size() > 0) {
                                    SPManager.putJituanId(mContext, prefrences,
                                            OthersUtils.listToString(userinfo.areaids));
                                }
                                finish();
                                Intent intent00 = new Intent(mContext, ChatService.class);
                                startService(intent00);
                                if ("2".equalsIgnoreCase(flag)) {
                                    Intent intent0 = new Intent(mContext, SlideMenuActivity.class);
                                    intent0.putExtra("left", "left");
                                    startActivity(intent0);
                                }
                            }
                        }
                    }
                }, null);
        // Queued without a tag, unlike the login request.
        RequestManager.addRequest(stringRequest);
    }

}
