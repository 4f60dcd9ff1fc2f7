/*
 * Serializable entry with the same five fields as ScoreDetailInfo; strings start empty and numbers
 * start at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 积分列表列表
 */
public class ScoreListInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id = "";
    public String uid = "";
	public long ct;
	public String desc = "";
	public int score;
}
