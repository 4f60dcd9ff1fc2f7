/*
 * List adapter for doctor rows. It binds each AskDoctorExpertInfo to a recycled row view and
 * decides where a tap on the row navigates. Two inputs drive the rows: the doctor list from
 * setData and the list of doctor uuids from setStringData. Whenever either is set, each doctor's
 * isOnline is rewritten to "1" or "0" by membership in the uuid list, and the list is sorted
 * online-first. The flag string set through setFlag changes how hospital and price are shown and
 * which screen and extras a tap opens. gid, card_no, servicecard and tuijian are forwarded as
 * extras, and groupName is also shown as the hospital on the group screen.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.DoctorExpertInfoActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.ServiceCardInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.view.TagTextView2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zjtr.client.android.R;

public class AskDoctorExpertAdapter extends BaseAdapter {
	private Context context;
	private List<AskDoctorExpertInfo> list;
	/**
	 * Uuids treated as online. It starts empty, so until setStringData runs, setData marks every
	 * doctor offline.
	 */
	private List<String> list_doctor=new ArrayList<String>();
	/**
	 * Screen marker compared in getView and in the click routing. The empty default matches none
	 * of the named values.
	 */
	private String flag="";
	private String gid="";
	private ServiceCardInfo servicecard;
	private String card_no;
	private String groupName="";
	private String category;
	private boolean tuijian;
	
	public AskDoctorExpertAdapter(Context mContext, List<AskDoctorExpertInfo> mlist, String category) {
		context = mContext;
		list = mlist;
		this.category = category;
	}
	/**
	 * Keeps the given list by reference, so the caller's list is changed in place: isOnline is
	 * overwritten and the sort reorders it.
	 */
	public void setData(List<AskDoctorExpertInfo> mlist, String category) {
		list = mlist;
		this.category = category;
		for (int i = 0; i < list.size(); i++) {
			if ( list_doctor.contains(list.get(i).uuid)) {
				list.get(i).isOnline = "1";
			}else{
				list.get(i).isOnline = "0";
			}
		}
		Collections.sort(list,comparator);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Requires a non-null list from the constructor or setData, since it iterates list right away.
	 */
	public void setStringData(List<String> mlist) {
		list_doctor = mlist;
			for (int i = 0; i < list.size(); i++) {
				if ( list_doctor.contains(list.get(i).uuid)) {
					list.get(i).isOnline = "1";
				}else{
					list.get(i).isOnline = "0";
				}
			}
		Collections.sort(list,comparator);
		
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
		// When convertView is recycled, its Holder comes back from the tag, so the views still
		// show the previous row's values until overwritten below.
		final AskDoctorExpertInfo info = list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ask_expert_item, parent, false);
			holder = new Holder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			holder.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
			holder.tv_tuwen = (TextView) convertView.findViewById(R.id.tv_tuwen);
			holder.textView2 = (TagTextView2) convertView.findViewById(R.id.iv_left);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
	   // The badge follows the doctor's own tuijian flag. The adapter-level tuijian field is only
	   // passed on in the group click branch.
	   if(info.tuijian){
		   holder.textView2.setVisibility(View.VISIBLE);
		   holder.textView2.setText("明星医生");
	   }else{
		   holder.textView2.setVisibility(View.GONE);
	   }
		 holder.tv_time2.setVisibility(View.GONE);
	 	 // Online status here is checked against list_doctor directly rather than the isOnline
	 	 // field. A null list hides the label.
	 	 if(list_doctor==null){
			 holder.tv_online.setVisibility(View.GONE);
		 }else if (list_doctor.contains(info.uuid)) {
			 holder.tv_online.setText(" (在线)");
			 holder.tv_online.setTextColor(Color.parseColor("#27BCE4"));
		 }else {
			 holder.tv_online.setText(" (预约)");
			 holder.tv_online.setTextColor(Color.parseColor("#000000"));
		 }

		// The image URL appends updatetime as a query, so a changed updatetime gives a different
		// URL for the same uuid.
		ImageLoaderUtils.displayImage("http://portal.example/" + info.uuid + "?"+ info.updatetime, holder.iv_image, R.drawable.pic_nomal);
		holder.tv_name.setText(info.name);
		if(flag.equals("GroupZhuanjiaDetailActivity")){
			holder.tv_hospital.setText(groupName);
		}else{
			holder.tv_hospital.setText(info.orgnization);
		}
		if(TextUtils.isEmpty(info.title)) {
			holder.tv_doctorType.setVisibility(View.GONE);
		}
		else {
			holder.tv_doctorType.setVisibility(View.VISIBLE);
			holder.tv_doctorType.setText(info.title);
		}
		// price is a string divided by 100: "1990" gives 19.9, and "#.##" prints "￥19.9", while
		// "2000" prints "￥20". An empty or "0" price shows "￥0" when vip is "true" in any letter
		// case, and the free label otherwise. A parse failure is caught and ignored.
		try {
			String price = info.price;
			if(!TextUtils.isEmpty(price)&&!price.equals("0")){
				float fl = (float) (Float.parseFloat(price)/100.0);
				holder.tv_price.setText("￥"+ new DecimalFormat("#.##").format(fl));
			}else{
				if("true".equalsIgnoreCase(info.vip)) {
					holder.tv_price.setText("￥0");
				} else {
					holder.tv_price.setText("免费");
				}
			}
		} catch (Exception e) {
		}
		// Runs after the block above, so on the group screen yuyueprice replaces the price just
		// set. For example, 5000 shows as "￥50.0", since plain double concatenation keeps one
		// decimal.
		if(OthersUtils.isEquals(flag,"GroupZhuanjiaDetailActivity")){//预约是这样显示
			holder.tv_price.setText("￥"+(info.yuyueprice/100.0));
		}else if(OthersUtils.isEquals(flag,"FamousDoctorActivity")){
			holder.tv_tuwen.setVisibility(View.VISIBLE);
		}
		
		// The rating is rate divided by rated: rate "45" and rated "10" give 4.5. When either is
		// empty or rated is 0, the rating is 0. A parse failure skips setRating.
		float d = 0;
		try {
			if(!TextUtils.isEmpty(info.rated)&&!TextUtils.isEmpty(info.rate)&&(Integer.parseInt(info.rated)!=0)){
				d = (Integer.parseInt(info.rate) / Float.parseFloat(info.rated));
			}
			holder.rg_bar.setRating(d);
		} catch (Exception e) {
		}
		holder.tv_buy.setVisibility(View.GONE);
		holder.tv_content.setText(info.skill);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Branches are checked in order. Mark "jm" with the famous-doctor or name-search
				// flag comes first, then the service-card flag regardless of mark, then the
				// doctor_more flag split by mark, then any remaining "jm" doctor or the group
				// flag. Everything else opens DoctorExpertDetailActivity.
				if(info.mark.equals("jm")&& flag.equals("FamousDoctorActivity")){
					Intent toDoctorInfo = new Intent(context, DoctorExpertInfoActivity.class);
					toDoctorInfo.putExtra("info", info);
					toDoctorInfo.putExtra("gid", gid);
					toDoctorInfo.putExtra("fromWhere", "FamousDoctorActivity");
					context.startActivity(toDoctorInfo);
					
				}else if(info.mark.equals("jm") && flag.equals("SearchDocByNameActivity")){
					Intent toDoctorInfo = new Intent(context, DoctorExpertInfoActivity.class);
					toDoctorInfo.putExtra("info", info);
					toDoctorInfo.putExtra("gid", gid);
					toDoctorInfo.putExtra("fromWhere","SearchDocByNameActivity");
					context.startActivity(toDoctorInfo);
				}
				else if(flag.equals("ServiceCardDetailActivity")){
					Intent toDoctorInfo = new Intent(context, DoctorExpertInfoActivity.class);
					toDoctorInfo.putExtra("info", info);
					toDoctorInfo.putExtra("gid", gid);
					toDoctorInfo.putExtra("card_no", card_no);
					toDoctorInfo.putExtra("servicecard", servicecard);
					toDoctorInfo.putExtra("fromWhere","ServiceCardDetailActivity");
					context.startActivity(toDoctorInfo);
				}else if(flag.equals("doctor_more")){// 从医生列表里面过来的
					// This path passes only the uuid, as "did" or "uuid", instead of the whole
					// info object.
					if(info.mark.equals("jm")){
						Intent toDoctorInfo = new Intent(context, DoctorExpertInfoActivity.class);
						toDoctorInfo.putExtra("did", info.uuid);
						context.startActivity(toDoctorInfo);
					}else{
						Intent intent = new Intent(context, DoctorExpertDetailActivity.class);
						intent.putExtra("uuid", info.uuid);
						intent.putExtra("doctorinfo_v2", true);
						intent.putExtra("flag", 2);
						context.startActivity(intent);
					}
					
				}else if(info.mark.equals("jm") || flag.equals("GroupZhuanjiaDetailActivity")){//群专家
					// Any "jm" doctor that reaches here, whatever the flag, is sent with the
					// group-screen fromWhere value and the adapter's tuijian.
					Intent toDoctorInfo = new Intent(context, DoctorExpertInfoActivity.class);
					toDoctorInfo.putExtra("info", info);
					toDoctorInfo.putExtra("gid", gid);
					toDoctorInfo.putExtra("groupName", groupName);
					toDoctorInfo.putExtra("fromWhere", "GroupZhuanjiaDetailActivity");
					toDoctorInfo.putExtra("tuijian", tuijian);
					context.startActivity(toDoctorInfo);
				}else{
					Intent intent = new Intent(context, DoctorExpertDetailActivity.class);
					// category is trimmed before comparison, so the all-departments label with
					// surrounding spaces still clears categary. This writes into the info object
					// held in the list itself.
					if("全部科室".equals(category.trim())) {
						info.categary = "";
					} else {
						info.categary = category;
					}
					intent.putExtra("info", info);
					intent.putExtra("flag", 2);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		public ImageView iv_image;
		public TextView tv_name;
		public TextView tv_hospital;
		public TextView tv_doctorType;
		public TextView tv_price;
		public TextView tv_buy;
		public RatingBar rg_bar;
		public TextView tv_content;
		public TextView tv_online;
		public TextView tv_time2;
		public TextView tv_tuwen;
		public TagTextView2 textView2;
	}

	/**
	 * These setters only store values and do not call notifyDataSetChanged. Set them before rows
	 * are bound, or refresh the list afterwards.
	 */
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	
	public void setFlag(String flag){
		this.flag = flag;
	}
	public void setsCardInfo(ServiceCardInfo sCardInfo) {
		this.servicecard = sCardInfo;
	}
	
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	
	public void setGid(String gid){
		this.gid = gid;
	}
	public void setTuijian(boolean tuijian){
		this.tuijian = tuijian;
	}
	
	/**
	 * 医生列表按是否在线排序，在线的排在前面
	 */
	public Comparator comparator = new Comparator() {

		@Override
		public int compare(Object object1, Object object2) {
			AskDoctorExpertInfo p1 = (AskDoctorExpertInfo) object1;
			AskDoctorExpertInfo p2 = (AskDoctorExpertInfo) object2;
			// Compares the strings in reverse order, so "1" sorts before "0". Collections.sort is
			// stable, so doctors with equal status keep their incoming order. setData and
			// setStringData assign isOnline for every element before sorting, so the compared
			// strings are never null there.
			int flag = p2.isOnline.compareTo(p1.isOnline);
			return flag;
		}
	};
}
