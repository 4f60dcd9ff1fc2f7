/*
 * Acts as the blood sugar home screen: it sets up a title bar and a set of buttons that each open
 * another screen, and shows a summary of the user's readings. users_bstotal requests the summary
 * once during creation and again when AddBloodSugarActivity returns result code 22. The reply
 * arrives on handler, which parses it and passes it through onHandleErrorMessage. If anything
 * remains, it writes the low, normal and high counts and the minimum, average and maximum values.
 * An error reply becomes null there, so the summary already on screen stays as it was.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.AskDoctorSubmitActivity;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HerbalistMsgActivity;
import com.pelbetia.info.BloodSugarTongjiInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.vipprivilege.TehuiActivity;

import zjtr.client.android.R;

public class BloodSugarIndexActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private Button bt_right;
	private ImageView iv_add_blood_sugar;
	private ImageView iv_tiwenb;
	private TextView tv_add_blood_zhi;
	private TextView tv_add_sugar;
	private TextView tv_add_blood_pressure;
	private TextView tv_add_height_weight;
	private TextView tv_add_medical_history;
	private ImageView blood_one;
	private ImageView blood_two;
	private ImageView blood_three;
	private TextView tv_low_count;
	private TextView tv_low;
	private TextView tv_normal_count;
	private TextView tv_normal;
	private TextView tv_high_count;
	private TextView tv_high;
	private TextView tv_title;
	/**
	 * Tag set on the summary request's message; handleMessage matches it to recognise the reply.
	 */
	private final int users_bstotal = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up its views and then sends the
		// first summary request.
		setContentView(R.layout.activity_blood_sugar_index);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is made visible only when activityCount is at least 3 or equals -1;
		// otherwise it keeps the visibility given in the layout.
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
		tv_title.setText("天人糖管家");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("血糖记录");
		bt_right.setOnClickListener(this);
		iv_add_blood_sugar = (ImageView) findViewById(R.id.iv_add_blood_sugar);
		iv_tiwenb = (ImageView) findViewById(R.id.iv_tiwenb);
		tv_add_blood_zhi = (TextView) findViewById(R.id.tv_add_blood_zhi);
		tv_add_sugar = (TextView) findViewById(R.id.tv_add_sugar);
		tv_add_blood_pressure = (TextView) findViewById(R.id.tv_add_blood_pressure);
		tv_add_height_weight = (TextView) findViewById(R.id.tv_add_height_weight);
		tv_add_medical_history = (TextView) findViewById(R.id.tv_add_medical_history);
		blood_one = (ImageView) findViewById(R.id.blood_one);
		blood_two = (ImageView) findViewById(R.id.blood_two);
		blood_three = (ImageView) findViewById(R.id.blood_three);
		tv_low_count = (TextView) findViewById(R.id.tv_low_count);
		tv_low = (TextView) findViewById(R.id.tv_low);
		tv_normal_count  = (TextView) findViewById(R.id.tv_normal_count);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_high_count = (TextView) findViewById(R.id.tv_high_count);
		tv_high  = (TextView) findViewById(R.id.tv_high);
		iv_add_blood_sugar.setOnClickListener(this);
		tv_add_blood_zhi.setOnClickListener(this);
		tv_add_sugar.setOnClickListener(this);
		tv_add_blood_pressure.setOnClickListener(this);
		tv_add_height_weight.setOnClickListener(this);
		tv_add_medical_history.setOnClickListener(this);
		blood_one.setOnClickListener(this);
		blood_two.setOnClickListener(this);
		blood_three.setOnClickListener(this);
		iv_tiwenb.setOnClickListener(this);
		
		// Sent only after every view has been looked up, so handler can write into the summary
		// fields whenever the reply arrives.
		users_bstotal();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_add_blood_sugar:
			intent = new Intent(mContext, AddBloodSugarActivity.class);
			// Request code 22 is matched in onActivityResult, which reloads the summary when the
			// add screen reports result code 22.
			startActivityForResult(intent, 22);
			break;
		case R.id.iv_tiwenb:
			intent = new Intent(mContext, AskDoctorSubmitActivity.class);
			intent.putExtra("flag", 9);
			startActivity(intent);
			break;
		case R.id.tv_add_blood_zhi:
			intent = new Intent(mContext, AddBloodZhiActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_sugar:
			intent = new Intent(mContext, AddSugarActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_blood_pressure:
			intent = new Intent(mContext, AddBloodPressureActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_height_weight:
			intent = new Intent(mContext, AddHeightAndWeightActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_medical_history:
			intent = new Intent(mContext, AddMedicalHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.blood_one:
			//糖尿病中医保健
			intent = new Intent(mContext, TehuiActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("title", "糖尿病中医保健");
			startActivity(intent);
			break;
		case R.id.blood_two:
			intent = new Intent(mContext, XueWeiActivity.class);
			startActivity(intent);
			break;
		case R.id.blood_three:
			intent = new Intent(mContext, HerbalistMsgActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.bt_right:
			intent = new Intent(mContext, MyBloodSugarActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void users_bstotal(){
		String url = "http://203.0.113.1/users/bstotal/" + uuid;
		// Obtaining the message from handler and tagging it with users_bstotal routes the reply to
		// the matching case in handleMessage; the path varies only by uuid.
		Message message = handler.obtainMessage();
		message.what = users_bstotal;
		requestData(0, url, null, message);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the activity is finishing are ignored, so a closing
			// screen's views are never updated.
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {
				case users_bstotal:
					// Dismissed before parsing so the dialog closes whether the reply is data or
					// an error.
					dismissDialogFragment();
					Object object = ParserManager.getBloodSugarTongjiInfo(json);
					object = onHandleErrorMessage(object);
					if (object != null) {
						BloodSugarTongjiInfo info = (BloodSugarTongjiInfo) object;
						tv_low_count.setText("偏低"+info.low+"次");
						tv_normal_count.setText("正常"+info.normal+"次");
						tv_high_count.setText("偏高"+info.high+"次");
						// Readings are stored in tenths: a min of 39 is shown as 3.9mmol/L, and
						// avg and max are scaled the same way.
						tv_low.setText("最低"+info.min/10.0+"mmol/L");
						tv_normal.setText("平均"+info.avg/10.0+"mmol/L");
						tv_high.setText("最高"+info.max/10.0+"mmol/L");
					}
					break;
				default:
					break;
				}
			}
		};
	};
	/**
	 * 异常统一处理
	 */
	@Override
	public Object onHandleErrorMessage(Object obj) {
		// Any ErrorInfo, whatever its code, becomes null so the caller skips its update; every
		// other object, including null, is returned unchanged.
		if (obj != null && obj instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) obj;
			if (info.code.equals("E0100105")) {
			}
			obj = null;
		}
		return obj;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 22:
			// Only result code 22 triggers a reload; any other result, such as RESULT_CANCELED
			// when the add screen is backed out of, keeps the current totals.
			if (resultCode == 22) {
				users_bstotal();
			}
			break;
		default:
			break;
		}
	}
}
