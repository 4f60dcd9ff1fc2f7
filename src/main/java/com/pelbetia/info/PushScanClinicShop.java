/*
 * Serializable QR payload of two strings, both empty by default.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 二维码类型：
 * 针灸
 */
public class PushScanClinicShop implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String type = "";//--01:名医
    public String oid = "";
}
