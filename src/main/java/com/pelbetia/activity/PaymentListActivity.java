/*
 * Lets the user pick a payment channel and pay for one product, either through the Ping++ payment
 * screen or, for the "tr" channel, with a bound stored-value card. The Intent extras describe the
 * order, and f_type decides two things: whether the price is fetched first and which fields go
 * into the charge request. Server replies come back to the handler, keyed by the message what
 * codes. A charge string is then handed to the WXPayEntryActivity component through
 * startActivityForResult. onActivityResult reads pay_result, reports the outcome and requests
 * points for the order number kept in oid.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingplusplus.android.PaymentActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zjtr.client.android.R;

public class PaymentListActivity extends BaseActivity implements OnClickListener{
	private CurstomAlertDiaLog dialog;
	private ImageView iv_back;
	private Button bt_sure;
	private TextView tv_title;
	private TextView tv_price;
	private RadioGroup rg;
	private RadioButton rb_wx;
	private RadioButton rb_yinlian;
	private RadioButton rb_zhifubao;
	private RadioButton rb_trpay;
	/**
	 * Channel code sent as "channel"; the values "alipay", "wx", "upacp" and "tr" match the four
	 * radio buttons, and onCreate falls back to "alipay" when the extra is empty.
	 */
	private String payType="alipay";
	private String price;
	/**
	 * Order kind. Kinds 2, 3 and 4 go through getProductValue; 3 and 4 leave only the tr button
	 * enabled; 6 to 10 each set a fixed "type" in the charge request.
	 */
	private int f_type=0;
	private String did;
	private String group_price;
	private String gid;
	private String flag="";
	/**
	 * Order number sent to the points endpoint after a successful payment; it comes from the
	 * supplied charge's order_no or from the charge response's id.
	 */
	private String oid="";
	private boolean isBloodSugar;
	private String name;
	private String phone;
	private String address;
	private String promo;
	private String mark;
	private CurstomAlertDiaLog alertDialog;
	private boolean tuijian;
	
	private int pnum=1;
	
	private String productValue="";//产品id
	private String vip="";
	
	/**
	 * The what codes below route replies in the handler; getcharge is also the request code for
	 * the payment screen, so onActivityResult checks it.
	 */
	private static final int getcharge=1;//获取ping++支付凭据，并支付
	private static final int getproduct=2;//先获取价格，并展示
	
	private static final int users_query_my_paycards=3;
	private static final int tr_pay=4;
	
	private static final int users_integral_gain=6;//调用积分赠送接口	
	/**
	 * Ready-made charge JSON from the caller. When present, onCreate launches payment at once,
	 * pay_submit reuses it without a request, and a cancelled or failed payment closes the
	 * activity.
	 */
	private String charge;
	@Override
	protected void onCreate(Bundle arg0) {
		// Every extra is read before the layout is set; the missing String extras stay null, while
		// pnum defaults to 1 and f_type to 0.
		super.onCreate(arg0);
		LogUtils.log("ping+++version", PaymentActivity.getVersion());
		tuijian=getIntent().getBooleanExtra("tuijian", false);
		vip=getIntent().getStringExtra("vip");
		did=getIntent().getStringExtra("did");
		gid=getIntent().getStringExtra("gid");
		price=getIntent().getStringExtra("price");
		productValue=getIntent().getStringExtra("productValue");
		charge=getIntent().getStringExtra("charge");
		f_type=getIntent().getIntExtra("f_type", 0);
		payType=getIntent().getStringExtra("payType");
		group_price=getIntent().getStringExtra("group_price");
		flag=getIntent().getStringExtra("flag");
		
		pnum=getIntent().getIntExtra("pnum", 1);
		isBloodSugar=getIntent().getBooleanExtra("isBloodSugar", false);
		name=getIntent().getStringExtra("name");
		phone=getIntent().getStringExtra("phone");
		address=getIntent().getStringExtra("address");
		promo=getIntent().getStringExtra("promo");
		mark=getIntent().getStringExtra("mark");
				
		setContentView(R.layout.activity_pay_list);
		if(TextUtils.isEmpty(payType)){
			payType="alipay";
		}
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("付款");
		tv_title.setVisibility(View.VISIBLE);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_price=(TextView) findViewById(R.id.tv_price);
		rg=(RadioGroup) findViewById(R.id.rg);
		bt_sure=(Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		rb_wx=(RadioButton) findViewById(R.id.rb_wx);
		rb_wx.setOnClickListener(this);
		rb_yinlian=(RadioButton) findViewById(R.id.rb_yinlian);
		rb_yinlian.setOnClickListener(this);
		rb_zhifubao=(RadioButton) findViewById(R.id.rb_zhifubao);
		rb_zhifubao.setOnClickListener(this);
		
		rb_trpay=(RadioButton) findViewById(R.id.rb_trpay);
		rb_trpay.setOnClickListener(this);
		// Preselects the radio button for the incoming channel; an unknown code leaves none
		// checked, but payType still holds it.
		if(payType.equalsIgnoreCase("wx")){
			rb_wx.setChecked(true);
		}else if(payType.equalsIgnoreCase("upacp")){
			rb_yinlian.setChecked(true);
		}else if(payType.equalsIgnoreCase("alipay")){
			rb_zhifubao.setChecked(true);
		}else if(payType.equalsIgnoreCase("tr")){
			rb_trpay.setChecked(true);
		}
		
		// For kinds 3 and 4 only the stored-value card channel stays selectable.
		if(f_type==4||f_type==3){
			rb_wx.setEnabled(false);
			rb_yinlian.setEnabled(false);
			rb_zhifubao.setEnabled(false);
		}
		
		ImageView iv_home=(ImageView) findViewById(R.id.iv_home);
		// activityCount comes from the base class; the home shortcut shows when it is -1 or at
		// least 3.
		if(activityCount==-1||activityCount>=3){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				screenManager.backMainActivity();
			}
		});
		
		tv_price.setText("");
		if(!TextUtils.isEmpty(price)){
			tv_price.setText(price);
		}
		LogUtils.log("packagename+++", getPackageName());
		
		// A supplied charge skips the form: its order_no is kept for the points request (a parse
		// failure leaves oid empty) and the payment screen opens immediately.
		if(!TextUtils.isEmpty(charge)){
			try {
				oid=new JSONObject(charge).optString("order_no");//支付成功后赠送积分所需的订单号
			} catch (Exception e) {
			}
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(
					packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, getcharge);
		}
		// Only kinds outside 0 and 6–10 need a product lookup; for example, f_type 2 fetches the
		// product id and price before the user can pay.
		if(f_type!=0&&f_type!=6&&f_type!=7&&f_type!=8&&f_type!=9&&f_type!=10){
			getProductValue();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tr channel is allowed only when the caller passed tuijian=true; it first queries the
		// user's cards, whereas the other channels request a charge directly.
		case R.id.bt_sure:
			if(TextUtils.isEmpty(payType)){
				ToastUtil.show(mContext, "请选择付款方式", true);
			}else{
				if(payType.equals("tr")){
					if(tuijian){
						users_query_my_paycards();
					}else{
						ToastUtil.show(mContext, "该方式用来购买会员医馆的产品", true);
					}
				}else{
					pay_submit();
				}
			}
			break;
		case R.id.rb_zhifubao:
			payType="alipay";
			break;
		case R.id.rb_wx:
			payType="wx";
			break;
		case R.id.rb_yinlian:
			payType="upacp";
			break;
		case R.id.rb_trpay:
			payType="tr";
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}	

	

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// Reattaches the confirm listener that pay_submit and tr_pay detach, so the user can retry
		// after a network error.
		dismissDialogFragment();
		bt_sure.setOnClickListener(this);
	}

	@Override
	public Object onHandleErrorMessage(Object obj) {
		if(obj==null){
			obj=null;
		}else{
			if(obj instanceof ErrorInfo){
				ErrorInfo errorInfo=(ErrorInfo) obj;
				if(errorInfo.code.equals("E01000CB")){
					ToastUtil.show(mContext, "请在已指定的会员医馆中购买", true);
				}else if(errorInfo.code.equals("E01000CE")){
					ToastUtil.show(mContext, "请购买翡翠卡（至尊卡）", true);
				}else if(errorInfo.code.equals("E01000D2")){
					ToastUtil.show(mContext, "天人支付失败", true);
				}else if(errorInfo.code.equals("E01000D3")){
					ToastUtil.show(mContext, "翡翠卡（至尊卡）已过期", true);
				}else if(errorInfo.code.equals("E01000D4")){
					ToastUtil.show(mContext, "翡翠卡（至尊卡）余额不足", true);
				}else{					
					ToastUtil.show(mContext, "获取数据错误", true);
				}
				obj=null;
			}
		}
		return obj;
	}
	
	private void getProductValue(){
		// The progress dialog is shown first; branches that need no request dismiss it again and
		// show group_price as the price.
		showDialogFragment("");
		Message msg=handler.obtainMessage();
		msg.what=getproduct;	
		// Kind 2 looks up a question product by did, or by gid when did is empty; kind 4 looks up
		// a call product by did only.
		if(f_type==2){
			if(!TextUtils.isEmpty(did)){
				requestData(Request.Method.GET, "http://203.0.113.10/query/product/question/"+did, null, msg);
			}else if(!TextUtils.isEmpty(gid)){
				requestData(Request.Method.GET, "http://203.0.113.10/query/product/question/group/"+gid, null, msg);		
			}
		}else if(f_type==3){
			dismissDialogFragment();
			tv_price.setText(group_price);
		}else if(f_type==4){
			if(!TextUtils.isEmpty(did)){
				requestData(Request.Method.GET, "http://203.0.113.10/query/product/call/"+did, null, msg);
			}else if(!TextUtils.isEmpty(gid)){
				dismissDialogFragment();
				tv_price.setText(group_price);
			}
			
		}
	}
	
	//获取ping++支付凭据
	private void pay_submit(){
		// A caller-supplied charge is paid directly, without a new charge request.
		if(!TextUtils.isEmpty(charge)){
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(
					packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, getcharge);
		}else{
			showDialogFragment("请稍候...");
			// Detaching the listener blocks duplicate submissions while the request is in flight;
			// onErrorResponse and onActivityResult reattach it.
			bt_sure.setOnClickListener(null);
			Map<String,String> map=new HashMap<String,String>();
			map.put("uid", uuid);
			map.put("product", productValue);
			
			map.put("channel", payType);
			// Kinds 7–10 send gid as "did". Other kinds send did when present, else gid, and add a
			// "type" only for kind 2 ("question" or "gquestion").
			if(f_type==6){//商城用户
				map.put("type", "shopgood");
			}else if(f_type==7){//终身医馆用户
				map.put("type", "clinicshop");
				map.put("did", gid);
			}else if(f_type==8){//指尖灸
				map.put("type", "moxibust");
				map.put("did", gid);				
			}else if(f_type==9){//卡餐
				map.put("type", "cardmeal");
				map.put("did", gid);		
			}else if(f_type==10){//类型由flag指定
				map.put("type", flag);
				map.put("did", gid);		
			}else{
				if(!TextUtils.isEmpty(did)){
					map.put("did", did);
					if(f_type==2){
						map.put("type", "question");//多轮咨询
					}			
				}else if(!TextUtils.isEmpty(gid)){
					map.put("did", gid);
					if(f_type==2){
						map.put("type", "gquestion");//医馆多轮咨询
					}	
				}
			}		
			// Shipping fields for the blood-sugar order; pnum is sent as text, e.g. 1 becomes "1",
			// and coupon and mark are added only when non-empty.
			if(isBloodSugar){
				map.put("name", name);
				map.put("phone", phone);
				map.put("address", address);
				map.put("pnum", ""+pnum);
				if(!TextUtils.isEmpty(promo)){
					map.put("coupon", ""+promo);
				}
				if(!TextUtils.isEmpty(mark)){
					map.put("mark", mark);
				}
			}
			Message msg=handler.obtainMessage();
			msg.what=getcharge;
			requestData(Request.Method.POST, "http://203.0.113.10/order/charge", map, msg);
		}
	}
	
	//查询用户绑定的翡翠卡（至尊卡） 
	private void users_query_my_paycards(){
		// The reply goes to the users_query_my_paycards case, which picks a card and calls tr_pay.
		showDialogFragment("请稍候...");
		Message msg=handler.obtainMessage();
		msg.what=users_query_my_paycards;
		requestData(Request.Method.GET, "http://203.0.113.10/users/query_my_paycards/"+uuid, null, msg);
	}

	//天人支付 
	private void tr_pay(String paycard){
		// The dialog is already showing from users_query_my_paycards. The request body is the same
		// as pay_submit's plus the chosen card's id; the reply goes to the tr_pay case.
		bt_sure.setOnClickListener(null);
		Map<String,String> map=new HashMap<String,String>();
		map.put("channel", payType);
		map.put("paycard", paycard);
		map.put("uid", uuid);
		map.put("product", productValue);		
		if(f_type==6){//商城用户
			map.put("type", "shopgood");
		}else if(f_type==7){//终身医馆用户
			map.put("type", "clinicshop");
			map.put("did", gid);
		}else if(f_type==8){//指尖灸
			map.put("type", "moxibust");
			map.put("did", gid);				
		}else if(f_type==9){//卡餐
			map.put("type", "cardmeal");
			map.put("did", gid);		
		}else if(f_type==10){//类型由flag指定
			map.put("type", flag);
			map.put("did", gid);		
		}else{
			if(!TextUtils.isEmpty(did)){
				map.put("did", did);
				if(f_type==2){
					map.put("type", "question");//多轮咨询
				}			
			}else if(!TextUtils.isEmpty(gid)){
				map.put("did", gid);
				if(f_type==2){
					map.put("type", "gquestion");//医馆多轮咨询
				}	
			}
		}		
		if(isBloodSugar){
			map.put("name", name);
			map.put("phone", phone);
			map.put("address", address);
			map.put("pnum", ""+pnum);
			if(!TextUtils.isEmpty(promo)){
				map.put("coupon", ""+promo);
			}
			if(!TextUtils.isEmpty(mark)){
				map.put("mark", mark);
			}
		}
		Message msg=handler.obtainMessage();
		msg.what=tr_pay;
		requestData(Request.Method.POST, "http://203.0.113.10/order/charge", map, msg);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are dropped, so no dialogs
			// or launches run on a closing screen.
			if(isFinishing()){
				return;
			}else{
				String value=msg.obj.toString();
				LogUtils.log("payment", value);
				switch (msg.what) {
				case getcharge:
					dismissDialogFragment();
					try {
						JSONObject jsonObject=new JSONObject(value);
						String result="";
						// The charge text goes to the payment screen; the response id is kept in
						// oid for the points request after success.
						result=jsonObject.optString("charge");
						if(TextUtils.isEmpty(result)){
							result="";
						}
						oid = jsonObject.optString("id");//得到支付成功后赠送用户积分所需要的订单号
						Intent intent = new Intent();
                        String packageName = getPackageName();
                        ComponentName componentName = new ComponentName(
                        		packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
                        startActivityForResult(intent, getcharge);
					} catch (Exception e) {
						
					}					
					break;
				case getproduct:
					dismissDialogFragment();
					try {
						JSONObject jsonObject=new JSONObject(value);
						// The product id returned here becomes "product" in later charge requests.
						productValue=jsonObject.optString("_id");
						if(TextUtils.isEmpty(productValue)){
							productValue="";
						}
						String price=jsonObject.optString("price");
						// The price arrives in cents: "1990" becomes 19.9 and shows as "￥19.9",
						// and "2000" shows as "￥20" because "#.##" drops trailing zeros. A
						// non-numeric price throws and leaves the old text.
						float price1=(float) (Float.parseFloat(price)/100.0);						
						DecimalFormat df = new DecimalFormat("#.##");  
						tv_price.setText("￥"+df.format(price1));
						// When vip is "1", the charge is requested right after the price loads,
						// without waiting for the confirm button.
						if("1".equalsIgnoreCase(vip)){
							pay_submit();
						}
					}catch(Exception e){
						
					}
					break;
				case users_query_my_paycards:
					// Cards are checked in order, and the first "normal" card ends the loop. It is
					// used if it has no clinic gid or its gid matches this order's gid; otherwise
					// a toast is shown. Each "expired" card before it shows a toast and the loop
					// continues.
					Object object3=null;
					object3=onHandleErrorMessage(ParserManager.getGoldenCardInfos(value));
					if(object3!=null){
						List<GoldenCardInfo> list=(List<GoldenCardInfo>) object3;
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).estate.equals("normal")){//绑定的正常状态下的 卡可用
								if(TextUtils.isEmpty(list.get(i).gid)){
									tr_pay(list.get(i)._id);
									break;
								}else{//指定了一个会员医馆
									if(OthersUtils.isEquals(list.get(i).gid, gid)){//购买医馆是指定的会员医馆，那么这张卡就可以用
										tr_pay(list.get(i)._id);
										break;
									}else{//这张卡不可以用
										dismissDialogFragment();
										ToastUtil.show(mContext, "请在您指定的会员医馆中进行消费", true);
									}
									break;
								}								
							}else if(list.get(i).estate.equals("expired")){
								dismissDialogFragment();
								ToastUtil.show(mContext, "您的卡已过期", true);
							}
							
						}
						// An empty card list means the user holds no card; the dialog is closed
						// here because no tr_pay request follows.
						if(list.size()==0){
							dismissDialogFragment();
							ToastUtil.show(mContext, "您未购买至尊卡或翡翠卡", true);
						}
					}
					break;
				case tr_pay:
					dismissDialogFragment();
					// Server error codes are shown as toasts first. A non-empty id in the reply
					// means the card payment went through; otherwise the button is re-enabled for
					// another try.
					onHandleErrorMessage(ParserManager.getError(value));
					try {
						JSONObject jsonObject=new JSONObject(value);
						String order_id=jsonObject.optString("id");
						if(!TextUtils.isEmpty(order_id)){
							ToastUtil.show(mContext, "付款成功", true);
							Intent intent = new Intent();
							setResult(0, intent);
							// Kind 9 refreshes the cached user record so the new balance is stored
							// locally.
							if(f_type==9){//卡餐刷新余额
								getData();
							}
							finish();
						}else{
							ToastUtil.show(mContext, "付款失败", true);
							bt_sure.setOnClickListener(PaymentListActivity.this);
						}
					}catch(Exception e){
						
					}
					break;
				case users_integral_gain:// 调用积分赠送接口handler
					Object obj10=null;
					obj10 = onHandleErrorMessage(ParserManager.getIntegralScore(value));
					if(obj10 != null) {
						// The parser returns the awarded points as an Integer, which the dialog
						// then shows.
						int iscore = (Integer) obj10;
						closeMsgDialog(iscore);
					}
					break;
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reattached for every result, so the button works again after any payment attempt.
		bt_sure.setOnClickListener(PaymentListActivity.this);
        if (requestCode == getcharge) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result is one of "success", "fail", "cancel" or "invalid", compared
                // case-insensitively after trimming.
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Log.i("payment", "付款状态：" + result +"---"+errorMsg+"---"+extraMsg);
                if ("success".equalsIgnoreCase(result.trim())) {
					ToastUtil.show(mContext, "付款成功", true);
					Intent intent = new Intent();
					// The activity stays open after success; closeMsgDialog finishes it once the
					// points reply arrives and the user taps a button.
					setResult(0, intent);
					if(f_type==9){//卡餐刷新余额
						getData();
					}
					/**************** 积分赠送*****************/
					users_integral_gain();
					
				}else if("cancel".equalsIgnoreCase(result.trim())){
					ToastUtil.show(mContext, "取消付款", true);
					// Only a caller-supplied charge closes the screen; otherwise the user can
					// choose another channel and retry.
					if(!TextUtils.isEmpty(charge)){
						finish();
					}
				}else if("fail".equalsIgnoreCase(result.trim())){
					ToastUtil.show(mContext, "付款失败", true);
					if(!TextUtils.isEmpty(charge)){
						finish();
					}
				}else if("invalid".equalsIgnoreCase(result.trim())){
					// "invalid" means the payment plugin is missing; only the upacp channel offers
					// a download prompt.
					if ("upacp".equalsIgnoreCase(payType)) {
						showDialog();
					}
				}
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtil.show(mContext, "取消付款", true);
            }
        }
    }
	
	/**
	 *调用积分赠送接口 
	 */
	private void users_integral_gain() {
		// Posts integral_type "pay" with the order number in oid; the reply goes to the
		// users_integral_gain case.
		String url = "http://203.0.113.10/users/integral/gain/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_integral_gain;
		Map<String, String> map = new HashMap<String, String>();
		map.put("integral_type", "pay");
		map.put("oid", oid);
		requestData(Request.Method.POST, url, map, message);		
	}
	
	/**
	 * 显示积分赠送提示框
	 * 
	 * @param iscore
	 */
	public void closeMsgDialog(int iscore) {
		// Both buttons dismiss the dialog and finish this activity; the second opens
		// MyScoreActivity first.
		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "购买商品＋"
					+ iscore + "积分", R.drawable.score_shop_1, "确认", "查看积分",
					new CurstomAlertDiaLog.OnAlertBtnClickListener() {

						@Override
						public void onAlertBtnClick(Dialog dialog) {
							dialog.dismiss();
							finish();
						}
					}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

						@Override
						public void onAlertBtnClick(Dialog dialog) {
							dialog.dismiss();
							Intent intent = new Intent(mContext, MyScoreActivity.class);							
							startActivity(intent);
							finish();
						}
					});
		alertDialog.show();
	}
	
	private void getData(){
		// Refreshes the local user record: the old row is deleted before the new one is inserted,
		// and the vip fields are copied to preferences. No error listener is passed.
		String url="http://203.0.113.10/getinfo/"+uuid;
		StringRequest stringRequest=getStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				LogUtils.log("dsfds++", result);
				Object object=null;
				object=onHandleErrorMessage(ParserManager.getUserParse(result));
				if(object!=null){
					UserInfo userInfo=(UserInfo) object;
					sqliteManager.deleteUserInfo(uuid);
					sqliteManager.insertUserInfo(userInfo);
					SPManager.putString(prefrences, "login_vip", userInfo.vip);
					SPManager.putString(prefrences, "login_vip_title", userInfo.vip_title);
				}
			}
		}, null);
		RequestManager.addRequest(stringRequest);
	}
	
    private void showDialog() {//银联支付插件未安装时提示下载
    	// Confirming opens the plugin download page with a VIEW intent; the other button only
    	// closes the dialog.
    	dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "未安装银联手机支付服务，是否下载安装？", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
				intent.setData(content_url);
				startActivity(intent);
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
    }
	
}
