/*
 * Drives a two-level expandable list of JituanInfo1 groups, whose JituanInfo2 children are looked
 * up in a map keyed by group position. A group row shows a title and an image. If the group has
 * children, the row shows an arrow bitmap rotated 90 degrees when collapsed and -90 degrees when
 * expanded. A childless group instead gets a click handler that checks the saved "login_jituan"
 * preference for the group's _id. On a match it opens VipPrivilegeActivity with that _id as
 * "areaid"; otherwise it asks the context, cast to JiTuanActivity, to show its dialog. Rows are
 * inflated anew on every call.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.JituanInfo1;
import com.pelbetia.info.JituanInfo2;
import com.pelbetia.manager.SPManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.vipprivilege.JiTuanActivity;
import com.pelbetia.vipprivilege.VipPrivilegeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class MyExpandableLVAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<JituanInfo1> first;
	/**
	 * Keys are group positions, so the map's entries must follow the order of first.
	 */
	private Map<Integer, ArrayList<JituanInfo2>> second;

	public MyExpandableLVAdapter(Context context, List<JituanInfo1> first,
			Map<Integer, ArrayList<JituanInfo2>> second) {
		this.context = context;
		this.first = first;
		this.second = second;
	}

	/**
	 * Sizes are in raw pixels (row height 100, left padding 36), while setTextSize(20) is in sp.
	 */
	TextView getTextView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 100);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(36, 0, 0, 0);
		textView.setTextSize(20);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	public int getGroupCount() {
		return first.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no map entry reports zero children.
		return second.get(groupPosition) != null ? second.get(groupPosition)
				.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return first.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only valid for groups that have a map entry, since get is called on it directly.
		return second.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are simply positions, in both this method and getChildId.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		 View view=LayoutInflater.from(context).inflate(R.layout.jituan_first_item, null);
		 ImageView iv_img=(ImageView) view.findViewById(R.id.iv_img);
		 TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		 ImageView iv_jiantou=(ImageView) view.findViewById(R.id.iv_jiantou);
		 tv_title.setText(first.get(groupPosition).title);
		 ImageLoaderUtils.displayImage(first.get(groupPosition).image, iv_img, R.drawable.pic_nomal);
		 // Only groups with at least one child get the arrow; childless groups get the click
		 // handler instead.
		 if (second.get(groupPosition)!=null&&second.get(groupPosition).size()!=0) {
			if(!isExpanded){
			    // The arrow is decoded and rotated into a new bitmap on each call, because the row
			    // view is never reused.
			    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.arrow);
			    Matrix matrix = new Matrix();
			    matrix.postRotate(90);
			    Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			    iv_jiantou.setImageBitmap(dstbmp);
			}else{
			    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.arrow);
			    Matrix matrix = new Matrix();
			    matrix.postRotate(-90);
			    Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			    iv_jiantou.setImageBitmap(dstbmp);
			}
			
		 }else{
			 // Groups with children expand on tap, so only childless rows need their own click
			 // action.
			 view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The preference holds either one id or a comma-separated list of ids; when it
					// is empty, the dialog is shown.
					String str=SPManager.getString(context, SPManager.sp_name, "login_jituan", "");
					String _id=first.get(groupPosition)._id;
					if (TextUtils.isEmpty(str)) {
						((JiTuanActivity) context).showCursomDialog(_id,first.get(groupPosition).title);
					}else {
						// With "7,12" stored and _id "12", the split gives ["7","12"], the match
						// at index 1 opens the activity and returns, and only a full miss reaches
						// the dialog below.
						if(str.contains(",")){
							String[] strings=str.split(",");
							for (int i = 0; i < strings.length; i++) {
								if (_id.equals(strings[i])) {
									Intent intent=new Intent(context, VipPrivilegeActivity.class);
									intent.putExtra("areaid", _id);
									context.startActivity(intent);
									return;
								}
							}
							((JiTuanActivity) context).showCursomDialog(_id,first.get(groupPosition).title);
						}else {
							// Without a comma, the whole stored string must equal _id exactly, so
							// a stored "12" does not match "1".
							if (str.equals(_id)) {
								Intent intent=new Intent(context, VipPrivilegeActivity.class);
								intent.putExtra("areaid", _id);
								context.startActivity(intent);
							}else {
								((JiTuanActivity) context).showCursomDialog(_id,first.get(groupPosition).title);
							}
						}
					}
				}
			});
		 }
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 // Like group rows, child rows ignore convertView and inflate a new view each time.
		 View view=LayoutInflater.from(context).inflate(R.layout.jituan_second_item, null);
		 TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		 tv_title.setText(second.get(groupPosition).get(childPosition).title);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	

}
