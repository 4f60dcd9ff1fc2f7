/*
 * Serializable card item record with the fields of ServiceCardInfo plus image; strings start empty
 * and the longs start at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 服务卡项 明细
 * 
 */
public class ServiceCardItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public long createtime;
    public long updatetime;
    public String name = "";
    public String cate = "";
    public String desc = "";
    public String pid = "";
    public String image = "";
    public String allot = "";
}
