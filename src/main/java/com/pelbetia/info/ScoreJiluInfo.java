/*
 * Serializable redemption record of thirteen strings, three ints and two longs; strings start
 * empty and numbers start at 0, so a fresh instance has no nulls.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 兑换记录列表
 */
public class ScoreJiluInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String uid = "";
    public String pid = "";
    public int total;
    public int score;
    public int num;
    public long ct;
    public long ut;
    public String subject = "";
    public String image = "";
    public String desc = "";
    public String short_desc = "";
    public String tid = "";
    public String tname = "";
    public String status = "";
    public String address = "";
    public String phone = "";
    public String name = "";
}
