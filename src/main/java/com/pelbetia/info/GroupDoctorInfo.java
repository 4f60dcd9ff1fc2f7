/*
 * Serializable summary of a doctor within a group; every value is stored as a string, so numeric
 * values such as rate, price and bought need parsing before any arithmetic.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class GroupDoctorInfo  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String       uuid;// 医生uuid
    public String       chuzhen_time;//  "0:30"
    public String       orgnization;//      需求人群
    public String       sex;//      男女
    public String       name;//      医生姓名
    public String       title;//      职位
    public String       gid;//      组id
    public String       rate;//      评分
    public String       rated;//      评分数 0
    public String       createtime;//  创建时间
    public String       updatetime;//  更新时间
    public String       bough;//      购买数
    /**
     * price and bought default to "0" rather than null, so parsing them works on a fresh object;
     * bough has no default and starts null.
     */
    public String       price        = "0";//      提问价格
    public String       bought       = "0";//      购买数
    public String       skill;//      擅长
    public String       brief;//      介绍

}
