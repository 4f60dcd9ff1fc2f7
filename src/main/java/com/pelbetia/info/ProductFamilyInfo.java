/*
 * Serializable record of nine String fields, all null until assigned; amount and both time fields
 * are text, so they need parsing before arithmetic or ordering.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 给国医的回复送礼品
 * 
 */
public class ProductFamilyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String _id;
    public String pack_id;
    public String did;
    public String amount;
    public String category;
    public String sub_category;
    public String description;
    public String createtime;
    public String updatetime;
}
