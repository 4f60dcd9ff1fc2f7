/*
 * Shows a full-screen two-column picker: the keys of a LinkedHashMap fill the left list, and the
 * string list stored under the selected key fills the right one. The first showAsDropDown with no
 * data only sends a GET request chosen by cityType. onResponse parses the body into the map,
 * builds the lists and adapters through initData, and then shows the window under the bound
 * TextView. The hosting Context must be a BaseActivity, because the loading dialog, the request
 * factory and error handling are all reached through that cast.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.SelectorUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zjtr.client.android.R;

public class GroupPopupWindow2 extends PopupWindow implements Response.Listener<String>{
	private ExpertPopupWindow.OnClickPopupWindowListener listener;
	private Context mContext;
	private ListView lv_left,lv_right;
	/**
	 * Index into leftList of the highlighted key. Both adapters read it to style and label rows,
	 * and the click handlers read it to build the reported value.
	 */
	private int selectedValue = 0;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private TextView textView;
	private int cityType = 0; // 0 医生  1 商家  2 糖尿病医院 3体质辨识点
	/**
	 * onResponse replaces this map as a whole. The LinkedHashMap's insertion order sets the order
	 * of the left rows.
	 */
	public Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
	
	private List<String> leftList = new ArrayList<String>();
	private List<String> rightList = new ArrayList<String>();
	
	public GroupPopupWindow2(Context context,TextView textView) {
		this.mContext = context;
		this.textView = textView;
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_group, null);
		lv_left = (ListView)view.findViewById(R.id.lv_left);
		lv_right = (ListView)view.findViewById(R.id.lv_right);
		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		setTouchable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(view);
		
		if(map.size() != 0)
			initData();

	}
	
	public void setOnClickPopupWindowListener(ExpertPopupWindow.OnClickPopupWindowListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Appends every key to leftList and points rightList at the map's own list for selectedValue.
	 * It then installs new adapters and click handlers on the ListViews bound by the constructor.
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
				// Key 0 counts as a finished selection by itself: the popup closes and the key
				// text is reported with no sub-item. The right list is still refreshed below.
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
					// For any other key, an item containing 全部 shows just the key, but the
					// listener always gets the key and the item joined by a hyphen. For example,
					// with keys [A, B], B selected and item X tapped, the text becomes X and the
					// value sent is B-X.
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
	 * When data is already loaded, the window shows at once. Otherwise this only starts a fetch,
	 * and onResponse later shows the window under textView rather than under the anchor passed
	 * here.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		if(map.size() != 0)
			super.showAsDropDown(anchor);
		else
			getData();
	}
	
	/**
	 * Opens the activity's loading dialog and then queues a GET request whose path depends on
	 * cityType. The reply arrives in onResponse because this object is the listener. A cityType
	 * outside 0 to 3 leaves the path empty.
	 */
	public void getData() {
		((BaseActivity)mContext).showDialogFragment("");
		String url = "";

		if (cityType == 0) {
			url = "query/doctorareas";
		} else if (cityType == 1) {
			url = "users/dicts/shop-prov-city";
		} else if (cityType == 2) {
			url = "users/dicts/diabetes-prov-city";
		} else if (cityType == 3) {
			url = "users/dicts/tizhi-prov-city";
		}

		StringRequest mRequest = ((BaseActivity)mContext) .getStringRequest(Request.Method.GET, "http://203.0.113.10/"+url,this, null);

		RequestManager.addRequest(mRequest);
	}
	/**
	 * Set this before the first showAsDropDown, because it picks both the request path in getData
	 * and the parser in onResponse.
	 */
	public void setCityType(int cityType) {
		this.cityType = cityType;
	}
	
	@Override
	public void onResponse(String response) {
		if (((BaseActivity)mContext).isFinishing())
			return;
		LogUtils.log("keshi+++", response);
		((BaseActivity)mContext).dismissDialogFragment();

		Object doctorArr = null;
		// Types 1 to 3 share one parser. Any other value, including 0, goes through the
		// doctor-area parser.
		if ((cityType == 1) || (cityType == 2) || (cityType == 3)) {
			doctorArr = ((BaseActivity)mContext).onHandleErrorMessage(ParserManager
					.getTRShopAreas(response));
		} else {
			doctorArr = ((BaseActivity)mContext).onHandleErrorMessage(ParserManager
					.getDoctorAreas(response));
		}
		// A null from onHandleErrorMessage only shows a toast. The map stays empty, so the next
		// showAsDropDown fetches again.
		if(doctorArr != null) {
			map.clear();
			map = (LinkedHashMap<String, List<String>>) doctorArr;
			initData();
			// Calls the superclass directly, which skips the override's empty-map check.
			super.showAsDropDown(textView);
		} else {
			ToastUtil.show(mContext, "获取数据失败", true);
		}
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
			if(selectedValue == position) {
				tv_content.setBackgroundColor(Color.parseColor("#f7f7f7"));
				v_divider.setVisibility(View.GONE);
			} else {
				tv_content.setBackgroundDrawable(SelectorUtils.setSelectorDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.parseColor("#f7f7f7"))));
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
			// Row 0 is relabelled instead of showing rightList.get(0). It reads 全部地区 when key 0 is
			// selected, and otherwise the key followed by 全部, so key B gives B全部.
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
