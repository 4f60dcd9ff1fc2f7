/*
 * Lists experts by name, and a tap on a row opens a detail screen for that entry. The entry's mark
 * picks the screen. "jm" opens the info screen with the stored gid and a source tag, and any other
 * mark opens the detail screen with flag 2. gid is read when the row is tapped, so setGid only
 * needs to run before the tap.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.activity.DoctorExpertDetailActivity;
import com.pelbetia.activity.DoctorExpertInfoActivity;
import com.pelbetia.info.AskDoctorExpertInfo;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class SearchDocByNameAdapter extends BaseAdapter{
	private List<AskDoctorExpertInfo> list;
	private List<String> list_doctor=new ArrayList<String>();
	private Context context;
	/**
	 * Starts empty. Info-screen intents carry whatever value is current when the tap happens.
	 */
	private String gid="";
	public SearchDocByNameAdapter(Context mContext , List<AskDoctorExpertInfo> mlist) {
		this.context=mContext;
		// Keeps the caller's list by reference, and no method here calls notifyDataSetChanged, so
		// changes to it appear only on the next redraw.
		list=mlist;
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
		// Final so the click listener below captures this row's entry.
		final AskDoctorExpertInfo info=list.get(position);
		Holder holder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.searchdocbyname_list_item, parent, false);
			holder=new Holder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.docName);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.tv_name.setText(info.name);
		// A new listener is set on every bind, so a recycled row opens the entry it now shows, not
		// the one it was first made for.
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if (info.mark.equals("jm")) {
						Intent toDoctorInfo=new Intent(context, DoctorExpertInfoActivity.class);
						toDoctorInfo.putExtra("info", info);
						toDoctorInfo.putExtra("gid", gid);
						toDoctorInfo.putExtra("fromWhere", "SearchDocByNameActivity");
						context.startActivity(toDoctorInfo);
					}else{
						Intent intent=new Intent(context, DoctorExpertDetailActivity.class);
						intent.putExtra("info", info);
						intent.putExtra("flag", 2);
						context.startActivity(intent);
					}
			}
		});
		return convertView;
	}
	
	private class Holder{
		public TextView tv_name;
	}
	public void setGid(String gid) {
		this.gid=gid;
	}
}
