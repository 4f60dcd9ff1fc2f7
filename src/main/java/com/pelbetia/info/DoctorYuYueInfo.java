package com.pelbetia.info;

import java.io.Serializable;

/**
 * Schedule slot. yuyuenumber counts the bookings made against number.
 */
public class    DoctorYuYueInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String      _id;//    id  858131856734080282
    public String      uuid;//    医生uuid  90575514-5c4e-43bc-a3f5-e4b1760a0fd6
    public int         week_order;//    星期中的序列  2
    public String      date;//    时间  2016-6-3
    public String      time;//    时间段  14:00-16:00
    public int         number;//    诊出的名额
    public String      address;//    地址
    public String      week;//    周  周二
    public int         yuyuenumber;//    已预约数量
    public int         time_order; // 时间段顺序
    public int         price;  //加号费
    /**
     * Local UI state only. It defaults to false.
     */
    public boolean     selected;// 在页面中显示用的
}
