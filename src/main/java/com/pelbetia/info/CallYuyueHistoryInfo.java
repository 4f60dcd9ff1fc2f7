/*
 * Serializable record of one past phone appointment; the slot is stored as a zero-based index in
 * time rather than as a clock time, and the strings start empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class CallYuyueHistoryInfo  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String  _id="";//	历史预约id
    public String  uid="";//	用户id
    public String  did="";//	药师id
    public String date="";//		预约日期
    public int     time;//	预约时间段，是第几个时间段，第0段，第1段...
    public String     phone="";//	电话
    public long    createtime;//	添加时间
    public String     payid="";//	支付id
    public String     status="";//	状态
}
