/*
 * Serializable article made up of text fields only; updatetime is a string, as the sample date
 * shows, and cover holds an image file name.
 */
package com.pelbetia.info;

import java.io.Serializable;

//"cover": "svaAiReb1c3b3.png",
//"updatetime": "2015-11-23 11:25:00",
//"category": "science",
//"aid": "858159360224870949",
public class HerbalistArticleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String aid;
    public String title;
    public String category;
    public String updatetime;
    public String body;
    public String cover;
}
