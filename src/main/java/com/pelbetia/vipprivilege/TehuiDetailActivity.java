/*
 * Shows one product's detail page: product fields arrive as Intent extras, the HTML description is
 * loaded into a WebView, and a review query is sent when a product id exists. The review response
 * returns as a Message to the inner handler. That handler fills in the first review, masking its
 * username, and links to the full review list. The pay button forwards the product fields to a
 * purchase screen, the dial button asks for confirmation before calling, and onResume/onPause
 * bracket page analytics.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.PaymentListActivity;
import com.pelbetia.bloodsugar.BloodSugarBuyPlusActivity;
import com.pelbetia.info.AssessInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.DeclarationActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.io.Serializable;
import java.util.List;

import zjtr.client.android.R;

/***
 * 产品详情
 */
public class TehuiDetailActivity extends BaseActivity implements View.OnClickListener {
	private WebView myWebView;// 产品详细
	private Button bt_pay;// 立即兑换
	private Button bt_dial;// 拨打电话
	private String desc, flag;// 产品信息
	private String pid, price, gid, ggid;
	private String postage;// 邮费
	private List<AssessInfo> assessInfos;
	private TextView tv_y_tishi;
	private ImageView iv_back;
	private TextView tv_title;
	private boolean isBloodSugar;
	private String sketch = "";// 血糖商品描述
	private String title = "";// 血糖商品名称
	private TextView tv_shengming;
	private Button bt_pingjia;
	private LinearLayout ll_review;//评价布局
	private TextView tv_review_text;
	private TextView tv_review;
	private TextView tv_phone;
	private TextView tv_time;
	/**
	 * Tags the review request's Message so handleMessage can route the response; it must equal the
	 * what set in query_groupreview.
	 */
	private final int query_review = 1;
	private CurstomAlertDiaLog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tehui_detail);
		desc = getIntent().getStringExtra("desc");
		pid = getIntent().getStringExtra("pid");
		price = getIntent().getStringExtra("price");
		gid = getIntent().getStringExtra("gid");
		flag = getIntent().getStringExtra("flag");
		postage = getIntent().getStringExtra("postage");
		ggid = getIntent().getStringExtra("ggid");
		isBloodSugar = getIntent().getBooleanExtra("isBloodSugar", false);
		// getStringExtra returns null for a missing extra, so sketch and title lose their ""
		// defaults when the caller omits them.
		sketch = getIntent().getStringExtra("sketch");
		title = getIntent().getStringExtra("title");
		initView();
	}

	/** 初始化view **/
	private void initView() {

		bt_pingjia = (Button) findViewById(R.id.bt_pingjia);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is made visible only when activityCount is at least 3 or exactly -1;
		// otherwise it keeps the layout's visibility.
		if (BaseActivity.activityCount >= 3
				|| BaseActivity.activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("产品详情");
		tv_title.setVisibility(View.VISIBLE);

		myWebView = (WebView) findViewById(R.id.wv_tehuiDetail);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_dial = (Button) findViewById(R.id.bt_dial);
		
		ll_review = (LinearLayout) findViewById(R.id.ll_review);
		tv_review_text = (TextView) findViewById(R.id.tv_review_text);
		tv_review = (TextView) findViewById(R.id.tv_review);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_y_tishi = (TextView) findViewById(R.id.tv_y_tishi);
		tv_shengming = (TextView) findViewById(R.id.tv_shengming);
		tv_shengming.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		bt_dial.setOnClickListener(this);

		// An all-zero ARGB value makes the WebView fully transparent, so the layout behind it
		// shows through.
		myWebView.setBackgroundColor(Color.parseColor("#00000000"));
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The description is loaded on this thread's Handler 300 ms after initView runs, not
		// immediately.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The charset is given explicitly so that UTF-8 HTML text renders correctly
				// through loadDataWithBaseURL.
				myWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
			}
		}, 300);

		tv_y_tishi.setText("\t\t产品由该诊所提供，其产品疗效、合规及售后均由该诊所全权负责，与示例平台无关。");
		// Reviews are queried only when pid is non-empty; otherwise the review area keeps its
		// layout state.
		if (!TextUtils.isEmpty(pid)) {
			query_groupreview();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:
			// setClass below replaces this target, so the screen started is
			// BloodSugarBuyPlusActivity, with all the extras set here.
			Intent intent = new Intent(mContext, PaymentListActivity.class);
			intent.putExtra("productValue", pid);
			intent.putExtra("f_type", 10);
			// The price is prefixed with the yuan sign, so "12" is sent as "￥12".
			intent.putExtra("price", ("￥" + price));
			intent.putExtra("gid", gid);
			intent.putExtra("tuijian", true);
			intent.putExtra("flag", flag);
			intent.putExtra("postage", postage);
			intent.putExtra("ggid", ggid);
			intent.setClass(mContext, BloodSugarBuyPlusActivity.class);
			intent.putExtra("sketch", sketch);
			intent.putExtra("title", title);
			intent.putExtra("ggid", ggid);
			// Request code 2; onActivityResult only defers to the superclass.
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_shengming:
			Intent intent1 = new Intent(mContext, DeclarationActivity.class);
			startActivity(intent1);
			break;
		case R.id.bt_dial:
			// Opens a confirmation dialog for a fixed number rather than dialling at once.
			showCursomDialog("01000000000");

			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing uses the simple class name and is closed by the matching onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(TehuiDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TehuiDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	private void query_groupreview() {
		// The loading dialog opened here is dismissed when the review response is handled.
		showDialogFragment("");
		// handleMessage expects this Message back, with the response text in obj and what left as
		// query_review.
		Message message = handler.obtainMessage();
		message.what = query_review;
		String url = "http://203.0.113.10/query/review/" + pid;
		requestData(0, url, null, message);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the activity starts finishing are dropped, so views of a
			// closing screen are not touched.
			if (isFinishing()) {
				return;
			}
			String json = msg.obj.toString();
			LogUtils.log("json++++", json);
			switch (msg.what) {
			case query_review:
				dismissDialogFragment();
				// A null result from the parse and error check leaves the review area unchanged.
				Object obj = onHandleErrorMessage(ParserManager
						.getProucut_review(json));
				if (obj != null) {

					assessInfos = (List<AssessInfo>) obj;
					if (assessInfos.size() > 0) {
						ll_review.setVisibility(View.VISIBLE);
						tv_review_text
								.setText("评价");
						tv_review.setText(assessInfos.get(0).review);
						String username = assessInfos.get(0).username;
						// Usernames of 11 or more characters keep only the first and last three
						// characters, so "abcdefghijk" shows as "abc******ijk"; shorter names are
						// shown whole.
						if(username.length()>=11){
							tv_phone.setText(username.substring(0,3)+"******"+username.substring(username.length()-3, username.length()));
						}else{
							tv_phone.setText(assessInfos.get(0).username);
						}
						// createtime is turned into a string before it is formatted as a date and
						// time.
						tv_time.setText(TimeUtils.millisToDateTime(""
								+ assessInfos.get(0).createtime));
						ll_review.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										AssessListActivity.class);
								intent.putExtra("is_product_review", true);
								// The list is passed as a Serializable extra, so the cast holds
								// only if the parser's list implementation is Serializable.
								intent.putExtra("assessInfos",
										(Serializable) assessInfos);
								mContext.startActivity(intent);
							}

						});

					}else{
						// An empty review list hides both the review area and the review button.
						ll_review.setVisibility(View.GONE);
						bt_pingjia.setVisibility(View.GONE);
					}
				} 
				break;
			}
		}
	};
	/**
	 * Confirming dismisses the dialog and starts ACTION_CALL with a tel: URI, which places the
	 * call directly and needs the CALL_PHONE permission. Cancelling only dismisses. The field
	 * keeps the most recently shown dialog.
	 */
	private void showCursomDialog(final String number) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否拨打电话？",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {
					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + number));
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
