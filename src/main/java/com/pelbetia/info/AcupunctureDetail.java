/*
 * Serializable record for one acupuncture item; only imglist has an initializer, so the other
 * reference fields start null.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AcupunctureDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String _id;
    public String title;
    public String alias;
    public String image;
    public String type;
    public String sketch;
    public String desc;
    public int price;
    public long createtime;
    public long updatetime;

    /**
     * Starts as an empty list so code can add images without a null check.
     */
    public List<String> imglist = new ArrayList<>();
}
