/*
 * Holds one activity record together with a nested Group block describing the clinic that runs it,
 * as public fields filled from outside and passed around through Java serialization. String fields
 * start as empty strings and the nested Group is built eagerly, so a fresh object can be read
 * without null checks unless something later assigns null.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes;
     * changing it makes data serialized earlier fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public String _id = "";//活动id
    public String title = "";
    public String content = "";
    public long endtime;//活动结束时间
    public String gid = "";//中医堂id
    public String status = "";//活动状态；诊断
    public String acttype = "";//活动类型
    public String image = "";//活动封面
    /**
     * Group is a non-static inner class, so each instance is tied to an enclosing ActivityInfo,
     * and serializing a Group also writes that outer object.
     */
    public Group group = new Group();
    public long updatetime;//更新时间

    public long createtime;

    public class Group implements Serializable {
        private static final long serialVersionUID = 1L;
        public long updatetime;
        public long createtime;
        public boolean health_card ;//	是否提供健康卡 true
        public boolean free_clinic ;//	是否提供免费诊 true
        public boolean tuijian ;//	是否为推荐中医堂 true
        public String area = "";//	地区
        public String address = "";//	详细地址
        public boolean gvip ;//	是否是金牌讲师 true
        public String createsource;//	创建来源
        public long logintime;//	登录时间 666666666
        public String phone = "";//	电话 "00000000000"
        public String email = "";//	邮箱
        public String orgnization = "";//	中医堂名称
        public String skill = "";//	中医堂介绍
        public String brief = "";//	中医堂介绍
        public int callprice;//	中医堂电话咨询价格 1888
        public String uid_etcm = "";//诚信网金叔叔id，可通过祖医堂id或机构名称相似来判断
        public String uuid = "";
        public String status = "";
        public String zyt = "";//4
        public long authtime;//中医堂认证时间
        public String gtype = "";
        public int discount;
        public String province = "";//	省份
        public String city = "";//	市
        public boolean callenable ;//	电话咨询功能开关
        public int rate;//评分
        public int rated;//评分人数 8
        public boolean clinicshop ;//	是否路演中医堂
        /**
         * Starts as an empty list rather than null, so subjects can be added directly.
         */
        public List<String> subject = new ArrayList<String>();//所属学科
        public String skill_html = "";//	中医堂介绍html
        public String brief_html = "";//	中医堂简介html

    }
}
