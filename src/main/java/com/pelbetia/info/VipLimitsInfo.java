package com.pelbetia.info;

import java.io.Serializable;

/**
 * Every field has no initializer and stays null until assigned; all values, counts included, are
 * held as Strings.
 */
public class VipLimitsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _id;
	public String type;
	public String price;//价格
	public String title;//名字

	public String vipbrief;//介绍
	public String trip;//智能保健问询
	public String family_doctor;//家庭保健医生签约（1份）
	public String health_manage;//健康管理档案（每个身体机能）
	public String tea;//普洱茶（150g/罐）（2罐/年）免费邮寄
	public String pillow;//艾香枕（免费赠送）
	public String guasha;//热感刮痧板（专家诊断之后获赠）
	public String sachet;//艾草香囊（免费赠送）
	public String sanjiu;//天灸+三伏灸（1次/3个月/1年1次）：
	public String cup;//拔罐（1次/3个月/1年1次）含普洱茶
	public String profit;//(药膳)

	public String sanfu;//中医膳疗（暑期夏天调理）+足疗三伏贴(每年一个疗程免费)
	public String paste;//中医膏方调理（一次/年）
	public String system;//中医温阳熏蒸调养（一次/年）
	public String phone_question;//专家电话问询（次数/日）：
	public String doctor_yuyue;//专家预约（3次/年）：
	public String doctor_course;//国医td课程
	public String report_analysis;//常规检查图片分析（检查报告）（次/月）
	public String tr_question;//在线中医问询 (次/日):
    //... 的意思是无限次

}
