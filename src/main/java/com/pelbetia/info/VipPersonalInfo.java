package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coded answers such as sex, sleep and smoke are stored as digit Strings, not ints; an unset field
 * is "", not null.
 */
public class VipPersonalInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _id = "";
	public String uuid = "";//用户id
	public String age = "";//年龄
	public String name = "";//姓名
	public String sex = "";//性别 1.男 0.女
	public String phone = "";//电话
	public String address = "";//居住地址
	public String marriage = "";//0.未婚，1.已婚
	public List<String> yinshi_list = new ArrayList <String>();//饮食习惯
	public String sleep = "";//睡眠情况0.良好;1.多梦;2失眠
	public String sleeptime = "";//平均每天睡眠时间（小时）
	public String bedtime = "";//每日作息时间
	public String life = "";//生活习惯
	public String tiyu = "";//体育锻炼情况0.不锻炼；1.偶尔；每日/每天
	public String smoke = "";//类型0.不吸烟；1.现吸烟；2.吸烟戒除（10年以上）；3.吸烟戒除（半年-10年；戒除半年以内）
	public String smokeage = "";//吸烟持续年数（年数）	
	public String nosmokeage = "";//戒除年数
	public String drink = "";//饮酒情况 0.不喝；1.喝1-2次/年；2.3-5次/年；3.5...次/年
	public String disease = "";//常见疾病 0.无；1.疾病一；2.疾病二
	public String allergies = "";//过敏史，药物用类型0.无；1.药物一；2.药物二

	public String diseasehistory = "";//患病经历
	public List<String> familydisease_list = new ArrayList <String>();//家族病史
	public String geneticdisease = "";//遗传疾病	0.无；1.遗传疾病一

	public String height = "";//身高（cm	
	public String weight = "";//	体重（kg	
	public String bloodpress = "";//	血压	
	public String heartrate = "";//	心率	
	public String tizhi = "";//	体质	
	public List<Health_suggestion> suglist = new ArrayList <Health_suggestion>();//	健康指导
	
	/**
	 * Unlike the outer class it declares no serialVersionUID, and as an inner class it is
	 * serialized together with its enclosing VipPersonalInfo.
	 */
	public class Health_suggestion implements Serializable{
		public String _id;
		public String gid;
		public String uid;
		public String uuid;
		public String type;//	类型
		public String content;//	内容
		public String createtime;//	创建时间
		public String updatetime;//	修改时间
	}
}
