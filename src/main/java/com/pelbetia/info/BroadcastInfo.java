package com.pelbetia.info;

import java.io.Serializable;

/**
 * Broadcast message. isClick is local click state and defaults to false.
 */
public class BroadcastInfo   implements Serializable {
    private static final long serialVersionUID = 1L;

    public String _id = "";//	广播id
    public String body  = "";//	内容
    public String title = "";//	标题
    public long    createtime;//	创建时间
    public long    updatetime;//	更新时间
    /**
     * Target platform: all, wechat or android.
     */
    public String to = "";//	发往人群平台（all所有; wechat微信; android）
    public boolean isClick;
}
