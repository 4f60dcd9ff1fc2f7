/*
 * Presents the same key and sub-item picker as GroupPopupWindow2, but the window is sized to its
 * content and the data comes from the caller rather than from the network. The constructor
 * attaches empty adapters. showAsDropDown(anchor, map) adopts the given map only while the held
 * map is still empty, rebuilds the lists through initData, and then shows the window. A selection
 * updates the bound TextView, closes the window and notifies the listener in the key-hyphen-item
 * format.
 */
package com.pelbetia.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetia.utils.SelectorUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zjtr.client.android.R;

public class GroupPopupWindow3 extends PopupWindow {
	private ExpertPopupWindow.OnClickPopupWindowListener listener;
	private Context mContext;
	private ListView lv_left,lv_right;
	private int selectedValue = 0;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private TextView textView;
	/**
	 * Starts empty. Once showAsDropDown has stored a non-empty map, that map is never replaced
	 * again.
	 */
	private Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
	
	private List<String> leftList = new ArrayList<String>();
	private List<String> rightList = new ArrayList<String>();
	
	public GroupPopupWindow3(Context context, TextView textView) {
		this.mContext = context;
		this.textView = textView;
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_group, null);
		lv_left = (ListView)view.findViewById(R.id.lv_left);
		lv_right = (ListView)view.findViewById(R.id.lv_right);
		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		setTouchable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(view);
		
		// Runs while the map is still empty, so both lists start empty, but the adapters and click
		// handlers are already attached.
		initData();
		
	}
	
	public void setOnClickPopupWindowListener(ExpertPopupWindow.OnClickPopupWindowListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Keys enter leftList in the map's iteration order. A second call, as made from
	 * showAsDropDown, installs fresh adapters and handlers in place of the first ones.
	 */
	private void initData() {
		Set<String> set = map.keySet();
		
		for(String key : set)
			leftList.add(key);
		
		if (map.size() != 0)
			rightList = map.get(leftList.get(selectedValue));

		leftAdapter  = new LeftAdapter();
		lv_left.setAdapter(leftAdapter);
		lv_left.setSelection(selectedValue);
		
		rightAdapter  = new RightAdapter();
		lv_right.setAdapter(rightAdapter);
		
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedValue = position;
				leftAdapter.notifyDataSetChanged();
				// Picking the first key finishes the selection with that key alone.
				if(selectedValue == 0) {
					dismiss();
					textView.setText(leftList.get(selectedValue));
					if(listener != null)
						listener.onClickPopupWindow(leftList.get(selectedValue));
				}
				rightList = map.get(leftList.get(selectedValue));
				rightAdapter.notifyDataSetChanged();
			}
		});
		
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if(selectedValue == 0) {
					textView.setText(rightList.get(position));
					if(listener != null)
						listener.onClickPopupWindow(rightList.get(position));
				} else {
					// With keys [A, B] and B selected, tapping X reports B-X. An item containing
					// 全部 sets the TextView to B, yet the listener still receives B, a hyphen, and
					// the item text.
					if(rightList.get(position).contains("全部")) {
						textView.setText(leftList.get(selectedValue));
					} else {
						textView.setText(rightList.get(position));
					}
					if(listener != null)
						listener.onClickPopupWindow(leftList.get(selectedValue)+"-"+rightList.get(position));
				}
			}
		});
		
	}
	
	/**
	 * The map argument matters only on a call that finds the held map empty. Later calls show the
	 * existing data and ignore the argument. An empty argument leaves the held map empty, so a
	 * later call can still supply data.
	 */
	public void showAsDropDown(View anchor,Map<String, List<String>> map) {
		if(this.map.size() == 0) {
			this.map = map;
		    initData(); 
		}
		super.showAsDropDown(anchor);
	}
	
	private class LeftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return leftList.size();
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
			if(convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_group_item, null);
			TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			View v_divider = (View)convertView.findViewById(R.id.v_divider);
			tv_content.setText(leftList.get(position));
			// The highlight follows selectedValue. The left click handler calls
			// notifyDataSetChanged so that rows redraw against its new value.
			if(selectedValue == position) {
				tv_content.setBackgroundColor(Color.parseColor("#f7f7f7"));
				v_divider.setVisibility(View.GONE);
			} else {
				tv_content
						.setBackgroundDrawable(SelectorUtils.setSelectorDrawable(
								new ColorDrawable(Color.WHITE), new ColorDrawable(
										Color.parseColor("#f7f7f7"))));
				v_divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}

	private class RightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rightList.size();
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
			if(convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_group_item, null);
			TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			// Row 0's label comes from the selected key, not from the item stored at index 0. A
			// click on row 0 still reports that stored item.
			if(position == 0) {
				if(selectedValue == 0)
					tv_content.setText("全部地区");
				else
					tv_content.setText(leftList.get(selectedValue)+"全部");
			} else {
				tv_content.setText(rightList.get(position));
			}
				
			tv_content.setGravity(Gravity.CENTER);
			tv_content.setBackgroundColor(Color.parseColor("#f7f7f7"));
			return convertView;
		}
		
	}
	
}
