/*
 * Records one blood pressure reading. The user enters two pressure values and picks a measurement
 * time in a wheel date-time dialog, which defaults to now. The confirm button validates both
 * values and the time, then posts them. handler closes the screen when the server reports success.
 * The top-right button opens the record list instead.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.DialogUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.wheel.ScreenInfo;
import com.pelbetia.view.wheel.WheelMain;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class AddBloodPressureActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;

	private Button bt_right;

	private EditText et_high_blood_pressure;
	
	private EditText et_low_blood_pressure;
	
	private LinearLayout ll_time;
	
	private TextView tv_time;

	private Button bt_confirm;
	
	private DialogUtils dialog;
	private WheelMain wheelMain;
	/**
	 * Measurement time in epoch milliseconds. It starts at the time the screen opens and is
	 * replaced whenever the picker is confirmed.
	 */
	private long ctime = 0;
	
	private final int users_diabetes_xy_add = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_blood_pressure);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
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
		tv_title.setText("血压");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("血压记录");
		bt_right.setOnClickListener(this);
		
		et_high_blood_pressure = (EditText) findViewById(R.id.et_high_blood_pressure);
		et_low_blood_pressure = (EditText) findViewById(R.id.et_low_blood_pressure);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);

		// The displayed time and ctime come from two separate clock reads, so they can differ by a
		// few milliseconds.
		tv_time.setText(TimeUtils.millisToDate6("" + System.currentTimeMillis()));
		ctime = System.currentTimeMillis();
		ll_time.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_time:
			LayoutInflater inflater = LayoutInflater.from(this);
			final View timepickerview = inflater.inflate(R.layout.timepicker, null);
			// 设置屏幕参数！！！
			ScreenInfo screenInfo = new ScreenInfo(this);
			// A fresh picker is built on each tap and always opens at the current date and time,
			// not at the previously chosen one.
			wheelMain = new WheelMain(timepickerview, true);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Caps the picker's year range at the current year.
			WheelMain.setEND_YEAR(year);
			wheelMain.initDateTimePicker(year, month, day, hours, minute);
			dialog = new DialogUtils().getDialog(this, this)
					.setMyChildView(timepickerview).show();
			break;
		case R.id.bt_confirm:
			// The low-pressure field is checked before the high-pressure field, so an empty low
			// field is reported first.
			if(TextUtils.isEmpty(et_low_blood_pressure.getText().toString())){// 未填写低压
				ToastUtil.show(mContext, "未填写低压", true);
				return;
			}

			if(TextUtils.isEmpty(et_high_blood_pressure.getText().toString())){// 未填写高压
				ToastUtil.show(mContext, "未填写高压", true);
				return;
			}
			
			float highValue = 0;// 低压
			float lowValue = 0;// 高压
			try{
				// highValue holds the parsed low-pressure field and lowValue the high-pressure
				// field. If parsing fails, both stay 0 and the range checks below reject the
				// input.
				highValue = Float.valueOf(et_low_blood_pressure.getText().toString());
				lowValue = Float.valueOf(et_high_blood_pressure.getText().toString());
			} catch (Exception e) {
			}
			// The accepted range is above 20 up to 250. For example, "20" and "abc" are rejected,
			// while "250" is accepted.
			if(highValue <= 20 || highValue > 250){
				ToastUtil.show(mContext, "低压不在正常范围",true);
				return;
			}
			if(lowValue <= 20 || lowValue > 250){
				ToastUtil.show(mContext, "高压不在正常范围",true);
				return;
			}

			// Rejects a picked time later than now, such as a later hour today.
			if(ctime > System.currentTimeMillis()){
				ToastUtil.show(mContext, "该时间还未到达",true);
				return;
			}
			users_diabetes_xy_add();
			
			break;
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_sure:
			// The picker's text is shown as-is and converted back to milliseconds for ctime.
			LogUtils.log("time++++", wheelMain.getTime());
			dialog.dismiss();
			tv_time.setText(wheelMain.getTime());
			ctime = TimeUtils.stringTomillis(wheelMain.getTime());
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			// Index 3 is passed to MyBloodSugarActivity to open its blood pressure record view.
			Intent intent = new Intent(mContext, MyBloodSugarActivity.class);
			intent.putExtra("index", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void users_diabetes_xy_add(){
		showDialogFragment("");
		String url = "http://203.0.113.10/users/diabetes/xy/add/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_diabetes_xy_add;
		Map<String, String> map = new HashMap<String, String>();
		// The request sends the fields' raw text, not the parsed floats, along with ctime as the
		// record time.
		map.put("dy", et_low_blood_pressure.getText().toString());
		map.put("gy", et_high_blood_pressure.getText().toString());
		map.put("rt", ctime+"");
		requestData(1, url, map, message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A response that arrives after the activity started finishing is ignored.
			if (isFinishing()) {
				return;
			} else {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				Object result;
				switch (msg.what) {
				case users_diabetes_xy_add:
					// A non-null result is the Boolean parsed from the JSON. A successful save
					// closes the screen without setting a result code.
					result = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (result != null) {
						if((Boolean)result){
							ToastUtil.show(mContext, "保存成功", true);
							finish();
						} else {
							ToastUtil.show(mContext, "保存失败", true);
				        }
					}
					break;
				default:
					break;
				}
			}
		};
	};

}
