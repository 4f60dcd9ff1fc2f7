package com.pelbetia.info;

import java.io.Serializable;

/**
 * 二维码类型：
 * 名医    （二维码   将医生二维码替换成 个人二维码（另外一个人扫自己的个人二维码） ,但不要在二维码处露面。）
 * 针灸、药膳
 */
public class PushScanMealOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * The code value "02" is kept as text.
     */
    public String type = "";//--02:药膳预定
    public String mid = "";
    public String oid = "";
}
