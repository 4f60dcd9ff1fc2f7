package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Health record. Most values are free text, such as "180" for height, so parse them before doing
 * any arithmetic.
 */
public class HealthEvaluationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String     name;//    姓名  “吼吼”
    public String     sex;//    性别  “男”
    public String     address;//    地址  “呵呵小县城”
    public String     tiyu;//    体育    “无”
    public String     marriage;//    婚姻    “未婚”
    /**
     * Lists default to empty, so they can be iterated with no null check.
     */
    public List<String> yinshi = new ArrayList<>();//    饮食习惯    [“无”]
    public String     drink;//    烟酒    “喝酒”
    public String     smoke;//    吸烟    “不吸烟”
    public String     age;//    年龄  “17”
    public String     height;//    身高  “180”
    public String     weight;//    体重  “60”
    public String     bloodpress;//    血压  “100”
    public String     heartrate;//    心率  “80”
    public String     suggestion = "";//    建议  “专家的建议”
    public String     disease;//    患病史    “无”
    public List<String> familydisease = new ArrayList<>();//    家族病史    [“无”]
    public String     _id;//    健康档案id  894860455508928534
    public String     uuid;//    用户ID
    public String     status;//    状态
    public String     updatetime;//    更新时间
    public String     life;//    不良嗜好
    public String     sleep;//    睡眠  “爱睡不睡”
    public String     sleeptime;//    睡眠时间    “两个半小时”
    public String     bedtime;//    困觉&起床时间
    public String     allergies;//    过敏  “无”
    public String     tizhi = "";//体质
    public String     geneticdisease;
    public String     diseasehistory;//    疾病史
    public String     nosmokeage;//    何年戒烟  ”昨天“
    public String     smokeage;//    吸烟时间  “三天”
    public String     phone;//    电话号码
    /**
     * Uses the raw ArrayList type. The elements are inner Health_suggInfo objects, each holding a
     * reference to its record.
     */
    public  List<Health_suggInfo> suglist=new ArrayList();// 健康建议列表
    /**
     * This inner class declares no serialVersionUID, so the JVM computes one, and it can change
     * when the class changes.
     */
    public class Health_suggInfo implements Serializable {
        public String     _id;//    id  909923894120698828,
        public String     content;//    内容  "补充维生素 多喝汤尤其是煲汤 ；",
        public String     uid;//    上传者用户id  197404243872645120,
        public String     uuid;//    诊断用户uuid  197404347891879936,
        /**
         * The ids and times are strings, though the sample shows numbers.
         */
        public String     gid;//    gid,      643525063829523360,
        public String     updatetime;//    更新时间  1469530303000,
        public String     createtime;//    创建时间  1469530303000,
        public String     type;//    健康建议类型
    }

}
