/*
 * Serializable list item; imgId is an int, price is held as text, and the strings stay null until
 * set.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 套餐时，类型list所需要的info
 * 
 */
public class ServicePackageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int imgId;
    public String title;
    public String content;
    public String price;
}
