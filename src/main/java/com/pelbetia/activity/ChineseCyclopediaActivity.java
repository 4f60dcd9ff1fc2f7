/*
 * Hosts ChineseCyclopediaFragment under a title bar with a back button and a conditional home
 * shortcut. onCreate sets up the bar and then calls replaceFragment, which places the fragment in
 * the ll_chinese container; back finishes the activity.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.fragment.ChineseCyclopediaFragment;

import zjtr.client.android.R;

/**
 * 中医百科
 */
public class ChineseCyclopediaActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_cyclopedia);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is made visible only when activityCount is at least 3 or equals -1.
        if (activityCount >= 3 || activityCount == -1) {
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
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("中医百科");
        replaceFragment(new ChineseCyclopediaFragment());
    }

    /**
     * Stores the support fragment manager in the inherited fm field, then swaps the container's
     * content. The fragment is tagged with its class's simple name, so a lookup by that tag finds
     * it. replace removes any fragment already in ll_chinese, and commit applies the change
     * asynchronously.
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ll_chinese, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; comparing against iv_back's own id ignores clicks from
        // any other view.
        if (v.getId() == iv_back.getId()) {
            finish();
        }
    }
}
