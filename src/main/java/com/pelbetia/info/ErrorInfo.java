/*
 * Serializable error payload in which every field, including code and no, is a string that starts
 * null.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String code;
    public String msg;
    public String src;
    public String no;
    public String detail;
}
