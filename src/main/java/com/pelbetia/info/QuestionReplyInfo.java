/*
 * Serializable reply record; its three strings stay null until set and updatetime starts at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class QuestionReplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String reply;
    public String answers;
    public long updatetime;
    public String pkid;
}
