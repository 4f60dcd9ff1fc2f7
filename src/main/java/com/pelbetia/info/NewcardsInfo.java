/*
 * Serializable record with a list of key/value Items; the list and the strings start empty and
 * price starts at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页末梢病统计项目
 * 
 */
public class NewcardsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String _id = "";
	public String name = "";
	public long createtime;
	public long updatetime;
	public String type = "";
	public List<Items> items = new ArrayList<NewcardsInfo.Items>();
	public String desc = "";
	public int price;
	
	/**
	 * Non-static inner class, so instances need an enclosing NewcardsInfo and are serialized
	 * together with it.
	 */
	public class Items implements Serializable {
		private static final long serialVersionUID = 1L;
		public String key = "";
		public String value = "";
	}
}
