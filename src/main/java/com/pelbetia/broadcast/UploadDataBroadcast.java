/*
 * Broadcast receiver that uploads the stored health profile fields (uuid, name, sex, age,
 * interest) once, by posting them through Volley, and stops uploading after the server accepts
 * them. Each broadcast checks the "health_30_submit" preference flag, and only onResponse sets
 * that flag to true. onReceive stores the context and preferences in fields that submitData, the
 * header callback and onResponse all read, so it must run before any of them.
 */
package com.pelbetia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.application.ApiParams;
import com.pelbetia.application.RequestManager;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传数据广播
 */
public class UploadDataBroadcast extends BroadcastReceiver implements Response.ErrorListener,
		Response.Listener<String> {

	/**
	 * Both fields stay null until onReceive sets them.
	 */
	public Context context;
	public SharedPreferences prefrences;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		prefrences = context.getSharedPreferences(SPManager.sp_name,
				Context.MODE_PRIVATE);
		// A failed or rejected upload leaves the flag false, so the next broadcast tries the
		// upload again.
		if (!prefrences.getBoolean("health_30_submit", false)) {
			submitData();
		}
	}

	/**
	 * 30坐标页面提交数据
	 */
	public void submitData() {
		Map<String, String> params2 = new HashMap<String, String>();
		// Any value missing from preferences is sent as an empty string, not left out.
		params2.put("uuid", prefrences.getString("login_uuid", ""));
		params2.put("name", prefrences.getString("login_user", ""));
		params2.put("sex", prefrences.getString("health_30_sex", ""));
		params2.put("age", prefrences.getString("health_30_age", ""));
		params2.put("interest", prefrences.getString("health_30_interest", ""));
		StringRequest request = getStringRequest(com.android.volley.Request.Method.POST,
				"http://203.0.113.10/saveinfo", UploadDataBroadcast.this, params2);
		RequestManager.addRequest(request);
	}

	/**
	 * Failures go to this receiver's onErrorResponse, which does nothing, so an error leaves the
	 * flag unset.
	 */
	public StringRequest getStringRequest(int method, String url,
			Response.Listener<String> listener, final Map<String, String> paramsMap) {
		StringRequest stringRequest = new StringRequest(method, url, listener,
				this) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The header is built when Volley sends the request, so it carries the session key
				// stored at that moment, or "" if none is stored.
				return new ApiParams().with("x-etcm-sid",
						prefrences.getString("login_sessionkey", ""));
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A null map falls back to Volley's default, which adds no body parameters.
				if (paramsMap != null) {
					return paramsMap;
				} else {
					return super.getParams();
				}
			}

		};
		return stringRequest;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {
		Object obj = ParserManager.getHealthPlanMeasurrParser(response);
		if (obj != null) {
			// Success is counted only when the parsed object's string form is exactly "true"; a
			// null or any other result leaves the flag unchanged.
			if("true".equals(obj.toString())){
				SPManager.putBoolean(prefrences, "health_30_submit", true);
				Log.i(UploadDataBroadcast.class.getSimpleName(), "提交成功");
			}
		}
	}
}
