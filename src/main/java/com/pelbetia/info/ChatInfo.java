/*
 * Serializable chat message as received, with number-like values such as pay and rating kept as
 * strings, plus a list of nested YangShengInfo advice blocks.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msgid;//	"673323298165648010"
    public String floor;//	"0",
    public String content;//	"你好，中医内科有望图什么的",
    public String uid;//	"0A61AD0A",
    public String doctor;//	"0",
    public String createtime;//	"2015-11-23 16:31:00",
    public String pay;//	0,
    public String cid;//	"665016330204806616",
    public String rating;//	0,
    public String vip = "";//	false,
    public String gvip = "";//	false,
    public String dvip = "";//	false,

    /**
     * Starts as an empty list; each element is an inner-class instance bound to a ChatInfo, so it
     * must be created through one.
     */
    public List<YangShengInfo> YangShengList = new ArrayList<YangShengInfo>();

    /**
     * A plain int that is not marked transient, so it is serialized along with the rest of the
     * message.
     */
    public int local = 0;// 作为本地数据，是否已读 默认为0
    // 同时作为在线诊断时本地添加的index

    public class YangShengInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String baojian;//	保健功法
        public String yaocha;//	药茶
        public String zangfu;//	补脏腑
        public String tizhi;//	体质分析
        public String yinshi;//	饮食调配
        public String shiliao;//	食疗
        public String bianzhen;//	辩证分析
        public String baojianping;//	保健功法评价
        public String yuanzhe;//	元宰
        public String qiju;//	起居调摄
        public String chengyao;//	成药

    }
}
