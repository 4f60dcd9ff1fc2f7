/*
 * Serializable message and order record made only of String fields, including createtime and
 * updatetime; none is initialised, so each reads null until set, and any numeric or time value
 * must be parsed from text before use.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 医生 推送给你的订单和消息
 * 
 */
public class OrderMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String type;
    public String question;
    public String _id;
    public String msgid;
    public String uid;
    public String did;
    public String pa;
    public String segs;
    public String ps;
    public String pay;
    public String reply;
    public String rated;
    public String category;
    public String closed;
    public String status;
    public String pn;
    public String payid;
    public String vip;
    public String createtime;
    public String dvip;
    public String updatetime;
}
