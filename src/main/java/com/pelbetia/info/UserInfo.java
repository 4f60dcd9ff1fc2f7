/*
 * Holds one user's profile as a Serializable bean with public fields. Every String starts as an
 * empty string and areaids starts as an empty list, so readers never meet null unless a caller
 * assigns it.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String type = "";//"-1未注册、0本地注册、1新浪微博、2QQ、3微信、4腾讯微博、5百度贴吧、6人人网、7豆瓣网、8网易微博、9vip用户、10专家、11代理商" ;
	public String uid_etcm = "";//登陆id
	public String uuid = "";//用户id
	public String name = "";//姓名
	public String age = "";//年龄
	public String sex = "";//性别
	public String photo = "";//头像
	
	public String updatetime = "";
	public String updatesource = "";//2../0.用户端./1.医馆的app/2.社区/3.商城
	public String flag_health = "";//(健康档案是否填写，已填未填。。)
	public String vip_price = "";//金汤卡价格
	public String vip = "";//0普通用户，1vip用户
	public String vip_title = "";
	public String integral = "";
	public List<String> areaids = new ArrayList<String>();//区域
}
