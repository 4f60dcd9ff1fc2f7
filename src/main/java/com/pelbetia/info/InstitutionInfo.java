/*
 * Serializable record of five strings and two longs; strings default to empty text and longs to 0
 * when never assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 指定机构
 * 
 */
public class InstitutionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public long createtime;
    public long updatetime;
    public String name = "";
    public String logo = "";
    public String image = "";
    public String info = "";
}
