/*
 * Holds the network endpoints as string constants: a few absolute hosts and many relative paths
 * that read as suffixes of base_url. Every member is a static final String literal, so Java
 * inlines each value into the calling classes at compile time, and a changed value reaches a
 * caller only once that caller is recompiled. The class keeps no other state and has no methods.
 * Paths ending in a slash take a further segment appended after them, while those without one
 * already name a complete path.
 */
package com.pelbetia.utils;

/**
 * Has only the implicit public constructor, and nothing in it depends on an instance, so access
 * goes through the class name.
 */
public class URLUtils {

	/**
	 * A bare word with no slash and no path segment; nothing in this class joins it to a host, so
	 * how it is used is decided by callers.
	 */
	public static final String crash = "crash";

	/**
	 * Ends in a slash, so a relative path such as login appended directly gives base_url followed
	 * by login with exactly one separator between them; removing the trailing slash would fuse
	 * host and path into one segment.
	 */
	public static final String base_url = "http://203.0.113.10/";
	/**
	 * A second host, separate from base_url; it also ends in a slash, so a file name can follow it
	 * directly.
	 */
	public static final String agent_update = "http://www.clinic-app.example/download/agents/";
	/**
	 * Another separate host; final static is the same modifier set as static final, only written
	 * in a different order.
	 */
	public final static String photo="http://portal-files.example/";

	/**
	 * Its last segment is fixed inside the string itself rather than appended by a caller, unlike
	 * the slash-ending paths below.
	 */
	public static final String splash = "ui/loadpage/android";


	/**
	 * The v3 prefix is part of each literal, so these three paths carry their version with them;
	 * moving them to another version means editing each string separately.
	 */
	public static final String regcode = "v3/sms/regcode";		//注册接口的手机验证码
	public static final String sms_resetpwcode = "v3/sms/resetpwcode";//忘记密码短信验证码

	public static final String sms_yuyuecode = "v3/sms/yuyuecode";		//约号电话 验证码
	public static final String vip_promo = "vip/promo";		//升级为vip会员
	public static final String vip_choose_familydoctor = "vip/choose_familydoctor";		//选择签约医生
	/**
	 * Ends in a slash while its vip_ neighbours do not, so it expects a further segment after it.
	 */
	public static final String vip_system = "vip/system/";



	public static final String signup = "signup/promo"; // 推荐注册
	/**
	 * Uses the singular user/ parent, while many later paths use users/; the two parents are
	 * different routes.
	 */
	public static final String youhuimaisno = "user/coucode/ishave/";

	public static final String zhenjiuUrl = "static/xuanxue/";

	/**
	 * These are plain single-segment paths; getinfo ends in a slash, so getinfo plus an id of 42
	 * gives getinfo/42, whereas appending the same id to saveinfo would give saveinfo42 with no
	 * separator.
	 */
	public static final String change_pass = "change_pass";
	public static final String reset_pass = "reset_pass";
	public static final String login = "login"; // 登录
	public static final String getinfo = "getinfo/";
	public static final String saveinfo = "saveinfo";

	public static final String get_healthinfo = "get_healthinfo/";// 获取问医生健康资料
	public static final String save_healthinfo = "save_healthinfo";// 保存问医生健康资料
	public static final String save_health_counseling = "save_health_counseling";
	/**
	 * order_list_call and order_list_ysfa share the order/list/ parent with order_list and
	 * order_list_zx further down; only the last segment selects the list.
	 */
	public static final String order_list_call = "order/list/call/"; // 上传订单无号自动问诊
	public static final String order_list_ysfa = "order/list/ysfa/"; // 上传订单有号自动问诊

	/**
	 * query_charge takes a further segment after its slash, while order_charge is a complete path
	 * as it stands.
	 */
	public static final String query_charge = "query/charge/"; // 充值接口
	public static final String order_charge = "order/charge";  //挂号充值接口
	public static final String order_coupon_check = "order/coupon/check/";


	/**
	 * The health_ prefix of these names does not appear in the values; save_testrecord and the
	 * lookups below sit directly under base_url.
	 */
	public static final String health_save_testrecord = "save_testrecord";// 保存自测记录
	public static final String health_search_messages_tizhi = "search/messages/tizhi/";// 搜索普通问诊的资讯和匹配的自测
	/**
	 * testrecords_type extends testrecords by one segment, so with an id of 7 they give
	 * testrecords/7 and testrecords/type/7.
	 */
	public static final String testrecords = "testrecords/";// 查询自测记录
	public static final String testrecords_type = "testrecords/type/";// 查询自测记录

	public static final String attach_file = "attach_file"; // 上传文件
	public static final String save_base_family = "users/save_base_family"; //保存家庭成员
	public static final String version = "version"; // 检测更新
	public static final String doctor_list = "query/list/doctors/"; // 获取上传医生列表

	public static final String query_doctor_yuyue = "query/doctor/yuyue/"; // 请求无号预约记录
	public static final String query_doctor_call = "query/doctor/call/"; // 请求有号预约记录
	public static final String query_doctors_call_price = "query/doctors/call/price/";
	public static final String query_review = "query/review/"; // 请求点评记录
	public static final String doctor_free_list = "query/doctors/free/"; // 请求义诊医生

	/**
	 * These v2 forms and the older query_doctor_call and query_doctor_yuyue are separate literals;
	 * switching a caller to the v2 route means picking the other constant, since nothing here maps
	 * one to the other.
	 */
	public static final String query_doctor_call_v2 = "query/doctor/call_v2/";//请求普通一对一预约列表
	public static final String query_doctor_yuyue_v2 = "query/doctor/yuyue_v2/";//请求无号一对一预约列表

	public static final String query_group_yuyue_v2 = "query/group/yuyue_v2/";//请求无号一对一预约列表
	public static final String query_group_yuyue_v2_vip = "query/group/yuyue_v2/vip/";//请求VIP无号一对一预约列表

	/**
	 * yuyue and yuyue_v2 are distinct complete paths with no trailing slash, and their
	 * descriptions match, so the string value is the only thing telling them apart.
	 */
	public static final String yuyue = "yuyue"; // 预约提交
	public static final String yuyue_v2 = "yuyue_v2"; // 预约提交
	public static final String yuyue_list = "yuyue/list/"; // 我的预约列表
	public static final String yuyue_cancel = "yuyue/cancel"; // 取消预约列表

	/**
	 * favorite_status ends in a slash for an appended segment; save_favorite, remove_favorite and
	 * get_favorite are complete paths.
	 */
	public static final String favorite_status = "favorite_status/"; // 收藏状态查询
	public static final String save_favorite = "save_favorite"; // 收藏状态保存
	public static final String remove_favorite = "remove_favorite"; // 取消收藏
	public static final String get_favorite = "get_favorite";//我的收藏

	public static final String post_message = "post_message";// 发送普通问诊留言和点评
	public static final String post_rating = "post_rating";
	public static final String post_file = "post_file";// 发送文件
	/**
	 * Has a slash inside but none at the end, so it is a complete two-segment path;
	 * group_message_close below is the group/ counterpart.
	 */
	public static final String message_close = "message/close";// 关闭问诊
	/**
	 * chk_message and message differ only by the chk_ prefix, and both take an appended segment.
	 */
	public static final String chk_message = "chk_message/";
	public static final String message = "message/";
	public static final String online = "online/";//订阅在线医生
	public static final String post_portal = "post_portal/";

	/**
	 * comments and client_comment differ in plurality and in the trailing slash, so they address
	 * different routes despite the matching description.
	 */
	public static final String comments = "comments/";// 评论
	public static final String client_comment = "comment";// 评论

	/**
	 * Both my_ paths sit under query/; the my_ in the names does not appear in the values.
	 */
	public static final String my_message = "query/messages/";// 请求信息
	public static final String my_group_message = "query/groupmessages/";
	public static final String my_vip = "vip/";

	public static final String doctor_chuzhen = "doctor/chuzhen/";// 出诊
	public static final String query_doctor_packages = "users/doctor/packs/";// 请求医生打包套餐
	public static final String query_group_packages = "users/group/packs/";// 请求工作室打包套餐

	/**
	 * The value is query/messages/bydid/ whatever the name says; doctor_free_group_comment further
	 * down is the matching query/groupmessages/bygid/ path.
	 */
	public static final String doctor_free_comment = "query/messages/bydid/";// 请求义诊点评
	public static final String ask_doctor_classfication_list = "query/messages/classfication/";
	public static final String ask_doctor_category_list = "query/messages/category/";// 请求题材
	public static final String ask_doctors_getinfo = "doctor/getinfo/";
	/**
	 * Unlike the other ask_ constants this path has no trailing slash and sits under categories/,
	 * the same parent as herbalist_categories_article.
	 */
	public static final String ask_doctor_indicator = "categories/question";// 请求题材
	public static final String ask_query_doctors_category = "query/doctors/category/";
	public static final String ask_query_doctors_category_bybought = "query/doctors/category/bybought/";

	public static final String ask_group_getinfo = "group/getinfo/";

	public static final String herbalist_categories_article = "categories/article";
	public static final String herbalist_query_article = "article/";
	public static final String herbalist_query_articles_category = "query/articles/category/";


	public static final String query_call_yuyue = "query/call_yuyue/";//请求约号预约电话
	public static final String query_call_yuyue_bydid = "query/call_yuyue/bydid/";
	/**
	 * call_yuyue and call_yuyue_v2 are complete paths, while the two query_call_yuyue forms above
	 * take an appended segment, and the bydid form extends the first by one segment.
	 */
	public static final String call_yuyue = "call_yuyue";
	public static final String call_yuyue_v2 = "call_yuyue_v2";
	public static final String users_save_cache_callno = "users/save_cache_callno/";

	public static final String hotspot = "hotspot";//热点资讯
	/**
	 * advertises_background is complete as it stands, while advertises_html and advertises_user
	 * each take a segment after their slash.
	 */
	public static final String advertises_background = "advertises/background";//获取背景大图,
	public static final String advertises_html = "advertises/html/";//获取广播,
	public static final String advertises_user = "advertises/user/";//订阅广播,
	public static final String user_add_tjqy = "user/add_tjqy";//	添加意向体检地区,

	public static final String query_tizhi_goods = "query/tizhi/goods/";//	体质辨识套餐,
	public static final String query_diabetes = "query/diabetes/";//	糖尿病套餐,
	public static final String query_doctorareas = "query/doctorareas";//查询医生城区列表,
	public static final String query_groupareas = "query/groupareas";//查询工作室城区列表,
	/**
	 * rank1 and rank2 differ only in their last segment, and both expect a further segment from
	 * the caller.
	 */
	public static final String query_userareas_rank1 = "query/userareas/rank1/";//查询省市级列表,
	public static final String query_userareas_rank2 = "query/userareas/rank2/";//查询城区列表,
	public static final String query_vipgroupareas = "query/vipgroupareas";//	查询VIP医生工作室城区列表,
	/**
	 * Named get_custom_baogao, but the value lies under query/vipservice/ rather than under
	 * get_custom/ like get_custom_dingzhi; query_vipservice_latest_health and
	 * query_vipservice_baogao share its parent.
	 */
	public static final String get_custom_baogao = "query/vipservice/latest_baogao/";//查询
	public static final String query_groups_news_street = "query/groups/news/street/";//查询
	public static final String query_groups_news_studio = "query/groups/news/studio/";//查询


	/**
	 * save_review uses the singular user/ parent and is complete, while query_doctorreview and
	 * query_groupreview take a segment after their slash.
	 */
	public static final String save_review="user/save_review";//星级评价
	public static final String query_doctorreview="query/doctorreview/";//医生相关评论
	public static final String query_groupreview="query/groupreview/";//工作室相关评论
	public static final String query_groups_free="query/groups/free";//返回系统默认义诊工作室
	public static final String users_query_tuijian_doctors = "users/query_tuijian_doctors";//返回所有医生专家
	public static final String users_query_tuijian_groups = "users/query_tuijian_groups";//返回所有工作室
	public static final String users_query_family_doctors = "users/query_family_doctors";//返回所有家庭医生
	public static final String users_query_health_groups = "users/query_health_groups/";//返回所有可以问诊的工作室
	public static final String users_home_tuijian_doctors = "users/home/tuijian/doctors";//返回首页推荐所有医生专家
	public static final String users_home_tuijian_groups = "users/home/tuijian/groups";//返回首页推荐所有工作室
	/**
	 * users_query_medias joins its words with underscores, while v2_users_query_medias splits the
	 * same words into slash-separated segments under v2/, so one cannot be turned into the other
	 * by only adding a v2 prefix.
	 */
	public static final String users_query_medias = "users/query_medias";//返回媒体名医介绍列表 不带认证
	public static final String v2_users_query_medias = "v2/users/query/medias";//返回媒体名医介绍列表  带认证
	public static final String v2_users_query_doctors_tuijian = "v2/users/query/tuijian/doctors";//返回全国医生列表  不带认证
	public static final String v2_users_query_groups_tuijian = "v2/users/query/tuijian/groups";//返回全国工作室列表  带认证

	/**
	 * Ends in a slash, so unlike post_file it expects a further segment; the two also differ by
	 * the v2/ prefix.
	 */
	public static final String v2_post_file = "v2/post_file/";//调用七牛信息  上传文件用
	public static final String users_media_info = "users/media/info/";//媒体名医介绍详情
	public static final String users_tijian_info = "users/tijian/info/";//体检明细
	public static final String users_doctor_info = "users/doctor/info/";//医生介绍详情
	public static final String users_query_sys_hotwords = "users/query/sys/hotwords";//查询官方热门搜索

	public static final String users_query_group_syspacks = "users/query_group_syspacks/";//查询官方热门套餐
	public static final String users_query_product_group_good = "users/query_product_group_good/";//查询官方热门套餐包含产品
	public static final String users_query_group_goods = "users/query_group_goods/";//查询工作室所有套餐
	public static final String users_query_group_diypacks = "users/query_group_diypacks/";//查询工作室定制套餐
	public static final String users_query_doctor_syspacks = "users/query_doctor_syspacks/";//查询医生官方套餐
	public static final String users_query_doctor_diypacks = "users/query_doctor_diypacks/";//查询医生定制套餐

	/**
	 * These two differ only in their final segment, doctor/ or group/, mirroring the doctor and
	 * group pairs around them.
	 */
	public static final String users_query_pack_products_doctor = "users/query_pack_products/doctor/";//查询医生套餐
	public static final String users_query_pack_products_group = "users/query_pack_products/group/";//查询工作室套餐

	public static final String users_vip_activities = "users/vip_activities";//底部的文案
	public static final String users_query_my_activitys = "users/query_my_activitys/";//查询我的活动列表
	public static final String users_add_actuser = "users/add_actuser/";//参加活动
	public static final String users_is_have_activity = "users/is_have_activity/";//当前用户是否有活动权限
	public static final String users_query_hotwords = "users/query/hotwords";//热门搜索
	public static final String users_text_search = "users/text/search";//搜索

	public static final String users_query_caselinks = "users/query/caselinks/";//查询病例讨论列表
	public static final String users_query_my_paycards = "users/query_my_paycards/";//查询我的就诊卡

	public static final String users_pay_card_cardpass = "users/pay_card_cardpass";

	public static final String users_point_paycard_group = "users/point_paycard_group";//选择就诊卡的工作室列表

	/**
	 * The name says by_name but the value is users/query_vip_doctor/; search by the string when
	 * tracing this route.
	 */
	public static final String query_doctor_by_name = "users/query_vip_doctor/";//通过医生名字查询
	public static final String users_add_stardoctor = "users/add_stardoctor/";//添加专家

	public static final String users_query_moxibust_groups = "users/query_moxibust_groups";//查询艾灸馆
	public static final String users_get_mox_good = "users/get_mox_good/";//获取查询艾灸产品
	public static final String users_query_moxibust_detail= "users/query_moxibust_detail/";//查询艾灸预约明细
	public static final String users_integral_query= "users/integral/query/";//查询积分记录
	public static final String users_integral_type= "users/integral/type/";//积分类型说明

	public static final String users_query_broadcast= "users/query/broadcast/";//查询医生播报
	public static final String users_html_broadcast = "users/html/broadcast/";
	public static final String query_familydoctors= "query/familydoctors/";//签约家庭医生模块基本信息



	public static final String order_preorder = "order/preorder";//提交订单(疗养卡签约)
	public static final String order_show = "order/show/";//订单详情
	public static final String query_paycard_order = "query/paycard_order/";//购买就诊卡订单详情


	/**
	 * Holds the same string as query_familydoctors above, so both resolve to the same route;
	 * editing one constant leaves the other unchanged.
	 */
	public static final String query_famillydoctors = "query/familydoctors/";//查询所有家庭医生
	public static final String query_vip_free_familydoctors = "query/vip_free/familydoctors/";//查询所有家庭医生
	public static final String query_is_familydoctor = "query/is_familydoctor/";//查询是否签约家庭医生
	public static final String query_product_familydoctor = "query/product/familydoctor/";//查询家庭医生套餐
	public static final String query_product_familydoctor_group = "query/product/familydoctor/group/";//查询家庭医生工作室List
	public static final String query_product_ysfa = "query/product/ysfa/";//查询约号问诊套餐/
	public static final String query_product_call = "query/product/call/";//查询普通问诊套餐
	public static final String query_product_question_group = "query/product/question/group/";//查询普通问诊套餐
	public static final String query_product_question = "query/product/question/";//查询普通问诊套餐
	/**
	 * These two differ only in familydoctor versus gfamilydoctor; the same g separates
	 * query_order_usable_question from query_order_usable_gquestion below.
	 */
	public static final String query_order_usable_familydoctor_sub_category = "query/order/usable/familydoctor/sub_category/";//查询医生可用套餐
	public static final String query_order_usable_gfamilydoctor_sub_category = "query/order/usable/gfamilydoctor/sub_category/";//查询工作室可用套餐
	public static final String query_order_usable_ysfa = "query/order/usable/ysfa/";//查询医生预约的可用套餐
	public static final String query_order_usable_question= "query/order/usable/question/";//查询医生普通问诊的可用套餐
	public static final String query_order_usable_gquestion= "query/order/usable/gquestion/";//查询工作室普通问诊的可用套餐


	public static final String query_groupdoctor = "query/groupdoctor/";//查询所有工作室名医
	public static final String query_vipgroupdoctor = "query/vipgroupdoctor/";//查询所有VIP工作室名医

	/**
	 * The name starts with user_ but the value starts with the plural users/ parent.
	 */
	public static final String user_cardmeal_pay_meal_cardpass = "users/cardmeal/pay_meal_cardpass/";//添加套餐卡密
	public static final String user_upload = "users/upload/";//百度云图片上传

	public static final String query_groups_byarea = "query/groups/byarea/";//按区域查询工作室  免费

	public static final String user_safecode = "user/safecode";//营受理验证码

	/**
	 * order_list ends in all/ and order_list_zx ends in question/, so neither name suffix appears
	 * in its value.
	 */
	public static final String order_list = "order/list/all/"; // 获取用户订单列表
	public static final String order_list_zx = "order/list/question/"; // 获取用户问诊订单列表
	public static final String query_index_detail = "query/index_detail/";
	public static final String query_oneorder = "query/oneorder/";
	/**
	 * query_order is the parent of query_order_count_moxibust and query_order_message below, and
	 * of the query_order_usable paths above.
	 */
	public static final String query_order = "query/order/"; // 获取用户订单列表
	public static final String query_order_count_moxibust = "query/order/count/moxibust/"; // 查询用户艾灸报告列表
	public static final String query_order_message = "query/order/message/";
	/**
	 * Named healthinfoes, but its value is query/vipservice/health/, alongside the other
	 * vipservice paths.
	 */
	public static final String query_healthinfoes = "query/vipservice/health/"; //查询特权服务的报告列表，按类型有分页功能
	public static final String doctor_free_group_comment = "query/groupmessages/bygid/";// 请求义诊点评
	public static final String query_groupmessages_vip = "query/groupmessages/vip/";
	public static final String feedback = "feedback"; // 反馈
	/**
	 * The three save_custom paths are complete and differ only in their last segment, while
	 * get_custom_dingzhi is the bare get_custom/ parent that takes a segment.
	 */
	public static final String save_custom_baogao = "save_custom/baogao"; // 定制专属服务-报告
	public static final String save_custom_gaofang = "save_custom/gaofang"; // 定制专属服务-高方
	public static final String save_custom_chayin = "save_custom/chayin"; // 定制专属服务-方案差引
	public static final String get_custom_dingzhi = "get_custom/"; // 获取定制专属服务
	public static final String user_scard_choose_scard_supplier = "user/scard/choose_scard_supplier";//选择系列卡专家
	public static final String user_apply_health = "user/apply_health";//添加愈健康软件下载次数
	public static final String user_userarea_promo = "user/userarea/promo";//判断用户注册城区
	public static final String user_tijian_jiedu_apply = "user/tijian/jiedu/apply/";//添加体检解读申请
	public static final String user_save_msgreview = "user/save_msgreview";//医生答案点评

	public static final String users_query_tijians = "users/query/tijians/";//查询套餐明细列表
	public static final String users_query_tjitems = "users/query/tjitems/";//查询体检项目分类
	public static final String users_tjgr_add = "users/tjgr/add/";//提交套餐明细列表


	public static final String users_add_answer_pager = "users/add_answer_pager/";//添加问题到篮子（模板形式）
	/**
	 * 用户行为stat
	 */
	public static final String users_swstats_save = "users/swstats/save";//佣金统计-用户行为stat
	/**
	 * 医院列表
	 */
	public static final String users_query_shop_cates = "users/query_shop_cates/";//查询顶级医院列表
	/**
	 * Each Javadoc block in this part attaches only to the field right after it, so fields such as
	 * this one carry no Javadoc of their own.
	 */
	public static final String users_query_scard_doctors = "users/query_scard_doctors/";//查询该医院的系列卡专家
	/**
	 * 医院明细
	 */
	public static final String users_query_scard_items="users/query_scard_items/";   //查询套餐明细列表
	/**
	 * 我的系列卡
	 */
	public static final String users_query_my_scard = "users/query_my_scard/";//查询我的系列卡专家
	/**
	 * 系列卡订单自测中心和在线答疑界面
	 */
	public static final String users_query_sorder_items = "users/query_sorder_items/";//查询勾选了的体检项目
	public static final String users_free_tiyan = "users/free_tiyan/";//获取免费模块  体验组织
	/**
	 * These two differ only by the un in their last segment, and both take an appended segment.
	 */
	public static final String users_is_used_scardpass = "users/is_used_scardpass/";
	public static final String users_is_unused_scardpass = "users/is_unused_scardpass/";
	public static final String users_condition_tianren = "users/condition/tianren/";


	/**
	 * 食疗
	 */
	public static final String users_group_goods_hotspot = "users/group_goods/hotspot/";//食疗工作室列表
	public static final String users_goods_clinic = "users/goods/clinic/";//套餐关联工作室列表
	/**
	 * Unlike users_group_goods_hotspot this path has no trailing slash, though both carry the same
	 * description.
	 */
	public static final String users_group_goods_specials = "users/group_goods/specials";//食疗工作室列表

	public static final String users_query_shop_products = "users/query_shop_products/";//根据分类获取商品列表
	public static final String users_query_main_goods = "users/query/main/goods";
	/**
	 * 热门套餐推荐
	 */
	public static final String users_group_goods_all = "users/group_goods/all";//获取套餐列表
	public static final String users_group_goods_tijian = "users/group_goods/tijian/";//获取套餐
	public static final String users_group_goods_discount = "users/group_goods/discount";//特价/优惠推荐
	public static final String users_group_goods_tianren = "users/group_goods/tianren/";//天人合一套餐列表
	public static final String users_group_goods_tizhi = "users/group_goods/tizhi/";//体质辨识
	public static final String users_group_goods_diabetes = "users/group_goods/diabetes/";//糖尿病
	/**
	 * These dicts paths use hyphens inside their last segment and have no trailing slash, so each
	 * is complete; users_dicts_tizhi points at tizhi-prov-city, not at a segment named like the
	 * constant.
	 */
	public static final String users_dicts_goods_tizhi7 = "users/dicts/goods-tizhi7";//体质辩识分类
	public static final String users_dicts_tizhi = "users/dicts/tizhi-prov-city";//体质辩识分类列表
	public static final String users_dicts_hot_bingzheng = "users/dicts/hot-bingzheng";//体质辩识
	public static final String users_dicts_goods_bingzheng = "users/dicts/goods-bingzheng";//体质辩识
	public static final String users_isuse_vip_cardpass = "users/isuse_vip_cardpass/";//判断当前服务卡密是否已被使用
	/**
	 * Named card_password but the value is users/active_cardpass/; users_isuse_vip_cardpass above
	 * is a different route.
	 */
	public static final String users_card_password = "users/active_cardpass/";//服务卡密
	public static final String users_query_cardmeals = "users/query_cardmeals/";//查询套餐卡密
	public static final String users_cardmeal_by_area = "users/cardmeal_by_area/";
	public static final String users_group_cardmeals = "users/group_cardmeals/";
	/**
	 * 全国名医,
	 */
	public static final String users_query_all_newcards = "users/query_all_newcards/";//查询全国新名医,
	/**
	 * Uses slash-separated query/area/newcards while its neighbours use underscore forms such as
	 * query_all_newcards, so the two shapes are not interchangeable.
	 */
	public static final String users_query_area_newcards = "users/query/area/newcards/";
	public static final String users_query_scards = "users/query_scards/";//查询全国名医,


	public static final String users_get_mealorder = "users/get_mealorder/";//查询订单

	/**
	 * 查询共享记录
	 */
	public static final String users_query_answer_pager = "users/query_answer_pager/";//查询共享记录
	public static final String users_query_askpager_status = "users/query_askpager_status/";//查询共享记录的状态
	public static final String users_get_ask_pager = "users/get_ask_pager/";//发送给医生答案
	/**
	 * The value has get_askpager_answer with no underscore between ask and pager, while
	 * users_get_ask_pager above keeps that underscore.
	 */
	public static final String users_get_ask_pager_answer = "users/get_askpager_answer/";//获取答案


	public static final String users_diabetes_xy_add = "users/diabetes/xy/add/";//添加血压管理
	/**
	 * The add paths around this one all end in add/ and differ only in the segment before it,
	 * while this delete path has no such type segment.
	 */
	public static final String users_diabetes_del = "users/diabetes/del/";//健康管理的删除
	public static final String users_diabetes_bl_add = "users/diabetes/bl/add/";//添加大便管理
	public static final String users_diabetes_xz_add = "users/diabetes/xz/add/";//添加血脂管理
	public static final String users_query_mealorders = "users/query_mealorders/";//查询套餐订单明细
	public static final String users_diabetes_thxhdb_add = "users/diabetes/thxhdb/add/";//添加糖化血红蛋白管理
	public static final String users_diabetes_sgtz_add = "users/diabetes/sgtz/add/";//添加身高体重
	/**
	 * The bloodsugar insert and query paths share users/bloodsugar/, and users_bstotal is a
	 * separate single-segment route.
	 */
	public static final String users_bloodsugar_insert = "users/bloodsugar/insert/";
	public static final String users_bloodsugar_query = "users/bloodsugar/query/";
	public static final String users_bstotal = "users/bstotal/";
	public static final String users_dicts_diabetes_prov_city = "users/dicts/diabetes-prov-city";//查询服务商
	/**
	 * The service paths form three families, familyservice, vipservice and scardservice, each with
	 * health and baogao forms and latest_ variants for some; all of them take an appended segment.
	 */
	public static final String query_familyservice_latest_health = "query/familyservice/latest_health/";//家庭服务
	public static final String query_vipservice_latest_health = "query/vipservice/latest_health/";//VIP服务
	public static final String query_scardservice_health = "query/scardservice/health/";//系列卡服务
	public static final String query_familyservice_health = "query/familyservice/health/";//家庭服务
	public static final String query_vipservice_baogao = "query/vipservice/baogao/";//VIP服务
	public static final String query_scardservice_baogao = "query/scardservice/baogao/";//系列卡服务
	public static final String query_familyservice_baogao = "query/familyservice/baogao/";//家庭服务
	public static final String query_familyservice_latest_baogao = "query/familyservice/latest_baogao/";//家庭服务

	/**
	 * The five address paths share users/address/ and each takes a further segment after its
	 * action word.
	 */
	public static final String users_address_default = "users/address/default/";
	public static final String users_address_delete = "users/address/delete/";
	public static final String users_address_insert = "users/address/insert/";
	public static final String users_address_modify = "users/address/modify/";
	public static final String users_address_query = "users/address/query/";


	public static final String users_dicts_shop_prov_city = "users/dicts/shop-prov-city";//查询商店
	public static final String users_integood_query = "users/integood/query/";//查询单个套餐订单信息
	/**
	 * integood query and charge both take a segment; the intevent, integral and inteorder paths
	 * below follow the same users/ plus noun plus action shape.
	 */
	public static final String users_integood_charge = "users/integood/charge/";//提交积分描述(积分商城)

	public static final String users_intevent_query = "users/intevent/query/";//查询单个积分明细
	public static final String users_intevent_show = "users/intevent/show/";
	public static final String users_integral_gain = "users/integral/gain/";

	public static final String users_inteorder_query = "users/inteorder/query/";//查询订单兑换明细
	/**
	 * 商城数据
	 */

	public static final String users_hot_dgroups = "users/hot/groups/";
	/**
	 * users_hot_dgroups above points at users/hot/groups/ without the d from its name; this path
	 * and users_hot_goods share that parent.
	 */
	public static final String users_hot_doctors = "users/hot/doctors/";
	public static final String users_hot_goods = "users/hot/goods/";
	/**
	 * 友约
	 */
	public static final String users_query_scard_groups= "users/query_scard_groups/";//查询友约的工作室
	public static final String users_group_info= "users/group/info/";
	public static final String users_groupdoctors= "users/groupdoctors/";

	/**
	 * 标签圈
	 */
	public static final String group_baseinfo_brief = "group/baseinfo/brief/";// 对应简介里面一些信息
	/**
	 * The group_ baseinfo, comments and message paths take a segment, while close, post_message,
	 * post_comment and post_rating are complete paths.
	 */
	public static final String group_baseinfo_skill = "group/baseinfo/skill/";// 详细技能
	public static final String group_comments = "group/comments/";// 评论列表上传
	public static final String group_message = "group/message/";// 标签圈查询
	public static final String group_message_close = "group/message/close";// 标签圈问诊关闭
	public static final String group_post_message = "group/post_message";// 标签圈问诊提交
	public static final String group_comment = "group/post_comment";// 标签圈问诊点评
	public static final String group_post_rating = "group/post_rating";// 标签圈问诊印象点评
	/**
	 * query_group_call and query_group_yuyue are the group counterparts of query_doctor_call and
	 * query_doctor_yuyue, with the same trailing slash.
	 */
	public static final String query_group_call = "query/group/call/";
	public static final String query_list_groups = "/query/list/groups/";//获取工作室基本资料
	public static final String query_list_vipgroups = "/query/list/vipgroups/";//获取VIP工作室基本资料
	public static final String query_group_yuyue = "query/group/yuyue/";



}
