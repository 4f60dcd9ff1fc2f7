/*
 * Serializable list entry whose strings default to empty text and whose two longs default to 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 所有集团列表
 * 
 */
public class JituanInfo1 implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public long ut;
    public long ct;
    public String title = "";
    public String province = "";
    public String city = "";
    public String image = "";
    /**
     * Declared boolean here but String in JituanInfo2, so values cannot be copied directly between
     * the two classes.
     */
    public boolean hassub;
}
