/*
 * Shows a score-shop product the user is about to redeem, lets them pick a quantity and a delivery
 * contact, and submits the redemption. Product fields arrive as intent extras in onCreate.
 * initData fills the labels and pre-fills the contact from a cached JSON record in shared
 * preferences. users_address_default then asks the server for the default address, and its reply
 * in handler overwrites name, phone and address. The pay button only proceeds when phone is
 * non-empty and goes through a confirmation dialog, after which users_integood_charge posts the
 * quantity and contact. A true reply opens a success dialog that links to the redemption records.
 */
package com.pelbetia.scoreshop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.bloodsugar.AddAddressActivity;
import com.pelbetia.bloodsugar.SetAddressActivity;
import com.pelbetia.info.AddressListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

/*兑换详情*/
public class ScoreProductPlusActivity extends BaseActivity implements OnClickListener{
	
	private CurstomAlertDiaLog alertDialog;
	private CurstomAlertDiaLog alertDialog2;
	
	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_pay;
	
	private TextView tv_name_p;
	private TextView tv_name_p2;
	private TextView tv_score_product;
	private TextView tv_count_product;
	private RelativeLayout rl_add_address;
	private RelativeLayout rl_moren_address;
	
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_address_detail;
	private TextView tv_address_other;
	
	private TextView tv_count_number;
	private ImageView iv_buy_plus;
	private ImageView iv_buy_subtract;
	
	
	/**
	 * Quantity to redeem. It starts at 1, the minus button never takes it below 1, and the plus
	 * button has no upper bound.
	 */
	private int pnum = 1;
	
	private String score;
	private String _id;
	private String subject;
	private String short_desc;
	
	//默认用户信息
	private String name = "";
	private String phone = "";
	private String address = "";
	
	/**
	 * Per-item score parsed from the score extra. It stays 0 if the extra is missing or not an
	 * integer, so every total then shows 0.
	 */
	private int scoreInt = 0;
	/**
	 * Codes stored in msg.what so handler can route each server reply to the matching branch.
	 */
	private final int users_address_default = 1;
	private final int users_integood_charge = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_product_plus);
		// _id is the product id later sent as pid, and score is the per-item cost as text.
		_id = getIntent().getStringExtra("_id");
		subject = getIntent().getStringExtra("subject");
		//产品名称	(如有)
		short_desc = getIntent().getStringExtra("short_desc");
		
		score = getIntent().getStringExtra("score");
		
		//初始化界面
		initView();
	}
	
	//初始化界面
	private void initView() {
		//顶部右侧返回首页
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is made visible only for these values of the base-class field
		// activityCount; otherwise it keeps its layout visibility.
		if(activityCount >= 3 || (activityCount == -1)){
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
		tv_title.setText("商品详情");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		//兑换
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
		
		//姓名
		tv_name = (TextView) findViewById(R.id.tv_name);
		//电话号码
		tv_number = (TextView) findViewById(R.id.tv_number);
		//详细地址
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		//选择其他地址
		tv_address_other = (TextView) findViewById(R.id.tv_address_other);
		tv_address_other.setOnClickListener(this);
		
		tv_name_p = (TextView) findViewById(R.id.tv_name_p);
		tv_name_p2 = (TextView) findViewById(R.id.tv_name_p2);
		tv_score_product = (TextView) findViewById(R.id.tv_score_product);
		tv_count_product = (TextView) findViewById(R.id.tv_count_product);
		
		//新增地址
		rl_add_address = (RelativeLayout) findViewById(R.id.rl_add_address);
		rl_add_address.setOnClickListener(this);
		
		//选中默认地址
		rl_moren_address = (RelativeLayout) findViewById(R.id.rl_moren_address);
		rl_moren_address.setOnClickListener(this);
		
		//数量
		tv_count_number = (TextView) findViewById(R.id.tv_count_number);
		
		//添加减少
		iv_buy_plus = (ImageView) findViewById(R.id.iv_buy_plus);
		iv_buy_subtract = (ImageView) findViewById(R.id.iv_buy_subtract);
		iv_buy_plus.setOnClickListener(this);
		iv_buy_subtract.setOnClickListener(this);
		
		//加载数据
		initData();
		
		//加载默认地址
		users_address_default();
	}
	
	//加载数据
	private void initData() {
		//名称
		if(!TextUtils.isEmpty(subject)){
			tv_name_p.setText(subject);
		}
		//产品名称	(如有)
		if(!TextUtils.isEmpty(short_desc)){
			tv_name_p2.setText(short_desc);
		}
		//所需积分
		if(!TextUtils.isEmpty(score)){
			tv_score_product.setText(score+"积分");
		}
		// Integer.valueOf throws on null or non-numeric text; the exception is swallowed and
		// scoreInt keeps its previous value.
		try {
			scoreInt = Integer.valueOf(score);
		} catch (Exception e) {
		}
		//积分数额
		tv_count_product.setText(""+scoreInt);
		
		//设置默认地址
		try {
			Gson gson = new Gson();
			// Cached default address as JSON. If it is empty, unparsable or lacks isdef, the catch
			// below leaves the add-address row shown and the contact fields empty.
			String define_address = SPManager.getString(mContext, SPManager.sp_name, "define_address", "");
			AddressListInfo define_address_info = gson.fromJson(define_address, AddressListInfo.class);
			// Only a record flagged as default is used. Area and detail are joined with no
			// separator, both for display and for submission.
			if(define_address_info.isdef.equals("true")){
				rl_add_address.setVisibility(View.GONE);
				rl_moren_address.setVisibility(View.VISIBLE);
				tv_name.setText(define_address_info.name);
				tv_number.setText(define_address_info.phone);
				tv_address_detail.setText(define_address_info.area+define_address_info.detail);
				
				name = define_address_info.name;
				phone = define_address_info.phone;
				address = define_address_info.area+define_address_info.detail;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent to_address;
		switch (v.getId()) {
		case R.id.tv_address_other:
			//选择其他地址
			to_address = new Intent(mContext, SetAddressActivity.class);
			// Both address screens use request code 36, which onActivityResult answers by
			// reloading the default address.
			startActivityForResult(to_address, 36);
			break;
		case R.id.rl_add_address:
			//新增地址
			to_address = new Intent(mContext, AddAddressActivity.class);
			startActivityForResult(to_address, 36);
			break;
		case R.id.iv_buy_subtract:
			//减少数量
			if(pnum > 1){
				pnum -- ;
				tv_count_number.setText(""+pnum);
				// Recomputes the total; for example, with scoreInt 20 and pnum going from 3 to 2,
				// it shows 40.
				tv_count_product.setText(""+scoreInt*pnum);
			}
			break;
		case R.id.iv_buy_plus:
			//增加数量
			pnum ++;
			tv_count_number.setText(""+pnum);
			tv_count_product.setText(""+scoreInt*pnum);
			break;
			
		case R.id.bt_pay:
			//点击立即兑换
			if(!TextUtils.isEmpty(phone)){
				closeMsgDialog();
			}else{
				ToastUtil.show(mContext, "您未填写收获地址", true);
			}
			break;
			
		case R.id.iv_back:
			//返回
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	//设置默认地址
	private void users_address_default(){
		String url = "http://203.0.113.1/users/address/default/"+uuid;
		
		Message message = handler.obtainMessage();
		// The what code lets handleMessage pick the address branch for this reply.
		message.what = users_address_default;
		requestData(0, url, null, message);
	}
	
	//积分换商品
	private void users_integood_charge(){
		// Shows a progress dialog that the charge branch of handler dismisses.
		showDialogFragment("");
		String url = "http://203.0.113.1/users/integood/charge/"+uuid;
		
		Message message2 = handler.obtainMessage();
		message2.what = users_integood_charge;
		
		Map<String, String> map = new HashMap<String, String>();
		// pid is left out when the product id extra was missing, while num and the three contact
		// fields are always sent.
		if(!TextUtils.isEmpty(_id)){
			map.put("pid", _id);
		}
		map.put("num", ""+pnum);
		map.put("name", name);
		map.put("phone", phone);
		map.put("address", address);
		requestData(1, url, map, message2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, including a cancelled picker, so the server default is fetched
		// again after every return from either address screen.
		if(requestCode == 36){//地址
			//设置默认地址
			users_address_default();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//dialog
	public void closeMsgDialog() {
		// Confirmation dialog. Only its first button runs the redemption; the second just
		// dismisses it.
		alertDialog = new CurstomAlertDiaLog(mContext,
				R.style.MyDialog, "确认兑换吗？", R.drawable.score_shop_1,
				"确定", "取消",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						//兑换
						users_integood_charge();
						
					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
	public void closeMsgDialog2() {
		// Success dialog with a single labelled button that dismisses it and opens the redemption
		// records; the second label is empty and its listener null.
		alertDialog2 = new CurstomAlertDiaLog(mContext,
				R.style.MyDialog, "兑换成功", R.drawable.score_email_pic,
				"查看详情", "",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						//查看详情
						Intent intent = new Intent(mContext, ScoreJiluActivity.class);
						startActivity(intent);
					}
				}, null);
		alertDialog2.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the screen starts finishing are dropped, so no views are
			// updated.
			if (isFinishing()) {
				return;
			}
			String json = msg.obj.toString();

			LogUtils.log("json++", json);
			Object objResult = null;
			switch (msg.what) {
			case users_address_default:
				dismissDialogFragment();
				
				//解析json数据
				objResult = ParserManager.getAddressListInfo(json);
				
				//校验是哪类错误并提示错误信息
				objResult = onHandleErrorMessage(objResult);
				
				if(objResult != null){
					AddressListInfo info = (AddressListInfo) objResult;
					// An address counts as present only when its _id is non-empty; otherwise the
					// current display and contact fields stay as they are.
					if(!TextUtils.isEmpty(info._id)){
						//设置显示默认地址
						rl_add_address.setVisibility(View.GONE);
						rl_moren_address.setVisibility(View.VISIBLE);
						tv_name.setText(info.name);
						tv_number.setText(info.phone);
						tv_address_detail.setText(info.area+info.detail);
						
						name = info.name;
						phone = info.phone;
						address = info.area+info.detail;
					}
				}
				break;
			case users_integood_charge:
				dismissDialogFragment();
				
				//解析json数据
				objResult = ParserManager.isTrueOrFalse(json);
				
				//校验是哪类错误并提示错误信息
				objResult = onHandleErrorMessage(objResult);
				
				if(objResult != null){
					boolean isTrue = (Boolean) objResult;
					// A false result opens no dialog here, and any error message is left to
					// onHandleErrorMessage.
					if(isTrue){
						//成功
						closeMsgDialog2();
					}
				}
				break;

			default:
				break;
			}
		}
	};

}
