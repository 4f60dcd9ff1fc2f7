/*
 * Serializable record of an int id and six strings; the strings stay null and id stays 0 until
 * assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class TiZhiZiCeInfo  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public int id;
	public String fabingqingxiang;
	public String shiyingnengli;
	public String xingtitezheng;
	
	public String xinlitezheng;
	public String changjianbiaoxian;
}
