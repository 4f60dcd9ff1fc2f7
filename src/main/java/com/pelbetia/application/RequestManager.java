/*
 * Holds one app-wide Volley RequestQueue in a static field. init must run before any addRequest;
 * otherwise getRequestQueue throws. Calling init again replaces the queue with a new one.
 */
package com.pelbetia.application;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局的Volley请求队列，由ClientApplication初始化
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Fails fast with IllegalStateException when init was never called.
	 */
	private static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public static void addRequest(Request<?> request) {
		getRequestQueue().add(request);
	}

	/**
	 * 添加请求，并以tag标记
	 */
	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves the request's current tag unchanged.
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}
}
