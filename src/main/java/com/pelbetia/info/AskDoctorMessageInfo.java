package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Consultation message. The times are text such as "2016-01-27 10:29:37", not epoch numbers.
 */
public class AskDoctorMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msgid;//	消息id 103
    public String type;//	1
    public String uid;//	199470314448252929 appid
    public String category = "";//	1
    public String vip = "";//	0
    public String gvip = "";//	0
    public String dvip = "";//	0
    public String did;//	732474024200933397 诊断单id
    public String gid;
    public String tizhi = "";//		体质分类
    public String msgtype = "";//	text
    /**
     * Holds JSON text that must be parsed separately. It is empty by default.
     */
    public String address = "";//	用户使用 地址： 聊天地址 或则 线下聊天  邮寄地址 (json)
    /**
     * The values are the kind tokens listed below, such as product or online_video.
     */
    public String ctype = "";//	门诊信息状态。
    // ctype  转 const.membermsgtype 格式   实物 product  线下图文clinicpicword   在线视频online_video  在线语音online_audio
    // 在线咨询record_audio  在线图文clinicpicword  线下视频药方offline_video
    // 线下音频offline_audio 线下疼痛pain  线下音频疼痛offline_pain_audio 线下累计疼痛offline_pain_picword
    // 线下视频疼痛offline_pain_video  -? picword   停止咨询

    public String content = "";//		消息内容。 (json)
    public String question;//	"问题" 如果有问题 同时在 content 中 查找 问题内容xxx
    public String createtime;//	2016-01-27 10:29:37
    public String updatetime;//	2016-01-27 10:29:37
    //诊单真正的付款信息（一个诊单可以有多个付款单）（诊单付款）
    public String pay;// "946284906603743234";	名称pay 应该改为diagpay？
    public String rated;// "2099";	名称rating 应该改为ratingrate？
    //最近的额外付款单 （追加咨询）
    public String pa;// "971374939093112833";	名称pay 应该改为 ？
    public String pn;// "";	名称question 应该改为诊让付款备注？
    public String ps;// "";	名称 name 应该改为失败原因？

    public String reply;//	"" 诊让回复 ？
    public String closed;//	"0" 诊单微信端展示
    public String replymsg;//	"" 诊让刷新消息
    public String free_clinic;//是否是免费咨询
    //评分及分类
    public String replyid;//	"" 诊让修改人id？
    /**
     * Holds inner FileInfo instances. Each keeps a reference to this message.
     */
    public List<FileInfo> files = new ArrayList<FileInfo>();
    public String replytime;//	 ""？诊让修改时间

    /**
     * Status values: 0 new, 1 accepted, 2 replied, 3 reopened by a follow-up question, which
     * awaits a reply again.
     */
    public String classfication;//	分类 诊单status状态！！
    // 0 刚生成的诊单，status加载id为null？  1 诊让进入接诊；未接诊？  2 已回复
    // 3 用户追加提问，状态变成待回复。

    public class FileInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String _id;//	id  705700671307538405
        public String updatetime;//	2016-04-15 17:23:30
        public String size;//	文件大小  0.00
        public String uid;//	did  每个诊单的id875146182042602485
        public String module;//	module  group
        public String filename;//	文件名  qrcode.png
        public String name;//	文件网络名  aPhSrPik5406b4.png
        public String objectid;//	gid

    }

}
