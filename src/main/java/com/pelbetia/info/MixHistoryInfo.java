/*
 * Serializable single-string entry collected by MixHistoryListInfo; title starts empty rather than
 * null.
 */
package com.pelbetia.info;

import java.io.Serializable;

/***
 * 在首页综合搜索，搜索历史列表     在首页的好物导购，搜索历史
 */
public class MixHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String title="";
}
