/*
 * Serializable report detail holding four lists of Item (text plus two image strings), a list of
 * strings, a list of Jkzd key/value pairs, and scalar fields. Every list is created empty and
 * every string starts empty, so a fresh instance needs no null checks.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加健康亚健康报告---输入状态下  
 * 		无状态键盘      没钱房间（藏珍阁）
 */
public class ReportOFPhysicalDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id = "";
	public List<Item> hwcx = new ArrayList<ReportOFPhysicalDetailInfo.Item>();
	public List<Item> jl = new ArrayList<ReportOFPhysicalDetailInfo.Item>();
	public List<Item> lz = new ArrayList<ReportOFPhysicalDetailInfo.Item>();
	public List<Item> szy = new ArrayList<ReportOFPhysicalDetailInfo.Item>();
	public String tz = "";
	public List<String> tlfx = new ArrayList<String>();
	public List<Jkzd> jkzd = new ArrayList<ReportOFPhysicalDetailInfo.Jkzd>();
	public long ut;
	public long ct;
	public String phone = "";
	public String status = "";
	
	/**
	 * Item and Jkzd are non-static inner classes, so each instance needs an enclosing report and
	 * is serialized together with it.
	 */
	public class Item implements Serializable{
		private static final long serialVersionUID = 1L;
		public String text = "";
		public String simage = "";
		public String bimage = "";
	}
	
	public class Jkzd implements Serializable{
		private static final long serialVersionUID = 1L;
		public String key = "";
		public String value = "";
	}
}
