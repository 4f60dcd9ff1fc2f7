/*
 * Serializable pair of strings, both empty rather than null until assigned.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 首页=》搜索后出现的热词
 */
public class HotwordInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String sw = "";
    public String type = "";
}
