/*
 * Serializable result record that merges two shapes in one class, a doctor section and a course
 * section, plus shared fields. Each result fills only the fields its shape uses and leaves the
 * rest at their defaults: empty text, 0, false or an empty list.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixSearchInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	//医师部分
	public String type="";
	public String oid="";//医师和课程公用  为医师在categoryc中的id
	public String uuid="";
	public String name="";
	public String education="";
	public String title="";
	public String skill="";//技能专长
	public String orgnization="";
	public String brief="";
	public String province="";
	public String city="";
	public String rated="";
	public String rate="";
	public List<String> subject=new ArrayList<String>();//科目
	
	//课程部分
	public String _id="";
	public String image="";
	public String sketch="";
	public String desc="";//description
	public String gid="";//关联的医师公式
	public int discount;
	public String flag="";
	public String tag="";
	public long updatetime;//课程中为ut
	public String gname= "";
	public String mark= "";
	public int priceshow;
	public int price;
	/**
	 * Starts as an empty list, like subject, so both can be iterated without a null check.
	 */
	public List<String> groups=new ArrayList<String>();
	public int bought;
	
	public String postage="";
	public boolean tuijian;
	
	//共有部分
	public String out_type="";
	public long ct;
}
