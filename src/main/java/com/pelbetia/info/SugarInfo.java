/*
 * Serializable reading record; strings start empty, both longs start at 0, and the value thxhdb is
 * held as text.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class SugarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id="";
	public long ct;
	public String type="";//类型，参考charts.js
	public long rt;//记录时间（ct）
	public String uid="";//uid
	public String thxhdb ="";//当前血糖
}
