/*
 * Serializable blood-sugar record for one user and one day, holding that day's readings as a list
 * of nested Items.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BloodSugarInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public  String  _id                        = "";
    public  String uid="";//	用户id
    public  String date="";//	时间: "03-25"
    /**
     * Starts as an empty list; each Items element is an inner-class instance, so it has to be
     * created through a BloodSugarInfo object.
     */
    public  List<Items> items=new ArrayList<BloodSugarInfo.Items>();//	数值: ["09:47", 4.5]
    public long     ct;//	数据时间
    public String tizhi="";//	体质字段
    public class Items implements Serializable {
        private static final long serialVersionUID = 1L;
        public String  time="";// 时间"时间"
        public  int    value ;// 值
        public String     mark="";// 标记"标记"
        public long    ctime;
    }
}
