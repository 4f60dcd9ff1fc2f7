/*
 * Shows a membership-privilege page: renders the HTML passed in the intent in a WebView, loads the
 * group's card tiers and adds one tappable row per non-empty tier, and shows either a QR code
 * built from the user id or an "already used" image. Each request goes through requestData with a
 * Message whose what value picks the branch in handler, where ParserManager turns the JSON into
 * lists or strings. Tapping a tier row queries the user's meal orders; a live order for this gid
 * opens its detail page, otherwise the package list for that tier opens. The safe-code button
 * posts the QR payload and keeps the returned code in preferences, and the dial button calls one
 * number or offers a choice.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.info.VipCardmealsInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.vipprivilege.VipPackageActivity;
import com.pelbetia.vipprivilege.VipPackageDetailActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zjtr.client.android.R;

public class FirstTiyanActivity extends BaseActivity implements OnClickListener {

	private WebView wv_first_tiyan;
	private ImageView iv_qr;
	/**
	 * JSON payload drawn as the QR code and later sent as "args" in the safe-code request; it
	 * stays empty when isFirst is false.
	 */
	private String qr_codeString = "";

	private Button bt_dialphone;
	private CurstomAlertDiaLog dialog;
	private TextView bt_cancel2;
	private LinearLayout ll_phone;

	/**
	 * tiyan is the HTML body for the WebView; phone may hold several numbers joined by "/"; gid is
	 * a path segment of the card URL and is matched against each order's gid.
	 */
	private String tiyan;
	private String phone;
	private String gid;

	private LinearLayout ll_safecode;
	private Button bt_get_safe_code;
	private TextView tv_safe_code;
	private boolean isFirst;
	/**
	 * Message code for the safe-code reply; it must differ from 1 and 2, the what values of the
	 * other two requests, because handler switches on msg.what.
	 */
	private static final int user_safecode = 7;

	private LinearLayout ll_card_container;
	/**
	 * Tier lists kept after the card reply (data for type 1, data2 for 2, data4 for 4) so the
	 * order-query branch can pass the list that arg1 selects.
	 */
	private List<VipCardmealsInfo> data;
	private List<VipCardmealsInfo> data2;
	
	private List<VipCardmealsInfo> data4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_tiyan);

		// Defaults to true when the extra is absent, so the QR branch is the default.
		isFirst = getIntent().getBooleanExtra("isFirst", true);
		tiyan = getIntent().getStringExtra("tiyan");
		phone = getIntent().getStringExtra("phone");
		gid = getIntent().getStringExtra("gid");
		initView();

	}

	private ImageView iv_back;
	private TextView tv_title;

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is made visible only when the inherited activityCount is at least 3 or
		// exactly -1.
		if (activityCount >= 3 || activityCount == -1) {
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
		tv_title.setText("会员特权");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		bt_dialphone = (Button) findViewById(R.id.bt_dialphone);
		bt_dialphone.setOnClickListener(this);

		ll_safecode = (LinearLayout) findViewById(R.id.ll_safecode);
		bt_get_safe_code = (Button) findViewById(R.id.bt_get_safe_code);
		tv_safe_code = (TextView) findViewById(R.id.tv_safe_code);
		bt_get_safe_code.setOnClickListener(this);
		wv_first_tiyan = (WebView) findViewById(R.id.wv_first_tiyan);
		ll_card_container = (LinearLayout) findViewById(R.id.ll_card_container);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		wv_first_tiyan.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_first_tiyan.loadDataWithBaseURL(null, tiyan, "text/html; charset=UTF-8", "UTF-8", null);
		// Runs in both branches below, so tier rows appear whether or not the QR code is shown.
		getCard();
		if (isFirst) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "free_cure");
			map.put("uid", uuid);
			try {
				// The payload is {"type":"free_cure","uid":<uuid>} (key order follows the
				// HashMap), drawn as a 200dp square; if anything throws, the image is left unset.
				qr_codeString = new JSONObject(map).toString();
				iv_qr.setImageBitmap(OthersUtils.CreateTwoDCode(
						qr_codeString,
						TextContentUtils.Dp2Px(mContext, 200),
						TextContentUtils.Dp2Px(mContext, 200)));
			} catch (Exception e) {
			}

		} else {
			iv_qr.setImageResource(R.drawable.first_tiyan_pic);
			findViewById(R.id.tv_yitiyan).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_dialphone).setVisibility(View.GONE);

			bt_get_safe_code.setVisibility(View.GONE);
			tv_safe_code.setVisibility(View.GONE);
			ll_safecode.setVisibility(View.GONE);
		}

	}

	private void getCard() {
		// Each handler branch calls dismissDialogFragment, which closes the progress dialog opened
		// here.
		showDialogFragment("");
		String url = "http://203.0.113.10/users/group_cardmeals/" + uuid + "/" + gid;
		Message message = handler.obtainMessage();
		// The literal 1 must stay equal to the getCard constant, which is the case label this
		// reply is routed to.
		message.what = 1;
		requestData(Request.Method.GET, url, null, message);
	}

	private final int getCard = 1;

	// 套餐详情
	private void users_query_mealorders(String smealtype, int what) {
		// smealtype is the tier key ("platinum", "diamond" or "maxtor") and goes into the URL;
		// arg1 carries the tier number 1, 2 or 4 so the reply can pick a title and list.
		showDialogFragment("");
		String url = "http://203.0.113.10/users/query_mealorders/" + uuid + "/" + smealtype;

		Message message = handler.obtainMessage();
		message.what = users_query_mealorders;
		message.arg1 = what;
		requestData(Request.Method.GET, url, null, message);
	}

	private final int users_query_mealorders = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are ignored; msg.obj is read
			// as the response body.
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				switch (msg.what) {

				case user_safecode:
					dismissDialogFragment();
					// A null result from onHandleErrorMessage skips the update; the code is stored
					// first and then read back, so the label shows the persisted value that the
					// next request sends as "before".
					Object safecode = onHandleErrorMessage(ParserManager
							.getuser_safecode(json));
					if (safecode != null) {
						String str = (String) safecode;
						SPManager
								.putString(prefrences, "safe_code", str);
						tv_safe_code.setText(prefrences.getString(
								"safe_code", ""));
					}
					break;

				// 集团套餐信息
				case getCard:
					dismissDialogFragment();
					// All three tier lists are parsed from the same reply and handled
					// independently; a null or empty list adds no row, and rows are appended in
					// the order 1, 2, 4.
					Object object = onHandleErrorMessage(ParserManager
							.getplatmealsInfo(json));

					Object object2 = onHandleErrorMessage(ParserManager
							.getdiammealsInfo(json));

					Object object4 = onHandleErrorMessage(ParserManager
							.getmaxtorsInfo(json));

					if (object != null) {
						data = (List<VipCardmealsInfo>) object;
						if (data.size() > 0) {
							addView(data, 1);
						}

					}
					if (object2 != null) {
						data2 = (List<VipCardmealsInfo>) object2;
						if (data2.size() > 0) {
							addView(data2, 2);
						}

					}

					if (object4 != null) {
						data4 = (List<VipCardmealsInfo>) object4;
						if (data4.size() > 0) {
							addView(data4, 4);
						}
					}
					break;
				case users_query_mealorders:
					dismissDialogFragment();
					Object object3 = onHandleErrorMessage(ParserManager
							.query_mealorders(json));
					if (object3 != null) {
						List<MealorderInfo> data = (List<MealorderInfo>) object3;
						long stime = 0l;
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Server time from the top-level "stime"; it stays 0 when the key is
							// missing or the JSON fails to parse.
							stime = jsonObject.optLong("stime");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The first order with this gid, any status other than "complete" and
						// expiretime later than stime opens its detail page, and return skips the
						// package list. Example: stime 1000 and an order expiring at 1500 with a
						// matching gid opens detail.
						for (int i = 0; i < data.size(); i++) {
							MealorderInfo info = data.get(i);
							if ((data.size() > 0)
									&& (info.gid.equals(gid))
									&& (!info.status.equals("complete"))
									&& info.expiretime > stime) {
								dismissDialogFragment();

								Intent intent = new Intent(mContext,
										VipPackageDetailActivity.class);
								intent.putExtra("info", info);

								startActivity(intent);
								return;
							}
						}
						// With no matching order, the package list opens.
						// FirstTiyanActivity.this.data is needed because the local list named data
						// shadows the field. If arg1 is not 1, 2 or 4, no title or list extra is
						// added.
						Intent intent1 = new Intent(mContext,
								VipPackageActivity.class);
						if (msg.arg1 == 1) {
							intent1.putExtra("title", "铂金卡详情");
							intent1.putExtra("vipCardList",
									(Serializable) FirstTiyanActivity.this.data);
						} else if (msg.arg1 == 2) {
							intent1.putExtra("title", "钻石卡详情");
							intent1.putExtra("vipCardList",
									(Serializable) data2);
						} else if (msg.arg1 == 4) {
							intent1.putExtra("title", "金钻卡详情");
							intent1.putExtra("vipCardList",
									(Serializable) data4);
						}

						startActivity(intent1);
					}
					break;
				default:
					break;
				}
			}
		};
	};

	private void user_safecode() {
		showDialogFragment("");
		String url = "http://203.0.113.10/user/safecode";
		Message message = handler.obtainMessage();
		message.what = user_safecode;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		// "before" is sent only when a previous code is stored, so the first request carries just
		// uid and args.
		if (!TextUtils.isEmpty(prefrences.getString("safe_code", ""))) {
			map.put("before",
					prefrences.getString("safe_code", ""));
		}
		map.put("args", qr_codeString);
		requestData(Request.Method.POST, url, map, message);
	}

	/**
	 * Inflates a new row and appends it to ll_card_container. The vip_privilege_01 and health_card
	 * defaults, with no text or click action, apply only when type is not 1, 2 or 4.
	 */
	private void addView(List<VipCardmealsInfo> data, int type) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.first_tiyan_carditem, null);
		RelativeLayout rl_card_item = (RelativeLayout) view
				.findViewById(R.id.rl_card_item);
		TextView tv_card = (TextView) view.findViewById(R.id.tv_card);
		int res = R.drawable.vip_privilege_01;
		int color = R.color.health_card;
		if (type == 1) {
			res = R.drawable.vip_privilege_02;
			color = R.color.pt_card;
			tv_card.setText("铂金卡");
			rl_card_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					users_query_mealorders("platinum", 1);
				}
			});
		} else if (type == 2) {
			res = R.drawable.vip_privilege_03;
			color = R.color.diamond_card;
			tv_card.setText("钻石卡");
			rl_card_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					users_query_mealorders("diamond", 2);
				}
			});
		} else if (type == 4) {
			res = R.drawable.jinzuan_pic;
			color = R.color.jinzuan_card;
			tv_card.setText("金钻卡");
			rl_card_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					users_query_mealorders("maxtor", 4);
				}
			});
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size.
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_card.setCompoundDrawables(drawable, null, null, null);
		tv_card.setTextColor(getResources().getColor(color));
		tv_card.setCompoundDrawablePadding(OthersUtils.Dp2Px(mContext, 10));
		ll_card_container.addView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_safe_code:
			user_safecode();
			break;
		case R.id.bt_dialphone:
			// A value such as "111/222" splits into two entries for the picker; a single number
			// gets a confirm dialog, and an empty or null value only shows a toast.
			if (!TextUtils.isEmpty(phone) && phone.contains("/")) {
				final String[] strs = phone.split("/");
				showCursomDialog2(strs);

			} else {
				if (!TextUtils.isEmpty(phone)) {
					showCursomDialog(phone);
				} else {
					ToastUtil.show(mContext, "暂无电话", true);
				}
			}

			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		}

	}

	private void showCursomDialog(final String number) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否拨打电话？",
				new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {

						dialog.dismiss();

						// ACTION_CALL places the call directly rather than opening the dialer,
						// which requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + number));
						startActivity(intent);
					}
				}, new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	private void showCursomDialog2(final String[] numbers) {

		// This local dialog is separate from the dialog field; the listeners below capture it.
		// temp copies i because the anonymous class needs a final value.
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_number_select,
				null);
		bt_cancel2 = (TextView) view.findViewById(R.id.tv_cancle);
		bt_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll_phone = (LinearLayout) view.findViewById(R.id.ll_phone);
		for (int i = 0; i < numbers.length; i++) {
			View childView = getLayoutInflater().inflate(
					R.layout.textview_layout, null);
			TextView textView = (TextView) childView.findViewById(R.id.tv_phone);
			textView.setText(numbers[i]);
			final int temp = i;
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + numbers[temp]));
					startActivity(intent);
				}
			});
			ll_phone.addView(childView);
		}
		dialog.setContentView(view);
		// Touching outside does not dismiss it; picking a number or tapping cancel closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
