/*
 * Serializable list entry holding six strings and a nested GroupExpertInfo; nothing is
 * initialised, so group stays null until assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 朝招挥手即来----享招之即去  进入后国医列表
 */
public class PrivateClinicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id;
    public String createtime;
    public String gid;
    public GroupExpertInfo group;
    public String expire;
    public String type;
    public String uuid;
}
