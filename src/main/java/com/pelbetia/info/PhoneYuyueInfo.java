/*
 * Serializable appointment record of thirteen String fields, all null until assigned; date and
 * time are held separately as text, and _id and id are two distinct fields.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 电话预约
 */
public class PhoneYuyueInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id;
    public String did;
    public String uid;
    public String call_yuyueid;
    public String phone;
    public String status;
    public String type;
    public String charge;
    public String createtime;
    public String date;
    public String time;
    public String payid;
    public String id;
}
