/*
 * Serializable selectable option made of a label and a flag that starts false.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class BloodSugarSelectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public  String title="";
    public  boolean  isSelect ;
}
