/*
 * Serializable record of seven strings, two longs and a nested Attach of three name strings; no
 * field is initialised, so attach and every string stay null until set.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 详情
 */
public class ScardUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id;
	public long createtime;
	public long updatetime;
	public String uid;
	public String dgid;
	public String dgtype;
	public String cid1;
	public String cid2;
	public Attach attach;
	
	public class Attach implements Serializable {
		private static final long serialVersionUID = 1L;
		public String c1name;
		public String c2name;
		public String dname;
	}
	
	
	
}
