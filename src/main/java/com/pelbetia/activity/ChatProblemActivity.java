/*
 * Shows the full question of a consultation passed in the "info" extra, rendered by a
 * ChatScrollView built around the sv_head container. onCreate sets up the title, the back button
 * and the conditional home shortcut; back simply calls onBackPressed. Without the extra the
 * container is left unfilled.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.view.ChatScrollView;

import zjtr.client.android.R;

/**
 * 问题详情
 */
public class ChatProblemActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView tv_title;

    private LinearLayout sv_head;


    private AskDoctorMessageInfo info;

    private ChatScrollView scrollViewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);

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

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("问题详情");
        sv_head = (LinearLayout) findViewById(R.id.sv_head);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        // The scroll view helper is built in every case, but setData is only called when the extra
        // exists, so info stays null otherwise.
        scrollViewInfo = new ChatScrollView(sv_head);
        if (getIntent().getSerializableExtra("info") != null) {
            info = (AskDoctorMessageInfo) getIntent().getSerializableExtra("info");
            scrollViewInfo.setData(info);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start on resume and end in onPause, named by the class's simple name.
        MobclickAgent.onPageStart(ChatProblemActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChatProblemActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
        }
    }


}
