/*
 * Serializable product entry; count, score and the two longs start at 0, and all nine strings
 * start empty. Several field names match ScoreJiluInfo.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 积分商城商品列表
 */
public class ScoreProductInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public int count;
    public int score;
    public long ct;
    public long ut;
    public String tid = "";
    public String tname = "";
    public String status = "";
    public String subject = "";
    public String image = "";
    public String cimage = "";
    public String desc = "";
    public String short_desc = "";
}
