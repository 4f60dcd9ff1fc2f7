/*
 * Shared activity setup: on creation it locks portrait orientation, inflates the base layout,
 * registers with the ScreenManager stack, stores this year's solar terms, and caches login and
 * version values from shared preferences, which onResume rereads. Network helpers build Volley
 * string requests whose headers carry the stored session key, with this activity as the error
 * listener. A failure reaches onErrorResponse, which dismisses the progress dialog opened by
 * showDialogFragment and shows a toast. Fragments are added or replaced inside the ll_base
 * container, each with a back stack entry, so Back pops them one at a time.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.ClientApplication;
import com.pelbetia.application.MyStringRequest;
import com.pelbetia.application.RequestManager;
import com.pelbetia.application.ScreenManager;
import com.pelbetia.fragment.ProgressDialogFragment;
import com.pelbetia.info.AskDoctorIndicatorInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.BackGestureListener;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.NetworkUtils;
import com.pelbetia.utils.SolarTermsUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.Calendar;
import java.util.Map;

import zjtr.client.android.R;

/**
 * Every request built by the two helpers below passes this activity as its error listener, so all
 * their transport failures end in onErrorResponse.
 */
public class BaseActivity extends FragmentActivity implements Response.ErrorListener {

    public Context mContext;
    public ScreenManager screenManager;
    public FragmentManager fm;
    private ProgressDialogFragment fragment;
    public ClientApplication application;
    public SharedPreferences prefrences;

    public SqliteManager sqliteManager;
    public int versionCode = 0;
    public int server_version;
    public String uuid = "";
    public String vip = "";
    /**
     * Sampled only in initOnCreateData and not reread in onResume, so the offline toast reflects
     * connectivity at the time the activity was created.
     */
    private boolean network_connect = true;
    public boolean isLogin;
    /**
     * Static and shared by all instances; each newly created activity overwrites it with the
     * ScreenManager count at that moment.
     */
    public static int activityCount = 0;

    public AskDoctorIndicatorInfo indicatorInfo = null;
    GestureDetector mGestureDetector;
    /**
     * False by default, so touches take the normal dispatch path until setNeedBackGesture(true) is
     * called.
     */
    private boolean mNeedBackGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // Sets prefrences, fm and the other fields that onResume, the fragment helpers and the
        // request helpers read, so it has to run here, inside onCreate.
        initOnCreateData();
        initGestureDetector();
    }

    /**
     * 初始化里面的一些基础数据
     */
    private void initOnCreateData() {
        mContext = this;
        prefrences = getSharedPreferences(SPManager.sp_name, 0);
        application = (ClientApplication) getApplication();
        sqliteManager = SqliteManager.getInstance(mContext);
        //保存当年24节气的时间
        sqliteManager.insertSolarTerms(SolarTermsUtils.getJieqis(), Calendar.getInstance().get(Calendar.YEAR));
        screenManager = ScreenManager.getInstance();
        // Paired with removeActivity in onDestroy, so the stack holds an activity from creation
        // until destruction.
        screenManager.pushActivity(this);
        versionCode = getVersionCode();
        fm = this.getSupportFragmentManager();
        // Missing keys fall back to 0, an empty uuid, logged out and the string "false" for vip.
        server_version = prefrences.getInt("server_version", 0);
        network_connect = NetworkUtils.isNetworkConnected(this);
        uuid = prefrences.getString("login_uuid", "");
        isLogin = prefrences.getBoolean("login_status", false);
        activityCount = screenManager.getActivityCount();
        vip = prefrences.getString("login_vip", "false");
    }

    /**
     * Rereads the preference-backed fields so login or server version changes made while another
     * screen was in front are visible; network_connect and activityCount are not refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        versionCode = getVersionCode();
        uuid = prefrences.getString("login_uuid", "");
        server_version = prefrences.getInt("server_version", 0);
        isLogin = prefrences.getBoolean("login_status", false);
        vip = prefrences.getString("login_vip", "false");
    }

    private void initGestureDetector() {
        // The null check keeps one detector per activity; it is built with the application context
        // and a listener holding this activity.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(),
                    new BackGestureListener(this));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When enabled, the detector sees each event first; if it consumes the event,
        // super.dispatchTouchEvent is skipped and child views never receive it, otherwise dispatch
        // continues normally.
        return mNeedBackGesture ? mGestureDetector.onTouchEvent(ev)
                || super.dispatchTouchEvent(ev) : super
                .dispatchTouchEvent(ev);
    }

    public void setNeedBackGesture(boolean mNeedBackGesture) {
        this.mNeedBackGesture = mNeedBackGesture;
    }

    /**
     * Any lookup exception is swallowed, so callers get 0 instead of an error.
     */
    public int getVersionCode() {
        int version = 0;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getInstance().removeActivity(this);
    }

    /**
     * Because super is not called, no view or fragment state is written to the bundle, so nothing
     * is restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * Each call creates a new fragment and overwrites the field, so dismissDialogFragment can only
     * close the most recent one; commitAllowingStateLoss avoids the exception a plain commit
     * throws after state is saved.
     */
    public DialogFragment showDialogFragment(String message) {
        fragment = new ProgressDialogFragment();
        fragment.setMessage(message);
        fm.beginTransaction().add(fragment, "").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * The field is null until the first showDialogFragment call, so calling this earlier does
     * nothing.
     */
    public void dismissDialogFragment() {
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 对fragment进行操作
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        // The tag is the fragment's simple class name, and the null-named back stack entry lets
        // Back undo this add.
        ft.add(R.id.ll_base, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        // Refetches the manager before the transaction, then replaces whatever occupies ll_base
        // and records the change on the back stack.
        fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ll_base, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Add and replace each push one entry, so this counts how many of those transactions Back can
     * still pop.
     */
    public int getFragmentCount() {
        return fm.getBackStackEntryCount();
    }

    /**
     * @return true 未登录，已跳转到登录页面
     */
    public boolean isStartLogin(boolean isBack) {
        if (!isLogin) {
            // Only the cached isLogin flag is checked; when logged out it toasts and opens
            // LoginActivity with the extra flag set to "1".
            ToastUtil.show(mContext, "请先登录您的账号", true);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("flag", "1");
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The request is returned without being queued, so the caller must add it to a queue; the
     * offline toast does not stop it from being built.
     */
    public StringRequest getStringRequest(int method, String url, Response.Listener<String> listener, final Map<String, String> paramsMap) {
        if (!network_connect) {
            ToastUtil.show(mContext, "无网络连接", true);
        }
        return new StringRequest(method, url, listener, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new ApiParams().with("x-etcm-sid", prefrences.getString("login_sessionkey", ""));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A null map falls back to Volley's default parameters instead of sending an empty
                // body.
                return paramsMap != null ? paramsMap : super.getParams();
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Volley's DefaultRetryPolicy gives a 20 s first timeout and one retry; with
                // multiplier 1.0 the retry waits 20 + 20 × 1.0 = 40 s.
                RetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 1, 1.0f);
                return retryPolicy;
            }
        };
    }

    /**
     * Unlike getStringRequest, this builds the request and enqueues it immediately through
     * RequestManager, and its headers add a user-agent built by phoneBasicInfos.
     */
    public void requestData(int method, String url, final Map<String, String> paramsMap, Message message) {
        if (!network_connect) {
            ToastUtil.show(mContext, "无网络连接", true);
        }
        //日志输入
        LogUtils.log("url++", url);
        MyStringRequest request = new MyStringRequest(method, url, this, message) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // 为Headers添加User-Agent标识
                return new ApiParams().with("x-etcm-sid", prefrences.getString("login_sessionkey", "")).with("user-agent", phoneBasicInfos());
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramsMap != null ? paramsMap : super.getParams();
            }
        };
        RequestManager.addRequest(request);
    }

    /**
     * 请求完成之后，处理通用的错误信息
     *
     * @param object
     * @return null 表示错误已经被处理
     */
    public Object onHandleErrorMessage(Object object) {
        // Returns null when an ErrorInfo was shown as a toast; any other object, including null,
        // is returned unchanged for the caller to process.
        if (object != null) {
            if (object instanceof ErrorInfo) {
                ErrorInfo info = (ErrorInfo) object;
                if (info.code.equals("E01000BC")) {//已经是vip了
                    ToastUtil.show(mContext, "您已经是vip，无需申请", true);
                } else if (info.code.equals("E01000BB")) {//产品不存在
                    ToastUtil.show(mContext, "产品不存在", true);
                } else if (info.code.equals("E0100084")) {//卡密不存在
                    ToastUtil.show(mContext, "卡密不存在", true);
                } else if (info.code.equals("E0100077")) {//卡密已经被使用
                    ToastUtil.show(mContext, "卡密已经被使用", true);
                } else if (info.code.equals("E0100078")) {//卡密不可用
                    ToastUtil.show(mContext, "卡密不可用", true);
                } else if (info.code.equals("E01000BE")) {//卡密对应的产品类型不正确
                    ToastUtil.show(mContext, "卡密对应的产品类型不正确", true);
                } else if (info.code.equals("E0100113")) {//积分记录插入失败
                    ToastUtil.show(mContext, "积分记录插入失败", true);
                } else if (info.code.equals("E0100114")) {//已经获得注册积分
                    ToastUtil.show(mContext, "已经获得注册积分", true);
                } else if (info.code.equals("E0100115")) {//已经获得今日签到积分
                    ToastUtil.show(mContext, "已经获得今日签到积分", true);
                } else if (info.code.equals("E0100116")) {//已经获得分享积分
                    ToastUtil.show(mContext, "已经获得分享积分", true);
                } else if (info.code.equals("E0100117")) {//已经获得体质自测积分
                    ToastUtil.show(mContext, "已经获得体质自测积分", true);
                } else if (info.code.equals("E0100118")) {//已经获得中医资讯积分
                    ToastUtil.show(mContext, "已经获得中医资讯积分", true);
                } else if (info.code.equals("E0100119")) {//已经获得免费提问积分
                    ToastUtil.show(mContext, "已经获得免费提问积分", true);
                } else if (info.code.equals("E010011A")) {//已经获得查看轮播图积分
                    ToastUtil.show(mContext, "已经获得查看轮播图积分", true);
                } else if (info.code.equals("E010011B")) {//该订单已经获得积分
                    ToastUtil.show(mContext, "该订单已经获得积分", true);
                } else if (info.code.equals("E010011C")) {//该订单金额太小不能获得积分
                    ToastUtil.show(mContext, "该订单金额太小不能获得积分", true);
                } else if (info.code.equals("E010011D")) {//您的积分不足
                    ToastUtil.show(mContext, "您的积分不足", true);
                } else if (info.code.equals("E010011E")) {//积分扣除失败
                    ToastUtil.show(mContext, "积分扣除失败", true);
                } else if (info.code.equalsIgnoreCase("E020000A")) {//该问题已经提交过
                    ToastUtil.show(mContext, "该问题已经提交过", true);
                } else {
                    ToastUtil.show(mContext, "获取数据错误", true);
                }
                object = null;
            }
        }
        return object;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Skipped while the activity is finishing, so no dialog dismissal or toast happens after
        // leaving.
        if (!isFinishing()) {
            dismissDialogFragment();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(mContext, "获取数据失败", true);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 请求头的User-Agent信息，包括 包名、版本名、运行环境（dalvik or art）、Android 版本号、设备型号
     *
     * @return 包名 versionName ART/2.1.0; Android 4.2.2; Nexus 5;
     */
    public String phoneBasicInfos() {
        // The text starts with a space and ends with "; ", as in " pkg 1.2 ART/2.1.0; Android
        // 4.2.2; <model>; ".
        StringBuilder sb = new StringBuilder();
        sb.append(" " + getPackageName() + " " + getVersionName() + " ");
        String vm = System.getProperty("java.vm.version"); // 虚拟机版本号
        // Takes the digits before the first dot: "2.1.0" yields 2, so ART; "1.6.0" yields 1, so
        // Dalvik.
        if (Integer.valueOf(vm.substring(0, vm.indexOf("."))) >= 2) {
            sb.append("ART/" + vm);
        } else {
            sb.append("Dalvik/" + vm);
        }
        sb.append("; Android " + Build.VERSION.RELEASE + "; ");
        sb.append(Build.MODEL + "; ");
        return sb.toString();
    }

    /**
     * Falls back to the string "0" when the package lookup throws, after printing the stack trace.
     */
    public String getVersionName() {
        String version = "0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
