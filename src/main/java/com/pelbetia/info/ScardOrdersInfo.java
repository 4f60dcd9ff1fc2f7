/*
 * Serializable record whose attach field nests Attach, which in turn nests Scard3. Neither nested
 * object is created by default, so attach and attach.scard3 read null until assigned; top-level
 * strings start empty and the numbers start at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 详情
 */
public class ScardOrdersInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	public String _id="";
	public long createtime;
	public long updatetime;
	public String uid="";
	public String dgid="";
	public String dgtype="";
	public String cid1="";
	public String cid2="";
	public String cid3="";
	public int times;
	public String rcode="";
	public Attach attach;
	
	public class Attach implements Serializable {
		private static final long serialVersionUID = 1L;
		public Scard3 scard3;
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing ScardOrdersInfo to be created.
	 */
	public class Scard3 implements Serializable {
		private static final long serialVersionUID = 1L;
		public String alias="";
		public long updatetime;
		public long createtime;
		public String _id="";
		public String name="";
		public String image="";
		public String cate="";
		public String allot="";
		public String unit="";
		public String isscan="";
		public String desc="";
		public String pid="";
	}
	
	
}
