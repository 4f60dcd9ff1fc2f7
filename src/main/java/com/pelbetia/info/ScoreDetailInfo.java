/*
 * Serializable entry holding an int score, a long, and three strings that start empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 积分明细列表
 */
public class ScoreDetailInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String uid = "";
    public int score;
	public long ct;
	public String desc = "";
}
