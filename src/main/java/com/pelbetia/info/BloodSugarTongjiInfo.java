/*
 * Serializable summary of blood-sugar statistics for one user; every numeric field is an int
 * starting at zero, and the strings start null.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class BloodSugarTongjiInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String  _id;
    public String  uid;
    public String  type;
    public int     avg;
    public int     high;
    public int     max;
    public int     low;
    public int     min;
    public int     normal;
    public long    ct;

}
