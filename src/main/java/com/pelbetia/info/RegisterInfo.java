/*
 * Serializable holder of seven registration strings, all null until assigned; it shares uuid, type
 * and vip with LoginInfo.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 注册时所需Info 和用户 登陆所得到的info相同 的信息
 * 
 */
public class RegisterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String uuid;
    public String type;
    public String apikey;
    public String uid;
    public String uidtype;
    public String vip;
    public String vip_title;
}
