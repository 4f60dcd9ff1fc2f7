/*
 * Serializable broadcast record whose three strings start empty and whose updatetime starts at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 推送广播实体
 */
public class PushBroadcastInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String  type = "";
    public String bid = "";
    public String title = "";
    public long updatetime;
}
