// Replaces the served Volley jar's VolleyError (compiled ahead of the jar): the app was written against a Volley
// whose errors carry the Message of the request that failed, as `msg` (set by MyStringRequest).
package com.android.volley;

import android.os.Message;

@SuppressWarnings("serial")
public class VolleyError extends Exception {

	public final NetworkResponse networkResponse;

	private long networkTimeMs;

	/** The Message of the request that failed. */
	public Message msg;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public VolleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	void setNetworkTimeMs(long networkTimeMs) {
		this.networkTimeMs = networkTimeMs;
	}

	public long getNetworkTimeMs() {
		return networkTimeMs;
	}
}
