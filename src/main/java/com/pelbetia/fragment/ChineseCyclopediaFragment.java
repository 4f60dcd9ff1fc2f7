/*
 * Shows a grid of thirteen Chinese-medicine entry points and turns each tap into an activity
 * launch. onCreateView inflates the layout, and initView looks up the thirteen LinearLayout
 * entries and registers this fragment as the click listener for each of them. onClick then
 * switches on the tapped view's id. Most entries open the same list activity with "table", "title"
 * and "flag" extras that tell it what to show. Two entries open other activities instead.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelbetia.activity.HerbalistChineseListActivity;
import com.pelbetia.activity.HerbalistMsgActivity;
import com.pelbetia.activity.HerbalistQuestionActivity;

import zjtr.client.android.R;

/**
 * 【中医百科】fragment
 */
public class ChineseCyclopediaFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One entry per tappable row in fragment_herbalist_chinese. Each is assigned once in initView
     * and only used there to attach the listener.
     */
    private LinearLayout ll_chinese_ask;            //马上提问
    private LinearLayout herbalist_chinese_ll_question;    //中医问答库
    private LinearLayout herbalist_chinese_ll_zhenjiu;        //针灸治疗
    private LinearLayout herbalist_chinese_ll_zhongyi;        //中医疾病
    private LinearLayout herbalist_chinese_ll_jingluo;        //经络穴位
    private LinearLayout herbalist_chinese_ll_zuliao;        //偏方大全
    private LinearLayout herbalist_chinese_ll_guasha;        //刮痧疗法
    private LinearLayout herbalist_chinese_ll_meirong;        //美容减肥
    private LinearLayout herbalist_chinese_ll_shipin;        //食品功效
    private LinearLayout herbalist_chinese_ll_baojian;        //保健茶饮
    private LinearLayout herbalist_chinese_ll_zhongchengyao;//中成药
    private LinearLayout herbalist_chinese_ll_fangji;        //方剂查询
    private LinearLayout herbalist_chinese_ll_zhongyao;    //中药查询

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_herbalist_chinese, container, false);
        // Listeners must be attached before the view is returned, otherwise the first taps would
        // do nothing.
        initView(view);
        return view;
    }

    /**
     * 查找各入口布局并设置点击监听
     *
     * @param v 根布局
     */
    private void initView(View v) {
        // Each cast assumes the layout defines this id as a LinearLayout. A missing id yields null
        // and fails at the setOnClickListener call below.
        ll_chinese_ask = (LinearLayout) v.findViewById(R.id.ll_chinese_ask);
        herbalist_chinese_ll_question = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_question);
        herbalist_chinese_ll_zhenjiu = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_zhenjiu);
        herbalist_chinese_ll_zhongyi = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_zhongyi);
        herbalist_chinese_ll_jingluo = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_jingluo);
        herbalist_chinese_ll_zuliao = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_zuliao);
        herbalist_chinese_ll_guasha = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_guasha);
        herbalist_chinese_ll_meirong = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_meirong);
        herbalist_chinese_ll_shipin = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_shipin);
        herbalist_chinese_ll_baojian = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_baojian);
        herbalist_chinese_ll_zhongchengyao = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_zhongchengyao);
        herbalist_chinese_ll_fangji = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_fangji);
        herbalist_chinese_ll_zhongyao = (LinearLayout) v.findViewById(R.id.herbalist_chinese_ll_zhongyao);

        // A single shared listener serves all thirteen rows, so onClick must tell them apart by
        // view id.
        ll_chinese_ask.setOnClickListener(this);
        herbalist_chinese_ll_question.setOnClickListener(this);
        herbalist_chinese_ll_zhenjiu.setOnClickListener(this);
        herbalist_chinese_ll_zhongyi.setOnClickListener(this);
        herbalist_chinese_ll_jingluo.setOnClickListener(this);
        herbalist_chinese_ll_zuliao.setOnClickListener(this);
        herbalist_chinese_ll_guasha.setOnClickListener(this);
        herbalist_chinese_ll_meirong.setOnClickListener(this);
        herbalist_chinese_ll_shipin.setOnClickListener(this);
        herbalist_chinese_ll_baojian.setOnClickListener(this);
        herbalist_chinese_ll_zhongchengyao.setOnClickListener(this);
        herbalist_chinese_ll_fangji.setOnClickListener(this);
        herbalist_chinese_ll_zhongyao.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent is pre-built for the list activity so that the list cases only need to add
        // extras. The ask and question cases replace it with a different target.
        Intent intent = new Intent(getActivity(), HerbalistChineseListActivity.class);
        switch (v.getId()) {
            // The ask entry opens the message activity with no extras at all.
            case R.id.ll_chinese_ask:
                //马上提问
                intent = new Intent(getActivity(), HerbalistMsgActivity.class);

                break;
            // The question entry carries only a title and no table or flag.
            case R.id.herbalist_chinese_ll_question:
                //中医问答库
                intent = new Intent(getActivity(), HerbalistQuestionActivity.class);
                intent.putExtra("title", "中医问答库");
                break;
            case R.id.herbalist_chinese_ll_zuliao:
                //偏方大全
                intent.putExtra("table", "pianfang");
                intent.putExtra("title", "偏方大全");
                // "flag" is an int extra whose value here is 1, 2 or 3 depending on the entry.
                // This class only passes it on and never reads it.
                intent.putExtra("flag", 3);
                break;
            case R.id.herbalist_chinese_ll_zhongchengyao:
                //中成药
                intent.putExtra("table", "zhongchengyao");
                intent.putExtra("title", "中成药");
                intent.putExtra("flag", 1);
                break;
            case R.id.herbalist_chinese_ll_zhongyi:
                //中医疾病
                intent.putExtra("table", "jibing");
                intent.putExtra("title", "中医疾病");
                intent.putExtra("flag", 3);
                break;
            case R.id.herbalist_chinese_ll_jingluo:
                //经络穴位
                intent.putExtra("table", "jingluoxuewei");
                intent.putExtra("title", "经络穴位");
                intent.putExtra("flag", 2);
                break;
            case R.id.herbalist_chinese_ll_zhenjiu:
                //针灸治疗
                intent.putExtra("table", "zhenjiu");
                intent.putExtra("title", "针灸治疗");
                intent.putExtra("flag", 3);
                break;
            case R.id.herbalist_chinese_ll_guasha:
                //刮痧疗法
                intent.putExtra("table", "guasha");
                intent.putExtra("title", "刮痧疗法");
                intent.putExtra("flag", 2);
                break;
            case R.id.herbalist_chinese_ll_meirong:
                //美容减肥
                intent.putExtra("table", "meirong");
                intent.putExtra("title", "美容减肥");
                intent.putExtra("flag", 1);
                break;
            case R.id.herbalist_chinese_ll_zhongyao:
                //中药查询
                intent.putExtra("table", "zhongyao");
                intent.putExtra("title", "中药查询");
                intent.putExtra("flag", 2);
                break;
            case R.id.herbalist_chinese_ll_fangji:
                //方剂查询
                intent.putExtra("table", "fangji");
                intent.putExtra("title", "方剂查询");
                intent.putExtra("flag", 2);
                break;
            case R.id.herbalist_chinese_ll_shipin:
                //食品功效
                intent.putExtra("table", "shipinliaoxiao");
                intent.putExtra("title", "食品功效");
                intent.putExtra("flag", 2);
                break;
            case R.id.herbalist_chinese_ll_baojian:
                //保健茶饮
                intent.putExtra("table", "chayin");
                intent.putExtra("title", "保健茶饮");
                intent.putExtra("flag", 2);
                break;
            // An unmatched id keeps the pre-built list intent without any extras.
            default:
                break;
        }
        // Runs for every click, including the default case, so each tap launches exactly one
        // activity.
        startActivity(intent);
    }
}
