/*
 * Shows a doctor's or a group's detail card and lets the user place a phone call from it. The
 * intent gives a doctor id (did) or a group id (gid), and did wins wherever both are tested: in
 * initData, in dialPhone and in the handler. Both info requests send message what 1, so the
 * handler tells doctor from group by the same did/gid test, and setViewData then fills the views
 * from the parsed object. The dial button first posts the call details to the server and starts
 * ACTION_CALL only when the server answers true. Error replies become toasts through
 * onHandleErrorMessage.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import zjtr.client.android.R;

public class TelephoneDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_hospital;
	private TextView tv_doctorType;
	private TextView tv_content;
	private TextView tv_buy_count;
	private TextView tv_rate;
	private TextView tv_time;
	private Button bt_dialphone;
	private ImageView iv_image;
	/**
	 * One of did or gid is expected; if both are empty, no info request is made and the views keep
	 * their layout defaults.
	 */
	private String did;
	private String gid;
	private RatingBar rg_bar;
	private final int unitdata = 1;
	/**
	 * Message code for the call-details reply, distinct from the 1 used by both info requests.
	 */
	private final int dialPhone = 2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		setContentView(R.layout.activity_telephone_detail);
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rg_bar = (RatingBar) findViewById(R.id.rg_bar);
		bt_dialphone = (Button) findViewById(R.id.bt_dialphone);
		bt_dialphone.setOnClickListener(this);
	}

	private void initData() {
		if (!TextUtils.isEmpty(did)) {
			getData();
		} else if (!TextUtils.isEmpty(gid)) {
			getUnitData();
		}
	}

	/**
	 * Accepts either parsed type; any other object, null included, changes nothing. The group
	 * branch hides the doctor-type label and uses the organization as both title and name.
	 */
	private void setViewData(Object object) {
		if (object instanceof GroupExpertInfo) {
			GroupExpertInfo data = (GroupExpertInfo) object;
			tv_title.setText(data.orgnization);
			// The updatetime query part makes the image URL differ whenever that value changes.
			ImageLoaderUtils.displayImage("http://images.portal.example/" + data.uuid + "?" + data.updatetime, iv_image, R.drawable.pic_nomal);
			tv_name.setText(data.orgnization);
			tv_hospital.setText(data.area);
			tv_doctorType.setVisibility(View.GONE);
			tv_content.setText(data.skill);
			// A missing purchase count is written back into the object as "0" before display.
			if (TextUtils.isEmpty(data.bought)) {
				data.bought = "0";
			}
			tv_buy_count.setText(data.bought);
			tv_time.setText(data.family_start + "-" + data.family_end);
			float ratenum = 0;
			String rateNum = "0";
			try {
				// Average rating is rate divided by rated, e.g. rate 45 and rated 10 give 4.5,
				// shown as "4.5" by "#.0". An empty or zero rated leaves the bar at 0 and the text
				// at "0".
				if (!TextUtils.isEmpty(data.rated) && !TextUtils.isEmpty(data.rate)) {
					if (Float.parseFloat(data.rated) != 0) {
						ratenum = (float) (Integer.parseInt(data.rate) / Float.parseFloat(data.rated));
						DecimalFormat fnum = new DecimalFormat("#.0");
						rateNum = fnum.format(ratenum);
					}
				}
				rg_bar.setRating(ratenum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_rate.setText(rateNum);
		} else if (object instanceof AskDoctorExpertInfo) {
			AskDoctorExpertInfo data = (AskDoctorExpertInfo) object;
			tv_title.setText(data.name);
			ImageLoaderUtils.displayImage("http://images.portal.example/" + data.uuid + "?" + data.updatetime, iv_image, R.drawable.pic_nomal);
			tv_name.setText(data.name);
			tv_hospital.setText(data.orgnization);
			tv_doctorType.setText(data.title);
			tv_content.setText(data.skill);
			if (TextUtils.isEmpty(data.bought)) {
				data.bought = "0";
			}
			tv_buy_count.setText(data.bought);
			tv_time.setText(data.family_start + "-" + data.family_end);
			float ratenum = 0;
			String rateNum = "0";
			try {
				if (!TextUtils.isEmpty(data.rated) && !TextUtils.isEmpty(data.rate)) {
					// Same averaging and fallbacks as the group branch.
					if (Float.parseFloat(data.rated) != 0) {
						ratenum = (float) (Integer.parseInt(data.rate) / Float.parseFloat(data.rated));
						DecimalFormat fnum = new DecimalFormat("#.0");
						rateNum = fnum.format(ratenum);
					}
				}
				rg_bar.setRating(ratenum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_rate.setText(rateNum);
		}
	}

	public void getData() {
		if (!isFinishing()) {
			showDialogFragment("");
			Message message = handler.obtainMessage();
			message.what = 1;
			// The info request passes 0 and no parameters, like the group request in getUnitData.
			requestData(0, "http://203.0.113.1/" + "doctor/getinfo/" + did, null, message);
		}
	}

	public String getUnitData() {
		if (!isFinishing()) {
			showDialogFragment("");
			Message message = handler.obtainMessage();
			message.what = 1;
			requestData(0, "http://203.0.113.1/" + "group/getinfo/" + gid, null, message);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.bt_dialphone:
			dialPhone();
			break;
		}
	}

	private void dialPhone() {
		showDialogFragment("");
		// Posts the call details for the current user (the inherited uuid) before any dialling;
		// this request passes 1 with a parameter map instead of 0 and null.
		String url = "http://203.0.113.1/" + "users/save_cache_callno/" + uuid;
		Message message = handler.obtainMessage();
		message.what = dialPhone;
		Map<String, String> map = new HashMap<String, String>();
		// dgtype and calltype pair with the id sent: doctor/familydoctor for did,
		// group/gfamilydoctor for gid.
		if (!TextUtils.isEmpty(did)) {
			map.put("dgid", did);
			map.put("dgtype", "doctor");
			map.put("calltype", "familydoctor");
		} else if (!TextUtils.isEmpty(gid)) {
			map.put("dgid", gid);
			map.put("dgtype", "group");
			map.put("calltype", "gfamilydoctor");
		}
		// orderid is always included, as an empty value.
		map.put("orderid", "");
		LogUtils.log("map+++", map.toString());
		requestData(1, url, map, message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				Object object;
				LogUtils.log("dsff", json);
				switch (msg.what) {
				case 1:
					// Because both info requests share what 1, the parser is chosen by the same
					// did-first test used in initData.
					if (!TextUtils.isEmpty(did)) {
						object = onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(json));
						if (object != null) {
							AskDoctorExpertInfo data = (AskDoctorExpertInfo) object;
							setViewData(data);
						}
					} else if (!TextUtils.isEmpty(gid)) {
						object = onHandleErrorMessage(ParserManager.getGroupExpertDetailParser(json));
						if (object != null) {
							GroupExpertInfo data = (GroupExpertInfo) object;
							setViewData(data);
						}
					}
					break;

				case dialPhone:
					object = onHandleErrorMessage(ParserManager.dialNumber(json));
					if (object != null) {
						// A true reply starts ACTION_CALL on a fixed number, which needs the
						// call-phone permission; false shows a toast instead.
						Boolean dialphoneBoolean = (Boolean) object;
						if (dialphoneBoolean) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
							startActivity(intent);
						} else {
							ToastUtil.show(mContext, "您的预约不存在", true);
						}
					}
					break;

				}
			}
		};
	};

	@Override
	public Object onHandleErrorMessage(Object object) {
		// An ErrorInfo result gets a toast chosen by its code, with two codes getting their own
		// messages, and is turned into null so callers skip it; any other object is returned
		// unchanged.
		if (object != null && object instanceof ErrorInfo) {
			ErrorInfo errorInfo = (ErrorInfo) object;
			if (errorInfo.code.equals("E010009E")) {
				ToastUtil.show(mContext, "电话预约拨打的时间已过期", true);
			} else if (errorInfo.code.equals("E010009F")) {
				ToastUtil.show(mContext, "还未到达电话预约拨打的时间", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			object = null;
		}
		return object;
	}
}
