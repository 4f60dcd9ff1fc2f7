/*
 * Serializable team entry whose five strings start empty and whose long ct starts at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 特惠团队
 * 
 */
public class TehuiGroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String province = "";
    public String city = "";
    public String gid = "";
    public String gname = "";
    public long ct;
}
