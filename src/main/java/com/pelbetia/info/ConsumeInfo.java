/*
 * Serializable spending record holding an int amount, a text description, and long creation and
 * update timestamps.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class ConsumeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String    _id         = "";//	"709408432446541984",
    public int       amount;// 	723,
    public String    description = "";//	"支付宝 732524210549840763(微信)",
    public long      createtime;//	1440409584000,
    public long      updatetime;//	1440409584000

}
