/*
 * Shows a doctor's profile and, for gold-tier doctors, adds actions to book a group appointment
 * slot or assign the doctor to a service card. The doctor arrives either as a serialized intent
 * extra or is fetched later from a search result or a doctor id. Each request posts a Message
 * whose what code picks a branch in the handler. The handler parses the JSON, filters it through
 * onHandleErrorMessage and, for doctor data, calls doNext to fill the views. The fromWhere extra
 * picks the layout extras and the booking button's behaviour. In the group case, checkbox state
 * stored on the shared list is what onClick reads to choose the slot.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorYuYueInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.MixSearchInfo;
import com.pelbetia.info.ServiceCardInfo;
import com.pelbetia.info.VipCardmealsInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class DoctorExpertInfoActivity extends BaseActivity implements OnClickListener {
	private AskDoctorExpertInfo info;
	private ImageView iv_image, iv_back;
	private TextView tv_name, tv_hospital, tv_skill, tv_brief, tv_title, tv_doctorType;
	/**
	 * gid's empty default is replaced in onCreate by getStringExtra, which yields null when the
	 * extra is absent.
	 */
	private String gid = "", fromWhere, did, groupName;
	private List<DoctorYuYueInfo> list;
	private ListView listview;
	private MyAdapter myAdapter;
	private Button bt_yuyue, bt_zhiding;
	private Dialog dialog;// 选择集团
	private boolean tuijian;
	private List<VipCardmealsInfo> vipCardList = new ArrayList<VipCardmealsInfo>();
	private ServiceCardInfo servicecard;//服务卡
	private String card_no;//用户的治疗卡号
	private MixSearchInfo mix_info;
	/**
	 * Message what codes; each identifies which request a response in the handler belongs to.
	 */
	private final int yuyue = 1, zhiding = 2, query_index_detail = 3, users_doctor_info = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromWhere = getIntent().getStringExtra("fromWhere");
		groupName = getIntent().getStringExtra("groupName");
		gid = getIntent().getStringExtra("gid");
		did = getIntent().getStringExtra("did");
		info = (AskDoctorExpertInfo) getIntent().getSerializableExtra("info");
		mix_info = (MixSearchInfo) getIntent().getSerializableExtra("mix_info");
		tuijian = getIntent().getBooleanExtra("tuijian", false);
		// Gold layout is used when mark is "jm" or when opened from group or service-card detail;
		// without info, search results and plain doctor ids also get the gold layout, since their
		// data is loaded later.
		if (info != null) {
			if (info.mark.equals("jm") || OthersUtils.isEquals(fromWhere, "GroupZhuanjiaDetailActivity") || OthersUtils.isEquals(fromWhere, "ServiceCardDetailActivity")) {// 金牌
				setContentView(R.layout.activity_ask_doctor_info_jm);
			} else {
				setContentView(R.layout.activity_ask_doctor_info);
			}
		} else {
			if (mix_info != null) {// 来自综合搜索
				setContentView(R.layout.activity_ask_doctor_info_jm);
			} else if (!TextUtils.isEmpty(did)) {//来自普通专家详情
				setContentView(R.layout.activity_ask_doctor_info_jm);
			}
		}
		// Must run after setContentView: it looks up title bar views and assigns tv_title, which
		// doNext uses.
		initView();
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_skill = (TextView) findViewById(R.id.tv_skill);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		// Only does work when info came with the intent; for search or doctor-id entry, the
		// handler calls doNext again once the data is parsed.
		doNext();
		if (mix_info != null) {
			query_index_detail(mix_info);
		}
		if (!TextUtils.isEmpty(did)) {
			getusers_doctor_info();
		}
	}

	/**
	 * 显示医生信息，金牌医生另加预约等布局
	 */
	private void doNext() {
		if (info != null) {
			tv_title.setText(info.name);
			if (TextUtils.isEmpty(info.title)) {
				tv_doctorType.setVisibility(View.GONE);
			} else {
				tv_doctorType.setText(info.title);
			}
			setData(info);
			// Same condition as the layout choice in onCreate, so the buttons looked up in
			// initJMViewExtra come from the gold layout.
			if (info.mark.equals("jm") || OthersUtils.isEquals(fromWhere, "GroupZhuanjiaDetailActivity") || OthersUtils.isEquals(fromWhere, "ServiceCardDetailActivity")) {
				initJMViewExtra();
			}
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// activityCount comes from BaseActivity; the home icon is shown only at 3 or more, or at
		// -1.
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
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoctorExpertInfoActivity.this.finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(DoctorExpertInfoActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(DoctorExpertInfoActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Image URL appends updatetime as a query string, so a changed update time gives the loader a
	 * different URL. Subjects are joined with "、" and the trailing separator is cut: ["A","B"]
	 * becomes "A、B、", then "org/A、B".
	 */
	public void setData(AskDoctorExpertInfo info) {
		ImageLoaderUtils.displayImage(
				"http://oss-bucket.example/" + info.uuid + "?" + info.updatetime,
				iv_image, R.drawable.pic_nomal);
		tv_name.setText(info.name);
		StringBuilder sb = new StringBuilder();
		for (String str : info.subject) {
			sb.append(str + "、");
		}
		String str = sb.toString();
		// 该医生在该组织下不提供任何科室的服务
		if (str.length() <= 0) {
			tv_hospital.setText(info.orgnization);
		} else {
			tv_hospital.setText(info.orgnization + "/" + str.substring(0, str.length() - 1));
			if (OthersUtils.isEquals(fromWhere, "GroupZhuanjiaDetailActivity")) {
				// From group detail, the group name passed in the intent replaces the organization
				// in front of the subjects.
				tv_hospital.setText(groupName + "/" + str.substring(0, str.length() - 1));
			}
		}

		tv_skill.setText(info.skill.trim());
		tv_brief.setText(info.brief);
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object == null) {
			return null;
		}
		if (object instanceof ErrorInfo) {
			ErrorInfo error = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
			return null;
		}
		return object;
	}

	/**
	 * 初始化金牌扩展的布局
	 */
	private void initJMViewExtra() {
		// The booking button is wired in every case. Service-card entry swaps it for the assign
		// button, group-detail entry shows the slot list and hides it until slots load, and
		// free-doctor entry hides it.
		bt_yuyue = (Button) findViewById(R.id.bt_yuyue);
		bt_yuyue.setOnClickListener(this);
		if (OthersUtils.isEquals(fromWhere, "ServiceCardDetailActivity")) {
			bt_yuyue.setVisibility(View.GONE);
			bt_zhiding = (Button) findViewById(R.id.bt_zhiding);
			bt_zhiding.setVisibility(View.VISIBLE);
			bt_zhiding.setOnClickListener(this);
		}
		if (OthersUtils.isEquals(fromWhere, "GroupZhuanjiaDetailActivity")) {
			listview = (ListView) findViewById(R.id.lv_yuyue);
			listview.setVisibility(View.VISIBLE);
			myAdapter = new MyAdapter();
			listview.setAdapter(myAdapter);
			bt_yuyue.setVisibility(View.GONE);
			// Loads the group's slots; the handler's yuyue branch fills list and re-shows the
			// button only when at least one slot exists.
			getData();
		}
		if (OthersUtils.isEquals(fromWhere, "FreeDoctorDetailActivity")) {
			bt_yuyue.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Login check comes first. From the famous-doctor or name-search pages: more than one
			// group opens the picker dialog, exactly one opens that group directly, and zero does
			// nothing.
			case R.id.bt_yuyue://集团
				if (isStartLogin(true))
					return;
				if (OthersUtils.isEquals(fromWhere, "FamousDoctorActivity") || OthersUtils.isEquals(fromWhere, "SearchDocByNameActivity")) {
					if (info.grouplist.size() > 1) {
						alert(info.grouplist);
					} else if (info.grouplist.size() == 1) {
						Intent toGroupDetail = new Intent(this, GroupDetailActivity.class);
						toGroupDetail.putExtra("gid", info.grouplist.get(0).gid);
						startActivity(toGroupDetail);
					}
				} else if (OthersUtils.isEquals(fromWhere, "GroupZhuanjiaDetailActivity")) {
					// The adapter clears every other row when one is checked, so at most one slot
					// is marked selected and this scan finds it.
					int positon = -1;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).selected) {
							positon = i;
						}
					}
					if (positon == -1) {
						ToastUtil.show(mContext, "请选择预约项", true);
						return;
					}
					// Remaining slots = capacity minus booked; for example 10 and 10 gives 0, so
					// the booking is refused.
					int remainnumber = list.get(positon).number - list.get(positon).yuyuenumber;
					if (remainnumber <= 0) {
						ToastUtil.show(mContext, "剩余预约号为空，不能预约", true);
						return;
					}
					Intent intent = new Intent(mContext, SubscribeDetailActivity.class);
					intent.putExtra("info", list.get(positon));
					intent.putExtra("gid", gid);
					intent.putExtra("doctorInfo", info);
					intent.putExtra("tuijian", tuijian);
					// The result is handled in onActivityResult, which reloads the slots so the
					// remaining counts refresh.
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.bt_zhiding:
				getZhiding();
				break;
			case R.id.quxiao:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent, whatever the request or result code, triggers a slot reload.
		if (data != null) {
			getData();
		}
	}
	/**
	 * 查询具体专家信息
	 */
	private void query_index_detail(MixSearchInfo info) {
		showDialogFragment("");
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = query_index_detail;
		// Path is built from the search result's out_type and oid; the response arrives as
		// query_index_detail.
		String urlString = "http://203.0.113.10/query/index_detail/" + info.out_type + "/" + info.oid;
		requestData(0, urlString, null, msgMessage);
	}
	/**
	 * 获得集团活动数据
	 */
	private void getData() {
		showDialogFragment("");
		// uuid is inherited and is sent as uid in getZhiding; info.uuid is the doctor, so info
		// must already be set here.
		String urlString = "http://203.0.113.10/query/group/yuyue_v2/" + uuid
				+ "/" + gid + "/" + info.uuid;
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = yuyue;
		requestData(0, urlString, null, msgMessage);
	}

	/**
	 * 普通医生详情
	 */
	private void getusers_doctor_info() {
		showDialogFragment("");
		String urlString = "http://203.0.113.10/users/doctor/info/" + did;
		Message msgMessage = handler.obtainMessage();
		msgMessage.what = users_doctor_info;
		requestData(0, urlString, null, msgMessage);
	}

	/**
	 * 指定医生
	 */
	private void getZhiding() {
		// Card data is read from the intent at click time. cid1/cid2 and card_no are sent only
		// when present, and dgtype is always "doctor".
		servicecard = (ServiceCardInfo) getIntent().getSerializableExtra("servicecard");
		card_no = getIntent().getStringExtra("card_no");
		showDialogFragment("");
		String url = "http://203.0.113.10/user/scard/choose_scard_supplier";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("dgid", info.uuid);//金牌id
		if (servicecard != null) {//服务卡
			map.put("cid1", servicecard.pid);
			map.put("cid2", servicecard._id);
		}
		if (!TextUtils.isEmpty(card_no)) {//用户的治疗卡号
			map.put("card_no", card_no);
		}
		map.put("dgtype", "doctor");
		LogUtils.log("指定医生++", map.toString());
		Message msg = handler.obtainMessage();
		msg.what = zhiding;
		// Unlike the other requests, this one passes 1 and a parameter map instead of 0 and null.
		requestData(1, url, map, msg);
	}
	/**
	 * 集团选择弹出对话框
	 *
	 * @param groupList
	 */
	public void alert(final List<AskDoctorExpertInfo.Group> groupList) {
		// Dialog rows follow groupList order, so a tapped position maps straight to that group's
		// gid.
		String[] datas = new String[groupList.size()];
		for (int i = 0; i < groupList.size(); i++) {
			datas[i] = groupList.get(i).orgnization;
		}
		dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_group, null);
		dialog.setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.dialog_item_textview, datas));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent toGroupDetail = new Intent(
						DoctorExpertInfoActivity.this,
						GroupDetailActivity.class);
				toGroupDetail.putExtra("gid", groupList.get(position).gid);
				startActivity(toGroupDetail);
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.quxiao);
		// Cancel is routed through this activity's onClick, whose quxiao case dismisses the
		// dialog.
		cancel.setOnClickListener(this);
		dialog.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the activity starts finishing are dropped before they
			// touch any view.
			if (isFinishing())
				return;
			dismissDialogFragment();
			// msg.obj carries the raw response, which is logged and then parsed by the branch
			// matching msg.what.
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			switch (msg.what) {
				case yuyue:
					Object object = ParserManager.getQueryJMYuyue(json);
					object = (List<DoctorYuYueInfo>) onHandleErrorMessage(object);
					if (object != null) {
						list = (List<DoctorYuYueInfo>) object;
						if (list.size() > 0) {
							// List is reversed before display, so adapter positions and the
							// selected flags refer to the reversed order.
							Collections.reverse(list);
							bt_yuyue.setVisibility(View.VISIBLE);
							myAdapter.notifyDataSetChanged();
						} else {
							bt_yuyue.setVisibility(View.GONE);
							ToastUtil.show(DoctorExpertInfoActivity.this, "无可用预约", true);
						}
					}
					break;
				case zhiding:
					Object obj = ParserManager.isTrueOrFalse(json);
					obj = onHandleErrorMessage(obj);
					if (obj != null) {
						// On success, returns to the main activity and shows a toast; false only
						// shows a failure toast.
						if ((Boolean) obj) {
							screenManager.backMainActivity();
							ToastUtil.show(mContext, "指定成功", true);
						} else {
							ToastUtil.show(mContext, "指定失败", true);
						}
					}
					break;
				case query_index_detail://综合搜索
					Object object2 = ParserManager.getMixJMDoctors(json);
					object2 = onHandleErrorMessage(object2);
					if (object2 != null) {
						// Replaces info and redraws via doNext; for a gold doctor this also runs
						// initJMViewExtra, which in the group case fetches slots.
						info = (AskDoctorExpertInfo) object2;
						doNext();
					}
					break;
				case users_doctor_info://普通专家详情
					Object object3 = ParserManager.getMixJMDoctors(json);
					object3 = onHandleErrorMessage(object3);
					if (object3 != null) {
						info = (AskDoctorExpertInfo) object3;
						doNext();
					}
					break;
			}
		}
	};

	/**
	 * Reads the activity's list directly; the count stays 0 until the yuyue response arrives.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_yueyue_listitem, null);
				viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.rbButton = (CheckBox) convertView.findViewById(R.id.rb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DoctorYuYueInfo info = list.get(position);
			float money = 0.0F;
			try {
				// Price is in cents: 12345 becomes 123.45; "#.##" then drops trailing zeros, so
				// 1200 shows as "12".
				money = (float) (info.price / 100.0);
			} catch (Exception e) {
			}
			DecimalFormat fnum = new DecimalFormat("#.##");
			String price1 = fnum.format(money);
			//属性字符串String
			SpannableString styledText1 = new SpannableString("金额：￥"
					+ price1);
			// The label "金额：" is 3 characters, so the span starts at the currency sign (index 3)
			// and ends after the price. For price "12" it covers 3 to 6.
			styledText1.setSpan(new TextAppearanceSpan(mContext, R.style.style_radio_red), 3, price1.length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_amount.setText(styledText1, BufferType.SPANNABLE);

			// Shows remaining slots, for example 8 minus 3 gives "5个"; the green span covers this
			// whole string after the 3-character label.
			String str = list.get(position).number
					- list.get(position).yuyuenumber + "个";
			SpannableString styledText2 = new SpannableString("个数：" + str);
			styledText2.setSpan(new TextAppearanceSpan(mContext,
							R.style.style_radio_green), 3, str.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_number.setText(styledText2, BufferType.SPANNABLE);
			viewHolder.tv_time.setText("坐诊时间："
					+ OthersUtils.getWeekDateTime(info.date, info.time));
			if (info.selected) {
				viewHolder.rbButton.setChecked(true);
			} else {
				viewHolder.rbButton.setChecked(false);
			}
			final ViewHolder holder = viewHolder;
			// Rebound on every getView because recycled rows change position and item. Checking
			// marks this slot and unchecks all others, and unchecking leaves none selected;
			// notifyDataSetChanged redraws the checkboxes.
			viewHolder.rbButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.rbButton.isChecked()) {
						info.selected = true;
					} else {
						info.selected = false;
					}
					for (int i = 0; i < list.size(); i++) {
						if (i != position) {
							list.get(i).selected = false;
						}
					}
					myAdapter.notifyDataSetChanged();
				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row taps forward to the checkbox, which toggles it and runs the selection
					// listener above.
					holder.rbButton.performClick();
				}
			});
			return convertView;
		}

	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		CheckBox rbButton;
		TextView tv_number, tv_amount, tv_time;
	}
}
