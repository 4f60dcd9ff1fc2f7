/*
 * Serializable comment record of twenty-two strings, each starting empty rather than null. The
 * time fields createtime, updatetime, replytime and closetime hold text, so any numeric comparison
 * needs parsing first; rated and rate are separate fields.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 我的订单，医生咨询订单
 */
public class UserCommentInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String uid = "";
    public String did = "";
    public String gid = "";
    public String msgid = "";
    public String question = "";
    public String pn = "";
    public String ps = "";
    public String pa = "";
    public String category = "";
    
    public String classfication = "";
    public String createtime = "";
    public String updatetime = "";
    public String reply = "";
    public String replyid = "";
    public String replymsg = "";
    public String replytime = "";
    public String pay = "";
    public String closed = "";
    public String closetime = "";
    public String rated = "";
    public String rate = "";
    public String ratecontent = "";
}
