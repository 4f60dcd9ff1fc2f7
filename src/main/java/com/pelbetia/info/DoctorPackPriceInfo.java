/*
 * Serializable price setting for one package: whether it is enabled, its unit, and an int price.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class DoctorPackPriceInfo    implements Serializable {
    private static final long serialVersionUID = 1L;
    public String  pkid;
    public boolean enable;
    public String  unit;
    public int     price;
}
