package com.pelbetia.info;

import java.io.Serializable;

/**
 * One item of the plan questionnaire. flag picks the topic: 0 diabetes, 1 disease history, 2
 * family history, 3 drink.
 */
public class HealthPlanQuestionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /*
        "sleep": "很多时候易醒",
        "allergies": "无",
        "drink": "偶尔饮酒",
        "sleeptime": "约7个小时",
        "disease": [
            "糖尿病"
        ],
        "tizhi": "气虚质",
        "familydisease": [
            "糖尿病",
            "糖尿病"
            ]
        */

    //0是糖尿病,Null 是sleep, 1是 患病史， 2 是家族病史
    public String value;
    /**
     * Defaults to 0, the first option.
     */
    public int index;//默认显示第一个
    /**
     * An int cannot be null. Treat any sleep case as whatever value is set here.
     */
    public int flag;  //null是sleep0是糖尿病,Null 是sleep, 1是 患病史， 2 是家族病史
    //3是drink
    public int completed = 0;//0 incomplete, 1 complete , 判断是否完成打钩用

    /**
     * Sets only flag and value. index, completed and id stay at 0.
     */
    public HealthPlanQuestionInfo(int mflag, String mValue) {

        flag = mflag;
        value = mValue;
    }

    public HealthPlanQuestionInfo() {
    }

    public String question;
    public int id;// 判断选中某个答案
}
