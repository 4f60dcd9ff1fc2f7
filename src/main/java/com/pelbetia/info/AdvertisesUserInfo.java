/*
 * Serializable advertising entry with no initializers, so its strings start null, isdel starts
 * false and updatetime starts at zero.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class AdvertisesUserInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String  _id;
    public String  name;
    public String  title;
    public String  image;
    public String  order;
    public boolean isdel;
    public long    updatetime;
}
