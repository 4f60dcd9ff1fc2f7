/*
 * Serializable holder of three strings, all null until assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 推送管理类
 * 
 */
public class ServiceExpireInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public String expire;
	public String Msg;
}
