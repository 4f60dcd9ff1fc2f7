/*
 * String-to-string parameter map whose with method puts one entry and returns the same map so
 * calls chain; a repeated key keeps the last value.
 */
package com.pelbetia.application;

import java.util.HashMap;

/**
 * 请求参数（表单字段或请求头），可链式添加：new ApiParams().with(k, v).with(k2, v2)
 */
public class ApiParams extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}
}
