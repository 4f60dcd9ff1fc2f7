/*
 * Shows and edits a personal health record form whose values live in one VipPersonalInfo model
 * shared by rendering, the input listeners and submission. On start the form is drawn from an
 * empty model, and 500 ms later two GET requests load the record and the constitution result.
 * Replies come back through a Handler keyed by message code: 1 is save, 2 is record load and 3 is
 * constitution load. initData redraws every view from the model, while radio, checkbox and text
 * listeners write changes straight back into it. submit validates the inputs in a fixed order,
 * copies them into the model and POSTs them as a string map.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionMeasureActivity2;
import com.pelbetia.activity.SelectedAgeDialogActivity;
import com.pelbetia.activity.StringDialogActivity;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.VipPersonalInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.FlowRadioGroup;
import com.pelbetia.view.HorizontalNewLineLayout;
import com.pelbetia.view.MyLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * Switches between a view mode, with the edit button shown, and an edit mode, with the save button
 * shown; scrollview.bool is set true in view mode and false in edit mode.
 */
public class HealthRecordPersonaldataActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Free-text inputs, read only in submit; the form keeps no separate copy of their values until
	 * then.
	 */
	private EditText et_name, et_address, et_phone, et_sleeptime, et_smokeage,
			et_nosmokeage, et_height, et_weight, et_bloodpress, et_heartrate,
			et_bedtime;
	private TextView tv_title, tv_tizhi, tv_tishi, tv_sex, tv_age;
	private LinearLayout ll_sex, ll_age;
	private ImageView iv_back;
	private FlowRadioGroup frg_marriage, frg_sleep, frg_lifework,
			frg_exercise, frg_smoke, frg_drink;

	private LinearLayout ll_existing_illness, ll_allergy, ll_pre_illness,
			ll_genetic;
	private Button bt_right, bt_tizhi, bt_right2;
	private HorizontalNewLineLayout hll_yinshi, hll_family_illness;

	/**
	 * Snapshot of the inputs taken in submit; age and sex are also set from the dialog results in
	 * onActivityResult.
	 */
	private String name, sex, age, address, phone, sleeptime,
			height, weight, heartrate, bedtime;

	/**
	 * Used after a successful save to store the "geremxinxi" flag as "1".
	 */
	private SharedPreferences prefrences;

	/**
	 * Option labels double as stored values: the chosen label is written into the model as is and
	 * matched case-insensitively when the form is redrawn.
	 */
	private String[] arr_marriage = new String[] { "未婚", "已婚", "丧婚" };
	private String[] arr_yinshi = new String[] { "偏嗜甘甜", "偏嗜辛辣", "偏嗜酸", "偏嗜清淡",
			"偏嗜寒凉", "偏嗜油腻", "偏嗜热食", "喜欢茶", "喜欢咖啡" };
	private String[] arr_sleep = new String[] { "早睡早起", "晚睡晚起", "早睡晚起", "晚睡早起",
			"不规律" };
	private String[] arr_lifework = new String[] { "忙碌紧张", "过于安逸", "一般平常" };
	private String[] arr_exercise = new String[] { "经常运动", "适当运动", "缺乏运动" };
	private String[] arr_smoke = new String[] { "不吸或者偶尔吸", "经常吸", "每天1包以上" };
	private String[] arr_drink = new String[] { "不饮酒", "经常饮", "每天饮酒" };
	/**
	 * The "无" entry must stay at index 0, because the checkbox click handler unchecks children
	 * from index 1 onward and clears child 0 directly.
	 */
	private String[] arr_family_illness = new String[] { "无", "高血压", "糖尿病",
			"冠心病", "慢性阻塞性肺疾病", "恶性肿瘤", "脑卒中", "重性精神疾病", "结核病", "肝炎", "先天畸形", "其他" };
	/**
	 * Offered by the sex dialog; submit stores "男" as "male" and any other non-empty label as
	 * "female".
	 */
	private String[] arr_sex = new String[] { "男", "女" };

	/**
	 * The single model behind the form; it is replaced whenever a record-load reply parses
	 * successfully, and the listeners mutate it in place.
	 */
	private VipPersonalInfo info = new VipPersonalInfo();

	private MyLinearLayout scrollview;

	/**
	 * These three start empty and are set from their inputs only in submit.
	 */
	private String smokeage = "";
	private String nosmokeage = "";
	private String bloodpress = "";
	
	/**
	 * Set only by the constitution-load reply; submit refuses to save while it is empty.
	 */
	private String tizhi;
	/**
	 * Empty selects the personal-record endpoint and parser; any other value selects the
	 * family-service ones and is also sent on save.
	 */
	private String health_type = "";
	
	/**
	 * Sent on save only when health_type matches "scard" and the value is non-empty.
	 */
	private String did, scard_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the layout is set so that every later step sees them.
		health_type = getIntent().getStringExtra("health_type");
		did = getIntent().getStringExtra("did");
		scard_id = getIntent().getStringExtra("scard_id");
		setContentView(R.layout.activity_healthrecord_personaldata);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon stays hidden unless activityCount is at least 3 or exactly -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("个人基本信息");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setOnClickListener(this);
		bt_right.setText("编辑");
		bt_right.setVisibility(View.VISIBLE);

		bt_right2 = (Button) findViewById(R.id.bt_right2);
		bt_right2.setOnClickListener(this);
		bt_right2.setText("保存");
		bt_right2.setVisibility(View.GONE);

		// Same preference file the save reply writes into.
		prefrences = getSharedPreferences(SPManager.sp_name, MODE_PRIVATE);
		// initView must run first because initData writes into the views it looks up; with an
		// empty model, initData opens the form in edit mode.
		initView();
		initData();

		// 延迟0.5秒后进入该代码块
		Handler handler = new Handler();
		// Both loads start together after the delay, and their replies may arrive in either order,
		// each handled independently.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				getTizhiData();
			}
		}, 500);
	}

	/**
	 * Shows the progress dialog; whichever reply reaches handler first dismisses it, since
	 * handleMessage dismisses on every message.
	 */
	public void getData(){
		
		showDialogFragment("");
		Message message = handler.obtainMessage();
		message.what = 2;
		// An empty health_type fetches the user's own record; otherwise the latest family-service
		// record is fetched, and the what == 2 branch picks the matching parser.
		if (TextUtils.isEmpty(health_type)) {
			requestData(Request.Method.GET, "http://203.0.113.10/get_healthinfo/"
					+ uuid, null, message);
		} else {
			requestData(Request.Method.GET, "http://203.0.113.10/query/familyservice/latest_health/"
					+ uuid, null, message);
		}
	}
	
	/**
	 * 获取体质数据
	 */
	private void getTizhiData() {

		// Also re-run after the constitution test screen returns (request code 2), so the label
		// picks up a new result; no progress dialog is shown for it.
		Message message = handler.obtainMessage();
		message.what = 3;
		requestData(Request.Method.GET, "http://203.0.113.10/testrecords/" + uuid, null, message);
	}

	@Override 
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Looks up every view and wires the click targets; the option groups stay empty until initData
	 * fills them.
	 */
	private void initView() {
		scrollview = (MyLinearLayout) findViewById(R.id.scrollview);
		et_name = (EditText) findViewById(R.id.et_name);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);

		et_address = (EditText) findViewById(R.id.et_address);
		// Asks the parent not to intercept touches so the address field can scroll its own text
		// inside the scrolling container; returning false lets the EditText still handle the
		// event.
		et_address.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
		bt_tizhi = (Button) findViewById(R.id.bt_tizhi);
		bt_tizhi.setOnClickListener(this);

		frg_marriage = (FlowRadioGroup) findViewById(R.id.frg_marriage);
		hll_yinshi = (HorizontalNewLineLayout) findViewById(R.id.hll_yinshi);
		frg_sleep = (FlowRadioGroup) findViewById(R.id.frg_sleep);
		frg_lifework = (FlowRadioGroup) findViewById(R.id.frg_lifework);
		frg_exercise = (FlowRadioGroup) findViewById(R.id.frg_exercise);
		frg_smoke = (FlowRadioGroup) findViewById(R.id.frg_smoke);
		frg_drink = (FlowRadioGroup) findViewById(R.id.frg_drink);
		hll_family_illness = (HorizontalNewLineLayout) findViewById(R.id.hll_family_illness);
		ll_existing_illness = (LinearLayout) findViewById(R.id.ll_existing_illness);
		ll_allergy = (LinearLayout) findViewById(R.id.ll_allergy);
		ll_pre_illness = (LinearLayout) findViewById(R.id.ll_pre_illness);
		ll_genetic = (LinearLayout) findViewById(R.id.ll_genetic);

		et_sleeptime = (EditText) findViewById(R.id.et_sleeptime);
		et_bedtime = (EditText) findViewById(R.id.et_bedtime);
		et_smokeage = (EditText) findViewById(R.id.et_smokeage);
		et_nosmokeage = (EditText) findViewById(R.id.et_nosmokeage);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_bloodpress = (EditText) findViewById(R.id.et_bloodpress);
		et_heartrate = (EditText) findViewById(R.id.et_heartrate);

		ll_sex.setOnClickListener(this);
		ll_age.setOnClickListener(this);

	}

	/**
	 * Redraws the whole form from the model and is called at start and after each successful
	 * record load. An empty name means no saved record, so edit mode is chosen; otherwise view
	 * mode.
	 */
	private void initData() {
		if (TextUtils.isEmpty(info.name)) {
			bt_right.setVisibility(View.GONE);
			bt_right2.setVisibility(View.VISIBLE);
			scrollview.bool = false;
		} else {
			bt_right.setVisibility(View.VISIBLE);
			bt_right2.setVisibility(View.GONE);
			scrollview.bool = true;
		}
		
		et_name.setText(info.name);
		// The model holds "male"/"female" while the label shows "男"/"女"; any other value leaves
		// the label blank, which submit then rejects.
		if("male".equalsIgnoreCase(info.sex)){
			tv_sex.setText("男");
		}else if("female".equalsIgnoreCase(info.sex)){
			tv_sex.setText("女");
		}else{
			tv_sex.setText("");
		}
		tv_age.setText(info.age);
		et_address.setText(info.address);
		et_phone.setText(info.phone);
		// Builds the hint text with two inline images standing in for the box and tick symbols.
		tv_tishi.setText("您当前的婚姻状况：(请选择以下一项，在  ");
		tv_tishi.append(setSpannableStringValue(R.drawable.jkda_kuang));
		tv_tishi.append(" 处打“ ");
		tv_tishi.append(setSpannableStringValue(R.drawable.jkda_gou));
		tv_tishi.append(" ”)");

		// Each group is rebuilt from scratch, with the model's current value or list pre-selected.
		addRadioButtonView(arr_marriage, frg_marriage, info.marriage);
		addCheckBoxView(arr_yinshi, hll_yinshi, info.yinshi_list);

		addRadioButtonView(arr_sleep, frg_sleep, info.sleep);
		addRadioButtonView(arr_lifework, frg_lifework, info.life);
		addRadioButtonView(arr_exercise, frg_exercise, info.tiyu);
		addRadioButtonView(arr_smoke, frg_smoke, info.smoke);

		addRadioButtonView(arr_drink, frg_drink, info.drink);
		addCheckBoxView(arr_family_illness, hll_family_illness,
				info.familydisease_list);
		addEdittextView(info.disease, ll_existing_illness);
		addEdittextView(info.allergies, ll_allergy);
		addEdittextView(info.diseasehistory, ll_pre_illness);
		addEdittextView(info.geneticdisease, ll_genetic);

		et_sleeptime.setText(info.sleeptime);
		et_bedtime.setText(info.bedtime);
		et_smokeage.setText(info.smokeage);
		et_nosmokeage.setText(info.nosmokeage);
		et_height.setText(info.height);
		et_weight.setText(info.weight);
		et_bloodpress.setText(info.bloodpress);
		et_heartrate.setText(info.heartrate);
		tv_tizhi.setText(info.tizhi);
	}

	/**
	 * Returns a one-space string whose only character is drawn as the drawable at its intrinsic
	 * size; without setBounds the drawable would have zero size and not show.
	 */
	private SpannableString setSpannableStringValue(int id) {
		SpannableString sb = new SpannableString(" "); // 空格占位
		Drawable d = getResources().getDrawable(id);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(d);
		// 要让图片替代指定的文字就要用ImageSpan
		sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * Inflates one checkbox per label, pre-checks any label found in selected, and wires a
	 * listener that keeps the model's lists in step with the boxes.
	 */
	public void addCheckBoxView(String[] arr,
			final HorizontalNewLineLayout hll, List<String> selected) {
		hll.removeAllViews();
		for (int i = 0; i < arr.length; i++) {
			final CheckBox checkBox = (CheckBox) (getLayoutInflater().inflate(
					R.layout.vip_checkbox, null));
			final String value = arr[i];
			checkBox.setText(value);
			checkBox.setPadding(TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 0));
			// Stops at the first case-insensitive match; with an empty list the loop does not run
			// and the box keeps its inflated default state.
			for (String str : selected) {
				if (value.equalsIgnoreCase(str)) {
					checkBox.setChecked(true);
					break;
				} else {
					checkBox.setChecked(false);
				}
			}

			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// "无" is exclusive. Checking it replaces the family list with just "无" and
					// unchecks boxes 1 onward; for example, [高血压, 糖尿病] becomes [无]. Unchecking it
					// removes it.
					if (checkBox.getText().toString().equals("无")) {
						if (checkBox.isChecked()) {
							info.familydisease_list.clear();
							info.familydisease_list.add(value);
							for (int i = 1; i < hll.getChildCount(); i++) {
								CheckBox cb = (CheckBox) hll.getChildAt(i);
								cb.setChecked(false);
							}
						}else{
							info.familydisease_list.remove(value);
						}
					} else {
						// In the family group, checking any other box first unchecks "无" at index
						// 0 and drops it from the list; for example, [无] followed by ticking 高血压
						// ends as [高血压].
						if (hll == hll_family_illness)
							if (checkBox.isChecked()) {
								CheckBox cb = (CheckBox) hll.getChildAt(0);
								cb.setChecked(false);
								info.familydisease_list.remove(cb.getText()
										.toString());
							}
						collectCheckBoxValue(checkBox.isChecked(), value, hll);
					}
				}
			});

			hll.addView(checkBox);
		}
	}

	/**
	 * Picks the target list by comparing the layout's identity; add and remove alternate because
	 * each click toggles the box.
	 */
	private void collectCheckBoxValue(Boolean isChecked, String value,
			HorizontalNewLineLayout hll) {
		if (isChecked) {
			if (hll == hll_yinshi) {
				info.yinshi_list.add(value);
			} else if (hll == hll_family_illness) {
				info.familydisease_list.add(value);
			}
		} else {
			if (hll == hll_yinshi) {
				info.yinshi_list.remove(value);
			} else if (hll == hll_family_illness) {
				info.familydisease_list.remove(value);
			}
		}
	}

	/**
	 * Inflates one radio button per label; each click stores its label in the model field tied to
	 * this group.
	 */
	private void addRadioButtonView(String[] arr, final FlowRadioGroup frg,
			String selected) {
		frg.removeAllViews();
		frg.setOrientation(LinearLayout.HORIZONTAL);
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			final RadioButton radioButton = (RadioButton) (getLayoutInflater()
					.inflate(R.layout.vip_radiobutton, null));
			final String value = arr[i];
			radioButton.setText(value);
			radioButton.setPadding(TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 10),
					TextContentUtils.Dp2Px(mContext, 0));
			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					collectRadioButtonValue(value, frg);
				}
			});
			frg.addView(radioButton);
			// Only the index is remembered here, and the matching button is checked after every
			// button has been added; when nothing matches, nothing is checked.
			if (value.equalsIgnoreCase(selected)) {
				index = i;
			}
		}

		if (index != -1) {
			RadioButton rb = (RadioButton) frg.getChildAt(index);
			rb.setChecked(true);
		}
	}

	/**
	 * Maps the group instance to its model field; an unknown group changes nothing.
	 */
	private void collectRadioButtonValue(String value, FlowRadioGroup frg) {
		if (frg == frg_marriage) {
			info.marriage = value;
		} else if (frg == frg_sleep) {
			info.sleep = value;
		} else if (frg == frg_lifework) {
			info.life = value;
		} else if (frg == frg_exercise) {
			info.tiyu = value;
		} else if (frg == frg_smoke) {
			info.smoke = value;
		} else if (frg == frg_drink) {
			info.drink = value;
		}
	}

	/**
	 * Inflates a row made of a "无" checkbox and a text field. A stored value that trims to "无"
	 * checks the box and leaves the text empty; any other value fills the text.
	 */
	private void addEdittextView(String value, final LinearLayout layout) {
		layout.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.vip_linearlayout, null);
		layout.addView(view);
		final CheckBox cb_no_illness = (CheckBox) view
				.findViewById(R.id.cb_no_illness);
		final EditText et_illness = (EditText) view.findViewById(R.id.et_illness);

		if ("无".equalsIgnoreCase(value.trim())) {
			cb_no_illness.setChecked(true);
		} else {
			et_illness.setText(value);
		}

		// The order matters. setText("") fires the text watcher, which stores "", and then "无" is
		// stored over it; reversed, the field would end up "". Unchecking stores "".
		cb_no_illness.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_no_illness.isChecked()) {
					et_illness.setText("");
					collectEdittextValue("无", layout);
				} else {
					collectEdittextValue("", layout);
				}
			}
		});

		et_illness.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text unchecks "无", and every change is stored, so clearing the text
				// leaves the field empty and submit rejects it.
				if (!TextUtils.isEmpty(s.toString())) {
					cb_no_illness.setChecked(false);
				}
				collectEdittextValue(s.toString(), layout);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Routes the value to the model field tied to this row by layout identity.
	 */
	private void collectEdittextValue(String value, LinearLayout layout) {
		if (layout == ll_existing_illness) {
			info.disease = value;
		} else if (layout == ll_allergy) {
			info.allergies = value;
		} else if (layout == ll_pre_illness) {
			info.diseasehistory = value;
		} else if (layout == ll_genetic) {
			info.geneticdisease = value;
		}
	}

	/**
	 * Reads every input and checks the rules in a fixed order, showing only the first failure as a
	 * toast. When all rules pass, it copies the values into the model and POSTs them under message
	 * code 1.
	 */
	private void submit() {
		name = et_name.getText().toString();
		sex = tv_sex.getText().toString();
		age = tv_age.getText().toString();
		address = et_address.getText().toString();
		phone = et_phone.getText().toString();
		sleeptime = et_sleeptime.getText().toString();
		bedtime = et_bedtime.getText().toString();
		smokeage = et_smokeage.getText().toString();
		nosmokeage = et_nosmokeage.getText().toString();
		height = et_height.getText().toString();
		weight = et_weight.getText().toString();
		bloodpress = et_bloodpress.getText().toString();
		heartrate = et_heartrate.getText().toString();

		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(mContext, "姓名不能为空", true);
		} else if (TextUtils.isEmpty(sex)) {
			ToastUtil.show(mContext, "性别不能为空", true);
		} else if (TextUtils.isEmpty(age)) {
			ToastUtil.show(mContext, "年龄不能为空", true);
		} else if (TextUtils.isEmpty(address)) {
			ToastUtil.show(mContext, "通讯地址不能为空", true);
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "手机号不能为空", true);
		} else if (!isMobileNO(phone)) {
			ToastUtil.show(mContext, "请输入正确的手机号", true);
		} else if (TextUtils.isEmpty(info.marriage)) {
			ToastUtil.show(mContext, "请选择您当前的婚姻状况", true);
		} else if (info.yinshi_list.size() == 0) {
			ToastUtil.show(mContext, "请选择您的饮食习惯和口味", true);
		} else if (TextUtils.isEmpty(info.sleep)) {
			ToastUtil.show(mContext, "请选择您的睡眠习惯", true);
		} else if (TextUtils.isEmpty(sleeptime)) {
			ToastUtil.show(mContext, "请输入每天平均睡觉时间", true);
		} else if (Integer.valueOf(sleeptime) > 24) {
			ToastUtil.show(mContext, "每天平均睡觉时间输入有误", true);
		} else if (TextUtils.isEmpty(bedtime)) {
			ToastUtil.show(mContext, "请输入晚上睡觉时间", true);
		} else if (Integer.valueOf(bedtime) > 24) {
			ToastUtil.show(mContext, "晚上睡觉时间输入有误", true);
		} else if (TextUtils.isEmpty(info.life)) {
			ToastUtil.show(mContext, "请选择工作生活", true);
		} else if (TextUtils.isEmpty(info.tiyu)) {
			ToastUtil.show(mContext, "请选择体育锻炼", true);
		} else if (TextUtils.isEmpty(info.smoke)) {
			ToastUtil.show(mContext, "请选择吸烟情况", true);
		} else if (TextUtils.isEmpty(info.drink)) {
			ToastUtil.show(mContext, "请选择饮酒情况", true);
		} else if (TextUtils.isEmpty(info.disease)) {
			ToastUtil.show(mContext, "请输入现在存在的疾病或者症状", true);
		} else if (TextUtils.isEmpty(info.allergies)) {
			ToastUtil.show(mContext, "请输入过敏史", true);
		} else if (TextUtils.isEmpty(info.diseasehistory)) {
			ToastUtil.show(mContext, "请输入既往疾病史", true);
		} else if (info.familydisease_list.size() == 0) {
			ToastUtil.show(mContext, "请选择家族疾病史", true);
		} else if (TextUtils.isEmpty(info.geneticdisease)) {
			ToastUtil.show(mContext, "请输入遗传疾病史", true);
		} else if (TextUtils.isEmpty(height)) {
			ToastUtil.show(mContext, "请输入身高", true);
		} else if (TextUtils.isEmpty(weight)) {
			ToastUtil.show(mContext, "请输入体重", true);
		} else if (TextUtils.isEmpty(bloodpress)) {
			ToastUtil.show(mContext, "请输入血压", true);
		} else if (TextUtils.isEmpty(heartrate)) {
			ToastUtil.show(mContext, "请输入心率", true);
		} else if (TextUtils.isEmpty(tizhi)) {
			ToastUtil.show(mContext, "请先测试体质", true);
		} else {
			
			//男male  女female

			info.name = name;
			// "男" maps to "male" and anything else to "female"; the check above has already ruled
			// out an empty label.
			if("男".equals(sex)){
				info.sex = "male";
			}else{
				info.sex = "female";
			}
			info.age = age;
			info.address = address;
			info.phone = phone;
			info.sleeptime = sleeptime;
			info.bedtime = bedtime;
			info.smokeage = smokeage;
			info.nosmokeage = nosmokeage;
			info.height = height;
			info.weight = weight;
			info.bloodpress = bloodpress;
			info.heartrate = heartrate;

			Message message = handler.obtainMessage();
			message.what = 1;
			// The request body; the user's uuid identifies the record and each model field is sent
			// as a string.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uuid", uuid);
			map.put("age", info.age);
			map.put("name", info.name);
			map.put("sex", info.sex);
			map.put("phone", info.phone);
			map.put("address", info.address);
			map.put("marriage", info.marriage);
			map.put("sleep", info.sleep);
			map.put("sleeptime", info.sleeptime);
			map.put("bedtime", info.bedtime);
			map.put("life", info.life);
			map.put("tiyu", info.tiyu);
			map.put("smoke", info.smoke);
			map.put("smokeage", info.smokeage);
			map.put("nosmokeage", info.nosmokeage);
			map.put("drink", info.drink);
			map.put("disease", info.disease);
			map.put("drink", info.drink);
			map.put("allergies", info.allergies);
			map.put("diseasehistory", info.diseasehistory);
			map.put("geneticdisease", info.geneticdisease);
			map.put("height", info.height);
			map.put("weight", info.weight);
			map.put("bloodpress", info.bloodpress);
			map.put("heartrate", info.heartrate);
			map.put("tizhi", tizhi);

			// Joins the selections with ':' and drops the trailing one; for example, [偏嗜甘甜, 喜欢茶]
			// gives "偏嗜甘甜:喜欢茶:" and then "偏嗜甘甜:喜欢茶".
			StringBuilder sb = new StringBuilder();
			for (String str : info.yinshi_list) {
				sb.append(str + ":");
			}
			String value = sb.toString();
			// The key is added only for a non-empty join; the earlier size check ensures at least
			// one entry.
			if (!TextUtils.isEmpty(value)) {
				value = value.substring(0, value.length() - 1);
				map.put("yinshi", value);
			}

			StringBuilder sb1 = new StringBuilder();
			for (String str : info.familydisease_list) {
				sb1.append(str + ":");
			}
			value = sb1.toString();
			if (!TextUtils.isEmpty(value)) {
				value = value.substring(0, value.length() - 1);
				map.put("familydisease", value);
			}
			
			// Sent only when the screen was opened with a health_type extra.
			if (!TextUtils.isEmpty(health_type)) {
				map.put("health_type", health_type);
			}
			
			// When health_type matches "scard", did and scard_id are added if present.
			if(OthersUtils.isEquals(health_type, "scard")){
				if(!TextUtils.isEmpty(did)) {
					map.put("did", did);
				}
				if(!TextUtils.isEmpty(scard_id)) {
					map.put("scard_id", scard_id);
				}
			}

			// The dialog is dismissed by handler or by onErrorResponse, whichever receives the
			// outcome.
			showDialogFragment("");
			requestData(Request.Method.POST, "http://203.0.113.10/save_healthinfo", map, message);
		}
	}

	/**
	 * Dispatches the clicks for the age row, sex row, constitution button, back button and the two
	 * title-bar buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_age:
			Intent intent1 = new Intent(mContext,
					SelectedAgeDialogActivity.class);
			// The age field is set only by a dialog result or by submit, so before either the
			// dialog opens at 0; otherwise it opens at the parsed current age.
			if (TextUtils.isEmpty(age)) {
				intent1.putExtra("value", 0);
			} else {
				intent1.putExtra("value", Integer.parseInt(age));
			}
			startActivityForResult(intent1, 0);
			break;
		case R.id.ll_sex:
			// Request code 1; the dialog gets the title, the current label (possibly null) and the
			// options.
			Intent intent2 = new Intent(mContext, StringDialogActivity.class);
			intent2.putExtra("title", "选择性别");
			intent2.putExtra("value", sex);
			intent2.putExtra("arr", arr_sex);
			startActivityForResult(intent2, 1);
			break;
		case R.id.bt_tizhi:
			// Opens the constitution test with request code 2; its return triggers a reload of the
			// result.
			Intent intent = new Intent();
			intent.setClass(this, ConstitutionMeasureActivity2.class);
			intent.putExtra("flag", 0);
			intent.putExtra("health", 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.iv_back:
			finish();
			break;
		// Enters edit mode; nothing is reloaded or reset.
		case R.id.bt_right:
			bt_right.setVisibility(View.GONE);
			bt_right2.setVisibility(View.VISIBLE);
			scrollview.bool = false;
			break;
		case R.id.bt_right2:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Routes by request code and ignores the result code, but requires data for every branch. For
	 * example, an age dialog returning number 35 sets age to "35" and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && data != null) {
			age = String.valueOf(data.getIntExtra("number", 0));
			tv_age.setText(age);
		} else if (requestCode == 1 && data != null) {
			sex = data.getStringExtra("value");
			tv_sex.setText(sex);
		} else if (requestCode == 2 && data != null) {
			getTizhiData();
		}
	}

	/**
	 * Delegates phone validation to OthersUtils.
	 */
	public boolean isMobileNO(String mobiles) {
		return OthersUtils.isMobileNO(mobiles);
	}

	/**
	 * Dismisses the dialog. An ErrorInfo produces a toast and turns into null, and any other
	 * object passes through unchanged; callers treat null as "stop here".
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if(object ==null){
			object = null;
		}else if (object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
			object = null;
		}
		return object;
	}
 
	/**
	 * Receives the reply for each request code. Messages arriving after the screen is finishing
	 * are ignored, and msg.obj is read as JSON text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			dismissDialogFragment();
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			Object object = null;
			switch (msg.what) {
			// Only a parsed value of "true" counts as success: it saves the flag, returns to view
			// mode, sets result 100 and finishes. Any other value shows a failure toast.
			case 1:
				object = onHandleErrorMessage(ParserManager
						.getSubmitParser(json));
				if (object != null) {
					String value = object.toString();
					if ("true".equalsIgnoreCase(value)) {
						ToastUtil.show(mContext, "保存成功", true);
						SPManager.putString(prefrences, "geremxinxi", "1");
						bt_right.setVisibility(View.VISIBLE);
						bt_right2.setVisibility(View.GONE);
						scrollview.bool = true;
						setResult(100);
						finish();
					} else {
						ToastUtil.show(mContext, "保存失败", true);
					}
				}
				break;
			// The own-record path expects a single object. The family-service path expects a list
			// and takes its first record; an empty list keeps the current model but still redraws
			// the form.
			case 2:
				if(TextUtils.isEmpty(health_type)) {
					object = onHandleErrorMessage(ParserManager.getHealthInfo(json));
					if (object != null) {
						info = (VipPersonalInfo) object;
						initData();
					}
				} else {
					object = onHandleErrorMessage(ParserManager.getPrivateDoctorHealthInfo(json));
					if (object != null) {
						List<VipPersonalInfo> list = (List<VipPersonalInfo>) object;
						if(list.size() != 0) {
							info = list.get(0);
						}
						initData();
					}
				}
				break;
			// Takes the first record's value and drops its first two characters, so a
			// five-character value keeps its last three. If substring throws, tizhi keeps the full
			// value and the label is left unchanged.
			case 3:
				object = onHandleErrorMessage(ParserManager
						.getPhysicalParser(json));
				if (object != null) {
					List<PhysicalChangesInfo> data = (List<PhysicalChangesInfo>) object;
					PhysicalChangesInfo info = null;
					if (data.size() != 0) {
						info = data.get(0);
						tizhi = info.tizhi;
						try {
							tizhi = tizhi.substring(2);
							tv_tizhi.setText(tizhi);
						} catch (Exception e) {
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the message attached to the error to choose a toast by request code; with no message
	 * attached, only the dialog is dismissed.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (isFinishing()) return;
		dismissDialogFragment();
		Message msg = error.msg;
		if(msg == null) return;
		if (msg.what == 1) { 
			ToastUtil.show(mContext, "提交个人信息失败", true);
		} else if (msg.what == 2) {
			ToastUtil.show(mContext, "获取个人信息失败", true);
		} else if (msg.what == 3) {
			ToastUtil.show(mContext, "获取体质信息失败", true);
		}
	}
}
