/*
 * Serializable height and weight record; bmi is stored as its own string field alongside height
 * and weight rather than derived from them, and every string starts empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class HeightAndWeightInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public  String    _id                      = "";
    public  String    uid                      = "";//	用户id
    public  String    bmi                      = "";//	bmi
    public  String    height                   = "";//	身高
    public  String    weight                   = "";//	体重
    public  String    type                     = "";//	类型为身高体重
    public long      rt;//	修改时间
    public long      ct;//	记录时间
}
