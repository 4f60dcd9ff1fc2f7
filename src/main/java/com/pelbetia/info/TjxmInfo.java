/*
 * Serializable item record; strings start empty, ct starts at 0, and type is an int, also 0 by
 * default.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 检查项目
 * 
 */
public class TjxmInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String name = "";
    public long ct;
    public String desc = "";
    public int type;
}
