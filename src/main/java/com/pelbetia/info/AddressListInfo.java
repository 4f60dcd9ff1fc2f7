package com.pelbetia.info;

import java.io.Serializable;

/**
 * Saved shipping address. isdef holds the text "是" or "否", not a boolean.
 */
public class AddressListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String _id = "";//常用收货地址id
    public String uid = "";//用户id
    public String name = "";//收货人姓名
    public String phone = "";//电话号码
    public String area = "";//	省市区
    public String detail = "";//	详细地址
    public String isdef = "";//	是否为默认地址 "是"、"否"
    /**
     * ct and ut are long timestamps.
     */
    public long ct;//创建时间
    public long ut;//	更新时间
}
