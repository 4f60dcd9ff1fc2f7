/*
 * Serializable record shaped like JituanInfo1, but with hassub as a String and an added parent
 * field; all strings default to empty text.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 我的集团
 * 
 */
public class JituanInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public long ut;
    public long ct;
    public String title = "";
    public String province = "";
    public String city = "";
    public String hassub = "";
    public String parent = "";
}
