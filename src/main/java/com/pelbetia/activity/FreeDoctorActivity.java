/*
 * Hosts a two-tab screen that swaps one of two fragments into the single container ll_content1.
 * onCreate wires the header controls and both radio buttons to onClick, builds both fragments once
 * and shows the first. Each later tab click passes the matching fragment to replaceFragment, and
 * the back icon finishes the activity.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbetia.fragment.FreeClinicDoctorFragment;
import com.pelbetia.fragment.KeyDepartmentFragment;

import zjtr.client.android.R;

public class FreeDoctorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_content1;
    private RadioButton rb_1;
    private RadioButton rb_2;

    //两个Fragment
    private FreeClinicDoctorFragment fragment1;
    private KeyDepartmentFragment fragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_doctor);

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is made visible only when activityCount is 3 or more or exactly -1;
        // otherwise it keeps the visibility set in the layout.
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
        tv_title.setText("义诊");

        ll_content1 = (LinearLayout) findViewById(R.id.ll_content1);
        ll_content1.setVisibility(View.VISIBLE);

        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_1.setOnClickListener(this);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_2.setOnClickListener(this);

        // Both fragments are created once and kept in fields, so switching tabs hands the same
        // instance back to replace rather than building a new one.
        fragment1 = new FreeClinicDoctorFragment();
        fragment2 = new KeyDepartmentFragment();

        replaceFragment(fragment1, R.id.ll_content1);
    }

    /**
     * 替换Fragment
     *
     * @param fragment
     * @param id
     */
    public void replaceFragment(Fragment fragment, int id) {
        // Stores the manager in fm, a field not declared in this class, before opening the
        // transaction.
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment's simple class name becomes its tag, so the two fragment classes get
        // distinct tags in the container.
        ft.replace(id, fragment, fragment.getClass().getSimpleName());
        // Allowing state loss lets the swap commit even after the activity state has been saved,
        // at the cost that such a change may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_1:
                replaceFragment(fragment1, R.id.ll_content1);
                break;
            case R.id.rb_2://重点科室
                replaceFragment(fragment2, R.id.ll_content1);
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
