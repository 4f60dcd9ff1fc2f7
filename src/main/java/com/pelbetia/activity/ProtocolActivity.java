/*
 * Shows the user agreement: a page bundled in the app's assets is loaded into a WebView with
 * JavaScript and plugins enabled. A title bar offers back, which closes the screen, and a home
 * button that is shown only conditionally.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import zjtr.client.android.R;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("天人中医用户协议");

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings setting = mWebView.getSettings();
        // JavaScript and plugin support are switched on before loading, so the bundled page can
        // use them.
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setJavaScriptEnabled(true);
        // 加载页面
        mWebView.loadUrl("file:///android_asset/protocol.html");

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // Home appears only when activityCount is at least 3 or is -1, the same rule as the
        // questionnaire screen.
        if (activityCount >= 3 || activityCount==-1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
    }
}
