/*
 * Serializable order detail of nineteen String fields, all null until assigned. Amounts, fees and
 * times are text, so they must be parsed before arithmetic or ordering; msgstatus is a separate
 * field from status and paystatus.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 *使用订单与默认处理---》详情
 * 
 */
public class UseOrderMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id;
    public String subject;
    public String uid;
    public String category;
    public String description;
    public String msgid;
    public String pid;
    public String did;
    public String totalfee;
    public String amount;
    public String channel;
    public String expire;
    public String msgstatus;
    public String status;
    public String type;
    public String paystatus;
    public String createtime;
    public String updatetime;
    public String txid;
}
