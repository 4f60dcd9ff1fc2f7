/*
 * Serializable news item for a group in which every field is a string, including updatetime, which
 * the sample shows as a long digit string while createtime holds a formatted date.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class GroupDetailNewsInfo  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String         _id           ;//	1171
    public String         title         ;//	【养生保健】厨房美食日常4
    public String         createtime    ;//	2016-04-21 16:30:06
    public String         content       ;//	null
    public String         uid           ;//	197145695805438713
    public String         type          ;//	1
    public String         updatetime    ;//	1461227406000

}
