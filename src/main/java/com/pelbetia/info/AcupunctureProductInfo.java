/*
 * Serializable product record, linked to a clinic through gid and to a supplier through ownid;
 * only _id starts as an empty string, and the other strings start null.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class AcupunctureProductInfo  implements Serializable{
    private static final long serialVersionUID = 1L;
    public String _id = "";//商品id
    public String subject;//商品名称
    public String category;//商品分类
    public String sub_category;//商品子分类
    public String description;//商品描述
    public String source;//商品附加标签
    public String owner;//商品供应者名称
    public String ownid;//商品供应者id
    public int amount;//商品价格
    public String gid;//所属中医堂id
    public int qrtimes;//一物一码，不为0时则为需要激活的二维码数量
    public long updatetime;
    public long createtime;


}
