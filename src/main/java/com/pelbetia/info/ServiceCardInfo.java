/*
 * Serializable card record whose strings start empty and whose two longs start at 0;
 * ServiceCardItemInfo has the same fields plus image.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 服务卡项
 * 
 */
public class ServiceCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String _id = "";
    public long createtime;
    public long updatetime;
    public String name = "";
    public String cate = "";
    public String pid = "";
    public String desc = "";
    public String allot = "";
}
