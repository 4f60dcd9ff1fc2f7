package com.pelbetia.info;

import java.io.Serializable;

/**
 * Survey status. The boolean fields default to false when absent.
 */
public class AskpagerStatus implements Serializable{
    private static final long serialVersionUID = 1L;
    public String pkid;//问卷id
    public String image;//图片
    public String name;//名称
    public boolean isinput;//是否输入
    public boolean reply;//是否回复  true

}
