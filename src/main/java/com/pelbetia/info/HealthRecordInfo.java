/*
 * Serializable health-record entry whose content holds the record as free text, paired with a
 * separate HealthrecordTeaInfo that holds per-topic string fields.
 */
package com.pelbetia.info;

import java.io.Serializable;

//[{     "_id": "915123500566483320",
//        "content": "体质：阴虚质\n两次禅让送药服用情况：\n忌口：无\n原有病症：无\n睡眠状况：正常\n工作状况：据说\n锻炼状况：没必要\n吸烟饮酒：\n忌口：\n1.茶类：太晚喝茶影响正常睡眠\n2.肉类：该类食物偏于甘温辛热，脾胃功能虚弱患者食用后，由于消化不良较易导致内热，比如上火、牙痛等。尽量不吃含脂肪高或酱料重的肉类食物",
//        "createtime": "2016-08-01 18:06:27",
//        "status": "enable",
//        "updatetime": 1470049587000,
//        "type": "zzrecord",
//        "uuid": "928726568579911720"
//        },  { } ]
public class HealthRecordInfo  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String     createtime;
    public String       status;
    public String     _id;
    public String     content;//    诊病记录文本
    public String type;
    public String     uuid;//    用户id
    /**
     * Built eagerly, so a newly created record has a non-null teaInfo ready to fill.
     */
    public HealthrecordTeaInfo teaInfo = new HealthrecordTeaInfo();
}
