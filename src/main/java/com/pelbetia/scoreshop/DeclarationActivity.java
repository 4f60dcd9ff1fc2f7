/*
 * Shows a static HTML page from the app's assets in a WebView. The page sits under a title bar
 * with a back arrow, which behaves like the system back key, and a home icon, which returns to the
 * main screen. All setup runs once in initView, after onCreate has set the layout.
 */
package com.pelbetia.scoreshop;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;

import java.util.Comparator;

import zjtr.client.android.R;

public class DeclarationActivity extends BaseActivity implements View.OnClickListener {
    private WebView wv_view;
    private ImageView iv_back;
    private TextView tv_title;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration);
        initView();
        Comparator<String> c = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return 0;
            }
        };
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home icon is made visible only when activityCount is 3 or more or exactly -1, but it
        // gets its click listener either way.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });

        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("免责声明");
        tv_title.setVisibility(View.VISIBLE);

        wv_view= (WebView) findViewById(R.id.wv_view);
        // UTF-8 is set as the default text encoding before the page loads, so it is used for the
        // asset whenever the page declares no encoding of its own.
        wv_view.getSettings().setDefaultTextEncodingName("UTF-8") ;
        wv_view.loadUrl("file:///android_asset/declaration.html");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

}
