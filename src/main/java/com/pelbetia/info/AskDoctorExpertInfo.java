package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Several numbers and flags are kept as strings, such as price, rate and gvip. Compare them as
 * text, not as numbers or booleans.
 */
public class AskDoctorExpertInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uuid = "";//	医生uuid  "1E89565C-5802-4F2B-942F-87F780817C30"
    public String name = "";//	医生姓名
    public String sex = "";//	性别  "男"
    public String price = "";//	收费价格  9
    public String education = "";//	学历  "中医主治师"
    public String title = "";//	职位  "教授"
    public String photo = "";//	医生头像地址 "/photos?filename=svaAiPTb31b60.jpg"

    public String orgnization = "";//	中医堂
    public String skill = "";//	擅长  "阳虚内热畏寒证，对顽固性低烧，不明原因长期低烧及长期不愈的顽固性疾病效果尤为..."
    public List<String> subject = new ArrayList<String>();//	科目  ["内科"]
    public String visit = "";//	不知道什么...?  0
    public String brief = "";//	简介  "通过各种方法调整从而克服体内“寒”的“气”的作用和运动。可用艾灸法..."
    public String rated = "";//	评级  0
    public String rate = "";//	评价等级  0
    public String rating = "";//	评分  8
    /**
     * Defaults to "0", unlike the other strings, which default to "".
     */
    public String isOnline = "0";//	在线状态  0
    public String categary = "";//	分类  0
    public String vip = "";//	vip  0
    public String dvip = "";//	dvip  0
    public String groupid = "";//	组id  "13ee370a-c185-40b0-bb51-e6b8f4267831"
    public List<String> groups = new ArrayList<String>();// 所属组id
    /**
     * Holds instances of the inner class Group. Each one keeps a reference to its outer expert
     * object.
     */
    public List<Group> grouplist = new ArrayList<Group>();// 所属组
    public List<String> scards = new ArrayList<String>();//介绍的列表
    public String mark = "";//中医堂id
    public String bphoto = "";//医生大头像
    public long createtime;//医生创建时间
    public long updatetime;//医生更新时间
    public String bought = "";//购买人数
    public String status = "";//发布状态
    public String area = "";//医生所在地区
    public String gvip = "";//是否为金牌讲师true or false
    public String callprice = "";//价格
    public String free_clinic = "";//是否有免费诊（门诊咨询按钮）
    public String free_start = "";
    public String free_end = "";
    /**
     * family is a boolean while the family prices are strings, so parse the prices before doing
     * any arithmetic.
     */
    public boolean family;//是否有家庭医生
    public String family_weekprice = "";//周
    public String family_monthprice = "";//月
    public String family_yearprice = "";//年
    public String family_start = "";
    public String family_end = "";
    public boolean callenable;//电话咨询
    public String province = "";//	省份
    public String city = "";//	市
    public String address = "";//	详细地址

    public boolean tuwen;//图文诊疗是否可用
    public boolean tuijian;//是否为推荐医生（筋膜专家） true
    public int yuyueprice;//    预约挂号费

    /**
     * It has no default, so it stays null when no booking is linked. Check for null before reading
     * it.
     */
    public OrderListInfo orderInfo;//    判断我的预约是否有预约单

    public class Group implements Serializable {
        private static final long serialVersionUID = 1L;

        public String gid = "";//	组id
        public String orgnization = "";//	组名

    }
}
