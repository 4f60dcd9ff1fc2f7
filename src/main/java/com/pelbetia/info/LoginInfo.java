/*
 * Serializable holder of six login strings; none is initialised, so each stays null until
 * assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 登录时所需Info
 * 
 */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String type;
    public String name;
    public String sessionkey;
    public String uuid;
    public String token;
    public String vip;
}
