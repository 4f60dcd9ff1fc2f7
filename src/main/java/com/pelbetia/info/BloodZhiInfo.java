/*
 * Serializable blood-lipid record whose measurement values are kept as strings; every string field
 * starts empty, so none is null unless reassigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class BloodZhiInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public  String        _id               = "";
    public  String        type              = "";//	血脂
    public  String        uid               = "";
    public  String        gysz              = "";
    public  String        dgcz              = "";
    public  String        gmddbz            = "";
    public  String        dmddbz            = "";

    public long     ct;
    public long     rt;
}
