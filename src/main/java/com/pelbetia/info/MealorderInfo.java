/*
 * Serializable order record with a nested list of Items and a nested User, both created up front
 * so a new instance never holds null for them; scalar strings start empty and the longs start at
 * 0.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MealorderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id="";
	public long createtime;
	public long updatetime;
	public long expiretime;
	public String cid="";
	public String ctype="";
	public String name="";
	public String gid="";
	public String gname="";
	public String uid="";
	public String phone="";
	public String addr="";
	public List<Items> items=new ArrayList<MealorderInfo.Items>();
	public String pid="";
	public String rcode="";
	public String oid="";
	public String status="";
	public User user=new User();
	
	/**
	 * Non-static inner class, so an instance is created through an enclosing order (order.new
	 * Items()), and serializing it also writes that enclosing order.
	 */
	public class Items implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String key="";
		public String desc="";
		public int num;
	}
	
	/**
	 * Also non-static, so it is built through an enclosing order, as the user field initialiser
	 * does.
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String uid_etcm="";
		public String sex="";
		public String age="";
		public String name="";
	}
}
