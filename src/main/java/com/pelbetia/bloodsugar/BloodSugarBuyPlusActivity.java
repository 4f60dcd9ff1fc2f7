/*
 * Shows a product order form: product text, unit price, postage, a default delivery address, a
 * quantity stepper, an optional promo code and a note, then opens PaymentListActivity with the
 * totals. onCreate reads the product from Intent extras, and initView wires the views, fills the
 * prices and starts requests for promo-code availability and the default address. Replies come
 * back through one Handler, keyed by Message.what (1 address, 2 coupon check, 3 promo
 * availability). The quantity, unit price, postage and discount fields are shared by every total.
 * Each total is unit price times quantity plus postage, minus the discount divided by 100.
 */
package com.pelbetia.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.PaymentListActivity;
import com.pelbetia.info.AddressListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zjtr.client.android.R;

public class BloodSugarBuyPlusActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_address_detail;
	private TextView tv_address_other;
	private TextView tv_name_p;
	private TextView tv_xian_price;
	private TextView tv_yuan_price;
	private TextView tv_gongxiao;
	private TextView tv_kefu_dianhua;
	private Button bt_pay;
	private RelativeLayout rl_add_address;
	private RelativeLayout rl_moren_address;
	private LinearLayout ll_all;
	private TextView tv_title;
	private String sketch;
	private String title;
	private boolean isBloodSugar;
	private String productValue = "";
	private int f_type;
	private String price;
	private String gid;
	private String ggid;
	private boolean tuijian;
	private String postage;
	private TextView tv_all_price;
	private TextView tv_yunfei_price;
	private String name = "";
	private String phone = "";
	private String address = "";
	/**
	 * Postage as shown to the user; initData sets it to the postage extra divided by 100, and it
	 * stays 0 when that extra is empty or unparsable.
	 */
	private float yunfei = 0.00f;
	/**
	 * Unit price parsed from the price extra after its first character; it stays 0 if that fails.
	 */
	private float p_price = 0.00f;
	/**
	 * Discount in the server's units (hundredths); every total divides it by 100 before
	 * subtracting.
	 */
	private double promoPrice = 0.00;
	private String flag;
	private SharedPreferences prefrences;
	/**
	 * Order quantity, starting at 1; the subtract button never takes it below 1.
	 */
	private int pnum = 1;
	private TextView tv_count_number;
	private ImageView iv_buy_plus;
	private ImageView iv_buy_subtract;
	private LinearLayout youhuimallout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_sugar_buy_plus);
		prefrences = getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
		sketch = getIntent().getStringExtra("sketch");
		title = getIntent().getStringExtra("title");
		isBloodSugar = getIntent().getBooleanExtra("isBloodSugar", false);
		productValue = getIntent().getStringExtra("productValue");
		f_type = getIntent().getIntExtra("f_type", 10);
		price = getIntent().getStringExtra("price");
		gid = getIntent().getStringExtra("gid");
		ggid = getIntent().getStringExtra("ggid");
		tuijian = getIntent().getBooleanExtra("tuijian", false);
		flag = getIntent().getStringExtra("flag");
		postage = getIntent().getStringExtra("postage");
		initView();
	}

	private void initView() {
		youhuimallout = (LinearLayout) findViewById(R.id.youhuimallout);
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is shown only when activityCount is at least 3 or equals -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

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

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		tv_address_other = (TextView) findViewById(R.id.tv_address_other);
		tv_name_p = (TextView) findViewById(R.id.tv_name_p);
		tv_xian_price = (TextView) findViewById(R.id.tv_xian_price);
		tv_yuan_price = (TextView) findViewById(R.id.tv_yuan_price);
		tv_gongxiao = (TextView) findViewById(R.id.tv_gongxiao);
		tv_kefu_dianhua = (TextView) findViewById(R.id.tv_kefu_dianhua);
		tv_kefu_dianhua.setOnClickListener(this);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
		tv_address_other.setOnClickListener(this);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_all.setOnClickListener(this);

		rl_add_address = (RelativeLayout) findViewById(R.id.rl_add_address);
		rl_add_address.setOnClickListener(this);
		rl_moren_address = (RelativeLayout) findViewById(R.id.rl_moren_address);
		rl_moren_address.setOnClickListener(this);

		tv_all_price = (TextView) findViewById(R.id.tv_all_price);
		tv_yunfei_price = (TextView) findViewById(R.id.tv_yunfei_price);
		tv_count_number = (TextView) findViewById(R.id.tv_count_number);
		tv_noPromoPrice=(TextView) findViewById(R.id.tv_noPromoPrice);
		tv_promo_price=(TextView) findViewById(R.id.tv_promo_price);
		et_promo=(EditText) findViewById(R.id.et_promo);
		et_mark=(EditText) findViewById(R.id.et_mark);
		
		iv_buy_plus = (ImageView) findViewById(R.id.iv_buy_plus);
		iv_buy_subtract = (ImageView) findViewById(R.id.iv_buy_subtract);
		iv_buy_plus.setOnClickListener(this);
		iv_buy_subtract.setOnClickListener(this);
		
		// The stored "youhuima" preference holds the last code the server accepted (the handler
		// writes it on success), so a remembered code skips the watcher and is rechecked at once.
		String promoCode=SPManager.getString(this, SPManager.sp_name, "youhuima","");
		if(promoCode.equals("")){
			//输入优惠码  当优惠码为空时走验证优惠码   当优惠码不为空时取优惠码的值
			et_promo.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Codes of three or more characters are sent for checking on every edit;
					// shorter ones drop any discount and restore the undiscounted total, e.g. unit
					// 50, quantity 2, postage 8 gives "￥108".
					if(s!=null&&s.toString().length()>2){
						order_coupon_check();
					}
					if(s!=null&&s.toString().length()<3){
						promoPrice=0.00;
						tv_promo_price.setText("");
						tv_all_price.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei));
					}
				}
			});
			
			// 监听输入法done键
			et_promo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean flag = false;
					// Only the IME Done action is consumed: it triggers a check and hides the
					// keyboard; other actions return false and keep their default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// 校验优惠码并隐藏输入法
						order_coupon_check();
						hideInput(mContext,et_promo);
						flag = true;
					}
					return flag;
				}
			});
		}else{
			et_promo.setText(SPManager.getString(this, SPManager.sp_name, "youhuima",""));
			order_coupon_check();
		}
		initData();
		youhuimaisno();
		users_address_default();
	}

	/**
	 * Runs after initView has bound all views and after any remembered code has already been sent
	 * for checking.
	 */
	private void initData() {
		tv_gongxiao.setText(sketch);
		tv_name_p.setText(title);
		tv_xian_price.setText(price);
		tv_kefu_dianhua.setText("客服电话：01000000000");
		// The first character of price is skipped before parsing, so a value such as "￥99.5" gives
		// 99.5; a parse failure leaves p_price at 0.
		if (price.length() > 1) {
			try {
				p_price = Float.parseFloat(price.substring(1));
			} catch (Exception e) {
			}
		}
		// OthersUtils.setPrice2 fills the postage view first, but when postage is non-empty the
		// line below overwrites it with "￥" plus the divided value.
		OthersUtils.setPrice2(tv_yunfei_price,postage);
		if (!TextUtils.isEmpty(postage)){
			try {
				// Postage is divided by 100, so "1200" gives 12 and the total for a 99.5 product
				// is "￥111.5"; DecimalFormat "#.##" drops trailing zeros and keeps at most two
				// decimals.
				yunfei = Float.parseFloat(postage)/100;
			} catch (Exception e) {
			}
			tv_all_price.setText("￥" + new DecimalFormat("#.##").format(p_price + yunfei));
			tv_noPromoPrice.setText("￥" + new DecimalFormat("#.##").format(p_price + yunfei));
			tv_yunfei_price.setText("￥" + yunfei);
		}else{
			// With no postage, the raw price string is shown as the total unchanged.
			tv_all_price.setText(price);
			tv_noPromoPrice.setText(price);
			tv_yunfei_price.setText("￥0");
		}
		try {
			//取默认地址
			String resultString= SPManager.getString(mContext, SPManager.sp_name, "define_address","");
			Gson gson=new Gson();
			AddressListInfo resultData=gson.fromJson(resultString, AddressListInfo.class);
			// Only an entry whose isdef is the string "true" fills name, phone and address; bt_pay
			// later refuses to continue while phone is empty.
			if(resultData.isdef.equals("true")){
				rl_add_address.setVisibility(View.GONE);
				rl_moren_address.setVisibility(View.VISIBLE);
				tv_name.setText(resultData.name);
				tv_number.setText(resultData.phone);
				tv_address_detail.setText(resultData.area+resultData.detail);
				name=resultData.name;
				phone=resultData.phone;
				address=resultData.area+resultData.detail;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the activity starts finishing are ignored, so no views are
			// touched.
			if (!isFinishing()) {
				String resultString = msg.obj.toString();
				LogUtils.log("json++", resultString);
				switch (msg.what) {
				case 1:
					// 收货地址
					dismissDialogFragment();
					Object resultData1 = ParserManager.getAddressListInfo(resultString);
					// onHandleErrorMessage filters the parsed result; a null return ends handling
					// with the address views unchanged.
					resultData1 = onHandleErrorMessage(resultData1);
					if (null == resultData1) {
						return;
					}
					AddressListInfo resultData=(AddressListInfo) resultData1;
					// A reply without an _id leaves the previous address in place.
					if (resultData != null && !TextUtils.isEmpty(resultData._id)) {
						rl_add_address.setVisibility(View.GONE);
						rl_moren_address.setVisibility(View.VISIBLE);
						tv_name.setText(resultData.name);
						tv_number.setText(resultData.phone);
						tv_address_detail.setText(resultData.area+resultData.detail);
						name=resultData.name;
						phone=resultData.phone;
						address=resultData.area+resultData.detail;
					}
					break;
				case 2:
					// 输入优惠码
					if(msg.arg1==1){
						dismissDialogFragment();
					}
					Object couponObject = ParserManager.getcoupon_check(resultString);
					Double couponResult = (Double) onHandleErrorMessage(couponObject);
					if (couponResult == null) {
						return;
					}
					// A result of -1.1 marks a rejected code; any other value is the discount, and
					// the accepted code is saved for later visits.
					if(couponResult!=-1.1){
						SPManager.putString(prefrences, "youhuima", et_promo.getText().toString().trim());
						promoPrice=couponResult;
						tv_promo_price.setText("-￥"+new DecimalFormat("#.##").format(couponResult/100));
						tv_noPromoPrice.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei));
						// Example: unit 99.5, quantity 2, postage 12 and discount 1000 gives 199 +
						// 12 - 10 = "￥201".
						tv_all_price.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei-couponResult/100));
						// When the check came from the pay button, payment opens right after the
						// totals update, and the shown total is passed as the price.
						if(msg.arg1==1){
							Intent intent=new Intent(mContext,PaymentListActivity.class);
							intent.putExtra("productValue", productValue);
							intent.putExtra("f_type", f_type);
							intent.putExtra("price", tv_all_price.getText().toString());
							intent.putExtra("gid", gid);
							intent.putExtra("tuijian", true);
							intent.putExtra("flag", flag);
							intent.putExtra("name", name);
							intent.putExtra("phone", phone);
							intent.putExtra("address", address);
							intent.putExtra("isBloodSugar", true);
							intent.putExtra("pnum", pnum);
							//优惠码
							intent.putExtra("promo", et_promo.getText().toString().trim());
							//备注
							intent.putExtra("mark", et_mark.getText().toString());
							startActivity(intent);
						}
					}else{
						// A rejected code clears the discount and shows a toast. If the pay button
						// started the check, payment still opens, at the undiscounted total.
						promoPrice=0.00;
						tv_promo_price.setText("");
						tv_noPromoPrice.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei));
						tv_all_price.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei-promoPrice/100));
						ToastUtil.show(mContext, "优惠码输入有误", true);
						if(msg.arg1==1){
							Intent intent=new Intent(mContext,PaymentListActivity.class);
							intent.putExtra("productValue", productValue);
							intent.putExtra("f_type", f_type);
							intent.putExtra("price", tv_all_price.getText().toString());
							intent.putExtra("gid", gid);
							intent.putExtra("tuijian", true);
							intent.putExtra("flag", flag);
							intent.putExtra("name", name);
							intent.putExtra("phone", phone);
							intent.putExtra("address", address);
							intent.putExtra("isBloodSugar", true);
							intent.putExtra("pnum", pnum);
							//优惠码
							intent.putExtra("promo", et_promo.getText().toString().trim());
							//备注
							intent.putExtra("mark", et_mark.getText().toString());
							
							startActivity(intent);
						}
					}
					break;
					
				//优惠码是否存在
				case 3:
				try {
					// Expects an object with "type" and "value" strings; the promo section is
					// shown only for type "Bool" with value "true", and a missing key hides
					// nothing because getString throws into the catch.
					JSONObject jsonobject = new JSONObject(resultString);
					if (jsonobject!=null) {
						String type=jsonobject.getString("type");
						String value=jsonobject.getString("value");
						if (type.equals("Bool")&&value.equals("true")) {
							youhuimallout.setVisibility(View.VISIBLE);
						}else{
							youhuimallout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_all:
			// Tapping the page background closes the keyboard and rechecks the code, which
			// refreshes the totals for the current quantity.
			hideInput(mContext,et_promo);
			order_coupon_check();
			break;
		case R.id.tv_address_other:
			Intent to_address = new Intent(mContext, SetAddressActivity.class);
			// Both address screens use request code 36, and onActivityResult reloads the default
			// address for it.
			startActivityForResult(to_address, 36);
			break;
		case R.id.rl_add_address:
			Intent to_add_address = new Intent(mContext, AddAddressActivity.class);
			startActivityForResult(to_add_address, 36);
			break;
		case R.id.iv_buy_subtract:
			// Subtract stops at 1, but the coupon is rechecked even when the quantity did not
			// change.
			if(pnum>1){
				pnum--;
				tv_count_number.setText(pnum+"");
			}
			order_coupon_check();
			break;
		case R.id.iv_buy_plus:
			// The quantity has no upper bound; each change is rechecked because the server
			// receives num and the discount may depend on it.
			pnum++;
			tv_count_number.setText(pnum+"");
			order_coupon_check();
			break;
		case R.id.tv_kefu_dianhua:
			showCursomDialog("01000000000");
			break;
		case R.id.bt_pay:
			// A non-empty phone is the sign that an address was loaded, from preferences or from
			// the server reply.
			if(!TextUtils.isEmpty(phone)){
				// A non-empty code goes through order_coupon_check2, which may need a server reply
				// before payment opens.
				if(!TextUtils.isEmpty(et_promo.getText().toString().trim())){
				order_coupon_check2();
				}else{
					// No code was entered, so promoPrice should already be 0 from the empty-code
					// reset, and the price is unit times quantity plus postage.
					String price = "￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei-promoPrice/100);
					Intent intent=new Intent(mContext,PaymentListActivity.class);
					intent.putExtra("productValue", productValue);
					intent.putExtra("f_type", f_type);
					intent.putExtra("price", price);
					intent.putExtra("gid", gid);
					intent.putExtra("tuijian", true);
					intent.putExtra("flag", flag);
					intent.putExtra("name", name);
					intent.putExtra("phone", phone);
					intent.putExtra("address", address);
					intent.putExtra("isBloodSugar", true);
					intent.putExtra("pnum", pnum);
					//优惠码
					intent.putExtra("promo", et_promo.getText().toString().trim());
					//备注
					intent.putExtra("mark", et_mark.getText().toString().trim());
					startActivity(intent);
				}
			}else{
				ToastUtil.show(mContext, "您未填写收获地址", true);
			}
			break;

		default:
			break;
		}
	}

	// 查询用户默认的收货地址
	private void users_address_default() {
		// The reply is handled as what 1; onActivityResult calls this again after an address
		// screen returns.
		String url = "http://203.0.113.10/users/address/default/" + uuid;
		Message message = handler.obtainMessage();
		message.what = 1;
		requestData(0, url, null, message);
	}
	/**
	 *优惠码是否存在
	 * */
	private void youhuimaisno() {
		// Asks whether a promo code applies for this user and ggid; the reply (what 3) decides
		// whether the promo section is visible.
		String url = "http://203.0.113.10/user/coucode/ishave/"+uuid+"/"+ggid;
		Message message = handler.obtainMessage();
		message.what = 3;
		requestData(0, url, null, message);
	}
	

	// 输入优惠码
	private EditText et_promo;
	private EditText et_mark;
	private TextView tv_noPromoPrice;
	private TextView tv_promo_price;
	/**
	 * These constants match the Handler's case values; order_coupon_check is used as Message.what,
	 * while the other two requests set their numbers directly.
	 */
	private final int users_address_default = 1;
	private final int order_coupon_check = 2;
	private final int youhuimaisno = 3;

	/**
	 * A non-empty code is posted with ggid, the code and the quantity, and the reply is handled as
	 * what 2 without arg1, so payment does not open. An empty code resets the discount and both
	 * totals on the spot.
	 */
	private void order_coupon_check() {
		if(!TextUtils.isEmpty(et_promo.getText().toString().trim())){
			String url = "http://203.0.113.10/order/coupon/check/" + uuid;
			Message message = handler.obtainMessage();
			message.what = order_coupon_check;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ggid", ggid);
			map.put("coupon", et_promo.getText().toString().trim());
			map.put("num", pnum+"");
			requestData(1, url, map, message);
		}else{
				//当优惠码为空时  清空原信息
				promoPrice=0.00;
				tv_promo_price.setText("");
				tv_noPromoPrice.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei));
				tv_all_price.setText("￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei));
		}
	}
	
	//从此处跳到支付  输入优惠码
	private void order_coupon_check2() {
			// A code with an empty discount label has not been accepted yet, so it is checked
			// first with arg1 = 1 and payment opens from the Handler. Otherwise the discount
			// already shown is trusted and payment opens at once.
			if(!TextUtils.isEmpty(et_promo.getText().toString().trim())&& 
					TextUtils.isEmpty(tv_promo_price.getText().toString())){
				showDialogFragment("");
				String url = "http://203.0.113.10/order/coupon/check/" + uuid;
				Message message = handler.obtainMessage();
				message.what = order_coupon_check;
				message.arg1=1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("ggid", ggid);
				map.put("coupon", et_promo.getText().toString().trim());
				map.put("num", pnum+"");
				requestData(1, url, map, message);
			}else{
				// Example: unit 30, quantity 3, postage 5 and promoPrice 500 gives 90 + 5 - 5 =
				// "￥90".
				String price = "￥" + new DecimalFormat("#.##").format(p_price*pnum + yunfei-promoPrice/100);
				Intent intent=new Intent(mContext,PaymentListActivity.class);
				intent.putExtra("productValue", productValue);
				intent.putExtra("f_type", f_type);
				intent.putExtra("price", price);
				intent.putExtra("gid", gid);
				intent.putExtra("tuijian", true);
				intent.putExtra("flag", flag);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("address", address);
				intent.putExtra("isBloodSugar", true);
				intent.putExtra("pnum", pnum);
				//优惠码
				intent.putExtra("promo", et_promo.getText().toString().trim());
				//备注
				intent.putExtra("mark", et_mark.getText().toString().trim());
				
				startActivity(intent);
			}
	}
	private void hideInput(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the given view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 36, including a cancel, reloads the default address from the
		// server.
		if (requestCode == 36) {
			users_address_default();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private CurstomAlertDiaLog dialog;

	/**
	 * Confirms before dialing: the positive button closes the dialog and starts an ACTION_CALL
	 * intent for the given number, and the other button only closes it.
	 */
	private void showCursomDialog(final String number) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否拨打电话？", new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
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
