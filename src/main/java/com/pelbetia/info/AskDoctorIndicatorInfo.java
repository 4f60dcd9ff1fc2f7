/*
 * Serializable holder for the question-library categories: each department name maps to its list
 * of disease classes.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答库的分类：科室(category) -> 病种分类(classfication)列表，按服务器返回的顺序
 */
public class AskDoctorIndicatorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps keys in insertion order, so departments stay in the order they were
	 * added.
	 */
	private Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();

	/**
	 * Returns the live map, so callers fill it directly.
	 */
	public Map<String, List<String>> getMap() {
		return map;
	}
}
