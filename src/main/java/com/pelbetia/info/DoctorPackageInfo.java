/*
 * Serializable description of one doctor service package; status is a string rather than a
 * boolean, and order is an int that starts at zero.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class DoctorPackageInfo   implements Serializable{
    private static final long serialVersionUID = 1L;
    public long    createtime;//    1480422741000
    public long    updatetime;//    1480428165000
    public String  _id;//    920626254896731655
    public String  type;//    friend
    public String  alias;//    producttagsug
    public String  name;//    中药用药诊疗
    public int     price;//    5
    public String  image;//    svaAiPTb02be.jpg
    public String  info;//    null
    public int     order;//    0
    public String status;// "enable"
}
