package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//{
//        "_id": "181868605018013697",
//        "createtime": "2015-11-26 20:50:16",
//        "gid": "179856801695952897",
//        "next": 0,
//        "skill": "56",
//        "status": "enable",
//        "subject": [
//        "pediatrics"
//        ],
//        "updatetime": "2015-11-26 20:50:16",
//        "uuid": "173581824263047168",
//        "zyt": "3"
//        }

public class GroupExpertInfo implements Serializable {
    /**
     * Expert record. The wire sample sends createtime as date text, but here it is a long.
     */
    private static final long serialVersionUID = 1L;

    public String  uuid = "";//    用户id
    public String  orgnization = "";//    名称
    public String  skill = "";//    擅长
    public List<String> subject = new ArrayList<>();//    科目
    public List<String> scards = new ArrayList<>();// 介绍列表
    public String  brief = "";//    简介
    public String  area = "";//    地区
    public String  address = "";//    详细地址
    public String  rate = "";//	0
    public String  rating = "";//	0
    public String  status = "";//	"enabled"
    /**
     * Stored as text. The sample value is "是", not true.
     */
    public String  gvip = "";// "是"
    public String  zyt = "";//	0
    public long      createtime;
    public long    updatetime;
    public String  callenable = "";//	是否支持电话咨询
    public String  callprice = "";//	电话咨询价格
    public String   free_clinic = "";//    是否支持免费诊
    /**
     * Encodes the weekday and slot index, such as 周一0.
     */
    public String   free_start="";//如果免费诊，出诊时间(周+编号如，周一0，周二1)
    public String   free_end=""; //收费结束
    public String  gtype = "";//	组类型
    public String   province="";//省份
    public String   city="";//城市
    public String  price = "";//	需要支付的价格
    public String  phone = "";//	组织的电话号
    public String  bphoto = "";//	头像
    public String  updatesource = "";//	android
    public String  bought = "";//	1
    public  String   hidden="";//隐藏；true 或 false
    public String family = "";
    public String family_weekprice = "";
    public String family_monthprice = "";
    public String family_yearprice = "";
    public String family_start = "";
    public String family_end = "";
    public String tizhi;//体质分类

    /**
     * discount and moxibust have no string form, so they default to 0 and false.
     */
    public int discount;
    public boolean moxibust;//不明字段
    public List<FileInfo> files = new ArrayList<>();
    //诊单相关
    public String msgid;
    public String category;
    public String classfication;
    public String closed;
    public String question;
    public String vip;
    public String gid;
    public String replyid;//	"" 不明字段
    public String did;//		诊单id？
    public String replytime;//	 ""？
    public String replymsg;
    public String uid;
    public String reply;//	"" 不明字段
    public String pay;//    名称pay 应该改为diagpay？
    public String pa;
    public String pn;
    public String logintime;//    名称question 应该改为？
    public String ps;//    名称 name 应该改为？ 参考const.paystatus
    //诊让的修改相关
    public boolean clinicshop;//难诊病例相关 诊让线下路演
    public boolean tuijian;//难诊病例相关  推荐
    public String   rated;//难诊病例相关  难易度
    public String   uid_etcm;//难诊病例相关
    public String   dvip;//难诊病例相关  状态
    public long     authtime;//难诊病例相关  身份认证时间

    /**
     * Never null by default. Its inner fields default to "" or 0.
     */
    public Moxgood moxgood = new Moxgood();//艾条

    public String tiyan = "";//体验
    /**
     * Inner non-static class. Each instance keeps a reference to this expert object.
     */
    public class FileInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String     _id;//	id  705700671307538405
        public String     updatetime;//	2016-04-15 17:23:30
        public String     size;//	文件大小  0.00
        public String     uid;//	did  每个诊单的id875146182042602485
        public String     module;//	module  group
        public String     filename;//	文件名  qrcode.png
        public String     name;//	文件网络名  aPhSrPik5406b4.png
        public String     objectid;//	gid
    }

//    "moxgood": {
//        "_id": "721123030778003484",
//                "title": "测试休闲服装第三方大萨达",
//                "alias": "clothingbad596ae",
//                "image": "svaOZKItfa5fdb.png",
//                "type": "product",
//                "sketch": null,
//                "desc": "213",
//                "price": 123,
//                "createtime": 1468765581000,
//                "updatetime": 1468765581000
//    },

    public class Moxgood implements Serializable {
        private static final long serialVersionUID = 1L;

        public String    _id       = "";//艾灸用品商品id
        public String    title     = "";//商品名称
        public String    alias     = "";//别名
        public String    image     = "";//图片或视频
        public String    type      = "";//商品类型
        public String    sketch    = "";
        public String    desc      = "";//	搜索关键词
        public int       price;//		商品价格
        public long      createtime;//	创建时间 1468765581000
        public long      updatetime;//	更新时间 1468765581000

    }
}
