/*
 * Shows service packages as rows with an image, a name and a weekly price looked up in a separate
 * price list. The package list and the price list are supplied separately. setData, setPackPrice
 * and updatePackPrice do not redraw, while updateData appends packages and redraws. A tap opens
 * the package detail screen with the package, its image, the whole price list, and the owner
 * object. The owner object is passed as a doctor when it is an AskDoctorExpertInfo and otherwise
 * as a group.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.ServicePackageDetailActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorPackPriceInfo;
import com.pelbetia.info.DoctorPackageInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.utils.ImageLoaderUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import zjtr.client.android.R;

public class ServicePackageAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Owner of the packages. Click handling treats any value that is not an AskDoctorExpertInfo as
	 * a GroupExpertInfo.
	 */
	private Object object;
	private List<DoctorPackPriceInfo> packpricelist;
	private List<DoctorPackageInfo> doclist;
	public ServicePackageAdapter(Context mContext, Object mObject, List<DoctorPackageInfo> doclist) {
		this.context=mContext;
		object=mObject;
		this.doclist = doclist;
	}

	public void setData(List<DoctorPackageInfo> mlist){
		// Replaces the list without redrawing. A redraw from some later change, such as
		// updateData, will show it.
		doclist = mlist;
	}
	public void updateData(List<DoctorPackageInfo> mlist){
		// Appends into the current list object, which may be the one passed to the constructor, so
		// that list must accept addAll.
		doclist.addAll(mlist);
		notifyDataSetChanged();
	}
	public void setPackPrice(List<DoctorPackPriceInfo> packpricelist){
		this.packpricelist = packpricelist;
	}
	public void updatePackPrice(List<DoctorPackPriceInfo> packpricelist){
		// Appending has no effect until setPackPrice has supplied a list.
		if(this.packpricelist != null){
			this.packpricelist.addAll(packpricelist);
		}
	}
	@Override
	public int getCount() {
		return doclist.size();
	}

	@Override
	public Object getItem(int position) {
		return doclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// Inflated without a parent, so the layout's root layout params are not applied from a
			// parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_service_package_item,null);
			holder.iv_left = (ImageView)convertView.findViewById(R.id.iv_img_left);
			holder.tv_service_name = (TextView)convertView.findViewById(R.id.tv_service_name);
			holder.tv_service_price = (TextView)convertView.findViewById(R.id.tv_service_price);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		ImageLoaderUtils.displayImage(doclist.get(position).image, holder.iv_left , context.getResources().getDrawable(R.drawable.pic_nomal));
		holder.tv_service_name.setText(doclist.get(position).name);
		// Cleared first because a recycled row may still hold the previous package's price.
		holder.tv_service_price.setText("");
		if(packpricelist != null){
			// Only "week" prices are shown. If several match, the last one wins. A row with no
			// match shows no price text.
			for(int i = 0; i < packpricelist.size(); i++){
				DoctorPackPriceInfo info = packpricelist.get(i);
				if(info.pkid.equals(doclist.get(position)._id) && info.unit.equals("week")){
					try {
						// Prices are stored in hundredths. For example, 1990 becomes 19.9 and
						// shows "￥19.9/周", while 2000 becomes "￥20/周" because "#.##" drops
						// trailing zeros.
						float fl = (float) (info.price/100.0);
						String price = new DecimalFormat("#.##").format(fl) + "/周";
						holder.tv_service_price.setText("￥" + price);
					} catch (Exception e) {
					}
				}
			}
		}
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ServicePackageDetailActivity.class);
				intent.putExtra("info", (Serializable)doclist.get(position));
				intent.putExtra("img_id", doclist.get(position).image);
				// The whole price list is passed, not only this package's entries.
				intent.putExtra("packpricelist", (Serializable)packpricelist);
				if (object instanceof AskDoctorExpertInfo) {
					intent.putExtra("doctorInfo", (AskDoctorExpertInfo)object);
				} else {
					intent.putExtra("groupInfo", (GroupExpertInfo)object);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class Holder{
		public ImageView iv_left;
		public TextView tv_service_name;
		public TextView tv_service_price;
		
	}
}
