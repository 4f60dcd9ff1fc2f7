/*
 * Serializable content block for a package page, holding a title, body text and an image file
 * name.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class DoctorPackageInfoBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String  content;// "为您量身定制个性化用药建议、疗养保健建议。如体质辨识、养生五禽戏、8段锦，脐灸操作等可以有效保养身体。"
    public String  image;// "svaafMer80aed5.jpg",
    public String  title;// "政诊体验"
}
