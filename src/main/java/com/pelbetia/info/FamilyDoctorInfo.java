/*
 * Serializable family-doctor record that combines a doctor's profile with order data such as
 * expire; times are kept as strings.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FamilyDoctorInfo implements Serializable {
    /**
     * Declared public, unlike the private ids in the sibling classes; only the value, not the
     * access modifier, matters for serialization compatibility.
     */
    public static final long serialVersionUID = 1L;

    public String     _id;// 诊单ID
    public String     uuid;//    医生id
    public String     sex;//    医生性别
    public String     did;
    public String     expire;//    失效时间
    public String     name;//    医生姓名
    public String     updatetime = "";//更新时间毫秒
    public String     title;//  职位
    public String     orgnization;//    中医堂名称
    public String     skill;//    擅长
    public List<String> subject  = new ArrayList<>();//    科目数组
    public List<String> sub_types = new ArrayList<>();// 种类数组
    public String     createtime;//    创建时间
    public String     gid;//    组id
    public String     area = "";//区域

}
