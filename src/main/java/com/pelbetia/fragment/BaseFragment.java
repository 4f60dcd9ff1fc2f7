/*
 * Base for the app's fragments. In onCreate it takes the fragment manager, preferences and
 * database manager from the host activity, and it reloads the login fields (uuid, vip, login
 * status) from preferences on every resume. It builds Volley requests that carry the session key
 * header, with a user-agent header added in requestData. Failures go to its onErrorResponse, which
 * dismisses the progress dialog and shows a toast. onHandleErrorMessage filters parser output:
 * null stays null, an ErrorInfo shows a message for known codes and becomes null, and any other
 * object passes through. onCreate casts getActivity() to BaseActivity, so the host must be one.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.LoginActivity;
import com.pelbetia.activity.SlideMenuActivity;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.MyStringRequest;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.Map;

public class BaseFragment extends Fragment implements Response.ErrorListener {

	public FragmentManager fm;
	public SharedPreferences preference;
	public String uuid;
	public String vip="";
	public boolean isLogin;

	/**
	 * Holds the login status read in onCreate; onResume updates isLogin but not this field, so the
	 * two differ after a login or logout while the fragment is alive.
	 */
	public boolean lastLoginState;

	// 顶级管理用的activity
	public SlideMenuActivity mActivity;
	public SqliteManager sqliteManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fm = ((BaseActivity)getActivity()).fm;

		preference = ((BaseActivity)getActivity()).prefrences;
		uuid = preference.getString("login_uuid", "");
		// The VIP state is stored as a string, and "false" is the default when it is absent.
		vip = preference.getString("login_vip", "false");
		isLogin = preference.getBoolean("login_status", false);
		lastLoginState = isLogin;

		sqliteManager = ((BaseActivity)getActivity()).sqliteManager;

		if (getActivity() instanceof SlideMenuActivity) {
			mActivity = (SlideMenuActivity) getActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isLogin = preference.getBoolean("login_status", false);
		uuid = preference.getString("login_uuid", "");
		vip = preference.getString("login_vip", "false");
	}

	/**
	 * Only the most recently shown progress dialog is kept, and dismissDialogFragment acts on that
	 * one alone.
	 */
	private ProgressDialogFragment fragment;

	/**
	 * The dialog is committed allowing state loss, so showing it after the activity has saved its
	 * state does not throw; it is added under an empty tag.
	 */
	public DialogFragment showDialogFragment(Request<?> request, String msg) {

		fragment = new ProgressDialogFragment();
		fragment.setMessage(msg);

		((BaseActivity)getActivity()).fm
				.beginTransaction().add(fragment, "").commitAllowingStateLoss();
		return fragment;
	}

	/**
	 * Does nothing if no dialog has been shown.
	 */
	public void dismissDialogFragment() {
		if (fragment != null) {
			fragment.dismiss();
		}
	}

	// 下拉 自动刷新
	public void p_startpullDown() {

	}

	private String request_key = "";

	public String getRequest_key() {
		return request_key;
	}

	public void setRequest_key(String request_key) {
		this.request_key = request_key;
	}

	public void replaceFragment(Fragment fragment) {
		((BaseActivity)getActivity()).replaceFragment(fragment);
	}

	public void addFragment(Fragment fragment) {
		((BaseActivity)getActivity()).addFragment(fragment);
	}

	/**
	 * Returns the request without queuing it; errors go to this fragment's onErrorResponse, and
	 * the session key header is read when the request is sent.
	 */
	public StringRequest getStringRequest(int method, String url,
			Response.Listener<String> listener, final Map<String, String> paramsMap) {
		StringRequest stringRequest = new StringRequest(method, url, listener,
				this) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return new ApiParams().with("x-etcm-sid",
						preference.getString("login_sessionkey", ""));
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (paramsMap != null) {
					return paramsMap;
				} else {
					return super.getParams();
				}
			}

		};
		return stringRequest;
	}

	/**
	 * 是否启动登录
	 */
	public boolean isStartLogin(boolean isBack) {
		// Returns true after showing a toast and opening LoginActivity with flag "1", so callers
		// should stop their action; when the user is logged in it returns false and does nothing
		// else.
		if (!isLogin) {
			ToastUtil.show(getActivity(), "请先登录您的账号", true);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	public void requestData(int method, String url,
			final Map<String, String> paramsMap, Message msg) {

		// Logs the URL followed by the parameter map, or only the URL when the map is null.
		LogUtils.log("url++", url + (paramsMap != null ? paramsMap.toString() : ""));
				
		MyStringRequest stringRequest = new MyStringRequest(method,url, this,
				msg) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The user-agent string is built again from phoneBasicInfos each time the headers
				// are requested.
				return new ApiParams().with("x-etcm-sid",
						preference.getString("login_sessionkey", ""))
						.with("user-agent",
								phoneBasicInfos());
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (paramsMap != null) {
					return paramsMap;
				} else {
					return super.getParams();
				}
			}

		};
		RequestManager.addRequest(stringRequest);

	}

	// 处理错误返回的信息
	public Object onHandleErrorMessage(Object object) {

		dismissDialogFragment();

		// The dialog is dismissed before any check, so every parsed result, whether success, error
		// or null, closes the progress dialog.
		if (object == null) {
			return null;
		} else if (object instanceof ErrorInfo) {

			ErrorInfo info = (ErrorInfo) object;
			// Codes not listed here show nothing, and E0100115 is silent on purpose; every
			// ErrorInfo still returns null.
			if (info.code.equals("E0100113")) {
				// 积分记录插入失败
				ToastUtil.show(getActivity(), "积分记录插入失败", true);
			} else if (info.code.equals("E0100114")) {
				ToastUtil.show(getActivity(), "已经获得注册积分", true);
			} else if (info.code.equals("E0100115")) {
				// 不提示
			} else if (info.code.equals("E0100116")) {
				ToastUtil.show(getActivity(), "已经获得分享积分", true);
			} else if (info.code.equals("E0100117")) {
				ToastUtil.show(getActivity(), "已经获得体质自测积分", true);
			} else if (info.code.equals("E0100118")) {
				ToastUtil.show(getActivity(), "已经获得中医资讯积分", true);
			} else if (info.code.equals("E0100119")) {
				ToastUtil.show(getActivity(), "已经获得免费提问积分", true);
			} else if (info.code.equals("E010011A")) {
				ToastUtil.show(getActivity(), "已经获得查看轮播图积分", true);
			} else if (info.code.equals("E010011B")) {
				ToastUtil.show(getActivity(), "该订单已经获得积分", true);
			} else if (info.code
					.equals("E010011C")) {
				ToastUtil.show(getActivity(), "该订单金额太小不能获得积分", true);
			} else if (info.code.equals("E010011D")) {
				ToastUtil.show(getActivity(), "您的积分不足", true);
			} else if (info.code.equals("E010011E")) {
				ToastUtil.show(getActivity(), "积分扣除失败", true);
			}
			return null;
		} else {
			return object;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog is dismissed right away and then again on the UI thread together with the
		// toast.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
			dismissDialogFragment();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissDialogFragment();
					ToastUtil.show(getActivity(), "获取数据失败", true);
				}
			});
		}
	}
	
	public String phoneBasicInfos() {
		StringBuilder userAgentBuffer = new StringBuilder();
		userAgentBuffer.append(" " + getActivity().getPackageName() + " "
				+ getVersionName() + " ");

		// Expects a dotted VM version string: "2.1.0" gives major version 2 and "ART/2.1.0", while
		// a major version of 1 gives the "Dalvik/" prefix.
		String vm = System.getProperty("java.vm.version");
		int startIndex = vm.indexOf(".");
		int vm_p = Integer.valueOf(vm.substring(0, startIndex));
		if (vm_p >= 2) {
			userAgentBuffer.append("ART/" + vm);
		} else {
			userAgentBuffer.append("Dalvik/" + vm);
		}
		userAgentBuffer.append("; " + "Android" + " " + Build.VERSION.RELEASE
				+ "; ");

		// The result has the form " <package> <versionName> ART/<vm>; Android <release>; <model>;
		// ", with leading and trailing spaces kept.
		userAgentBuffer.append(Build.MODEL + "; ");

		return userAgentBuffer.toString();
	}
	
	public String getVersionName() {
		// "0" is returned when the package lookup throws.
		String versionName = "0";
		try {
			PackageManager packageManager = getActivity()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
