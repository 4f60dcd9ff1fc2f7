/*
 * Serializable holder of three strings, each null until assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 *诊口供分析所需Info
 * 
 */
public class SaveHealthRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String uuid;
    public String _id;
    public String type;
}
