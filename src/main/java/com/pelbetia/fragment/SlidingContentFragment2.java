/*
 * Builds the home screen content: it inflates one layout, wires its tap targets to open other
 * screens, and fills the sections from server replies. Each fetch method tags a Message from the
 * shared handler with a `what` code and passes it to requestData. The handler parses the reply
 * according to that code and fills the banner pager, the vertical question pager, the three
 * horizontal recommendation rows and the package cards. onResume switches the member and
 * non-member blocks from `vip` and `isLogin`. It repeats the login-only fetches when
 * lastLoginState shows the user was logged out before.
 */
package com.pelbetia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.activity.AdvertisesUserDetailActivity;
import com.pelbetia.activity.AskDoctorSubmitActivity;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ChineseCyclopediaActivity;
import com.pelbetia.activity.ConstitutionSelfActivity;
import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.DoctorExpertInfoActivity;
import com.pelbetia.activity.FamousDoctorActivity;
import com.pelbetia.activity.FreeDoctorActivity;
import com.pelbetia.activity.GroupDetailActivity;
import com.pelbetia.activity.GroupOrDepartmentListActivity;
import com.pelbetia.activity.HotDiseaseActivity;
import com.pelbetia.activity.InstitutionListlActivity;
import com.pelbetia.activity.LoginActivity;
import com.pelbetia.activity.MixSearchActivity;
import com.pelbetia.activity.RecommendShopActivity;
import com.pelbetia.activity2.HealthEvaluationActivity;
import com.pelbetia.activity2.HealthRecordPersonaldataActivity;
import com.pelbetia.adapter.SlideQuestionAdapter;
import com.pelbetia.adapter.SlidingContentAdapter;
import com.pelbetia.application.RequestManager;
import com.pelbetia.fragment.SlidingLeftFragment.OnChangeUpdateListener;
import com.pelbetia.info.AdvertisesUserInfo;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.HotspotInfo;
import com.pelbetia.info.InstitutionInfo;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.Notifications;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.view.autoscrollviewpager.AutoScrollViewPager;
import com.pelbetia.view.verticalviewpager.AutoScrollVerticalViewPager;
import com.pelbetia.vipprivilege.ChineseLiLiaoActivity;
import com.pelbetia.vipprivilege.HealthCardDetailActivity;
import com.pelbetia.vipprivilege.JiTuanActivity;
import com.pelbetia.vipprivilege.TehuiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

@SuppressLint("ValidFragment")
public class SlidingContentFragment2 extends BaseFragment implements
		OnPageChangeListener, OnClickListener {
	private LinearLayout ll_vip_show, ll_card_content;
	private LinearLayout ll_personal_dangan, ll_vip_tiyan, ll_discount_product,
			ll_personal_dangan_2,ll_my_health_noVipShow;
	private List<View> imgs;
	/**
	 * Message `what` codes for the handler switch; each fetch method sets one. The personal-info
	 * request uses the literal 16, so a new code must not take that value.
	 */
	private static final int advertises_user = 1;
	/**
	 * Set by query_all_newcards before its request is sent, so onResume asks for the cards at most
	 * once per fragment instance, even if that request fails.
	 */
	private boolean flag;
	private static final int ask_doctor_classfication = 2;
	private static final int getJieqi = 7;
	private static final int hotspot = 6;
	public static final int mNotificationId = 1;// 唯一的通知ID

	private SharedPreferences prefrences;

	private CurstomAlertDiaLog alertDialog;

	private AutoScrollViewPager viewpager;
	private ImageView iv_back;

	private TextView tv_title, tv_middle;
	private ImageView[] tips;

	private LinearLayout ll_viewgroup, ll_horizontalView1, ll_horizontalView2,
			ll_horizontalView3, ll_free_ask, ll_institution_more;
	private RelativeLayout rl_mix_search;// 综合搜索

	private EditText et_mix_search;// 综合搜索

	private ImageView iv_banner;

	private FrameLayout fl_head;

	private ImageView iv_mix_search;

	private TextView tv_tehuiqu, tv_look_doc, tv_zunxiang_pic, tv_zytj,
			tv_baike, tv_tizhi_self, tv_find_group;

	private ImageView center_img;

	private TextView tv_doctor_more, tv_group_more, tv_institution_more;

	/**
	 * These lists are replaced with the parsed list in the handler, then the matching
	 * initHorizontalView runs; the click listeners in those rows read them again when tapped.
	 */
	private List<AskDoctorExpertInfo> askList1 = new ArrayList<AskDoctorExpertInfo>();
	private List<GroupExpertInfo> askList2 = new ArrayList<GroupExpertInfo>();
	private List<InstitutionInfo> askList3 = new ArrayList<InstitutionInfo>();
	private List<HotspotInfo> hotspotList = new ArrayList<HotspotInfo>();
	/**
	 * Question list parsed from the classification reply and given to the vertical pager's adapter
	 * in initData2.
	 */
	List<AskDoctorMessageInfo> list = new ArrayList<AskDoctorMessageInfo>();

	private View view;
	/**
	 * Incremented by each isgerenxinxi call; the value before the increment is the PendingIntent
	 * request code.
	 */
	private int notifyCount = 0;
	private AutoScrollVerticalViewPager verticalViewPager;// 纵向viewpager

	private static final int users_query_medias = 8;
	private static final int users_query_all_newcards = 9;
	private static final int users_query_mealorders = 10;
	private static final int users_home_tuijian_doctors = 11;// 推荐医生
	private static final int users_home_tuijian_groups = 12;
	private static final int v2_users_query_medias = 13;
	private static final int testrecords_type = 14;
	private static final int users_integral_gain = 15;
	private CurstomAlertDiaLog dialog;
	private Notification notification;
	private NotificationManager mNotifyMgr;
	private TextView bt_cancel2;
	private LinearLayout ll_phone;

	/**
	 * Each call builds a new listener and replaces updateListener with it. update() shows the
	 * left_menu2 icon on iv_back when sqliteManager reports a non-zero reply count for uuid or a
	 * non-zero broadcast reply count; otherwise it shows left_menu. iv_back is set in initView, so
	 * update() must not run before onCreateView.
	 */
	public OnChangeUpdateListener getListener() {

		updateListener = new OnChangeUpdateListener() {
			@Override
			public void update() {
				if (sqliteManager.getReplyCount(uuid) != 0
						|| sqliteManager.getBroadcastReplyCount() != 0) {
					iv_back.setBackgroundResource(R.drawable.left_menu2);
				} else {
					iv_back.setBackgroundResource(R.drawable.left_menu);
				}
			}
		};
		return updateListener;
	}

	/**
	 * Holds the listener built by the latest getListener call; it stays null until that method
	 * runs.
	 */
	private OnChangeUpdateListener updateListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_content2, null);
		// initView must run before initData, because initData changes ll_institution_more and sets
		// a click listener on ll_my_health_noVipShow.
		initView(view);
		// The handler's personal-info branch writes to prefrences, so it is set here before
		// initData starts any request.
		prefrences = getActivity().getSharedPreferences(SPManager.sp_name,
				Context.MODE_PRIVATE);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// equalsIgnoreCase on the literal also copes with a null vip. The order of branches
		// matters: "true" shows the member block, and logged out shows the non-member block
		// whatever vip is. Logged in with vip "false" also shows the archive entry. With a
		// logged-in user and any other vip value, none of these visibilities change.
		if ("true".equalsIgnoreCase(vip)) {
			ll_vip_show.setVisibility(View.VISIBLE);
			ll_my_health_noVipShow.setVisibility(View.GONE);
			ll_personal_dangan_2.setVisibility(View.GONE);
		} else if (!isLogin) {
			ll_vip_show.setVisibility(View.GONE);
			ll_my_health_noVipShow.setVisibility(View.VISIBLE);
		} else if ("false".equalsIgnoreCase(vip) && isLogin) {
			ll_vip_show.setVisibility(View.GONE);
			ll_my_health_noVipShow.setVisibility(View.VISIBLE);
			ll_personal_dangan_2.setVisibility(View.VISIBLE);
			if (!flag) {
				// Drops the open-login listener set in initData; the cards reply may then install
				// a listener that opens the health card.
				ll_my_health_noVipShow.setOnClickListener(null);
				query_all_newcards();
			}
		} else if ("false".equalsIgnoreCase(vip)) {
			ll_vip_show.setVisibility(View.GONE);
			ll_my_health_noVipShow.setVisibility(View.VISIBLE);
			ll_personal_dangan_2.setVisibility(View.VISIBLE);

		}

		// The meal orders and test records are fetched again only when lastLoginState is false,
		// for example after the user logs in from another screen. The flag is then updated so
		// later resumes skip these requests.
		if (isLogin) {
			ll_institution_more.setVisibility(View.GONE);
			if (!lastLoginState) {
				users_query_mealorders();
				testrecords_type();
				
			}
			lastLoginState = true;
		} else {
			lastLoginState = false;
		}

	}

	/**
	 * Resolves every view and sets each starting state. The header hides its title texts and shows
	 * the search bar with its own backgrounds, and every tap target routes to this fragment's
	 * onClick.
	 */
	private void initView(View view) {
		viewpager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
		verticalViewPager = (AutoScrollVerticalViewPager) view
				.findViewById(R.id.vertical_viewpager);
		ll_viewgroup = (LinearLayout) view.findViewById(R.id.ll_viewgroup);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setBackgroundResource(R.drawable.left_menu);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		tv_middle.setVisibility(View.GONE);
		rl_mix_search = (RelativeLayout) view.findViewById(R.id.rl_mix_search);
		rl_mix_search.setVisibility(View.VISIBLE);
		rl_mix_search.setOnClickListener(this);
		iv_mix_search = (ImageView) view.findViewById(R.id.iv_mix_search);
		et_mix_search = (EditText) view.findViewById(R.id.et_mix_search);
		// With focus turned off, a tap opens the search screen through onClick and does not bring
		// up the keyboard in this field.
		et_mix_search.setFocusable(false);
		et_mix_search.setOnClickListener(this);
		fl_head = (FrameLayout) view.findViewById(R.id.fl_head);
		fl_head.setBackgroundResource(R.drawable.mix_search_head);
		rl_mix_search.setBackgroundResource(R.drawable.mix_search_bg_2);
		et_mix_search.setHintTextColor(getResources().getColor(
				R.color.shop_grey));
		iv_mix_search.setImageResource(R.drawable.mix_search_pic_2);
		ll_free_ask = (LinearLayout) view.findViewById(R.id.ll_free_ask);
		ll_free_ask.setOnClickListener(this);
		ll_institution_more = (LinearLayout) view
				.findViewById(R.id.ll_institution_more);
		ll_my_health_noVipShow = (LinearLayout) view.findViewById(R.id.ll_my_health_noVipShow);
		ll_personal_dangan_2 = (LinearLayout) view
				.findViewById(R.id.ll_personal_dangan_2);
		ll_vip_show = (LinearLayout) view.findViewById(R.id.ll_vip_show);// vip页面能看到的东西
		ll_card_content = (LinearLayout) view.findViewById(R.id.ll_card_content);// 套餐
		ll_personal_dangan = (LinearLayout) view
				.findViewById(R.id.ll_personal_dangan);
		ll_vip_tiyan = (LinearLayout) view.findViewById(R.id.ll_vip_tiyan);
		ll_discount_product = (LinearLayout) view
				.findViewById(R.id.ll_discount_product);
		ll_personal_dangan_2.setOnClickListener(this);
		ll_personal_dangan.setOnClickListener(this);
		ll_vip_tiyan.setOnClickListener(this);
		ll_discount_product.setOnClickListener(this);
		tv_tehuiqu = (TextView) view.findViewById(R.id.tv_tehuiqu);
		tv_tehuiqu.setOnClickListener(this);
		tv_find_group = (TextView) view.findViewById(R.id.tv_find_group);
		tv_find_group.setOnClickListener(this);
		tv_look_doc = (TextView) view.findViewById(R.id.tv_look_doc);
		tv_look_doc.setOnClickListener(this);
		tv_tizhi_self = (TextView) view.findViewById(R.id.tv_tizhi_self);
		tv_tizhi_self.setOnClickListener(this);
		tv_zunxiang_pic = (TextView) view.findViewById(R.id.tv_zunxiang_pic);
		tv_zunxiang_pic.setOnClickListener(this);
		tv_zytj = (TextView) view.findViewById(R.id.tv_zytj);
		tv_zytj.setOnClickListener(this);
		tv_baike = (TextView) view.findViewById(R.id.tv_baike);
		tv_baike.setOnClickListener(this);
		center_img = (ImageView) view.findViewById(R.id.center_img);
		center_img.setOnClickListener(this);
		tv_doctor_more = (TextView) view.findViewById(R.id.tv_doctor_more);
		tv_group_more = (TextView) view.findViewById(R.id.tv_group_more);
		tv_institution_more = (TextView) view
				.findViewById(R.id.tv_institution_more);
		tv_doctor_more.setOnClickListener(this);
		tv_group_more.setOnClickListener(this);
		tv_institution_more.setOnClickListener(this);
		ll_horizontalView1 = (LinearLayout) view
				.findViewById(R.id.ll_horizontalView1);
		ll_horizontalView2 = (LinearLayout) view
				.findViewById(R.id.ll_horizontalView2);
		ll_horizontalView3 = (LinearLayout) view
				.findViewById(R.id.ll_horizontalView3);
		iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
		iv_banner.setOnClickListener(this);
	}

	
	
	// 精品推荐医生
	private void initHorizontalView1() {
		final int leng = askList1.size();
		for (int i = 0; i < leng; i++) {
			final AskDoctorExpertInfo info = askList1.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.horizontal_list_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_tuijian_doc);
			TextView textView = (TextView) view
					.findViewById(R.id.text_tuijian_doc);
			TextView text_tuijian_1 = (TextView) view
					.findViewById(R.id.text_tuijian_1);
			TextView text_tuijian_2 = (TextView) view
					.findViewById(R.id.text_tuijian_2);
			text_tuijian_1.setText(info.name);
			if (info.subject.size() > 0) {
				textView.setText(info.subject.get(0));
			}
			text_tuijian_2.setText(info.skill.trim());
			ImageLoaderUtils.displayImage("http://portal.oss.example/"
					+ info.uuid + "?" + info.updatetime, imageView,
					R.drawable.pic_nomal);
			// The index is captured so the listener reads askList1 at tap time rather than the
			// `info` of this pass.
			final int j = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Entries whose mark is "jm" open the info screen keyed by "did". All other
					// entries open the detail screen with the uuid, the doctorinfo_v2 flag and
					// flag 2.
					if (askList1.get(j).mark.equals("jm")) {
						Intent toDoctorInfo = new Intent(getActivity(),
								DoctorExpertInfoActivity.class);
						toDoctorInfo.putExtra("did", askList1.get(j).uuid);
						startActivity(toDoctorInfo);
					} else {
						Intent intent = new Intent(getActivity(),
								DoctorExpertDetailActivity.class);
						intent.putExtra("uuid", askList1.get(j).uuid);
						intent.putExtra("doctorinfo_v2", true);
						intent.putExtra("flag", 2);
						startActivity(intent);
					}
				}
			});
			ll_horizontalView1.addView(view);
		}
	}

	// 精彩推荐会员医馆
	private void initHorizontalView2() {
		final int leng = askList2.size();
		for (int i = 0; i < leng; i++) {
			final GroupExpertInfo info = askList2.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.horizontal_list_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_tuijian_doc);
			TextView textView = (TextView) view
					.findViewById(R.id.text_tuijian_doc);
			textView.setVisibility(View.GONE);
			TextView text_tuijian_1 = (TextView) view
					.findViewById(R.id.text_tuijian_1);
			TextView text_tuijian_2 = (TextView) view
					.findViewById(R.id.text_tuijian_2);
			text_tuijian_1.setText(info.orgnization);
			text_tuijian_2.setText(info.skill);
			ImageLoaderUtils.displayImage("http://portal.oss.example/"
					+ info.uuid + "?" + info.updatetime, imageView,
					R.drawable.pic_nomal);
			final int j = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							GroupDetailActivity.class);
					intent.putExtra("group_v2", true);
					intent.putExtra("gid", askList2.get(j).uuid);
					startActivity(intent);
				}
			});
			ll_horizontalView2.addView(view);
		}
	}

	// 推荐媒体机构
	private void initHorizontalView3() {
		final int leng = askList3.size();
		for (int i = 0; i < leng; i++) {
			final InstitutionInfo info = askList3.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.horizontal_list_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_tuijian_doc);
			TextView textView = (TextView) view
					.findViewById(R.id.text_tuijian_doc);
			textView.setText(info.name);
			TextView text_tuijian_1 = (TextView) view
					.findViewById(R.id.text_tuijian_1);
			TextView text_tuijian_2 = (TextView) view
					.findViewById(R.id.text_tuijian_2);
			text_tuijian_1.setVisibility(View.GONE);
			text_tuijian_2.setVisibility(View.GONE);
			ImageLoaderUtils.displayImage(info.logo, imageView,
					R.drawable.pic_nomal);
			final int j = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AdvertisesUserDetailActivity.class);
					intent.putExtra("mid", askList3.get(j)._id);
					intent.putExtra("title", askList3.get(j).name);
					getActivity().startActivity(intent);
				}
			});
			ll_horizontalView3.addView(view);
		}
	}

	/**
	 * Fetches the personal info, the records and the sign-in reward for a logged-in user, then the
	 * content shown to everyone. The sign-in request is sent only when the stored sp_key_sign_flag
	 * date differs from TimeUtils.getDate(). Its handler branch stores today's date, so the next
	 * launch on the same day skips it.
	 */
	private void initData() {
		if (isLogin) {
			getDatagerenxinxi();
			getJieqi();
			testrecords_type();
			if(!TimeUtils.getDate().equals(SPManager.getString(mActivity, SPManager.sp_name, "sp_key_sign_flag", ""))){
				users_integral_gain();
			}
		}
		getImageUrls();
		getQuestionData();
		getTuijian_doctors_home();
		getTuijian_groups_home();
		// A logged-in user gets package cards and no institution "more" row. A guest gets the
		// media institution row, and tapping the health block opens login with flag "1".
		if (isLogin) {
			ll_institution_more.setVisibility(View.GONE);
			users_query_mealorders();
		} else {
			getTuijian_institutions_v2();
			// 去登录
			ll_my_health_noVipShow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
				}
			});
		}
	}
/**
 * 获得个人信息
 */
	public void getDatagerenxinxi(){
		
		// Code 16 is matched by the literal case in the handler, which may post the
		// complete-your-profile notification.
		Message message = handler.obtainMessage();
		message.what = 16;
		requestData(Method.GET, "http://203.0.113.1/get_healthinfo/" + uuid, null,
				message);

	}

	/** 通知用户完善个人资料 **/
	private void isgerenxinxi() {
		 // Posts a notification that opens the personal data screen. FLAG_ACTIVITY_NEW_TASK lets
		 // the activity start from outside an activity context. FLAG_CANCEL_CURRENT replaces any
		 // earlier PendingIntent with the same request code.
		 NotificationManager manager = (NotificationManager) getActivity()
		 .getSystemService(
		 Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(mActivity, HealthRecordPersonaldataActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, notifyCount++, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 定义图标
		BitmapFactory.decodeResource(mActivity.getResources(), com.photoselector.R.drawable.ic_launcher);
		Notification notification = Notifications.build(mActivity, com.photoselector.R.drawable.ic_launcher, contentIntent, "", "健康助手友情提示", "完善个人资料，获得个性化养生方案！");
		manager.notify(notifyCount, notification);
	}

	private void query_all_newcards() {
		// Set before the request, so the flag stays true whether or not a reply arrives.
		flag = true;
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_query_all_newcards;
		requestData(Method.GET, "http://203.0.113.1/users/query_all_newcards/"
				+ uuid, null, msgMessage);

	}

	private void users_query_mealorders() {
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_query_mealorders;
		requestData(Method.GET, "http://203.0.113.1/users/query_mealorders/" + uuid
				+ "/all", null, msgMessage);

	}

	/**
	 * The handler's getJieqi branch reads the first returned record and stores its tizhi string in
	 * preferences.
	 */
	private void getJieqi() {
		Message message = handler.obtainMessage();
		message.what = getJieqi;
		requestData(Method.GET, "http://203.0.113.1/testrecords/" + uuid, null,
				message);
	}

	private void getTuijian_doctors_home() {
		String url = "http://203.0.113.1/users/home/tuijian/doctors";
		Message message = handler.obtainMessage();
		message.what = users_home_tuijian_doctors;
		requestData(Method.GET, url, null, message);

	}

	private void getTuijian_groups_home() {
		String url = "http://203.0.113.1/users/home/tuijian/groups";
		Message message = handler.obtainMessage();
		message.what = users_home_tuijian_groups;
		requestData(Method.GET, url, null, message);

	}
	/************* 签到 **************/
	private void users_integral_gain() {
		// POST form with integral_type=sign; the reply's score is shown by closeMsgDialog.
		String url = "http://203.0.113.1/users/integral/gain/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_integral_gain;
		Map<String, String> map = new HashMap<String, String>();
		map.put("integral_type", "sign");
		requestData(Method.POST, url, map, message);
	}

	private void getTuijian_institutions_v2() {
		String url = "http://203.0.113.1/v2/users/query/medias";
		Message message = handler.obtainMessage();
		message.what = v2_users_query_medias;
		requestData(Method.GET, url, null, message);

	}

	/**
	 * Handles every reply of this fragment on the thread the Handler was created on, branching on
	 * msg.what. Every branch first runs the parsed result through onHandleErrorMessage and acts
	 * only when it returns non-null.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment is detached or the activity is finishing are
			// ignored, so no views or context are used at that point. msg.obj must be non-null for
			// toString.
			if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
				String json = msg.obj.toString();
				LogUtils.log("json++444", json);
				switch (msg.what) {
				// Stores the first record's tizhi with its first two characters removed under
				// last_tizhi_id_name; for example "XYabc" is stored as "abc". An empty list stores
				// nothing.
				case getJieqi:
					Object onequestionListobj8 = onHandleErrorMessage(ParserManager
							.getPhysicalParser(json));
					if (onequestionListobj8 != null) {
						List<PhysicalChangesInfo> mList = (List<PhysicalChangesInfo>) onequestionListobj8;
						if(mList.size() > 0){
							String param_3 = mList.get(0).tizhi;
							getActivity().getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE).edit().putString("last_tizhi_id_name", param_3.substring(2)).commit();
						}
					}
					break;

				case advertises_user:
					Object onequestionListobj6 = onHandleErrorMessage(ParserManager
							.getadvertisesUser(json));
					if (onequestionListobj6 != null) {
						List<AdvertisesUserInfo> askList = (List<AdvertisesUserInfo>) onequestionListobj6;
						initViewpager(askList);
					}
					break;

				// This branch uses the host activity's onHandleErrorMessage through a cast, so the
				// host must be a BaseActivity.
				case ask_doctor_classfication:

					Object onequestionListobj12 = ((BaseActivity) getActivity())
							.onHandleErrorMessage(ParserManager.getAskDoctorListParser(msg.obj.toString()));
					if (onequestionListobj12 != null) {
						list = (List<AskDoctorMessageInfo>) onequestionListobj12;
						initData2();
					}
					break;

				// Adds one package card per order in reply order; an empty list adds none.
				case users_query_mealorders:
					Object mealordersobj = onHandleErrorMessage(ParserManager
							.query_mealorders(json));
					if (mealordersobj != null) {
						List<MealorderInfo> askList = (List<MealorderInfo>) mealordersobj;
						for (int i = 0; i < askList.size(); i++) {
							MealorderInfo info = askList.get(i);
							addChildView(info);
						}
					}
					break;
				// Both media codes share the parser and replace askList3 before the row is built.
				case users_query_medias:
				case v2_users_query_medias:
					Object onequestionListobj14 = onHandleErrorMessage(ParserManager
							.getInstitutionInfos(msg.obj.toString()));
					if (onequestionListobj14 != null) {
						askList3 = (List<InstitutionInfo>) onequestionListobj14;
						initHorizontalView3();
					}
					break;
				// Hides the progress dialog, then looks for cards of type "health-card". Each
				// match installs a new listener on the health block, so with several matches the
				// last one in the list is opened. With no match, the block keeps no listener,
				// because onResume cleared it.
				case users_query_all_newcards:
					dismissDialogFragment();
					Object query_all_newcardsobj = onHandleErrorMessage(ParserManager
							.getNewcardsInfo(json));
					if (query_all_newcardsobj != null) {
						List<NewcardsInfo> askList = (List<NewcardsInfo>) query_all_newcardsobj;
						for (int i = 0; i < askList.size(); i++) {
							final NewcardsInfo info = askList.get(i);
							if (info.type
									.equals("health-card")) {
								ll_my_health_noVipShow
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(
														SlidingContentFragment2.this.mActivity,
														HealthCardDetailActivity.class);
												intent.putExtra("info", info);
												startActivity(intent);
											}
										});
							}
						}
					}
					break;
				case users_home_tuijian_doctors:

					Object onequestionListobj10 = onHandleErrorMessage(ParserManager
							.getDoctors_v2(msg.obj.toString()));
					if (onequestionListobj10 != null) {
						askList1 = (List<AskDoctorExpertInfo>) onequestionListobj10;
						initHorizontalView1();
					}
					break;
				case users_home_tuijian_groups:

					Object onequestionListobj9 = onHandleErrorMessage(ParserManager
							.getGroupExpertInfos_v2(msg.obj.toString()));
					if (onequestionListobj9 != null) {
						askList2 = (List<GroupExpertInfo>) onequestionListobj9;
						initHorizontalView2();
					}
					break;
					
				// A successful parse marks geremxinxi as "1". The flag is then read back, and the
				// notification is posted only when it has never been set. Once set, later failures
				// do not post it again.
				case 16:
					Object onequestionListobj13 = onHandleErrorMessage(ParserManager
							.getHealthInfo(json));
					if (onequestionListobj13 != null) {
						SPManager.putString(prefrences, "geremxinxi", "1");
					}
					String	istrue =   SPManager.getString(mActivity,SPManager.sp_name, "geremxinxi", "");
					if(!istrue.equals("1")){
						isgerenxinxi();
					} 
					break;
				// Only the first hotspot's image is shown, in center_img; an empty list leaves the
				// image unchanged.
				case hotspot:
					Object onequestionListobj7 = onHandleErrorMessage(ParserManager
							.getHotspotInfo(msg.obj.toString()));
					if (onequestionListobj7 != null) {
						hotspotList = (List<HotspotInfo>) onequestionListobj7;
						if (hotspotList.size() > 0) {
							ImageLoaderUtils.displayImage(
									hotspotList.get(0).img, center_img, 0,
									1);
						}
					}

					break;
				// Tries ids 1 to 9 in order and keeps the first one whose value from sqliteManager
				// is contained in the first record's tizhi. For example, if only the value for id
				// 3 matches, tizhiflag becomes 3. With no match it stays 0.
				case testrecords_type:
					Object test = onHandleErrorMessage(ParserManager
							.getPhysicalParser(json));
					if (test != null) {
						List<PhysicalChangesInfo> mList = (List<PhysicalChangesInfo>) test;
						
						if(mList.size() > 0){
							String param_3 = mList.get(0).tizhi;
							String tizhiValueById = "";
							int tempType = 0;
							for(int i = 1; i <= 9;i++){
								tizhiValueById = sqliteManager.getTizhiValueById(i);
								if(param_3.contains(tizhiValueById)){
									tempType = i;
									break;
								}
							}
							
							SPManager.putInt(preference, "tizhiflag", tempType);
						}
					}
					break;
				// The parsed result is the Integer score. Today's date is stored first so the same
				// day does not sign in again. getData then refreshes the cached user row,
				// including its integral, before the dialog shows the score.
				case users_integral_gain:
					Object integral_gain = onHandleErrorMessage(ParserManager.getIntegralScore(json));
					if (integral_gain != null) {
						SPManager.putString(preference, "sp_key_sign_flag", TimeUtils.getDate());
						getData();
						closeMsgDialog((Integer) integral_gain);
					}
					break;
				}
			}
		}
	};

	
	/**
	 * Appends one card per order to ll_card_content. The call button shows a choice list when the
	 * phone value holds several numbers split by "/", a confirm dialog for one number, and a toast
	 * when it is empty.
	 */
	private void addChildView(final MealorderInfo info) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.vip_package_detail, null);
		TextView tv_package_name = (TextView) view
				.findViewById(R.id.tv_package_name);
		TextView tv_package_content = (TextView) view
				.findViewById(R.id.tv_package_content);
		TextView tv_package_gname = (TextView) view
				.findViewById(R.id.tv_packagegname);
		TextView tv_package_address = (TextView) view
				.findViewById(R.id.tv_package_address);
		Button btn_call = (Button) view.findViewById(R.id.btn_call);
		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(info.phone) && info.phone.contains("/")){
					String[] strs = info.phone.split("/");
					showCursomDialog2(strs);
				}else{
					if (!TextUtils.isEmpty(info.phone)) {
						showCursomDialog(info.phone);
					} else {
						ToastUtil.show(mActivity, "暂无电话", true);
					}
				}
				
			}
		});

		tv_package_name.setText(info.name);
		// Joins the items as "desc/(还剩N次)" with a newline only between items. For example, A with
		// 3 left and B with 1 left gives "A/(还剩3次)\nB/(还剩1次)".
		StringBuilder sbBuilder = new StringBuilder();
		for (int i = 0; i < info.items.size(); i++) {
			sbBuilder.append(info.items.get(i).desc);
			sbBuilder.append("/"
					+ "(还剩" + info.items.get(i).num + "次)");
			if (i < info.items.size() - 1) {
				sbBuilder.append("\n");
			}
		}
		tv_package_content.setText(sbBuilder.toString());
		tv_package_gname.setText("服务医馆" + ":" + info.gname);
		tv_package_address.setText("地址:" + info.addr);
		ll_card_content.addView(view);
	}

	/**
	 * Replaces the static banner with the auto-scrolling pager, which turns every 4000 ms and
	 * cycles.
	 */
	private void initViewpager(final List<AdvertisesUserInfo> list) {
		iv_banner.setVisibility(View.GONE);
		viewpager.setVisibility(View.VISIBLE);
		viewpager.setInterval(4000);
		viewpager
				.setDirection(1);
		viewpager.setCycle(true);
		viewpager.startAutoScroll();
		viewpager
				.setSlideBorderMode(1);
		imgs = new ArrayList<View>();
		addImages(list);

		// 图片不足4张时重复添加，每重复一次 jiabei 加1
		int jiabei = 1;
		// Each pass adds the same number of images. For example, 1 image ends at 4 with jiabei 4,
		// and 3 images end at 6 with jiabei 2. An empty imgs skips the loop, so no dots are built.
		while (imgs.size() > 0 && imgs.size() < 4) {
			jiabei++;
			addImages(list);
		}
		viewpager.setAdapter(new SlidingContentAdapter(imgs, list));
		// imgs.size() is tips.length times jiabei, so this start position modulo tips.length is 0
		// and the first dot, already selected below, matches the first page.
		viewpager.setCurrentItem(imgs.size() * 1000);
		viewpager.setOnPageChangeListener(this);

		// Dividing by jiabei gives one dot per distinct advert, because the copies repeat in the
		// same order; for example, 6 pages with jiabei 2 give 3 dots.
		tips = new ImageView[imgs.size() / jiabei];
		for (int i = 0; i < imgs.size() / jiabei; i++) {
			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(
					TextContentUtils.Dp2Px(getActivity(), 3), 0, 0, 0);
			imageView.setLayoutParams(layoutParams);

			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}
			ll_viewgroup.addView(imageView);
		}
	}

	/**
	 * Appends one clickable image per advert whose image field is not "yizhen"; those adverts are
	 * skipped. A tap opens the advert detail page built from its _id, with isFromIndex set.
	 */
	private void addImages(final List<AdvertisesUserInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			final AdvertisesUserInfo advertisesUserInfo = list.get(i);
			if(!advertisesUserInfo.image.equals("yizhen")){
				ImageView imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.fragment_content_image,
						null);
				final String urlString = "http://203.0.113.1/advertises/html/" + list.get(i)._id;
				final String title = list.get(i).title;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), AdvertisesUserDetailActivity.class);
						intent.putExtra("url", urlString);
						intent.putExtra("title", title);
						intent.putExtra("isFromIndex", true);
						getActivity().startActivity(intent);
					}
				});
			imgs.add(imageView);
			}
			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageUrls() {
		String url = "http://203.0.113.1/advertises/user/";
		Message message = handler.obtainMessage();
		message.what = advertises_user;
		requestData(Method.GET, url, null, message);
	}

	/**
	 * Shows the question pager with the list stored by the handler; it turns every 4000 ms and
	 * cycles like the banner.
	 */
	private void initData2() {
		verticalViewPager.setVisibility(View.VISIBLE);
		verticalViewPager.setAdapter(new SlideQuestionAdapter(list,
				getActivity()));
		verticalViewPager.setInterval(4000);
		verticalViewPager
				.setDirection(1);
		verticalViewPager.setCycle(true);
		verticalViewPager.startAutoScroll();
		verticalViewPager
				.setSlideBorderMode(1);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		setImageBackground(arg0);
	}

	/**
	 * Maps any pager position onto the dots with a modulo. For example, with 3 dots, page 3004
	 * selects dot 1. With no dots, the loop does not run.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems % tips.length) {
				tips[i].setBackgroundResource(R.drawable.first_top_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.first_top_normal);
			}
		}
	}

	/**
	 * One dispatcher for all tap targets. tv_tehuiqu, center_img and tv_zunxiang_pic open their
	 * screens only when isStartLogin(true) returns false. iv_back opens the sliding menu, and the
	 * search bar and field open search with no transition animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_banner:
			Intent intent = new Intent(mActivity, FreeDoctorActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_personal_dangan_2:
			intent = new Intent(mActivity, HealthEvaluationActivity.class);
			intent.putExtra("formWhere", 1);
			startActivity(intent);
			break;
		case R.id.ll_personal_dangan:
			intent = new Intent(mActivity, HealthEvaluationActivity.class);
			intent.putExtra("formWhere", 1);
			startActivity(intent);
			break;
		case R.id.ll_vip_tiyan:
			 intent = new Intent(mActivity,ChineseLiLiaoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_discount_product:
			intent = new Intent(mActivity, TehuiActivity.class);
			intent.putExtra("flag", 5);
			intent.putExtra("title", "会员折扣商品");
			startActivity(intent);
			break;
		case R.id.tv_tehuiqu:
			if (!isStartLogin(true)) {
				 intent = new Intent(mActivity, RecommendShopActivity.class);
				 startActivity(intent);
			}
			break;
			
		case R.id.tv_tizhi_self:
			 intent = new Intent(mActivity, ConstitutionSelfActivity.class);
			startActivity(intent);
			break;
			
		case R.id.tv_zytj:
			// 中医选穴
			 intent = new Intent(mActivity, AdvertisesUserDetailActivity.class);
			intent.putExtra("title", "艾灸选穴");
			intent.putExtra("zhenjiuUrl",
					"http://203.0.113.1/static/xuanxue/");
			startActivity(intent);
			break;
			
		case R.id.ll_free_ask:
			// 免费提问
			 intent = new Intent(mActivity, AskDoctorSubmitActivity.class);
			 intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.tv_find_group:
			// 快速找多医馆
			 intent = new Intent(mActivity, GroupOrDepartmentListActivity.class);
			intent.putExtra("title", "寻医馆");
			startActivity(intent);
			break;
		case R.id.tv_look_doc:
			// 中医名家
			 intent = new Intent(mActivity, FamousDoctorActivity.class);
			startActivity(intent);

			break;
		case R.id.tv_zunxiang_pic:
			if (!mActivity.isStartLogin(true)) {
				 intent = new Intent(getActivity(), JiTuanActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.tv_baike:
			// 中医百科
			 intent = new Intent(mActivity, ChineseCyclopediaActivity.class);
			startActivity(intent);
			break;

		case R.id.center_img:
			if (!isStartLogin(true)) {
				 intent = new Intent(mActivity, HotDiseaseActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_doctor_more:
			intent = new Intent(mActivity, FamousDoctorActivity.class);
			intent.putExtra("fromWhere", "doctor_more");
			startActivity(intent);
			break;
		case R.id.tv_group_more:
			intent = new Intent(mActivity, GroupOrDepartmentListActivity.class);
			intent.putExtra("title", "会员医馆");
			intent.putExtra("fromWhere", "group_more");
			startActivity(intent);
			break;
		case R.id.tv_institution_more:
			intent = new Intent(mActivity, InstitutionListlActivity.class);
			intent.putExtra("title", "媒体列表");
			startActivity(intent);
			break;
		case R.id.iv_back:
			mActivity.mSlidingMenu.showMenu();
			break;
			
		case R.id.rl_mix_search:
		case R.id.et_mix_search:
			intent = new Intent(mActivity, MixSearchActivity.class);// 进入搜索页面
			startActivity(intent);
			mActivity.overridePendingTransition(0, 0);
			break;
		}
	}
	
	/**
	 * Sends a Volley StringRequest directly, without the handler, with no error listener. On
	 * success it deletes and reinserts the cached user row for uuid, then stores uid_etcm and the
	 * integral in preferences.
	 */
	private void getData() {
		String url = "http://203.0.113.1/getinfo/"+uuid;
		StringRequest request = getStringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
							dismissDialogFragment();
							LogUtils.log("dsfds",response);
							Object onParseObj = onHandleErrorMessage(ParserManager.getUserParse(response));
							if (onParseObj != null) {
								UserInfo info = (UserInfo) onParseObj;
								sqliteManager.deleteUserInfo(uuid);
								sqliteManager.insertUserInfo(info);
								SPManager.putString(preference, "uid_etcm", info.uid_etcm);
								SPManager.putString(preference, "sp_key_integral", info.integral);
							}
						}
					}
				}, null);
		RequestManager.addRequest(request);
	}

	/**
	 * Shows the earned score. The first button only dismisses; the second dismisses and opens the
	 * score screen.
	 */
	public void closeMsgDialog(int score) {
		
		alertDialog = new CurstomAlertDiaLog(mActivity, R.style.MyDialog, ""+"签到成功＋"+score+"积分", R.drawable.score_shop_1,"确认", "查看积分",
				new OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, new OnAlertBtnClickListener() {
			
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(mActivity,MyScoreActivity.class);
				startActivity(intent);
			}
		});
		alertDialog.show();
	
	}

	/**
	 * ACTION_CALL places the call at once, unlike ACTION_DIAL, and needs the CALL_PHONE
	 * permission; the second button only dismisses.
	 */
	private void showCursomDialog(final String number) {
		dialog = new CurstomAlertDiaLog(mActivity, R.style.MyDialog, "是否拨打电话？", new OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + number));
				startActivity(intent);
			}
		}, new OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}
	
	/**
	 * Lists one tappable row per number. A tap dismisses and calls that number, and the dialog
	 * closes only through a row or the cancel text, not by a touch outside.
	 */
	private void showCursomDialog2(final String[] numbers) {
		final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
		View	v = mActivity.getLayoutInflater().inflate(R.layout.dialog_number_select, null);// 得到加载view
		bt_cancel2 = (TextView) v.findViewById(R.id.tv_cancle);
		bt_cancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll_phone = (LinearLayout) v.findViewById(R.id.ll_phone);
		for (int i = 0; i < numbers.length; i++) {
			View childView = mActivity.getLayoutInflater().inflate(R.layout.textview_layout, null);
			TextView textView = (TextView) childView.findViewById(R.id.tv_phone);
			textView.setText(numbers[i]);
			// Captured so each row's listener calls its own number.
			final int temp = i;
			
			// 电话点击
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + numbers[temp]));
					startActivity(intent);
				}
			});
			ll_phone.addView(childView);
		}
		dialog.setContentView(v);// 设置布局
		dialog.setCanceledOnTouchOutside(false);// 点击其它区域不消失
		dialog.show();// 显示dialog
	}

	/**
	 * Unlike the other fetches, this one goes through the host activity's requestData; the reply
	 * still reaches this fragment's handler through the Message.
	 */
	private void getQuestionData() {
		String url = "http://203.0.113.1/query/messages/classfication/all/all";
		Message msg = handler.obtainMessage();
		msg.what = ask_doctor_classfication;
		mActivity.requestData(Request.Method.GET, url, null,
				msg);
	}
	
	/**
	 * The testrecords_type branch maps the first record's tizhi to an id from 1 to 9 and stores it
	 * as tizhiflag.
	 */
	private void testrecords_type() {
		Message message = handler.obtainMessage();
		message.what = testrecords_type;
		requestData(Method.GET, "http://203.0.113.1/testrecords/type/biaozhun/" + uuid, null,
				message);
	}

}
