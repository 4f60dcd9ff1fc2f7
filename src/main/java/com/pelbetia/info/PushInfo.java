/*
 * Serializable push record; the first four strings start empty, while the other five stay null
 * until assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 推送管理类
 * 
 */
public class PushInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid = "";
	public String did = "";
	public String vip = "";
	public String gvip = "";
	public String type;
	public String title;
	public String content;
	public String msgid;
	public String pay;
}
