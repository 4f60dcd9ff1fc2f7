/*
 * Shows a checklist built from the comma-separated entries of BloodSelectInfo.select_list and
 * returns the checked titles to the caller. onCreate must run initView before initData, because
 * initData calls notifyDataSetChanged on the adapter that initView creates. Each row's checkbox
 * writes its state into the matching BloodSugarSelectInfo.isSelect, and getView reads it back. The
 * save button joins the selected titles into the "remark" extra of the result.
 */
package com.pelbetia.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.BloodSelectInfo;
import com.pelbetia.info.BloodSugarSelectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zjtr.client.android.R;

/**
 * 备注选择
 */
public class BloodRemarkSelectorActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_right;
	private ListView lv_listview;
	private MyAdapter myAdapter;

	private List<BloodSugarSelectInfo> list = new ArrayList<>();
	/**
	 * Fixed-size list from Arrays.asList, used only to read the titles.
	 */
	private List<String> sList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_remark_selector);
		initView();
		initData();
	}

	private void initData() {

		BloodSelectInfo bloodSelectInfo = new BloodSelectInfo();
		// Each comma-separated entry becomes one unchecked row in list order, e.g. "a,b" gives
		// rows "a" and "b".
		String[] strings = bloodSelectInfo.select_list.split(",");
		sList = Arrays.asList(strings);
		for (int i = 0; i < sList.size(); i++) {
			BloodSugarSelectInfo bloodSugarSelectInfo = new BloodSugarSelectInfo();
			bloodSugarSelectInfo.title = sList.get(i);
			list.add(bloodSugarSelectInfo);
		}
		// Needs myAdapter from initView, hence that call comes first in onCreate.
		myAdapter.notifyDataSetChanged();

	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is shown only at three or more open activities or at -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("血糖记录");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("保存");
		bt_right.setOnClickListener(this);

		lv_listview = (ListView) findViewById(R.id.lv_listview);
		myAdapter = new MyAdapter();
		lv_listview.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			// Each selected title is followed by a comma, so checking "a" and "b" yields "a,b,";
			// with nothing checked the extra is an empty string.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelect) {
					sb.append(list.get(i).title);
					sb.append(",");
				}
			}
			Intent intent = new Intent();
			intent.putExtra("remark", sb.toString());
			// Result code 44 is what the caller receives together with the "remark" extra.
			setResult(44, intent);
			finish();
			break;

		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.blood_select_item, null);
				holder.cb_box = (CheckBox) convertView.findViewById(R.id.cb_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BloodSugarSelectInfo info = list.get(position);
			// The checked state is restored from the model, since a recycled row's box may still
			// show another item's state.
			if (info.isSelect) {
				holder.cb_box.setChecked(true);
			} else {
				holder.cb_box.setChecked(false);
			}
			holder.cb_box.setText(info.title);

			final ViewHolder tempHolder = holder;
			// The click listener writes the box state back to isSelect, which both the save button
			// and later rebinds read.
			holder.cb_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tempHolder.cb_box.isChecked()) {
						info.isSelect = true;
					} else {
						info.isSelect = false;
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		CheckBox cb_box;

	}

}
