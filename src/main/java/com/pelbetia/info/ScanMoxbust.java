/*
 * Serializable QR payload of two strings, both empty by default, with the same shape as
 * PushScanClinicShop.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 二维码生成
 */
public class ScanMoxbust implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String type = "";//--02:药膳预定----补充--03:针灸预定
	public String oid = "";
}
