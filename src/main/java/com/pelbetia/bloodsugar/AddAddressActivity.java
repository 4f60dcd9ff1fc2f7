/*
 * Shows a form for creating or editing a delivery address. Intent extras decide the mode and
 * pre-fill the fields when editing. Tapping the area row opens a dialog with two wheels, province
 * and city. Their change listeners rebuild the area string in the field area. The dialog's confirm
 * copies area into tv_text, and cancel clears area. Save validates the inputs, reads the area back
 * from tv_text, and posts either an insert or a modify request. The response arrives in handler,
 * which reports the outcome and closes the screen on success with result code 24.
 */
package com.pelbetia.bloodsugar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.DialogUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.wheelcity.AddressData;
import com.pelbetia.view.wheelcity.OnWheelChangedListener;
import com.pelbetia.view.wheelcity.WheelView;
import com.pelbetia.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.pelbetia.view.wheelcity.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	
	private DialogUtils dialog;
	private TextView tv_text;
	private LinearLayout ll_province;
	private TextView tv_save;
	
	private EditText et_shouhuoren;
	
	private EditText et_phone_number;
	
	private EditText et_address_detail;
	
	/**
	 * Set from the isModify intent extra. It selects the title, the pre-fill step and which
	 * request save sends.
	 */
	private boolean isModify = false;
	
	/**
	 * The empty defaults are overwritten in onCreate by getStringExtra, which returns null for any
	 * extra the caller did not pass.
	 */
	private String id = "";
	
	private String area = "";
	
	private String name = "";
	
	private String number = "";
	
	private String addressDetail = "";
	
	private String isChecked = "";
	
	private CheckBox cb_set_address;
	
	/**
	 * Request codes placed in Message.what, so that handler can tell the insert response from the
	 * modify response.
	 */
	private final int users_address_insert = 1;
	private final int users_address_modify = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		isModify = getIntent().getBooleanExtra("isModify", false);
		id = getIntent().getStringExtra("id");
		area = getIntent().getStringExtra("area");
		name = getIntent().getStringExtra("name");
		number = getIntent().getStringExtra("number");
		addressDetail = getIntent().getStringExtra("addressDetail");
		isChecked = getIntent().getStringExtra("isChecked");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home button is shown only when activityCount is at least 3 or equals -1; otherwise
		// the layout's default visibility applies.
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
		if(isModify){
			tv_title.setText("编辑收货地址");
		}else{
			tv_title.setText("添加收货地址");
		}
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_text = (TextView) findViewById(R.id.tv_text);
		cb_set_address = (CheckBox) findViewById(R.id.cb_set_address);
		
		et_shouhuoren = (EditText) findViewById(R.id.et_shouhuoren);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		ll_province = (LinearLayout) findViewById(R.id.ll_province);
		et_address_detail = (EditText) findViewById(R.id.et_address_detail);
		tv_save = (TextView) findViewById(R.id.tv_save);
		
		tv_save.setOnClickListener(this);
		ll_province.setOnClickListener(this);
		
		
		if(isModify){
			initModifyData();
		}
		
	}
	
	private void initModifyData(){
		et_shouhuoren.setText(name);
		et_phone_number.setText(number);
		et_address_detail.setText(addressDetail);
		tv_text.setText(area);
		// The default flag arrives as the string "true" or something else, not as a boolean extra.
		if(isChecked.equals("true")){
			cb_set_address.setChecked(true);
		} else {
			cb_set_address.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_province:
			// The activity is passed to getDialog as the click listener, so the dialog's tv_cancel
			// and tv_sure taps come back through this same switch.
			View view = dialogm();
			dialog = new DialogUtils().getDialog(this, this)
					.setMyChildView(view).setTitle("选择收货地址").show();
			break;
		case R.id.tv_save:
			// Checks run in a fixed order: receiver, phone number, detail, then area. Only the
			// first failure is shown.
			if(TextUtils.isEmpty(et_shouhuoren.getText().toString())){
				ToastUtil.show(mContext, "请填写收货人",true);
				return;
			}
			
			if (!OthersUtils.isMobileNO(et_phone_number.getText().toString())) {// 手机号
				ToastUtil.show(mContext, "请填写正确的手机号码",true);
				return;
			}
			
			if(TextUtils.isEmpty(et_address_detail.getText().toString())){
				ToastUtil.show(mContext, "请填写详情地址",true);
				return;
			}
			
			// 取消选择时滚轮已改动area，以显示的地区为准
			area = tv_text.getText().toString();
			// This rejects a save when no area was ever confirmed or pre-filled.
			if(TextUtils.isEmpty(area)){
				ToastUtil.show(mContext, "请选择所在地区",true);
				return;
			}
			
			// Both request methods send area, which was just replaced by the displayed text.
			if(isModify){
				users_address_modify();
			} else {
				users_address_insert();
			}
			
			break;
		case R.id.tv_cancel:
			// Cancel discards whatever the wheels wrote into area. tv_text keeps the last
			// confirmed value.
			area = "";
			dialog.dismiss();
			break;
		case R.id.tv_sure:
			// If no wheel listener has fired since the dialog opened, this shows whatever area
			// held before the dialog opened, which may be the pre-filled value or an empty string
			// after a cancel.
			tv_text.setText(area);
			dialog.dismiss();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Result code 102 tells the caller the user left without saving. A successful save uses 24
		// instead.
		setResult(102);
		super.onBackPressed();
	}
	
	/**
     * Builds the province/city picker view
     */
    private View dialogm() {

    	// Each tap on the area row inflates a fresh picker view with new listeners.
    	View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		
		
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
        country.setVisibleItems(3);
        country.setViewAdapter(new CountryAdapter(this));

        final String cities[][] = AddressData.CITIES;
        final String ccities[][][] = AddressData.COUNTIES;
        final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(0);
        // When the province changes, the city list is rebuilt and reset to its first entry before
        // area is recomputed. For example, province 2 gives PROVINCES[2] + "-" + CITIES[2][0].
        country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities(city, cities, newValue);
                area = AddressData.PROVINCES[country.getCurrentItem()]+
    					"-"+AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
            }
        });

        city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A city change keeps the province and recomputes area in the same "Province-City"
                // form.
                area = AddressData.PROVINCES[country.getCurrentItem()]+
    				"-"+AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
            }
        });

        // The picker opens on province index 1 and its first city.
        country.setCurrentItem(1);
        city.setCurrentItem(0);
		
		return contentView;
    }
    
    
	/**
     * Adapter for countries
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private String countries[] = AddressData.PROVINCES;

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // The layout is given without a root text id. setItemTextResource then points at the
            // TextView inside wheelcity_country_layout that receives each province name.
            super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);
            
            setItemTextResource(R.id.wheelcity_country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        
        @Override
        public int getItemsCount() {
            // One wheel row per entry of AddressData.PROVINCES.
            return countries.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }
    
    private void users_address_insert(){
		// Shows a loading dialog, which handler dismisses when the response arrives.
		showDialogFragment("");
		String url = "http://203.0.113.10/users/address/insert/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_address_insert;
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", et_shouhuoren.getText().toString());
		map.put("phone", et_phone_number.getText().toString());
		map.put("area", area);
		map.put("detail", et_address_detail.getText().toString());
		// The checkbox state is sent as the string "true" or "false".
		map.put("isdef", ""+cb_set_address.isChecked());
		requestData(1, url, map, message);
    }
    
    private void users_address_modify(){
		showDialogFragment("");
		String url = "http://203.0.113.10/users/address/modify/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_address_modify;
		Map<String, String> map = new HashMap<String, String>();
		// Modify sends the same fields as insert plus the address id from the intent.
		map.put("id", id);
		map.put("name", et_shouhuoren.getText().toString());
		map.put("phone", et_phone_number.getText().toString());
		map.put("area", area);
		map.put("detail", et_address_detail.getText().toString());
		map.put("isdef", ""+cb_set_address.isChecked());
		requestData(1, url, map, message);
    }
	
    /**
     * Updates the city wheel
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        // Builds a new adapter over the chosen province's city array. The city index is reset to 0
        // so that it cannot point past the end of a shorter list.
        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }
    
    private void updatecCities(WheelView city, String ccities[][][], int index, int ccIndex) {
        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, ccities[index][ccIndex]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }
    
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A response that arrives while the activity is finishing is dropped without touching
			// the UI.
			if (isFinishing()) {
				return;
			} else {
				dismissDialogFragment();
				// msg.obj is treated as the raw JSON response text.
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				Object result;
				switch (msg.what) {
				case users_address_insert:
					// onHandleErrorMessage filters the parsed result. A null result means nothing
					// more is shown here. Otherwise the result is a Boolean success flag.
					result = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (result != null) {
						if((Boolean)result){
							ToastUtil.show(mContext, "保存成功",true);
							// Code 24 tells the caller an address was saved, so it can refresh.
							setResult(24);
							finish();
						} else {
							ToastUtil.show(mContext, "保存失败",true);
				        }
					}
					break;
				case users_address_modify:
					result = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (result != null) {
						if((Boolean)result){
							ToastUtil.show(mContext, "修改成功",true);
							setResult(24);
							finish();
						} else {
							// On failure the form stays open with its input intact so the user can
							// retry.
							ToastUtil.show(mContext, "修改失败",true);
				        }
					}
					break;
				default:
					break;
				}

			}

		}

	};
}
