/*
 * Binds a list of GroupTeseInfo records to rows inflated from group_tese_item, and reuses row
 * views through a holder kept in each view's tag. Each row shows an image and a title, then picks
 * one of three price layouts from the record's tag. "specials" shows priceshow and then price,
 * "discount" shows price and then price scaled by the discount percentage, and any other tag shows
 * only the attached product's amount. setData swaps in a new list and asks the list view to
 * redraw.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.GroupTeseInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.OthersUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class GroupTeseAdapter extends BaseAdapter {
	private Context context;
	private List<GroupTeseInfo> list = new ArrayList<GroupTeseInfo>();

	public GroupTeseAdapter(Context mContext, List<GroupTeseInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	/**
	 * Stores the caller's list reference itself, then notifies so the list view calls getCount and
	 * getView again against the new data.
	 */
	public void setData(List<GroupTeseInfo> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder = null;
		// A fresh row is inflated with the parent passed but attach set to false, so layout params
		// come from the parent while the list view still does the attaching.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_tese_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_descption = (TextView) convertView
					.findViewById(R.id.tv_descption);
			viewHolder.tv_value = (TextView) convertView
					.findViewById(R.id.tv_value);
			viewHolder.tv_value2 = (TextView) convertView
					.findViewById(R.id.tv_value2);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_price_discount = (TextView) convertView
					.findViewById(R.id.tv_price_discount);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GroupTeseInfo info = list.get(position);

		ImageLoaderUtils.displayImage(info.image, viewHolder.iv_image,
				R.drawable.pic_nomal);
		viewHolder.tv_name.setText(info.title);

		// The description is hidden for every tag, so a recycled row can never show a leftover
		// description.
		viewHolder.tv_descption.setVisibility(View.GONE);

		// tag must be non-null, because equals is called on it directly.
		if (info.tag.equals("specials")) {
			// Each branch sets the visibility of all four price views, because a reused row may
			// still carry the visibility from another tag's layout.
			viewHolder.tv_value.setVisibility(View.VISIBLE);
			viewHolder.tv_price.setVisibility(View.VISIBLE);
			viewHolder.tv_value2.setVisibility(View.VISIBLE);
			viewHolder.tv_price_discount.setVisibility(View.VISIBLE);
			viewHolder.tv_value.setText("原价:");
			viewHolder.tv_value2.setText("现价:");
			OthersUtils.setPrice(viewHolder.tv_price, info.priceshow);
			OthersUtils.setPrice(viewHolder.tv_price_discount, info.price);

		} else if (info.tag.equals("discount")) {
			viewHolder.tv_value.setVisibility(View.VISIBLE);
			viewHolder.tv_value2.setVisibility(View.VISIBLE);
			viewHolder.tv_price_discount.setVisibility(View.VISIBLE);
			viewHolder.tv_price.setVisibility(View.VISIBLE);
			viewHolder.tv_value.setText("现价:");
			viewHolder.tv_value2.setText("会员折扣价:");

			OthersUtils.setPrice(viewHolder.tv_price, info.price);
			// The discount is a percentage, so price 2000 with discount 85 shows 2000 * 85 / 100.0
			// = 1700.0.
			OthersUtils.setPrice(viewHolder.tv_price_discount,
					(info.price * info.discount / 100.0));
		} else {
			viewHolder.tv_value.setVisibility(View.VISIBLE);
			viewHolder.tv_price.setVisibility(View.VISIBLE);
			viewHolder.tv_value2.setVisibility(View.GONE);
			viewHolder.tv_price_discount.setVisibility(View.GONE);
			viewHolder.tv_value.setText("现价:");
			// For any tag other than the two above, attach and its product must both be non-null.
			OthersUtils.setPrice(viewHolder.tv_price, info.attach.product.amount);
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views, so findViewById runs only once for each inflated row.
	 */
	public class ViewHolder {
		public ImageView iv_image;
		public TextView tv_name, tv_descption, tv_value, tv_value2, tv_price,
				tv_price_discount;
	}
}
