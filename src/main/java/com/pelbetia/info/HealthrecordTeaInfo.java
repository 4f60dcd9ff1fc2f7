package com.pelbetia.info;

import java.io.Serializable;

/**
 * All fields are free-text answers and stay null when absent.
 */
public class HealthrecordTeaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String     tizhi;//    体质
    public String     jijie;//   季节
    public  String    zhengzhuang;//   症状
    public  String    xinzang;//   心脏病
    public String     fuke;//   妇科
    public String     smork;//   吸烟
    public  String    drink;//   饮酒
    public String     kouwei;//   口味
    public  String    sleep;//   睡眠
    public  String    shimian;//   失眠
    public  String    sangao;//   三高
    public  String    work;//   工作
    public String     exercise;//   锻炼
    public  String    changwei;//   肠胃
    /**
     * The field name is none, and it marks the no-time answer.
     */
    public String     none;//   无时间
}
