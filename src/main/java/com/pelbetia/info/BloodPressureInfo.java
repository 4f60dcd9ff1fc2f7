/*
 * Serializable blood-pressure reading with the readings kept as strings; every string field starts
 * empty rather than null.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class BloodPressureInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String _id = "";
    public String type = "";//	血压
    public String uid = "";
    public String gy = "";//	收缩压（高压）
    public String dy = "";//    舒张压（低压）
    public long ct;//	记录时间
    public long rt;//修改时间
    // ，  长整型，毫秒精度
}
