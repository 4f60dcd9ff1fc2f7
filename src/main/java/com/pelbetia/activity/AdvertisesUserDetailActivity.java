/*
 * Displays one page in a ProgressWebView, taking its source from the intent: the "info" HTML
 * string first, then the "zhenjiuUrl" address, then the "url" address. In the last case, a "mid"
 * extra starts a media-info request whose HTML later replaces the page. An "isFromIndex" extra
 * starts a points check that may grant points and show a dialog. Each request carries a Message
 * whose what code picks the branch in handler. Back, from the title bar or the device key, steps
 * through WebView history before closing.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelbetia.activity2.ApplyActivity;
import com.pelbetia.info.InstitutionInfo;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;
import com.pelbetia.view.ProgressWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

@SuppressLint("SetJavaScriptEnabled")
public class AdvertisesUserDetailActivity extends BaseActivity implements
		OnClickListener {

	private String info;
	private String mid;
	private String zhenjiuUrl;
	private ImageView iv_back;
	private ProgressWebView webView;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_advertisesuser_detail);
		info = getIntent().getStringExtra("info");
		mid = getIntent().getStringExtra("mid");
		zhenjiuUrl = getIntent().getStringExtra("zhenjiuUrl");
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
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
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		webView = (ProgressWebView) findViewById(R.id.webView);
		WebSettings setting = webView.getSettings();
		setting.setPluginState(PluginState.ON);
		setting.setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		setting.setBlockNetworkImage(false); // 解决图片不显示
		/** 设置背景色 */
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		if (!TextUtils.isEmpty(info)) {
			// loadData reads its data as percent-encoded, so a literal % or # must be escaped. The
			// % is replaced first so the % inside the new %23 is not escaped again; "50%#" becomes
			// "50%25%23".
			webView.loadData(info.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
		} else {
			if (!TextUtils.isEmpty(zhenjiuUrl)) {
				// Loading the URL in the same view and returning true keeps every link inside this
				// WebView.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					// 不跳转到操作系统的默认浏览器，在webview中打开
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				webView.loadUrl(zhenjiuUrl);
			} else {
				if (!TextUtils.isEmpty(mid)) {
					// The request is sent before the URL loads. Its HTML arrives later through
					// handler and overwrites whatever the URL showed.
					getUsers_media_info();
				}
				webView.setWebViewClient(new WebViewClient() {

					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						LogUtils.log("sdfasdf1", url);
						// A link starting with "myapp" is consumed and never loaded. The aid is
						// the text after the sixth character, so "myapp:42" gives "42". The length
						// check keeps substring(0, 5) in range.
						if (url.length() > 5
								&& url.substring(0, 5).equals("myapp")) {
							// ApplyActivity starts only when isStartLogin(true) returns false.
							if (!isStartLogin(true)) {
								Intent intent = new Intent(mContext,
										ApplyActivity.class);
								intent.putExtra("aid", url.substring(6));
								startActivity(intent);
							}
							return true;
						} else {
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
				});
				webView.loadUrl(getIntent().getStringExtra("url"));
				if (getIntent().getBooleanExtra("isFromIndex", false)) {
					users_integral_type();
				}
			}
		}
	}

	private void initData() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			tv_title.setText(getIntent().getStringExtra("title"));
		}

	}

	/**
	 * The what codes 1, 3 and 8 must stay distinct constants, because handler uses them as case
	 * labels.
	 */
	private final int users_media_info = 1;

	private void getUsers_media_info() {
		String url = "http://203.0.113.1/users/media/info/" + mid;
		Message message = handler.obtainMessage();
		message.what = users_media_info;
		requestData(Request.Method.GET, url, null, message);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Replies that arrive after finish are dropped. Otherwise the dialog is closed and
			// msg.obj is read as JSON text, so obj must be non-null.
			if (!isFinishing()) {
				dismissDialogFragment();
				Object data = null;
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				switch (msg.what) {
				case users_media_info:
					data = onHandleErrorMessage(ParserManager
							.getInstitutionInfo(json));
					// A null from onHandleErrorMessage skips the case without showing anything.
					if (data != null) {
						InstitutionInfo info = (InstitutionInfo) data;

						webView.loadData(info.info.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8",
								null);
					}
					break;

				case users_integral_gain:
					data = onHandleErrorMessage(ParserManager
							.getIntegralScore(json));
					if (data != null) {
						// The flag is saved only after the grant succeeds.
						SPManager.putBoolean(prefrences, "sp_key_lbo_flag",
								true);
						closeMsgDialog((Integer) data);
					}
					break;
				case users_integral_type:
					data = onHandleErrorMessage(ParserManager
							.getScoreListInfos(json));
					if (data != null) {
						List<ScoreListInfo> infos = (List<ScoreListInfo>) data;
						// An empty list of "lbt" records leads to the grant request, and a
						// non-empty list ends the chain.
						if (infos.size() == 0) {
							users_integral_gain();
						}
					}
					break;
				}
			}

		};
	};

	private final int users_integral_gain = 3;

	private final int users_integral_type = 8;

	/**
	 * Posts integral_type "lbt" for the current uuid; handler passes the granted score to
	 * closeMsgDialog.
	 */
	private void users_integral_gain() {
		String url = "http://203.0.113.1/users/integral/gain/" + uuid;
		Message message = handler.obtainMessage();
		message.what = users_integral_gain;

		Map<String, String> map = new HashMap<String, String>();
		map.put("integral_type", "lbt");

		requestData(Request.Method.POST, url, map, message);
	}

	private void users_integral_type() {
		// Without a login, the points check is skipped entirely.
		if (isLogin) {
			String url = "http://203.0.113.1/users/integral/type/" + uuid + "/lbt";
			Message message = handler.obtainMessage();
			message.what = users_integral_type;
			requestData(Request.Method.GET, url, null, message);
		}

	}

	private CurstomAlertDiaLog alertDialog;

	/**
	 * The confirm button only closes the dialog; the other button closes it and opens
	 * MyScoreActivity.
	 */
	public void closeMsgDialog(int score) {

		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"首次查看＋" + score + "积分", R.drawable.score_shop_1, "确认", "查看积分",
				new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				}, new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(mContext,
								MyScoreActivity.class);
						startActivity(intent);
					}
				});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The device back key steps back through page history while there is any, like the
		// title-bar back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
