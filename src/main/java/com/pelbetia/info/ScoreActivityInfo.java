/*
 * Serializable list entry whose strings start empty, while the two longs and the int order start
 * at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 积分活动列表
 */
public class ScoreActivityInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String name = "";
    public String title = "";
    public long ct;
    public long ut;
    public String image = "";
    public String desc = "";
    public int order;
}
