package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Survey question. The submitted answers and select codes are parallel arrays matched by position.
 */
public class AskPagersInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String _id;//问卷id  10629
    public String question;//问题描述 你是否对用户体检及录入数据感到满意？ null
    /**
     * Shown labels. hide_options holds the submitted values at the same positions.
     */
    public List<String> show_options = new ArrayList<>();//内容显示答案字段 ["满意","一般","不满意"] null
    public List<String> hide_options = new ArrayList<>();//内容值  null
    public String answers;//选择的答案  null
    public String select;//是否选择  0
    /**
     * ISO-8601 text in UTC, such as 2016-07-11T03:15:43.320Z.
     */
    public String createtime;//        2016-07-11T03:15:43.320Z
    public String updatetime;//        2016-07-11T03:15:43.320Z
    public String pack_alias;//服务包
}
/*
* 问卷答案提交
* {"pack_alias":"recordpaper",
* "qid":"105645155-5c4e-43bc-a3f5-e4b1760a0fd6",
* "answers":["使用和操作都还比较容易学习","使用和操作都还比较容易学习","使用和操作都还比较容易学习","使用和操作都还比较容易学习","都不喜欢","特别浪费","中立","是","视频问诊更加方便"],
* "select":["01","01","02","02","08","11","13","17","27","29"]}*/
