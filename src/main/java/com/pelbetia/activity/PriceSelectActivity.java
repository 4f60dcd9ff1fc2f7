/*
 * Shows a doctor's or a group's profile and lets the user pick a weekly, monthly or yearly
 * package, then opens the payment screen for the picked product. onCreate reads the serialized
 * extras and sets the title, then initView binds the views and fills the header through setData or
 * setDataGroup. Both of those call pickWhichPrice to write prices into the radio buttons. The
 * checked radio button selects currentProduct through getCurrentProduct, once at start and again
 * on every change, and toPayPage sends that product on. Doctor info is checked before group info
 * at each branch.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorPackPriceInfo;
import com.pelbetia.info.DoctorPackageInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.ProductFamilyInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

import zjtr.client.android.R;

/**
 * 包服务价格选择页
 */
public class PriceSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_image;
    private TextView tv_name;
    private TextView tv_hospital;
    private TextView tv_doctorType;
    private TextView tv_buy_count;
    private RatingBar rg_bar;
    private TextView tv_rate;
    private TextView tv_content;
    private RadioGroup rg;
    private RadioButton rb_week;
    private RadioButton rb_month;
    private RadioButton rb_year;
    private Button bt_sure;
    private GroupExpertInfo groupInfo;                                                                          // 群信息
    private AskDoctorExpertInfo doctorExpertInfo;                                                // 医生信息
    private List<DoctorPackPriceInfo> packpricelist;                                                // 包服务价格信息
    private DoctorPackageInfo info = null;
    private LinearLayout ll_ratingBar;

    private List<ProductFamilyInfo> productFamilyList;                                            // 产品信息
    /**
     * Stays null until a radio unit matches a product description; toPayPage will not open the
     * payment page while it is null.
     */
    private ProductFamilyInfo currentProduct;                                                    // 当前选中价格

    /**
     * Reused across loop iterations in pickWhichPrice, so it holds the text of the most recently
     * formatted price.
     */
    private String price = "";
    private ImageView iv_back;
    private final int usable_familydoctor = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priceselect);
        groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");
        packpricelist = (List<DoctorPackPriceInfo>) getIntent().getSerializableExtra("packpricelist");
        productFamilyList = (List<ProductFamilyInfo>) getIntent().getSerializableExtra("product");
        doctorExpertInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
        info = (DoctorPackageInfo) getIntent().getSerializableExtra("packageInfo");
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is made visible only when activityCount is at least 3 or equals -1;
        // otherwise it keeps the visibility set in the layout.
        if ((activityCount >= 3 || activityCount == -1)) {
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
        // The doctor's name wins; the group's organization is used only when no doctor info was
        // passed.
        if (doctorExpertInfo != null)
            tv_title.setText(doctorExpertInfo.name);
        else if (groupInfo != null) {
            tv_title.setText(groupInfo.orgnization);
        }
        initView();
    }

    /**
     * @Title: initView
     * @Description: 初始化元素、值、事件
     */
    private void initView() {
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
        rg_bar = (RatingBar) findViewById(R.id.rg_bar);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_ratingBar = (LinearLayout) findViewById(R.id.ll_ratingBar);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb_week = (RadioButton) findViewById(R.id.rb_week);
        rb_month = (RadioButton) findViewById(R.id.rb_month);
        rb_year = (RadioButton) findViewById(R.id.rb_year);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);
        // Same precedence as the title; if neither doctor nor group info is present, the header
        // stays empty and the radio buttons keep their layout text.
        if (doctorExpertInfo != null)
            setData();
        else if (groupInfo != null) {
            setDataGroup();
        }
        // Picks the product for the button already checked in the layout, because the listener
        // attached below only reacts to later changes.
        if (rb_week.isChecked()) {
            getCurrentProduct("周");
        } else if (rb_month.isChecked()) {
            getCurrentProduct("月");
        } else if (rb_year.isChecked()) {
            getCurrentProduct("年");
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to the Chinese unit character (周 week, 月 month, 年 year) that
                // getCurrentProduct looks for in product descriptions.
                switch (checkedId) {
                    case R.id.rb_week:
                        getCurrentProduct("周");
                        break;
                    case R.id.rb_month:
                        getCurrentProduct("月");
                        break;
                    case R.id.rb_year:
                        getCurrentProduct("年");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Group header: the image URL is uuid plus updatetime as a query, so a new updatetime yields a
     * different URL. Title type, skill text and the rating row are hidden for groups.
     */
    private void setDataGroup() {
        /** 设置图标 */
        ImageLoaderUtils.displayImage(
                "http://images.example/" + groupInfo.uuid + "?" + groupInfo.updatetime, iv_image,
                R.drawable.pic_nomal);
        tv_name.setText(groupInfo.orgnization);
        tv_hospital.setText(groupInfo.area);
        tv_doctorType.setVisibility(View.GONE);
        tv_content.setVisibility(View.GONE);
        ll_ratingBar.setVisibility(View.GONE);
        pickWhichPrice();
    }

    /**
     * @Title: getCurrentProduct
     * @Description: 获取当前选中的包服务
     */
    private void getCurrentProduct(String unit) {
        // Scans the whole list and keeps the last product whose description contains the unit; if
        // none matches, currentProduct keeps its previous value, possibly null. productFamilyList
        // must already be set from the "product" extra.
        for (int i = 0; i < productFamilyList.size(); i++) {
            if (productFamilyList.get(i).description.contains(unit)) {
                currentProduct = productFamilyList.get(i);
            }
        }
    }

    /**
     * @Title: setData
     * @Description: 设置数据
     */
    private void setData() {
        /** 设置图标 */
        ImageLoaderUtils.displayImage(
                "http://images.example/" + doctorExpertInfo.uuid + "?" + doctorExpertInfo.updatetime,
                iv_image, R.drawable.pic_nomal);
        tv_name.setText(doctorExpertInfo.name);
        tv_hospital.setText(doctorExpertInfo.orgnization);
        tv_buy_count.setText(doctorExpertInfo.bought);
        if (TextUtils.isEmpty(doctorExpertInfo.title)) {
            tv_doctorType.setVisibility(View.GONE);
        } else {
            tv_doctorType.setText(doctorExpertInfo.title);
        }
        /** 设置评分星级 */
        float scale = 0;
        String rate_score = "0";
        try {
            // Average rating is rate divided by rated, e.g. rate "45" and rated "10" give 4.5,
            // shown as "4.5" and 4.5 stars. A zero count is skipped so no division by zero
            // happens, and any parse failure leaves the score at "0" and zero stars.
            if (!TextUtils.isEmpty(doctorExpertInfo.rated) && !TextUtils.isEmpty(doctorExpertInfo.rate)) {
                if (Float.parseFloat(doctorExpertInfo.rated) != 0) {
                    // rate is parsed as an integer and rated as a float, so a decimal rate string
                    // throws and falls back to zero.
                    scale = Integer.parseInt(doctorExpertInfo.rate) / Float.parseFloat(doctorExpertInfo.rated);
                    rate_score = new java.text.DecimalFormat("#.0").format(scale);
                }
            }
        } catch (Exception e1) {
        }
        tv_rate.setText(rate_score);
        rg_bar.setRating(scale);
        tv_content.setText(doctorExpertInfo.skill);
        pickWhichPrice();
    }

    /**
     * Writes one label per price entry into the matching radio button; units other than week,
     * month or year are ignored, and a later entry with the same unit overwrites an earlier one. A
     * null list leaves the layout text in place.
     */
    private void pickWhichPrice() {
        if (packpricelist != null)
            for (int i = 0; i < packpricelist.size(); i++) {
                DoctorPackPriceInfo l_packPriceInfo = packpricelist.get(i);
                try {
                    // The stored price is treated as hundredths: 1990 becomes 19.9 and formats as
                    // "19.9", while 2000 formats as "20" because "#.##" drops trailing zeros.
                    float newprice = (float) (l_packPriceInfo.price / 100.0);
                    price = new DecimalFormat("#.##").format(newprice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (l_packPriceInfo.unit.equals("week")) {
                    String priceStr = "包周：￥" + price + "/周";
                    SpannableString spanString = new SpannableString(priceStr);
                    TextAppearanceSpan redSpan = new TextAppearanceSpan(this, R.style.style_radio_red);
                    // The prefix before ￥ is three characters long, so the span starts at ￥ and
                    // its exclusive end covers the yuan sign plus the price; for "19.9" it spans
                    // indexes 3 to 8, leaving the "/周" suffix unstyled.
                    spanString.setSpan(redSpan, 3, 3 + price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rb_week.setText(spanString, TextView.BufferType.SPANNABLE);
                } else if (l_packPriceInfo.unit.equals("month")) {
                    String priceStr = "包月：￥" + price + "/月";
                    SpannableString spanString = new SpannableString(priceStr);
                    TextAppearanceSpan redSpan = new TextAppearanceSpan(this, R.style.style_radio_red);
                    spanString.setSpan(redSpan, 3, 3 + price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rb_month.setText(spanString, TextView.BufferType.SPANNABLE);
                } else if (l_packPriceInfo.unit.equals("year")) {
                    String priceStr = "包年：￥" + price + "/年";
                    SpannableString spanString = new SpannableString(priceStr);
                    TextAppearanceSpan redSpan = new TextAppearanceSpan(this, R.style.style_radio_red);
                    spanString.setSpan(redSpan, 3, 3 + price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rb_year.setText(spanString, TextView.BufferType.SPANNABLE);
                }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart and onResume here, onPageEnd and onPause in
        // onPause, all keyed by the simple class name.
        MobclickAgent.onPageStart(PriceSelectActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PriceSelectActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // This case has no break and falls into default, which only breaks, so nothing else
            // runs.
            case R.id.bt_sure:
                toPayPage();
            default:
                break;
        }
    }

    private void toPayPage() {
        // For a doctor, all three family price strings being empty stops the flow with a "no price
        // set" toast; the group path skips this check and goes straight to the product test.
        if ((doctorExpertInfo != null && TextUtils.isEmpty(doctorExpertInfo.family_weekprice)
                && TextUtils.isEmpty(doctorExpertInfo.family_monthprice) && TextUtils
                .isEmpty(doctorExpertInfo.family_yearprice))) {
            ToastUtil.show(mContext, "该医生未设置价格", true);
        } else {
            if (currentProduct == null) {
                ToastUtil.show(mContext, "获取数据失败", true);
            } else {
                // Only one of doctor or group info is passed, with doctor info taking precedence,
                // matching how the header was filled.
                Intent l_intent = new Intent(mContext, GroupPrivateServicePayActivity.class);
                if (doctorExpertInfo != null) {
                    l_intent.putExtra("doctorInfo", doctorExpertInfo);
                } else if (groupInfo != null) {
                    l_intent.putExtra("groupInfo", groupInfo);
                }
                l_intent.putExtra("product", currentProduct); // 产品信息
                // The payment page receives the product's amount as "price", not the formatted
                // label text shown on the radio buttons.
                l_intent.putExtra("price", currentProduct.amount);
                startActivity(l_intent);
            }
        }

    }

}
