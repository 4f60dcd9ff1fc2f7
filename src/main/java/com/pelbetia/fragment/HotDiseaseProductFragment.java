/*
 * Shows a pull-to-refresh list of hot goods fetched for the current uuid, and opens
 * TehuiDetailActivity when a row is tapped. Pulling down or calling p_startpullDown loads the
 * first page. Pulling up sends the updatetime of the last loaded item to fetch the next page. Both
 * paths go through users_hot_goods, whose reply comes back in handler; the flag field set just
 * before the request tells handler whether to replace the shared list or append to it. MyAdapter
 * renders that same list, and the click listener reads it again to build the detail Intent,
 * choosing the price by the item's tag.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.NumberToChinese;
import com.pelbetia.vipprivilege.TehuiDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class HotDiseaseProductFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{

    private View view;
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout ll_public_no_data;//无数据显示
    private MyAdapter myAdapter;
    private ListView listview;
    /**
     * Set by the refresh callbacks before each request: 0 means the next reply replaces list, 1
     * means it is appended. Only one value is kept, so handler acts on whichever pull set it last.
     */
    private int flag=0;
    /**
     * Shared by the adapter, the click listener and handler; it is cleared and filled only inside
     * handler.handleMessage.
     */
    private List<VipGroupgoodInfo> list=new ArrayList<>();

    public HotDiseaseProductFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the XML root are not applied.
        view=inflater.inflate(R.layout.fragment_hotdisease_product,null);
        initView();
        return view;
    }

    private void initView() {
        ll_public_no_data=(LinearLayout)view.findViewById(R.id.ll_public_no_data);
        ll_public_no_data.setOnClickListener(this);
        mPullRefreshListView=(PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down gesture (first page) and the pull-up gesture (next page),
        // which reach onPullDownToRefresh and onPullUpToRefresh through the listener set below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview=mPullRefreshListView.getRefreshableView();
        // Paging is driven only by pull-up; reaching the last visible item does nothing.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        myAdapter=new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh ListView has a header row at position 0, so the row position
                // is one ahead of the index in list.
                VipGroupgoodInfo vipGroupgoodInfo=list.get(position-1);
                Intent intent=new Intent(getActivity(), TehuiDetailActivity.class);
                intent.putExtra("sketch",vipGroupgoodInfo.sketch);
                intent.putExtra("title",vipGroupgoodInfo.title);
                intent.putExtra("desc",vipGroupgoodInfo.desc);
                // attach.product is dereferenced for pid, gid and postage, so every tapped item
                // needs a non-null attach and product.
                intent.putExtra("pid", vipGroupgoodInfo.attach.product._id);
                intent.putExtra("flag", vipGroupgoodInfo.flag);
                intent.putExtra("gid", vipGroupgoodInfo.attach.product.gid);
                intent.putExtra("ggid", vipGroupgoodInfo._id);
                intent.putExtra("tuijian", vipGroupgoodInfo.tuijian);
                intent.putExtra("postage",vipGroupgoodInfo.attach.product.postage);
                //如果是特惠商品走这个方法不用计算
                if(list.get(position-1).tag.equals("specials")){
                    // amount is divided by 100 and formatted with at most two decimals and no
                    // trailing zeros; for example, 1990 becomes "19.9" and 2000 becomes "20".
                    intent.putExtra("price", new DecimalFormat("#.##").format((double) vipGroupgoodInfo.attach.product.amount / 100));
                }
                //如果是会员折扣商品，进来要判断是否是会员，如果是会员则按折扣计算，如果不是则不计算
                else if (list.get(position - 1).tag.equals("discount")){
                    // vip is compared with the string "true"; any other value gets the
                    // undiscounted amount. For example, price 2000 with discount 85 gives
                    // 2000*85/100/100.0 = 17.0, formatted as "17".
                    if (vip.equals("true")) {
                        intent.putExtra("price", new DecimalFormat("#.##").format(vipGroupgoodInfo.price * vipGroupgoodInfo.group.discount / 100 / 100.0));
                    }else {
                        intent.putExtra("price", new DecimalFormat("#.##").format((double) vipGroupgoodInfo.attach.product.amount / 100));
                    }
                }else {
                    // Items whose tag is neither specials nor discount are priced the same way as
                    // specials.
                    intent.putExtra("price", new DecimalFormat("#.##").format((double) vipGroupgoodInfo.attach.product.amount / 100));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void p_startpullDown(){
        // The 300 ms delay posts the work after the current frame. setRefreshing starts the
        // refresh state, and the library then calls the refresh listener, which loads the first
        // page. The empty view is hidden first so the spinner is visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_public_no_data.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setRefreshing();
            }
        }, 300);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag=0;
        users_hot_goods("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // An empty list has no last updatetime to page from, so the pull-up spinner is just
        // stopped.
        if (list.size() != 0) {
            flag=1;
            // The last item's updatetime is the paging cursor; concatenating it with an empty
            // string turns the value into request text.
            users_hot_goods(""+list.get(list.size()-1).updatetime);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Message code for this request; handler switches on it.
     */
    private final int users_hot_goods=1;
    private void users_hot_goods(String updatetime) {
        // uuid is appended as the final path segment of the request URL.
        String url= "http://203.0.113.10/users/hot/goods/" + uuid;

        Map<String,String> map=new HashMap<String, String>();
        map.put("bzh",getRequest_key());
        // The first page leaves the updatetime key out entirely instead of sending an empty value.
        if(!TextUtils.isEmpty(updatetime)){
            map.put("updatetime",updatetime);
        }
        // Obtaining the Message from handler makes handler its target, so when the message is sent
        // the reply text in msg.obj reaches handleMessage with what set to users_hot_goods.
        Message msg=handler.obtainMessage();
        msg.what=users_hot_goods;
        requestData(1, url, map, msg);
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after the fragment is detached or while the activity is
            // finishing are dropped, so no views are touched once they are gone.
            if (getActivity() != null && !getActivity().isFinishing()) {
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what){
                    case users_hot_goods:
                        Object obj=onHandleErrorMessage(ParserManager.getVipGroupgoodInfos(json));
                        // The spinner is stopped whether or not parsing succeeded.
                        mPullRefreshListView.onRefreshComplete();
                        // On a parse or server error, obj is null. The list and empty view are
                        // then left unchanged.
                        if(obj!=null){
                            List<VipGroupgoodInfo> list2=(List<VipGroupgoodInfo>)obj;
                            // A first-page reply (flag 0) replaces the old items; a next-page
                            // reply is appended to them.
                            if(flag==0){
                                list.clear();
                            }
                            list.addAll(list2);
                            // The choice between the empty view and the list uses the combined
                            // list, so an empty next page keeps the items already loaded on
                            // screen.
                            if(list.size()==0){
                                ll_public_no_data.setVisibility(View.VISIBLE);
                                mPullRefreshListView.setVisibility(View.GONE);
                            }else{
                                ll_public_no_data.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.VISIBLE);
                            }
                            myAdapter.notifyDataSetChanged();
                        }

                        break;
                }
            }
        }
    };

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list!=null?list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            // Rows are recycled: a new row caches its child views in a ViewHolder stored as the
            // tag, and a reused row reads them back from the tag.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(getActivity()).inflate(R.layout.vip_tehui_list_item2,null);
                viewHolder.ll_out=(LinearLayout) convertView.findViewById(R.id.ll_out);
                viewHolder.img=(ImageView)convertView.findViewById(R.id.img);
                viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
                viewHolder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
                viewHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
                viewHolder.tv_dz_price=(TextView)convertView.findViewById(R.id.tv_dz_price);
                viewHolder.tv_group_name=(TextView)convertView.findViewById(R.id.tv_group_name);
                viewHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
                viewHolder.tag_textview=(TextView)convertView.findViewById(R.id.tag_textview);
                viewHolder.tv_sale_count=(TextView)convertView.findViewById(R.id.tv_sale_count);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Reapplied on every bind, so a recycled row always gets the same background.
            viewHolder.ll_out.setBackgroundResource(R.drawable.selector_personalcenter2);
            VipGroupgoodInfo vipGroupgoodInfo=list.get(position);
            ImageLoaderUtils.displayImage(vipGroupgoodInfo.image,viewHolder.img, R.drawable.pic_nomal);
            viewHolder.tv_title.setText(vipGroupgoodInfo.title);
            viewHolder.tv_desc.setText(vipGroupgoodInfo.sketch);
            if(vipGroupgoodInfo.tag.equals("specials")){//特惠
                // For specials, the original price comes from priceshow and the current price from
                // price, both divided by 100 for display.
                String str = "原价￥" + new DecimalFormat("#.##").format((double) vipGroupgoodInfo.priceshow / 100);
                SpannableString spannableString = new SpannableString(str);
                // The two-character label is styled black and the rest, from index 2 (the currency
                // sign and number), red. The ranges do not overlap, so the order of the two
                // setSpan calls does not matter.
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(spannableString, TextView.BufferType.SPANNABLE);

                String str2 = "现价￥" + new DecimalFormat("#.##").format((double) vipGroupgoodInfo.price / 100);
                SpannableString spannableString2 = new SpannableString(str2);
                spannableString2.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_red), 2, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString2.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // Every branch sets the visibility of tv_dz_price and tag_textview because a
                // recycled row keeps whatever state the previous item left.
                viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
                viewHolder.tv_dz_price.setText(spannableString2, TextView.BufferType.SPANNABLE);
                viewHolder.tag_textview.setVisibility(View.GONE);

            }else if(vipGroupgoodInfo.tag.equals("discount")){//折扣
                String str = "原价￥" + new DecimalFormat("#.##").format((double) vipGroupgoodInfo.price / 100);
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(spannableString, TextView.BufferType.SPANNABLE);

                // Same member-price formula as the click listener, e.g. price 2000 with discount
                // 85 shows "17". Here it is shown whether or not the user is a vip.
                String str2 = "会员折扣价￥" + new DecimalFormat("#.##").format(vipGroupgoodInfo.price *vipGroupgoodInfo.group. discount /100/100.0);
                SpannableString spannableString2 = new SpannableString(str2);
                // The member-price label is five characters long, so the black and red ranges
                // split at index 5 instead of 2.
                spannableString2.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_red), 5, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString2.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_black), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
                viewHolder.tv_dz_price.setText(spannableString2, TextView.BufferType.SPANNABLE);
                viewHolder.tag_textview.setVisibility(View.VISIBLE);
            }else{//正常
                // Ordinary items show only the current price; the second price line and the
                // discount badge are hidden.
                String str = "现价￥" + new DecimalFormat("#.##").format((double) vipGroupgoodInfo.price / 100);
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_red), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.style_scard_black), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_price.setText(spannableString, TextView.BufferType.SPANNABLE);
                viewHolder.tv_dz_price.setVisibility(View.GONE);
                viewHolder.tag_textview.setVisibility(View.GONE);
            }
            viewHolder.tv_sale_count.setText("销售数量：" + vipGroupgoodInfo.bought);
            viewHolder.tv_group_name.setText(vipGroupgoodInfo.gname);
            viewHolder.tv_address.setText(vipGroupgoodInfo.city);
            // The badge text is set for every row but is visible only for discount items; group is
            // dereferenced here for every item, so it must be non-null.
            viewHolder.tag_textview.setText(NumberToChinese.getDiscount(vipGroupgoodInfo.group.discount + "") + "折优惠");
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder{
        LinearLayout ll_out;
        ImageView img;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_dz_price;
        TextView tv_group_name;
        TextView tv_address;
        TextView tag_textview;
        TextView tv_sale_count;
    }

}
