/*
 * Shows one service package passed in by the caller: its icon, name, weekly, monthly and yearly
 * prices, and a list of body entries parsed from the package's info text. On opening it shows a
 * loading dialog and asks the server for the package's products for the group or doctor, and the
 * shared handler stores them in productFamilyList. The confirm button only acts once that list is
 * non-empty. It then asks whether the package is usable. An empty-string answer opens
 * PriceSelectActivity with the doctor or group, products, prices and package. "complete" shows a
 * toast saying the package was already bought. Both replies go through one handler, keyed by
 * message.what.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorPackPriceInfo;
import com.pelbetia.info.DoctorPackageInfo;
import com.pelbetia.info.DoctorPackageInfoBody;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.ProductFamilyInfo;
import com.pelbetia.info.ServicePackageInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zjtr.client.android.R;

/**
 * 服务包详情
 */
public class ServicePackageDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;

    private DoctorPackageInfo info = null;				//套餐信息
    private AskDoctorExpertInfo doctorInfo;				//医生信息
    private GroupExpertInfo groupInfo;					//团队信息
    /**
     * Image id from the caller, handed to ImageLoaderUtils for the package icon.
     */
    private String img_id = "";
    /**
     * Logged-in user's uuid from preferences, "" when absent; it forms a path segment in every
     * request URL here.
     */
    private String uuid = "";

    private List<ServicePackageInfo> list = new ArrayList<ServicePackageInfo>();
    private List<DoctorPackageInfoBody> bodies = new ArrayList<DoctorPackageInfoBody>();
    /**
     * Pruned in place by initData to the entries whose pkid equals info._id, then forwarded as is
     * to PriceSelectActivity.
     */
    private List<DoctorPackPriceInfo> packpricelist;	//价格
    /**
     * Null until the product_flag reply arrives; onClick ignores the confirm button while it is
     * null or empty.
     */
    private List<ProductFamilyInfo> productFamilyList;	//对应商品id

    private TextView tv_title;						//标题
    private Button bt_sure;							//继续办理
    private ListView lv;
    private ImageView iv_img_left;					//图标
    private TextView tv_service_name;				//套餐名字
    private TextView tv_service_price_week;			//套餐价格
    private TextView tv_service_price_month;		//套餐价格
    private TextView tv_service_price_year;			//套餐价格

    /**
     * The two message.what codes let the single handler tell the usable-check reply from the
     * product-list reply.
     */
    private static final int usable_familydoctor = 1;
    private static final int product_flag = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        info = (DoctorPackageInfo) getIntent().getSerializableExtra("info");
        img_id = getIntent().getStringExtra("img_id");
        packpricelist = (List<DoctorPackPriceInfo>)getIntent().getSerializableExtra("packpricelist");
        uuid = prefrences.getString("login_uuid", "");
        // Either doctorInfo or groupInfo may be set. getProductID checks groupInfo first, while
        // onClick and the handler check doctorInfo first.
        doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
        groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");
        setContentView(R.layout.activity_service_package_detail);
        initView();
        initData();
    }



    /**
     * 初始化控件
     */
    private void initView(){
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home button is made visible when activityCount is 3 or more, or -1; otherwise it
        // keeps the visibility set in the layout.
        if(activityCount >= 3 || activityCount == -1){
            iv_home.setVisibility(View.VISIBLE);
        }
        iv_home.setOnClickListener(new View.OnClickListener(){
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

        iv_img_left = (ImageView) findViewById(R.id.iv_img_left);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_price_week = (TextView) findViewById(R.id.tv_service_price_week);
        tv_service_price_month = (TextView) findViewById(R.id.tv_service_price_month);
        tv_service_price_year = (TextView) findViewById(R.id.tv_service_price_year);
        lv = (ListView) findViewById(R.id.lv);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);
    }
    private void initData(){
        tv_title.setText("私人中医");
        ImageLoaderUtils.displayImage(img_id, iv_img_left, getResources().getDrawable(R.drawable.pic_nomal));
        tv_service_name.setText(info.name);

        if(info != null && packpricelist != null){
            // An explicit Iterator is used so entries can be removed while looping; removing
            // through the list inside a for-each would throw ConcurrentModificationException.
            for (Iterator<DoctorPackPriceInfo> it = packpricelist.iterator(); it.hasNext();){
                DoctorPackPriceInfo value = it.next();
                if(!value.pkid.equals(info._id)){
                    it.remove();
                }
            }
            for (int i = 0; i < packpricelist.size(); i++) {
                // This local info shadows the package field, so inside the loop info is a price
                // entry.
                DoctorPackPriceInfo info = packpricelist.get(i);
                // Units other than week, month and year are skipped. If two entries share a unit,
                // the later one's text wins.
                if(info.unit.equals("week")){
                    setPrice(info, "/周", tv_service_price_week);
                }else if(info.unit.equals("month")){
                    setPrice(info, "/月", tv_service_price_month);
                }else if(info.unit.equals("year")){
                    setPrice(info, "/年", tv_service_price_year);
                }
            }
        }
        // Replaces the initial empty list. MyAdapter reads bodies on every call and reports 0 rows
        // if the parser returns null.
        bodies = (List<DoctorPackageInfoBody>) ParserManager.getDoctorPackageBody(info.info);
        lv.setAdapter(new MyAdapter());
        // The dialog opened here is closed by the handler when the product reply arrives.
        showDialogFragment("");
        getProductID();
    }

    /**价格保留两位小数*/
    private void setPrice(DoctorPackPriceInfo info, String unit, TextView tv){
        try {
            // The price is divided by 100 to get yuan, and "#.##" keeps at most two decimals and
            // drops trailing zeros. For example, 1990 gives "￥19.9/月", 2000 gives "￥20/月" and 1999
            // gives "￥19.99/月".
            float yuan = (float) (info.price / 100.0);
            // 使用DecimalFormat对象进行模式格式化操作
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String price = decimalFormat.format(yuan)+unit;
            tv.setText("￥" + price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *	获取商品信息
     */
    private void getProductID() {
        // When neither groupInfo nor doctorInfo is set, the URL stays "" and is still passed to
        // requestData.
        String url = "";
        if(groupInfo != null){
            url = "http://203.0.113.10/users/query_pack_products/"+"group/"+uuid+"/"+groupInfo.uuid+"/"+info._id;
        }else if(doctorInfo != null){
            url = "http://203.0.113.10/users/query_pack_products/"+"doctor/"+uuid+"/"+doctorInfo.uuid+"/"+info._id;
        }
        Message message = handler.obtainMessage();
        // Tagging the message with product_flag makes the handler parse the reply as product data.
        message.what = product_flag;
        requestData(0, url, null, message);
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity starts finishing are dropped. Any other reply
            // first closes the loading dialog.
            if(!isFinishing()){
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json+++", json);
                Object object;

                switch (msg.what) {
                    case usable_familydoctor:
                        object = ParserManager.getUsableFamilydoctor(json);
                        object = onHandleErrorMessage(object);
                        // Only the string results "" (open price selection) and "complete"
                        // (already bought) trigger anything; other results and null are ignored.
                        if(object != null && ((String)object).equals("")){
                            Intent intent = new Intent(ServicePackageDetailActivity.this, PriceSelectActivity.class);
                            // If both are set, only doctorInfo is forwarded.
                            if(doctorInfo != null){
                                intent.putExtra("doctorInfo", doctorInfo);
                            }else if(groupInfo != null){
                                intent.putExtra("groupInfo", groupInfo);
                            }
                            intent.putExtra("product", (Serializable)productFamilyList);
                            intent.putExtra("packpricelist",(Serializable) packpricelist);
                            intent.putExtra("packageInfo", (Serializable) info);
                            startActivity(intent);
                        }else if (object != null && ((String)object).equals("complete")) {
                            ToastUtil.show(mContext, "您已经购买过该服务包", true);
                        }
                        break;
                    case product_flag:
                        object = ParserManager.getProductFamilyData(json);
                        object = onHandleErrorMessage(object);
                        if(object != null){
                            // Stored for the confirm button, which reads the first entry's
                            // sub_category and pack_id, and forwarded to PriceSelectActivity.
                            productFamilyList = (List<ProductFamilyInfo>) object;
                        }

                        break;

                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                Message message = handler.obtainMessage();
                message.what = usable_familydoctor;
                // Until the product list has loaded, pressing confirm does nothing, and no dialog
                // or request is made.
                if(productFamilyList != null && !productFamilyList.isEmpty()){
                    // The dialog is shown only once the product list is available for the request.
                    showDialogFragment("请稍候...");
                    if(doctorInfo != null){
                        // Only the first product's sub_category and pack_id are used; an empty
                        // list never reaches here.
                        requestData(0, "http://203.0.113.10/query/order/usable/familydoctor/sub_category/"+uuid+"/"+doctorInfo.uuid+"/"+productFamilyList.get(0).sub_category+"/"+productFamilyList.get(0).pack_id, null, message);
                    }else if(groupInfo != null){
                        requestData(0, "http://203.0.113.10/query/order/usable/gfamilydoctor/sub_category/"+uuid+"/"+groupInfo.uuid+"/"+productFamilyList.get(0).sub_category+"/"+productFamilyList.get(0).pack_id, null, message);
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row per body entry by position, showing its image, title and content. getItem and
     * getItemId carry no data.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return bodies != null?bodies.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, but its child views are looked up again on
            // every call.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.activity_service_package_detail_item, null);
            }
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_service_content);
            ImageLoaderUtils.displayImage(bodies.get(position).image, iv_img, getResources().getDrawable(R.drawable.pic_nomal));

            tv_name.setText(bodies.get(position).title);
            tv_content.setText(bodies.get(position).content);
            return convertView;
        }

    }
}
