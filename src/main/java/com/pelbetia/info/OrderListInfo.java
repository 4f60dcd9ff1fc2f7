/*
 * Serializable order list entry; strings default to empty text, the longs and qrtimes default to
 * 0, and israte defaults to false. Amount and totalfee are strings, so any arithmetic on them
 * needs parsing first.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 我的订单，医生咨询订单
 */
public class OrderListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
	public String uid = "";
	public String amount = "";
	public String channel = "";
	public long createtime;
	public String did = "";
	public String expire = "";
	public String pid = "";
	public String status = "";
	public String paystatus = "";
	public String subject = "";
	public String category = "";
	public String description = "";
	public long updatetime;
	public String txid = "";
	public String totalfee = "";
	public String rcode = "";
	public String sub_category = "";
	public String type = "";
	public String paycard_type = "";
	public String estate = "";
	public String gid = "";
	public int qrtimes;
	public boolean israte;
	public String postage = "";
	public String pnum = "";
	
	/**
	 * Created eagerly, so doctorInfo is non-null on a new instance and its fields can be assigned
	 * directly.
	 */
	public AskDoctorExpertInfo doctorInfo = new AskDoctorExpertInfo();
	
	     
}
