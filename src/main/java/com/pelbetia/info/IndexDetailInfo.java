/*
 * Serializable entry with separate description and desc fields; every string starts empty, the
 * longs and amount start at 0, and tuijian starts false, so a field never filled keeps that
 * default.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 *首页，健康沙龙
 */
public class IndexDetailInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public String type = "";
    public String _id = "";
    public long createtime;
    public long updatetime;
    public String subject = "";
    public String category = "";
    public String description = "";
    public String desc = "";
    public int amount;
    public String owner = "";
    public String ownid = "";
    public String gid = "";
    public String tag= "";
    public boolean tuijian;
    
}
