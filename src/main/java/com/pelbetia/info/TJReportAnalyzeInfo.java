/*
 * Serializable entry of a long and a name string that starts empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 检查项目---》检查分析
 * 
 */
public class TJReportAnalyzeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public long ct;
    public String name = "";
}
