/*
 * Serializable favourite entry linking a saved object to a user, with an optional embedded doctor
 * record in doctorInfo, which starts null.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class CollretListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String     type     ; //	收藏类型
    public String     objectid ; //	所属id
    public String     uuid     ; //	用户uuid
    public String     createtime; //  "2016-03-14 06:10:22"
    public AskDoctorExpertInfo doctorInfo;
}
