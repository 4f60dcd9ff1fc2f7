package com.pelbetia.info;

import java.io.Serializable;

/**
 * Attach, Product and Group are inner classes, so serializing any of them also serializes the
 * enclosing VipGroupgoodInfo.
 */
public class VipGroupgoodInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id = "";//主键
	public String title = "";//标题
	public String image = "";//图片
	public String type = "";//0.通用、1网络赠送、2网络购买
	public String sketch = "";//简介
	public String desc = "";//描述
	public int price;//价格
	public int priceshow;//原价格
	public int priority;//爱心值
	public String status = "";//状态0不可用，1可用
	public String gid = "";//居馆 id
	public String flag = "";//是否是关联(网上医馆)
	public String tag = "";//标签 ： 新品，热门，推荐
	public String gname = "";//医馆名称
	public int bought;//已购买数
	public boolean tuijian;//是否推荐
	public String province = "";//省
	public String city = "";//城市
	
	public long createtime;
	public long updatetime;
	public Group group = new Group();
	/**
	 * Attach holds its own Product, separate from the product field below; the two are independent
	 * objects.
	 */
	public Attach attach = new Attach();;
	public Product product = new Product();//(商品信息)
	
	/**
	 * Creating an Attach also creates a fresh Product through its field initializer.
	 */
	public class Attach implements Serializable {
		private static final long serialVersionUID = 1L;
		public Product product = new Product();
	}
	
	public class Product implements Serializable {
		private static final long serialVersionUID = 1L;
		public String _id = "";//　主键
		public String gid = "";//所属分类(关联)
		public String subject = "";//名称
		public String category = "";//标签 
		public String description = "";//描述
		public int amount;//金额
		public String source = "";//商品来源
		public String owner = "";//超级管理员
		public String ownid = "";//商品所属
		public long createtime;//创建时间
		public long updatetime;//修改时间
		public String postage = "";//(邮费)
		public String tag = "";//(关联分组：)
	}
	
	public class Group implements Serializable {
		private static final long serialVersionUID = 1L;
		public String orgnization = "";//机构名称
		public String city = "";
		public boolean health_card;//是否有健康卡(健康卡：true/有，false/没有）
		public int discount;//折扣.
	}

}
