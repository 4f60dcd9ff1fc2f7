package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Items and Product are inner (non-static) classes, so each instance holds a reference to its
 * enclosing VipCardmealsInfo and is serialized with that outer object.
 */
public class VipCardmealsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String _id = "";//	主键
	public String cid = "";//手机或其他唯一标识
	public String ctype = "";//客户端类型, 0.android手机,1.IOS手机,2.网页
	public String name = "";//被赠与人姓名
	public String gid = "";//医馆id
	public String gname = "";//医馆名字
	public String phone = "";//被赠与人电话
	public String addr = "";//被赠与人地址
	public String desc = "";//描述
	public List<Items> items = new ArrayList<Items>();
	public Product product = new Product();;
	public long createtime;//创建时间
	public long updatetime;//修改时间
	
	public boolean selected;
	/**
	 * Can only be created through an existing VipCardmealsInfo instance, because it is an inner
	 * class.
	 */
	public class Items implements Serializable {
		private static final long serialVersionUID = 1L;
		public String key = "";//key
		public String desc = "";//描述
		public int num;//数量
	}
	public class Product implements Serializable {
		private static final long serialVersionUID = 1L;
		public String _id = "";//　主键
		public String subject = "";//名称
		public String category = "";//大分类
		public String sub_category = "";//小分类
		public String description = "";//描述
		public int amount;//价格
		public String source = "";//商品来源
		public String owner = "";//超级管理员
		public String ownid = "";//商品所属
		public String gid = "";//医馆id
		public long createtime;//创建时间
		public long updatetime;//修改时间
	}
	
}
