/*
 * Shows the benefit items of the health card passed in the "info" extra, where each row opens a
 * different screen by its key, and lets a non-member apply for membership or submit an invite
 * code. Both requests go through requestData with a Message whose what code routes the server
 * reply into handler. On success the handler hides the apply panel and sets the item container's
 * hide flag to false. After a successful application, getData refreshes the stored user record and
 * vip preferences. The inherited vip string decides at start whether the apply panel shows, and
 * the invite-code path sets it to "true" itself.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity2.HealthEvaluationActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.MyParentLayout;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class HealthCardDetailActivity extends BaseActivity implements OnClickListener{
	private NewcardsInfo info;
	private ImageView iv_back;
	private TextView tv_forfree;
	private TextView tv_vip_code;
	private EditText et_visit;
	private Button bt_cancel, bt_sure;
	private TextView tv_title2;
	private MyParentLayout ll_vipdetail_container;
	private LinearLayout ll_needHide;
	private TextView tv_title;
	/**
	 * These constants become Message.what values so that handler can tell which server reply has
	 * arrived.
	 */
	private final int requestCardMeal = 1;
	private final int requestApplyHealth = 2;
	private final int requestVisit = 3;//提交邀请码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_card_detail);
		// The launching intent must carry a NewcardsInfo under "info", because addView reads its
		// items list straight away.
		info = (NewcardsInfo) getIntent().getSerializableExtra("info");
		initView();
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is made visible when activityCount is 3 or more, or is -1. Otherwise its
		// visibility is left as the layout sets it.
		if(activityCount>=3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("健康卡详情");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_forfree = (TextView) findViewById(R.id.tv_forfree);
		tv_vip_code = (TextView) findViewById(R.id.tv_vip_code);
		tv_forfree.setOnClickListener(this);
		tv_vip_code.setOnClickListener(this);
		ll_vipdetail_container = (MyParentLayout) findViewById(R.id.ll_vipdetail_container);
		ll_needHide = (LinearLayout) findViewById(R.id.ll_needHide);
		// This call dereferences vip directly, so vip must be non-null here. Members never see the
		// apply panel.
		if(vip.equalsIgnoreCase("true")){
			ll_needHide.setVisibility(View.GONE);
		}
		addView(info);
		// The rows are added first, and only then is the container given setHide(true) for
		// non-members.
		if(!"true".equalsIgnoreCase(vip)){
			ll_vipdetail_container.setHide(true);	
		}
	}
	/**
	 * 动态添加子view
	 */
	private void addView(final NewcardsInfo info) {
		// One row is inflated per item, in list order, and each row shows the item's value as its
		// title.
		int size = info.items.size();
		for (int i = 0; i < size; i++) {
			final NewcardsInfo.Items it = info.items.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.healthcard_detail_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(it.value);
			ll_vipdetail_container.addView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The item key picks the target screen. For example, "k02" opens TehuiActivity
					// with flag 5 and the discount-goods title. A key other than k01 to k04 builds
					// an intent but starts nothing.
					if(it.key.equals("k01")){
						intent.setClass(mContext,ChineseLiLiaoActivity.class);
						startActivity(intent);
					}else if(it.key.equals("k02")){//会员折扣商品
						intent.setClass(mContext, TehuiActivity.class);
						intent.putExtra("flag", 5);
						intent.putExtra("title", "会员折扣商品");
						startActivity(intent);
					}else if(it.key.equals("k03")){//活动
						intent.setClass(mContext, HealthCardActivityActivity.class);
						intent.putExtra("title", "活动列表");
						startActivity(intent);
					}else if(it.key.equals("k04")){//健康评估
						intent.setClass(mContext, HealthEvaluationActivity.class);
						intent.putExtra("formWhere", 1);
						startActivity(intent);
					}
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HealthCardDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthCardDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	/**
	 * 邀请码
	 */
	private void visitData() {
		// The code is lowercased and trimmed before the empty check, so "  ABC " is sent as "abc"
		// and whitespace-only input is rejected.
		String visitcode = et_visit.getText().toString().toLowerCase().trim();
		if(TextUtils.isEmpty(visitcode)){
			ToastUtil.show(mContext, "邀请码不能为空", true);
		}else{
			// The loading dialog stays up until handler calls dismissDialogFragment on the reply.
			showDialogFragment("");
			String url = "http://203.0.113.10/vip/promo";
			Message msg = handler.obtainMessage();
			msg.what = requestVisit;// 提交邀请码
			Map<String, String> params = new HashMap<String, String>();
			// This request sends the user id under "uuid", while user_apply_health sends it under
			// "uid".
			params.put("uuid", uuid);
			params.put("promo", visitcode);
			requestData(1, url, params, msg);
		}
	}
	private void getData(){
		// This method fetches the current user record for uuid so that local storage reflects the
		// new membership.
		String url = "http://203.0.113.10/getinfo/"+uuid;
		StringRequest sr = getStringRequest(
				Request.Method.GET,
				url,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A reply that arrives after the activity has started finishing is
						// ignored.
						if(!isFinishing()){
							LogUtils.log("dsfds++",response);
							Object object = onHandleErrorMessage(ParserManager.getUserParse(response));
							if(object != null){
								UserInfo userinfo = (UserInfo) object;
								sqliteManager.deleteUserInfo(uuid);//先删除后添加
								sqliteManager.insertUserInfo(userinfo);//插入UserInfo表
								// The vip flag and title in preferences are overwritten from the
								// freshly parsed user.
								SPManager.putString(prefrences, "login_vip", userinfo.vip);
								SPManager.putString(prefrences, "login_vip_title", userinfo.vip_title);
							}
						}
					}
				},null);
		RequestManager.addRequest(sr);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forfree://免费申请会员
			user_apply_health();
			break;
		case R.id.tv_vip_code://输入会员邀请码
			showCursomDialog();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * 申请会员
	 */
	private void user_apply_health() {
		// Unlike the invite-code path, no input is needed; the user id is the only parameter.
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = requestApplyHealth;//申请会员
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uuid);
		requestData(1, "http://203.0.113.10/user/apply_health", params, msg);
	}
	/**
	 * 自定义弹出输入邀请码弹框
	 */
	private void showCursomDialog() {
		// A new dialog is built on each click and et_visit is reassigned, so visitData always
		// reads the field of the most recent dialog.
		final Dialog dialog = new Dialog(mContext,R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_vip_private_clinic, null);
		et_visit = (EditText) view.findViewById(R.id.et_visit);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		tv_title2.setText("会员邀请码");
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the code is checked, so submitting an empty code closes
				// it and shows only a toast.
				dialog.dismiss();
				visitData();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 数据回调处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object object;
			if(!isFinishing()){
				// Each message is expected to carry the response text in obj.
				String response = msg.obj.toString();
				LogUtils.log("vip服务包卡list++++", response);
				// The loading dialog is closed for every reply kind, whether the request succeeded
				// or failed.
				dismissDialogFragment();
				switch (msg.what) {
				case requestApplyHealth://免费申请会员回调
					// A server error or parse failure yields null, which shows nothing. Only a
					// parsed true shows the success toast and reveals the items.
					object = onHandleErrorMessage(ParserManager.isTrueOrFalse(response));
					if(object != null){
						boolean isApplyOk = (Boolean) object;
						if(isApplyOk){
							ToastUtil.show(mContext, "申请成功", true);
							ll_needHide.setVisibility(View.GONE);
							ll_vipdetail_container.setHide(false);
							// The vip field itself is not changed here; only the stored user
							// record and preferences are refreshed through getData.
							getData();
						}
					}
					break;
				case requestVisit:// 邀请码回调
					object = onHandleErrorMessage(ParserManager.getVisitStatusData(response));
					if (object != null) {
						// The string form of the parsed result is saved as the new vip title.
						String title = object.toString();
						SPManager.putString(prefrences, "login_vip_title",title);
						SPManager.putString(prefrences, "login_vip","true");
						// Setting vip keeps later checks in this activity consistent with the
						// preferences just written.
						vip = "true";
						ll_needHide.setVisibility(View.GONE);
						ll_vipdetail_container.setHide(false);
						ToastUtil.show(mContext, "邀请码提交成功", true);
					} else {
						ToastUtil.show(mContext, "邀请码提交失败", true);
					}
					break;
				}
			}
		};
	};
}
