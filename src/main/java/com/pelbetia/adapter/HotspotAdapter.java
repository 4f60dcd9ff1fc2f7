/*
 * Fills vip_tehui_list_item rows with VipGroupgoodInfo records: image, title, sketch, sold count,
 * and the group's orgnization and city. It also writes one or two styled price lines. Stored
 * prices are divided by 100 and formatted with at most two decimals. The tag chooses the lines:
 * "specials" shows priceshow and price, "discount" shows price and a member price scaled by
 * group.discount, and other tags show price alone with the second line hidden. In every price line
 * the label text gets style_scard_black and the amount gets style_scard_red.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.utils.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.List;

import zjtr.client.android.R;

public class HotspotAdapter extends BaseAdapter {

	private Context mContext;
	private List<VipGroupgoodInfo> list;

	public HotspotAdapter(Context context,List<VipGroupgoodInfo> list) {
		this.mContext = context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		// Unlike getItemId, which is always 0, this returns the actual record at position i.
		return list.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
		
			convertView=LayoutInflater.from(mContext).inflate(R.layout.vip_tehui_list_item, null);
			viewHolder.img=(ImageView) convertView.findViewById(R.id.img);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.tv_sale_count=(TextView) convertView.findViewById(R.id.tv_sale_count);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_dz_price=(TextView) convertView.findViewById(R.id.tv_dz_price);
			viewHolder.tv_group_name=(TextView) convertView.findViewById(R.id.tv_group_name);
			viewHolder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		VipGroupgoodInfo vipGroupgoodInfo=list.get(i);
		ImageLoaderUtils.displayImage(vipGroupgoodInfo.image, viewHolder.img, R.drawable.pic_nomal);
		viewHolder.tv_title.setText(vipGroupgoodInfo.title);
		viewHolder.tv_desc.setText(vipGroupgoodInfo.sketch);
		viewHolder.tv_sale_count.setText("销售数量："+vipGroupgoodInfo.bought);
		// tag must be non-null here, since equals is called on it.
		if (vipGroupgoodInfo.tag.equals("specials")) {
			//原价
			String priceStr="原价￥"+new DecimalFormat("#.##").format((double)vipGroupgoodInfo.priceshow/100);
			SpannableString style=new SpannableString(priceStr);
			// The red span starts at index 2, just past the two-character label, so the currency
			// sign and the digits are red and the label is black.
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_price.setText(style, TextView.BufferType.SPANNABLE);
			//现价
			String priceStr2="现价￥"+new DecimalFormat("#.##").format((double)vipGroupgoodInfo.price/100);
			SpannableString style2=new SpannableString(priceStr2);
			style2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, priceStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_dz_price.setText(style2, TextView.BufferType.SPANNABLE);
			// The second line is made visible again here, because a reused row may have hidden it
			// in the last branch.
			viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
		}else if (vipGroupgoodInfo.tag.equals("discount")) {//折扣
			//原价
			String priceStr="原价￥"+new DecimalFormat("#.##").format((double)vipGroupgoodInfo.price/100);
			SpannableString style=new SpannableString(priceStr);
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_price.setText(style, TextView.BufferType.SPANNABLE);
			//会员折扣价
			String priceStr2="会员折扣价￥"+new DecimalFormat("#.##").format(vipGroupgoodInfo.price*vipGroupgoodInfo.group.discount/100/100.0);
			SpannableString style2=new SpannableString(priceStr2);
			// The split point is 5 here, because this label is five characters long instead of
			// two.
			style2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 5, priceStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style2.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_dz_price.setText(style2, TextView.BufferType.SPANNABLE);
			viewHolder.tv_dz_price.setVisibility(View.VISIBLE);
		} else {
			//现价
			String priceStr="现价￥"+new DecimalFormat("#.##").format((double)vipGroupgoodInfo.price/100);
			SpannableString style=new SpannableString(priceStr);
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_red), 2, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(mContext, R.style.style_scard_black), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_price.setText(style, TextView.BufferType.SPANNABLE);
			viewHolder.tv_dz_price.setVisibility(View.GONE);
		}
		
		// group must be non-null for every row, not only for discount rows.
		viewHolder.tv_group_name.setText(vipGroupgoodInfo.group.orgnization);
		viewHolder.tv_address.setText(vipGroupgoodInfo.group.city);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv_title , tv_desc , tv_sale_count , tv_group_name , tv_address , tv_price , tv_dz_price;
	}


}
