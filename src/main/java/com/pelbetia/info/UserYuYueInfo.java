package com.pelbetia.info;

import java.io.Serializable;

/**
 * Fields have no initializers, so Strings, createtime and doctorInfo stay null until set;
 * createtime is a boxed Long and may be null, unlike updatetime.
 */
public class UserYuYueInfo implements Serializable {
	private static final long serialVersionUID = 1L;

    public String _id,uuid,did,gid,name,age,phone,address,date,time,status,payid;
    public Long createtime;

    public boolean israte;//是否评价过(true/评价过，false/未评价)
    public int price;//（云端积分）
    public long updatetime;
    public AskDoctorExpertInfo doctorInfo;//(专家信息)
    //date = 预约日期（yyyymmdd）
    //time = 预约时间
    //status = 0 预约成功、1 看诊结束、2 预约失败

}
