/*
 * Shows one broadcast message. It reads the bid from the intent, marks that broadcast as clicked
 * in sqliteManager, and requests its HTML by uuid and bid. The request shows a progress dialog;
 * the handler closes the dialog and renders the reply in the WebView. Analytics page start and end
 * calls bracket onResume and onPause.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.utils.LogUtils;

import zjtr.client.android.R;

public class MyMessageDetailActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;
	private WebView tv_content;
	private String content;
	private String bid;
	private ImageView iv_back;
	private final int users_html_broadcast = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage_detail);
		content = getIntent().getStringExtra("content");
		bid = getIntent().getStringExtra("bid");
		// Runs before the screen is built, so the list screen sees the new state when it redraws
		// in onResume.
		sqliteManager.updateBroadcastClickStatus(bid);
		initView();
	}
	
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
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
		tv_title.setText("我的消息");
		tv_title.setVisibility(View.VISIBLE);
		tv_content = (WebView) findViewById(R.id.tv_content);
		// Sets the text encoding the WebView uses by default.
		tv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		users_html_broadcast();
	}
	
	private void users_html_broadcast(){
		// The dialog is closed only in the handler's users_html_broadcast case.
		showDialogFragment("");
		Message message = handler.obtainMessage();
		message.what = users_html_broadcast;
		String url = "http://203.0.113.10/users/html/broadcast/"+uuid+"/"+bid;
		requestData(Method.GET, url, null, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				
				String json = msg.obj.toString();
				LogUtils.log("json++", json);
				
				switch (msg.what) {
				case users_html_broadcast:
					dismissDialogFragment();
					// loadData reads '%' and '#' as URL syntax, so they are escaped, '%' first so
					// the %23 made from '#' is not escaped again; for example "50%#" becomes
					// "50%25%23".
					tv_content.loadData(json.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
					
					break;

				default:
					break;
				}
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MyMessageDetailActivity.class.getSimpleName()); 
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyMessageDetailActivity.class.getSimpleName()); 
		MobclickAgent.onPause(this);
	}

}
