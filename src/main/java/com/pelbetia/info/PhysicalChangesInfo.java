/*
 * Serializable record of four strings, all null until set; score is text and must be parsed before
 * numeric use.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 我的类型：体质变化
 * 
 */
public class PhysicalChangesInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String createtime;
    public String uid;
    public String score;
    public String tizhi;
}
