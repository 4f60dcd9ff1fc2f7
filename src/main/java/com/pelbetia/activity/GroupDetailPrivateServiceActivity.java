/*
 * Private-clinic screen for the organisation `gid`. It lists fixed service packages from
 * `ServicePackageUtils` with matching icons and offers four actions: text consult, phone,
 * appointment and health service. Each action is gated by `mTishiClinic`, which reads `isAssign`.
 * For VIP users, `onCreate` asks the server for the user's current private clinic (message 1), and
 * `handler` sets `isAssign` by comparing that clinic's `gid` with this one. When no clinic is set,
 * a dialog offers to assign this clinic through a POST (message 2); a "true" reply sets `isAssign`
 * to 1. The phone action splits `info.phone` on "/" into numbers shown in a bottom sheet, and a
 * confirmation dialog places the call.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.PrivateClinicInfo;
import com.pelbetia.info.ServicePackageInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ServicePackageUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 私人诊所
 * 
 */
public class GroupDetailPrivateServiceActivity extends BaseActivity implements
		OnClickListener {
	private TextView tv_title;
	private GroupExpertInfo info = null;
	private ImageView iv_back;
	private ListView lv;
	private List<ServicePackageInfo> list = new ArrayList<ServicePackageInfo>();
	/**
	 * Icons indexed by list position; `getView` sets one only for positions 0–9.
	 */
	private int[] arr_img = new int[] {
			R.drawable.service_package_detail_item_1,
			R.drawable.service_package_detail_item_2,
			R.drawable.service_package_detail_item_3,
			R.drawable.service_package_detail_item_4,
			R.drawable.service_package_detail_item_5,
			R.drawable.service_package_detail_item_6,
			R.drawable.service_package_detail_item_7,
			R.drawable.service_package_detail_item_8,
			R.drawable.service_package_detail_item_9,
			R.drawable.service_package_detail_item_10 };
	private TextView tv_tuwen;
	private TextView tv_phone;
	private TextView tv_yuyue;
	private String gid;
	private TextView tv_health_service;
	private CurstomAlertDiaLog dialog;
	//-1未设置 0 设置的是其他诊所 1设置的是当前诊所
	private int isAssign = -1;
	/**
	 * Remains empty when `info.phone` is empty, which makes the phone sheet hide both numbers.
	 */
	private String[] arr_phone = {};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				// `what` tells the two requests apart: 1 is set by `getPrivateClinicData`, 2 by
				// `setClinicData`.
				switch (msg.what) {
				case 1:
					Object object = onHandleErrorMessage(ParserManager
							.getVipPrivateClinicData(json));
					if (object != null) {
						List<PrivateClinicInfo> mList = (List<PrivateClinicInfo>) object;
						// Only the first returned clinic is compared, ignoring case; `gid` "G7"
						// against "g7" gives `isAssign` 1, and an empty list gives -1.
						if(mList.size()!=0){
							PrivateClinicInfo info = mList.get(0);
							if(gid.equalsIgnoreCase(info.gid)){
								isAssign = 1;
							}else{
								isAssign = 0;
							}
						}else{
							isAssign = -1;
						}
					}
				break;
				case 2:
					Object object2 = onHandleErrorMessage(ParserManager
							.getSubmitParser(json));
					// The submit result counts as success only when its text is "true", ignoring
					// case.
					if (object2 != null && "true".equalsIgnoreCase(object2.toString())) {
						ToastUtil.show(mContext, "指定诊所成功", true);
						isAssign= 1;
					}
				break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = (GroupExpertInfo) getIntent().getSerializableExtra("info");
		gid = getIntent().getStringExtra("gid");
		// For example, "111/222" becomes two numbers, while "111" becomes a one-element array.
		if(!TextUtils.isEmpty(info.phone)){
			if(info.phone.contains("/")){
				arr_phone = info.phone.split("/");
			}else{
				arr_phone = new String[1];
				arr_phone[0] = info.phone;
			}
		}
		setContentView(R.layout.activity_group_detail_private_service);
		initView();
		initData();
		// `vip` must be "true", ignoring case, for the current clinic to be fetched.
		if("true".equalsIgnoreCase(vip)){
			getPrivateClinicData();
		}
		
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
		tv_tuwen = (TextView) findViewById(R.id.tv_tuwen);
		tv_tuwen.setOnClickListener(this);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);
		tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
		tv_yuyue.setOnClickListener(this);
		tv_health_service = (TextView) findViewById(R.id.tv_health_service);
		tv_health_service.setOnClickListener(this);
	}

	private void initData() {
		tv_title.setText("私人诊所");
		// Replaces `list` with the utility's package list; `MyAdapter` reads the field on every
		// call.
		list = ServicePackageUtils.group_private_service(mContext);
		lv.setAdapter(new MyAdapter());
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 for the item and id; `getView` reads `list` directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every property set below must be set on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_service_package_detail_item, null);
			}
			// Rows 1 to 4 get 20 dp left padding instead of 10 dp. Both branches set padding so a
			// recycled row does not keep the other row's padding.
			if (position >= 1 && position <= 4) {
				convertView.setPadding(TextContentUtils.Dp2Px(mContext, 20),
						TextContentUtils.Dp2Px(mContext, 5),
						TextContentUtils.Dp2Px(mContext, 10),
						TextContentUtils.Dp2Px(mContext, 5));
			} else {
				convertView.setPadding(TextContentUtils.Dp2Px(mContext, 10),
						TextContentUtils.Dp2Px(mContext, 5),
						TextContentUtils.Dp2Px(mContext, 10),
						TextContentUtils.Dp2Px(mContext, 5));
			}
			ImageView iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_service_name);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_service_content);

			// Guards the icon lookup; with 10 icons, positions 0–9 pass.
			if (arr_img.length - 1 >= position) {
				iv_img.setBackgroundResource(arr_img[position]);
			}

			tv_name.setText(list.get(position).title);
			tv_content.setText(list.get(position).content);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_phone:
			// Each action runs only when `mTishiClinic` confirms this is the user's assigned
			// clinic.
			if (mTishiClinic()) {
				showBottomCustomDialog();
			}
			break;
		case R.id.tv_tuwen:
			if (mTishiClinic()) {
				intent = new Intent(mContext, AskGroupSubmitActivity.class);
				intent.putExtra("groupid", gid);
				// Passes this clinic's id with a fixed `flag` of 6 and a title to the consult
				// screen.
				intent.putExtra("flag", 6);
				intent.putExtra("title", "私人诊所");
				startActivity(intent);
			}
			break;
		case R.id.tv_yuyue:
			if (mTishiClinic()) {
				ToastUtil.show(mContext, "请使用电话咨询进行预约", true);
			}
			break;
		case R.id.tv_health_service:
			if (mTishiClinic()) {
				intent = new Intent(mContext, PrivateHealthServiceActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * 提示去选择诊所
	 * 
	 * @return
	 */
	private boolean mTishiClinic() {
		// Returns true only when `isAssign` is 1. A value of -1 opens the assign dialog and 0
		// shows a toast, and both return false.
		boolean flag = false;
		if (isAssign == -1) {
			setPrivateClinicDialog();
		} else if (isAssign == 0) {
			ToastUtil.show(mContext, "当前诊所不是您的私人诊所", true);
		} else {
			flag = true;
		}
		return flag;
	}
	
	// 拨打电话底部自定义Dialog
		public void showBottomCustomDialog() {
			// This local `dialog` shadows the field, so the field still refers to the last alert
			// dialog.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			final View view = getLayoutInflater().inflate(
					R.layout.dialog_groupdetail_private_clinic, null);
			TextView tv_phone1 = (TextView) view.findViewById(R.id.tv_phone1);
			TextView tv_phone2 = (TextView) view.findViewById(R.id.tv_phone2);
			
			// No numbers hides both rows and one number hides the second; with two, both are
			// filled.
			if(arr_phone.length==0){
				tv_phone1.setVisibility(View.GONE);
				tv_phone2.setVisibility(View.GONE);
			}else if(arr_phone.length==1){
				tv_phone1.setText(arr_phone[0]);
				tv_phone2.setVisibility(View.GONE);
			}else if(arr_phone.length==2){
				tv_phone1.setText(arr_phone[0]);
				tv_phone2.setText(arr_phone[1]);
			}
			
			tv_phone1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showPhoneDialog(arr_phone[0]);
				}
			});
			tv_phone2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showPhoneDialog(arr_phone[1]);
				}
			});
			Button bt_dialog_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
			bt_dialog_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			
			// 将布局设置给Dialog
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The sheet spans the full display width at the bottom, uses the slide animation
			// style, and closes on an outside tap.
			dialog.setCanceledOnTouchOutside(true);
			// 获得dialog的window窗口
			Window window = dialog.getWindow();
			// 设置window动画
			window.setWindowAnimations(R.style.dialog_animstyle);
			// 设置dialog大小
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			dialog.onWindowAttributesChanged(params);
			dialog.show();
		}
		
		/**
		 * Stores the alert in the `dialog` field. Confirming starts `ACTION_CALL` with a `tel:`
		 * URI, which Android allows only with the call-phone permission.
		 */
		private void showPhoneDialog(final String phonevalue) {
			dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
					"是否拨打电话？", new OnAlertBtnClickListener() {
						@Override
						public void onAlertBtnClick(Dialog dialog) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + phonevalue));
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
	 * Confirming dismisses the alert and sends the assign request through `setClinicData`.
	 */
	private void setPrivateClinicDialog(){
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "您还没有设置私人诊所，是否把当前诊所设置为私人诊所？", new OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				setClinicData();
			}
		},new OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 获取私人诊所信息1
	 */
	private void getPrivateClinicData() {
		showDialogFragment("");
		// The user's `uuid` is the last path segment; the response reaches `handler` as message 1.
		String url = "http://203.0.113.10"
				+ "/query/vip_free/familydoctors/" + uuid;
		Message message = handler.obtainMessage();
		message.what = 1;
		requestData(0, url, null, message);
	}
	
	/**
	 * 设置私人诊所2
	 */
	private void setClinicData() {
		showDialogFragment("");
		String url = "http://203.0.113.10" + "/users/save_base_family";
		Message message = handler.obtainMessage();
		message.what = 2;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", uuid);
		map.put("gid", gid);
		// Posts `uuid` and `gid` as form fields; the reply reaches `handler` as message 2.
		requestData(1, url, map, message);
		
	}
	
	@Override
	public Object onHandleErrorMessage(Object object) {
		if (object != null) {
			if (object instanceof ErrorInfo) {
				ToastUtil.show(mContext, "获取数据错误", true);
				object = null;
			}
		}
		return object;
	}

}
