/*
 * Serializable class that declares no data fields, only its serialVersionUID.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 我的---上传报告时需要的参数内容
 * 
 */
public class TJAnalyzeApplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    
 
}
