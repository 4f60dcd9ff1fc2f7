/*
 * Shows a health plan for the tizhi and jieqi passed in the arguments, read from the local SQLite
 * store, and sends taps to product or shop screens. onCreate takes the store from the host
 * activity and reads tizhi, jieqi and time from the arguments. onCreateView binds the labels, and
 * setData then fills them from a single cursor row. Each tappable category label opens the product
 * screen with a type and the tizhi, while tv_aijiumenu opens the recommend-shop screen. A tap
 * leads to a screen only when isStartLogin(true) returns false.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionProductActivity;
import com.pelbetia.activity.RecommendShopActivity;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.DateUtils;

import zjtr.client.android.R;

public class HealthPlanFragment1 extends BaseFragment implements View.OnClickListener {
    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_jieqi;
    private TextView tv_yuanze;
    private TextView tv_yinshi;
    private TextView tv_chayin;
    private TextView tv_baojian;
    private TextView tv_qiju;
    private TextView tv_yundong;
    private TextView tv_qingxu;
    private TextView tv_ysyz;
    private TextView tv_sport;
    private TextView tv_qj;
    private TextView tv_qx;
    private TextView tv_yssc;
    private TextView tv_cysc;
    private TextView tv_bjsc;
    private TextView tv_aijiumenu;
    private TextView tv_aijiufangan;
    /**
     * Borrowed from the host activity in onCreate; setData depends on it.
     */
    private SqliteManager manager;
    private String tizhi;
    private String time;
    private String jieqi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, because its sqliteManager field is read through a cast.
        // tizhi and jieqi select the plan row, and time only feeds the date label.
        manager = ((BaseActivity) getActivity()).sqliteManager;
        tizhi = getArguments().getString("tizhi");
        time = getArguments().getString("time");
        jieqi = getArguments().getString("jieqi");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setData runs straight after init, so every label field must be bound before the database
        // read.
        View view = inflater.inflate(R.layout.fragment_health_plan_1, container, false);
        init(view);
        setData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(HealthPlanFragment1.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HealthPlanFragment1.class.getSimpleName());
    }

    private void init(View view) {
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_jieqi = (TextView) view.findViewById(R.id.tv_jieqi);
        tv_yuanze = (TextView) view.findViewById(R.id.tv_yuanze);
        tv_yinshi = (TextView) view.findViewById(R.id.tv_yinshi);
        tv_chayin = (TextView) view.findViewById(R.id.tv_chayin);
        tv_baojian = (TextView) view.findViewById(R.id.tv_baojian);
        tv_qiju = (TextView) view.findViewById(R.id.tv_qiju);
        tv_yundong = (TextView) view.findViewById(R.id.tv_yundong);
        tv_qingxu = (TextView) view.findViewById(R.id.tv_qingxu);
        tv_ysyz = (TextView) view.findViewById(R.id.tv_ysyz);
        tv_sport = (TextView) view.findViewById(R.id.tv_sport);
        tv_qj = (TextView) view.findViewById(R.id.tv_qj);
        tv_qx = (TextView) view.findViewById(R.id.tv_qx);
        tv_yssc = (TextView) view.findViewById(R.id.tv_yssc);
        tv_cysc = (TextView) view.findViewById(R.id.tv_cysc);
        tv_bjsc = (TextView) view.findViewById(R.id.tv_bjsc);
        tv_aijiufangan = (TextView) view.findViewById(R.id.tv_aijiufangan);
        tv_aijiumenu = (TextView) view.findViewById(R.id.tv_aijiumenu);
        tv_ysyz.setOnClickListener(this);
        tv_sport.setOnClickListener(this);
        tv_qj.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        tv_yssc.setOnClickListener(this);
        tv_cysc.setOnClickListener(this);
        tv_bjsc.setOnClickListener(this);
        tv_aijiumenu.setOnClickListener(this);
    }

    /**
     * Reads one row for the tizhi and jieqi pair. The cursor is read at its current position
     * without being moved, so getHealthPlanData must return it already positioned on a row. A null
     * cursor leaves the plan labels unchanged, while the header labels are still set.
     */
    public void setData() {
        Cursor cursor = manager.getHealthPlanData(tizhi, jieqi);
        if (cursor != null) {
            tv_yuanze.setText(cursor.getString(cursor.getColumnIndex("yangshengyuanze")));
            tv_yinshi.setText(cursor.getString(cursor.getColumnIndex("yinshiyangsheng")));
            tv_chayin.setText(cursor.getString(cursor.getColumnIndex("chayinyangsheng")));
            tv_baojian.setText(cursor.getString(cursor.getColumnIndex("baojianyangsheng")));
            tv_qiju.setText(cursor.getString(cursor.getColumnIndex("qiju")));
            tv_yundong.setText(cursor.getString(cursor.getColumnIndex("yundong")));
            tv_qingxu.setText(cursor.getString(cursor.getColumnIndex("qingxu")));
            tv_aijiufangan.setText(cursor.getString(cursor.getColumnIndex("aijiuyangsheng")));
            // Closed once all eight columns are copied; the labels keep the strings that were
            // read.
            cursor.close();
        }
        tv_jieqi.setText(jieqi);
        tv_type.setText(tizhi);
        // An empty or null time falls back to DateUtils.getSplashImgTime() for the date label.
        if (TextUtils.isEmpty(time)) {
            tv_time.setText(DateUtils.getSplashImgTime());
        } else
            tv_time.setText(time);
    }

    @Override
    public void onClick(View v) {
        // Navigation happens only when isStartLogin(true) returns false; otherwise the tap does
        // nothing here.
        if (!isStartLogin(true)) {
            Intent intent = new Intent(getActivity(), ConstitutionProductActivity.class);
            // The seven category labels differ only in the type extra, which is sent with tizhi to
            // the product screen.
            switch (v.getId()) {
                case R.id.tv_ysyz:
                    intent.putExtra("type", "养生");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_sport:
                    intent.putExtra("type", "运动");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_qj:
                    intent.putExtra("type", "起居");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_qx:
                    intent.putExtra("type", "情绪");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_yssc:
                    intent.putExtra("type", "饮食");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_cysc:
                    intent.putExtra("type", "茶饮");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_bjsc:
                    intent.putExtra("type", "保健");
                    intent.putExtra("tizhi", tizhi);
                    break;
                case R.id.tv_aijiumenu:
                    // The menu label replaces the intent with a fresh one for the shop screen,
                    // carrying no extras.
                    intent = new Intent();
                    intent.setClass(getActivity(), RecommendShopActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }

}
