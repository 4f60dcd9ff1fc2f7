/*
 * Binds recommended groups or clinics to rows that show the organisation name, skills, an average
 * star rating, a photo and, for entries flagged tuijian, a member-clinic tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.view.TagTextView2;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class GroupListAdapter extends BaseAdapter {

	private List<GroupExpertInfo> list = new ArrayList<GroupExpertInfo>();

	private Context context;

	public GroupListAdapter(Context mContext, List<GroupExpertInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<GroupExpertInfo> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		GroupExpertInfo info = list.get(position);
		if (convertView == null) {
			// Inflating with a null parent drops the layout parameters declared on the item's
			// root, so the row takes the list's default sizing.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_group_item, null);
			holder = new Holder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
			holder.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
			holder.iv_left = (TagTextView2) convertView.findViewById(R.id.iv_left);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set visibility, so a recycled row loses the tag when its new entry is not
		// flagged.
		if(info.tuijian){
			holder.iv_left.setVisibility(View.VISIBLE);
			holder.iv_left.setText("会员医馆");
		}else{
			holder.iv_left.setVisibility(View.GONE);
		}
		holder.tv_name.setText(info.orgnization);
		holder.tv_skill.setText(info.skill);
		float d = 0;
		// This is the same average as the expert list: rate "9" and rated "2" give 4.5 stars, and
		// empty fields or zero raters give 0.
		if (TextUtils.isEmpty(info.rated) || TextUtils.isEmpty(info.rate) || Integer.parseInt(info.rated) == 0) {
			d = 0f;
		} else {
			d = Integer.parseInt(info.rate) / Float.parseFloat(info.rated);
		}
		holder.rg_bar.setRating(d);
		// Putting updatetime in the query makes the image URL change whenever the group record
		// changes.
		ImageLoaderUtils.displayImage("http://images.example/" + info.uuid + "?" + info.updatetime, holder.iv_image, R.drawable.pic_nomal);
		return convertView;
	}

	private class Holder {

		public ImageView iv_image;
		public TextView tv_name;
		public RatingBar rg_bar;
		public TagTextView2 iv_left;
		public TextView tv_skill;

	}
}
