/*
 * Serializable report record with three photo strings, several text fields and a list of
 * SuggestionInfo entries; the scalar fields start null, while infos starts as an empty list.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的---上传报告时需要的参数内容
 * 
 */
public class ReportAnalyzeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String photo1;
    public String photo2;
    public String photo3;
    public String suggestion;
    public String _id;
    public String uuid;
    public String status;
    public String content;
    public String type;
    public String createtime;
    
    public List<SuggestionInfo> infos = new ArrayList<SuggestionInfo>();
    
    /**
     * Non-static inner class with no declared serialVersionUID, so its serialization id is
     * computed from the class shape and changes whenever its fields change; each instance also
     * carries its enclosing report.
     */
    public class SuggestionInfo implements Serializable{
        public String _id;
        public String uuid;
        public String content;
        public String createtime;
        public String updatetime;
        public String uid;
        public String gid;
        public String type;
    }
}
