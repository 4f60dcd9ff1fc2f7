/*
 * Serializable bookable phone slot: a dated weekday entry with a numbered time slot and a price.
 * With no initializers, strings start null and numbers start at zero.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class CallYuyueInfo  implements Serializable{
    private static final long serialVersionUID = 1L;
    public String  _id;//	id  839744076310045770
    public String  uuid;//	收费药师id  0A61AD0A-987B-4F5E-9948-DB40806BC437
    public String  week;//	星期  周一
    public int     week_order;//	星期序列  1
    public int   time;//             时间段顺序第0段0，第1段1，第2段2...
    public String  date;//	日期  2016-5-31
    public int     price;//	(预约)价格: 10
}
