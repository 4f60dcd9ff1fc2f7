/*
 * String request that hands its result to the caller's Message instead of a response listener:
 * success puts the body in msg.obj and sends it to the Message's Handler, and failure attaches the
 * Message to the error before the error listener runs.
 */
package com.pelbetia.application;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * 携带调用者Message的字符串请求：成功时把返回内容放到msg.obj并发送给Message的Handler；
 * 失败时把Message交给VolleyError.msg，再交给ErrorListener，调用者可按msg.what区分是哪个请求。
 */
public class MyStringRequest extends StringRequest {

	private Message msg;

	public MyStringRequest(int method, String url, Response.ErrorListener errorListener, Message msg) {
		// No success listener is passed because deliverResponse is overridden.
		super(method, url, null, errorListener);
		this.msg = msg;
	}

	@Override
	protected void deliverResponse(String response) {
		// With a null msg the response body is dropped.
		if (msg != null) {
			msg.obj = response;
			msg.sendToTarget();
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// The same Message is attached on failure so the error listener can tell requests apart by
		// msg.what.
		error.msg = msg;
		super.deliverError(error);
	}
}
