/*
 * Shows a purchasable group product: its HTML description in a WebView, the latest review, and
 * buttons to buy, open a declaration page or phone. Product data comes in by one of three intent
 * routes, tried in order: a GroupTeseInfo extra, a MixSearchInfo extra whose details are fetched
 * from the server first, or a plain Bundle. Network replies come back through handler and are told
 * apart by msg.what. The detail reply fills indexInfo, tuijian and price, then starts the review
 * request. The buy click reads whichever source was set to build the extras for the purchase
 * screen.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelbetia.bloodsugar.BloodSugarBuyPlusActivity;
import com.pelbetia.info.AssessInfo;
import com.pelbetia.info.GroupTeseInfo;
import com.pelbetia.info.IndexDetailInfo;
import com.pelbetia.info.MixSearchInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.DeclarationActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.vipprivilege.AssessListActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import zjtr.client.android.R;

public class GroupTeseDetailActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private WebView myWebView;
	private GroupTeseInfo info;
	private Button bt_pay;
	private String pid;
	private IndexDetailInfo indexInfo;
	private boolean tuijian;
	private MixSearchInfo mix_info;
	/**
	 * Used as msg.what tags so that handler can tell the review reply from the detail reply, so
	 * the two values must stay distinct.
	 */
	private final int query_review = 1;
	private final int query_index_detail = 2;
	/**
	 * Price text handed on to the purchase screen. It comes from the intent, or is replaced by the
	 * formatted server amount once the detail reply arrives.
	 */
	private String price;
	private LinearLayout ll_review;
	private TextView tv_review_text;
	private TextView tv_review;
	private TextView tv_phone;
	private TextView tv_time;
	private List<AssessInfo> assessInfos;
	private Button bt_dial;
	private TextView tv_shengming;
	private CurstomAlertDiaLog dialog;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_tese_detail);
		mix_info = (MixSearchInfo) getIntent().getSerializableExtra("mix_info");
		info = (GroupTeseInfo) getIntent().getSerializableExtra("productInfo");
		pid = getIntent().getStringExtra("pid");
		price = getIntent().getStringExtra("price");
		tuijian = getIntent().getBooleanExtra("tuijian", false);
		bundle = getIntent().getBundleExtra("bundle");
		initView();
	}

	/**
	 * 控件绑定与获取
	 */
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut appears only when activityCount is at least 3 or equals -1; otherwise
		// it keeps its layout visibility.
		if (BaseActivity.activityCount >= 3 || BaseActivity.activityCount == -1)
			iv_home.setVisibility(View.VISIBLE);
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("商品详情");
		tv_title.setVisibility(View.VISIBLE);
		myWebView = (WebView) findViewById(R.id.wv_teseDetail);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		ll_review = (LinearLayout) findViewById(R.id.ll_review);
		tv_review_text = (TextView) findViewById(R.id.tv_review_text);
		tv_review = (TextView) findViewById(R.id.tv_review);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_time = (TextView) findViewById(R.id.tv_time);
		bt_dial = (Button) findViewById(R.id.bt_dial);
		tv_shengming = (TextView) findViewById(R.id.tv_shengming);
		tv_shengming.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		bt_dial.setOnClickListener(this);
		// A fully transparent background lets the layout behind the WebView show through the HTML.
		myWebView.setBackgroundColor(Color.parseColor("#00000000"));
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (info != null) {
			// The description is inline HTML passed as a string, not a page fetched by address.
			myWebView.loadDataWithBaseURL(null, info.desc, "text/html; charset=UTF-8", "UTF-8", null);
			// An explicit pid extra overrides the product id inside info, and onClick makes the
			// same choice for productValue.
			if (!TextUtils.isEmpty(pid))
				query_groupreview(pid);
			else {
				query_groupreview(info.attach.product._id);
			}
		} else {
			// With a MixSearchInfo the page stays empty until the detail reply loads the
			// description and starts the review query.
			if (mix_info != null) {
				query_index_detail(mix_info);
			} else {
				if (bundle != null) {
					myWebView.loadDataWithBaseURL(null, bundle.getString("desc"),
							"text/html; charset=UTF-8", "UTF-8", null);
					query_groupreview(bundle.getString("pid"));
				}
			}
		}
	}

	private void query_groupreview(String pid) {
		// An empty or null id sends nothing, so the review row keeps its layout visibility.
		if (!TextUtils.isEmpty(pid)) {
			Message message = handler.obtainMessage();
			message.what = query_review;
			String url = "http://203.0.113.10/query/review/" + pid;
			// requestData delivers the reply to handler through this message, tagged query_review.
			requestData(Request.Method.GET, url, null, message);
		}
	}

	/**
	 * 得到首页的商品详情
	 * 
	 * @param info
	 */
	private void query_index_detail(MixSearchInfo info) {
		Message message = handler.obtainMessage();
		message.what = query_index_detail;
		// The detail endpoint is addressed by the item's out_type followed by its oid.
		String url = "http://203.0.113.10/query/index_detail/" + info.out_type + "/"
				+ info.oid;
		requestData(Request.Method.GET, url, null, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:
			boolean isLogin = isStartLogin(true);
			if (!isLogin) {
				Intent intent = new Intent(mContext,
						BloodSugarBuyPlusActivity.class);
				if (info != null) {
					if (!TextUtils.isEmpty(pid)) {
						intent.putExtra("productValue", pid);
					} else {
						intent.putExtra("productValue", info.attach.product._id);
					}
					intent.putExtra("ggid", info._id);
					intent.putExtra("gid", info.gid);
					intent.putExtra("sketch", info.sketch);
					intent.putExtra("title", info.title);
					intent.putExtra("postage", info.attach.product.postage);
				} else {
					// indexInfo is only set by a detail reply, and that request is only made when
					// mix_info is non-null, so reading mix_info here relies on that order.
					if (indexInfo != null) {
						intent.putExtra("productValue", indexInfo._id);
						intent.putExtra("ggid", mix_info.oid);
						intent.putExtra("gid", mix_info.gid);
						intent.putExtra("sketch", mix_info.sketch);
						intent.putExtra("title", mix_info.title);
						intent.putExtra("postage", mix_info.postage);
					} else {
						// When no source was given, only f_type, tuijian and price reach the
						// purchase screen.
						if (bundle != null) {
							intent.putExtra("productValue", bundle.getString("pid"));
							intent.putExtra("gid", bundle.getString("gid"));
							intent.putExtra("ggid", bundle.getString("ggid"));
							intent.putExtra("sketch", bundle.getString("sketch"));
							intent.putExtra("title", bundle.getString("title"));
							intent.putExtra("postage", bundle.getString("postage"));
						}
					}

				}
				intent.putExtra("f_type", 7);
				intent.putExtra("tuijian", tuijian);
				intent.putExtra("price", price);
				// Request code 2 identifies this launch in any result callback.
				startActivityForResult(intent, 2);

			}
			break;
		case R.id.tv_shengming:
			Intent intent = new Intent(mContext, DeclarationActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_dial:
			// Asks for confirmation before calling the fixed service number.
			showCursomDialog("01000000000");
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the screen has started finishing are dropped, so no view
			// is touched.
			if (!isFinishing()) {
				String json = msg.obj.toString();
				LogUtils.log("json++++", json);
				dismissDialogFragment();
				Object obj;
				switch (msg.what) {
				case query_review:
					obj = onHandleErrorMessage(ParserManager
							.getProucut_review(json));
					if (obj != null) {
						// Only the first review is shown in the row. The whole list goes to
						// AssessListActivity when the row is tapped.
						assessInfos = (List<AssessInfo>) obj;
						if (assessInfos.size() > 0) {
							ll_review.setVisibility(View.VISIBLE);
							tv_review_text.setText("评价");
							tv_review.setText(assessInfos.get(0).review);
							String value = assessInfos.get(0).username;
							// Names of 11 or more characters are masked to the first three and
							// last three characters, e.g. "abcdefghijk" becomes "abc******ijk".
							// Shorter names are shown unchanged.
							if (value.length() >= 11) {
								tv_phone.setText(value.substring(0, 3)
										+ "******"
										+ value.substring(value.length() - 3,
												value.length()));
							} else {
								tv_phone.setText(assessInfos.get(0).username);
							}

							tv_time.setText(TimeUtils
									.millisToDateTime(assessInfos.get(0).createtime
											+ ""));
							ll_review.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											AssessListActivity.class);
									intent.putExtra("is_product_review", true);
									intent.putExtra("assessInfos",
											(Serializable) assessInfos);
									mContext.startActivity(intent);
								}
							});
						} else {
							ll_review.setVisibility(View.GONE);
						}
					}

					break;
				case query_index_detail:
					obj = onHandleErrorMessage(ParserManager
							.getIndexDetailInfo(json));
					if (obj != null) {
						indexInfo = (IndexDetailInfo) obj;
						tuijian = indexInfo.tuijian;
						// amount is in hundredths. 1990 gives "￥19.9" and 2000 gives "￥20",
						// because the pattern keeps at most two decimals and drops trailing zeros.
						price = "￥"
								+ new DecimalFormat("#.##")
										.format(indexInfo.amount / 100.0);
						// The review query uses the fetched product id, so reviews load only after
						// the detail reply.
						query_groupreview(indexInfo._id);
						myWebView.loadDataWithBaseURL(null, indexInfo.desc,
								"text/html; charset=UTF-8", "UTF-8", null);
					}
					break;
				default:
					break;
				}
			}
		}

	};

	private void showCursomDialog(final String number) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"是否拨打电话？", new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						// ACTION_CALL places the call directly instead of opening the dialer. It
						// runs only after the user confirms in the dialog.
						Intent intent = new Intent("android.intent.action.CALL",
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
}
