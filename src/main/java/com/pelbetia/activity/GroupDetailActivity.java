/*
 * Shows a clinic's detail page. Its fields come either from a GroupExpertInfo passed in the intent
 * or from a group-info request by gid, while a news request runs alongside and fills the headline
 * row. Every network reply returns through the handler, which switches on msg.what, filters errors
 * through onHandleErrorMessage, and then updates views or opens another screen. requestCount
 * tracks how many startup replies the loading dialog still waits for. clickcount remembers a
 * private-service tap made before the group data arrived, so that screen opens once the reply
 * comes in.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.GroupDetailNewsInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.ServiceCardInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.vipprivilege.AssessListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class GroupDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back, iv_zyj;
	private Button bt_right, bt_right2;
	private TextView tv_title, tv_orgnization, tv_area, tv_zhensuo, tv_first_tiyan, tv_tese, tv_zhuanjia, tv_kefu, tv_news;
	private TextView tv_private, tv_address;
	private ImageView iv_group_image;

	/**
	 * Stays null until a group reply parses successfully; several taps do nothing while it is
	 * null.
	 */
	private GroupExpertInfo info = null;
	/**
	 * Replaced in onCreate by the "gid" extra, which is null when that extra is absent, and by
	 * info.uuid in initData; the news URL, the free-trial URL and several intents use it.
	 */
	private String gid = "";
	/**
	 * Used only to decide whether the second right button is shown, which happens for the value 5.
	 */
	private int tag = 0;
	private String title = "诊所";
	/**
	 * The msg.what codes below tell the handler which request a reply belongs to; each request
	 * method sets exactly one of them.
	 */
	private static final int getGroupData = 1;
	private static final int getNewsData = 2;
	private static final int ClinicData = 3;
	private static final int sCardzhiding = 4;
	private static final int getusers_free_tiyan = 5;
	private static final int query_index_detail = 6;
	private static final int getGroupData2 = 7;
	/**
	 * Non-zero when the private-service row was tapped while group data was still pending; the
	 * group reply handlers reset it and open that screen.
	 */
	private int clickcount = 0;
	/**
	 * Number of startup replies still awaited before the loading dialog is dismissed from the
	 * handler.
	 */
	private int requestCount;
	/** True while a group detail request has been sent and its reply has not arrived. */
	private boolean groupDataPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getIntExtra("tag", 0);
		info = (GroupExpertInfo) getIntent().getSerializableExtra("info");
		gid = getIntent().getStringExtra("gid");
		card_no = getIntent().getStringExtra("card_no");
		group_v2 = getIntent().getBooleanExtra("group_v2", false);
		servicecard = (ServiceCardInfo) getIntent().getSerializableExtra("servicecard");
		setContentView(R.layout.activity_group_detail);
		// With info already supplied, only the news reply is awaited (1); without it, the group
		// reply and the news reply are both awaited (2).
		if (null != info) {
			requestCount = 1;
		} else {
			requestCount = 2;
		}
		// initView must run first because initData writes into the views, and initData must run
		// before getNewsData because it replaces gid with info.uuid, which the news URL then uses.
		initView();
		initData();
		showDialogFragment("");
		getNewsData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setOnClickListener(this);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("评价");
		bt_right2 = (Button) findViewById(R.id.bt_right2);
		bt_right2.setOnClickListener(this);
		bt_right2.setText("指定诊所");
		// The second right button is only made visible here, so for any other tag it keeps its
		// layout visibility.
		if (tag == 5) {
			bt_right2.setVisibility(View.VISIBLE);
		}
		iv_group_image = (ImageView) findViewById(R.id.iv_image);
		tv_orgnization = (TextView) findViewById(R.id.tv_orgnization);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_zhensuo = (TextView) findViewById(R.id.tv_zhensuo);
		tv_zhensuo.setOnClickListener(this);
		tv_tese = (TextView) findViewById(R.id.tv_tese);
		tv_tese.setOnClickListener(this);
		tv_zhuanjia = (TextView) findViewById(R.id.tv_zhuanjia);
		tv_zhuanjia.setOnClickListener(this);
		tv_kefu = (TextView) findViewById(R.id.tv_kefu);
		tv_kefu.setOnClickListener(this);
		tv_first_tiyan = (TextView) findViewById(R.id.tv_first_tiyan);
		tv_first_tiyan.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is shown when activityCount is at least 3 or equals -1; it returns to the
		// main activity through screenManager.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_zyj = (ImageView) findViewById(R.id.iv_zyj);
		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_news.setOnClickListener(this);
		tv_private = (TextView) findViewById(R.id.tv_private);
		tv_private.setOnClickListener(this);
	}

	private void initData() {
		if (info != null) {
			tv_orgnization.setText(info.orgnization);
			ImageLoaderUtils.displayImage("http://portal-images.example/" + info.uuid + "?" + info.updatetime, iv_group_image, R.drawable.pic_nomal);
			LogUtils.log("sdfsdfdsfd+详情头像", "http://portal-images.example/" + info.uuid + "?" + info.updatetime);
			tv_area.setText(info.area);
			ImageLoaderUtils.displayImage(info.bphoto, iv_zyj, R.drawable.zhongyijie);
			// Later requests and intents use the loaded clinic's uuid rather than the gid extra.
			gid = info.uuid;
			// A non-empty tiyan shows the free-trial row and gives the four rows mirrored padding:
			// zhensuo and zhuanjia get 15dp left and 25dp right, while tese and kefu get 25dp left
			// and 15dp right; top and bottom stay at 15dp.
			if (!TextUtils.isEmpty(info.tiyan)) {
				tv_first_tiyan.setVisibility(View.VISIBLE);
				tv_zhensuo.setPadding(OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 25), OthersUtils.Dp2Px(mContext, 15));
				tv_tese.setPadding(OthersUtils.Dp2Px(mContext, 25), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15));
				tv_zhuanjia.setPadding(OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 25), OthersUtils.Dp2Px(mContext, 15));
				tv_kefu.setPadding(OthersUtils.Dp2Px(mContext, 25), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15), OthersUtils.Dp2Px(mContext, 15));
			}

			if (!TextUtils.isEmpty(info.address)) {
				tv_address.setText(info.address);
			} else {
				tv_address.setVisibility(View.GONE);
			}
		} else {
			// Without info, the clinic is fetched by gid, and the group_v2 extra chooses the
			// endpoint.
			if (group_v2) {
				getGroupData_v2(gid);
			} else {
				getGroupData(gid);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_news:
			// 跳转诊所新闻
			Intent intent = new Intent(mContext, GroupDetailNewsActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("tag", 0);
			startActivity(intent);
			break;
		case R.id.tv_zhensuo:
			// 把info传过去
			Intent intent2 = new Intent(mContext, GroupZhensuoDetailActivity.class);
			intent2.putExtra("info", info);
			intent2.putExtra("title", "诊所信息");
			startActivity(intent2);
			// 跳转诊所详情
			break;
		case R.id.tv_tese:
			// 跳转诊所特色
			if (!isStartLogin(true)) {
				if (null != info) {
					Intent yijieteseInfo = new Intent(mContext, GroupTeseActivity.class);
					yijieteseInfo.putExtra("info", info);
					yijieteseInfo.putExtra("tuijian", info.tuijian);
					startActivity(yijieteseInfo);
				}
			}
			break;
		case R.id.tv_zhuanjia:
			// 跳转预约挂号
			if (!isStartLogin(true)) {
				if (null != info) {
					// 把诊所Info传过去
					Intent yjzjlinfo = new Intent(mContext, GroupZhuanjiaDetailActivity.class);
					yjzjlinfo.putExtra("info", info);
					yjzjlinfo.putExtra("gid", gid);
					yjzjlinfo.putExtra("title", "预约挂号");
					startActivity(yjzjlinfo);
				}
			}
			break;
		case R.id.tv_kefu:
			// 跳转客服咨询
			Intent yjsubmitInfo = new Intent(mContext, AskGroupSubmitActivity.class);
			yjsubmitInfo.putExtra("title", "客服咨询");
			yjsubmitInfo.putExtra("flag", 1);
			yjsubmitInfo.putExtra("groupid", gid);
			startActivity(yjsubmitInfo);
			break;
		case R.id.tv_private:
			// 需要判断一下Info是否有值得
			if (null == info) {
				if (groupDataPending) {
					clickcount++;
					showDialogFragment("");
				}
			} else {
				Intent intent1 = new Intent(mContext, GroupDetailPrivateServiceActivity.class);
				intent1.putExtra("gid", gid);
				intent1.putExtra("info", info);
				startActivity(intent1);
			}
			break;
		case R.id.tv_first_tiyan:
			if (!isStartLogin(true)) {
				getusers_free_tiyan();
			}
			break;
		case R.id.iv_back:
			finish();
			break;

		case R.id.bt_right:
			// 评价
			if (null != info) {
				Intent assess = new Intent(mContext, AssessListActivity.class);
				assess.putExtra("group_id", info.uuid);
				mContext.startActivity(assess);
			}
			break;
		case R.id.bt_right2:
			// info is required because getZhiding reads info.uuid.
			if (null != info) {
				getZhiding();
			}
			break;
		default:
			break;
		}
	}

	private ServiceCardInfo servicecard;
	private String card_no;
	private boolean group_v2;

	/**
	 * Designates this clinic as the service-card supplier. servicecard and card_no are read again
	 * from the intent before the map is built. The reply arrives as sCardzhiding.
	 */
	private void getZhiding() {
		servicecard = (ServiceCardInfo) getIntent().getSerializableExtra("servicecard");
		card_no = getIntent().getStringExtra("card_no");
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "user/scard/choose_scard_supplier";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("dgid", info.uuid);
		// cid1 and cid2 are only sent when a servicecard extra exists, and card_no only when it is
		// non-empty.
		if (null != servicecard) {
			map.put("cid1", servicecard.pid);
			map.put("cid2", servicecard._id);
		}
		if (!TextUtils.isEmpty(card_no)) {
			map.put("card_no", card_no);
		}
		map.put("dgtype", "group");
		LogUtils.log("指定诊所++", map.toString());
		Message msg = handler.obtainMessage();
		msg.what = sCardzhiding;
		requestData(1, url, map, msg);
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object != null && object instanceof ErrorInfo) {
			if ("E0100071".equalsIgnoreCase(((ErrorInfo) object).code)) {
				ToastUtil.show(mContext, "已经有指定的诊所，不能再指定!", true);
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			object = null;
		}

		return object;
	}

	/**
	 * Saves this clinic for the user; a reply of "true" sets result 10 and closes the screen.
	 */
	private void setClinicData() {
		showDialogFragment("");
		String url = "http://203.0.113.10/" + "users/save_base_family";
		Message message = handler.obtainMessage();
		message.what = ClinicData;
		Map<String, String> params = new HashMap<String, String>();
		// 用户ID
		params.put("uuid", uuid);
		// 诊所id
		params.put("gid", gid);
		requestData(1, url, params, message);
	}

	/**
	 * Requested with mode 0 and no parameters, with gid as the last path segment; its reply counts
	 * toward requestCount.
	 */
	private void getNewsData() {
		String url = "http://203.0.113.10/" + "query/groups/news/street/" + gid;
		Message message = handler.obtainMessage();
		message.what = getNewsData;
		requestData(0, url, null, message);

	}

	/**
	 * Asks the server about the user's free trial at this clinic; the handler opens
	 * FirstTiyanActivity based on the reply.
	 */
	private void getusers_free_tiyan() {
		showDialogFragment("");
		// 服务地址: users/free_tiyan/[用户ID]/[诊所ID]
		String url = "http://203.0.113.10/" + "users/free_tiyan/" + uuid + "/" + gid;
		Message message = handler.obtainMessage();
		message.what = getusers_free_tiyan;
		requestData(0, url, null, message);
	}

	/**
	 * Replies that arrive after the activity starts finishing are dropped. msg.what selects the
	 * parser and the follow-up action.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				switch (msg.what) {
				case getGroupData:
					// Clears the pending flag before anything else, then dismisses the dialog only
					// once both startup replies have been counted.
					groupDataPending = false;
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}

					// On success the parsed info is stored and initData runs again, now taking its
					// info branch to fill the views.
					Object info_temp = onHandleErrorMessage(ParserManager.getGroupExpertDetailParser(json));
					if (info_temp != null) {
						info = (GroupExpertInfo) info_temp;
						initData();
					}
					// A tap made while loading opens the private-service screen with info as it
					// stands after this reply.
					if (clickcount != 0) {
						clickcount = 0;
						Intent intent1 = new Intent(mContext, GroupDetailPrivateServiceActivity.class);
						intent1.putExtra("gid", gid);
						intent1.putExtra("info", info);
						startActivity(intent1);

					}
					break;
				// Same handling as getGroupData, for replies from the v2 endpoint.
				case getGroupData2:
					groupDataPending = false;
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}

					Object info_temp2 = onHandleErrorMessage(ParserManager.getGroupExpertDetailParser(json));
					if (info_temp2 != null) {
						info = (GroupExpertInfo) info_temp2;
						initData();
					}
					if (clickcount != 0) {
						clickcount = 0;
						Intent intent1 = new Intent(mContext, GroupDetailPrivateServiceActivity.class);
						intent1.putExtra("gid", gid);
						intent1.putExtra("info", info);
						startActivity(intent1);

					}
					break;
				case getNewsData:
					requestCount--;
					if (requestCount <= 0) {
						dismissDialogFragment();
					}
					Object object = onHandleErrorMessage(ParserManager.getNewsInfoData(json));
					if (object != null) {
						List<GroupDetailNewsInfo> mlist = (List<GroupDetailNewsInfo>) object;
						// Only the first item's title is shown; an empty list leaves the row as
						// laid out.
						if (mlist.size() != 0) {
							tv_news.setVisibility(View.VISIBLE);
							tv_news.setText(mlist.get(0).title);
						}
					}
					break;
				case ClinicData:
					dismissDialogFragment();
					Object ob = onHandleErrorMessage(ParserManager.getSubmitParser(json));
					// Success requires the parsed result's string to equal "true", ignoring case.
					if (ob != null && "true".equalsIgnoreCase(ob.toString())) {
						ToastUtil.show(mContext, "指定诊所成功", true);
						setResult(10);
						finish();
					}
					break;
				case sCardzhiding:
					// No dismiss is needed here because onHandleErrorMessage has already dismissed
					// the dialog. True returns to the main activity and then shows the toast.
					Object result = onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
					if (result != null) {
						if ((Boolean) result) {
							screenManager.backMainActivity();
							ToastUtil.show(mContext, "指定成功", true);
						} else {
							ToastUtil.show(mContext, "指定失败", true);
						}
					}
					break;
				case getusers_free_tiyan:
					dismissDialogFragment();
					Object tiyan = onHandleErrorMessage(ParserManager.isfirstTiyan(json));
					if (tiyan != null) {
						// A count above zero opens the trial screen with isFirst false; zero or
						// below opens it with isFirst true. For example, 2 gives false and 0 gives
						// true.
						if ((Integer) tiyan > 0) {
							Intent i2 = new Intent(mContext, FirstTiyanActivity.class);
							i2.putExtra("isFirst", false);
							i2.putExtra("tiyan", info.tiyan);
							i2.putExtra("phone", info.phone);
							i2.putExtra("gid", info.uuid);
							startActivity(i2);
						} else {
							Intent i2 = new Intent(mContext, FirstTiyanActivity.class);
							i2.putExtra("isFirst", true);
							i2.putExtra("tiyan", info.tiyan);
							i2.putExtra("phone", info.phone);
							i2.putExtra("gid", info.uuid);
							startActivity(i2);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 调取诊所信息详情
	 */
	public String getGroupData(String groupId) {
		// Returns "" in every case; the request is only sent while the activity is not finishing.
		if (!isFinishing()) {
			// The v1 request is skipped when the user is not logged in or groupId is empty. The
			// startup dialog then waits on the news reply only, so its count is dropped here.
			if (!TextUtils.isEmpty(groupId) && isLogin) {
				Message message = handler.obtainMessage();
				message.what = getGroupData;
				groupDataPending = true;
				requestData(0, "http://203.0.113.10/" + "group/getinfo/" + groupId, null, message);
			} else {
				requestCount--;
			}
		}
		return "";
	}

	/**
	 * 调取诊所信息详情
	 */
	public String getGroupData_v2(String groupId) {
		// Unlike v1, this needs no login and does not adjust requestCount; it only needs a
		// non-empty groupId.
		if (!isFinishing()) {
			if (!TextUtils.isEmpty(groupId)) {
				Message message = handler.obtainMessage();
				message.what = getGroupData2;
				groupDataPending = true;
				requestData(0, "http://203.0.113.10/" + "users/group/info/" + groupId, null, message);
			}
		}
		return "";
	}
}
