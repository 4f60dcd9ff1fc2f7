package com.pelbetia.info;

import java.io.Serializable;

//	"_id": 899698454373208113,
//        "ct": 1470298752583,
//        "type": "gwm"

public class ConstitutionProductInfo   implements Serializable {
    /**
     * Constitution product. type is a tag code, such as "gwm".
     */
    private static final long serialVersionUID = 1L;
    public String     _id    = "";//    id
    public String     title  = "";//    标题
    public String     url     = "";//    商品内容url
    public String     img    = "";//    商品封面
    public String     type   = "";//    商品标签 ("gwm":"覆盖面")
    public String     tizhi  = "";// 体质
    /**
     * ut and ct are long timestamps, like the ct value in the sample.
     */
    public long     ut;
    public long     ct;
    public String     gid    = "";//    中医堂id
    public String     gname  = "";//    中医堂名称
}
