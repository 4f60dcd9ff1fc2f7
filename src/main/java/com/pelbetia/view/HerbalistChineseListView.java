/*
 * Fills a given ListView with HerbalistChineseInfo names. Each name is shown with every literal
 * occurrence of the current search text coloured red. setData swaps in a new list and search text,
 * then refreshes the inner adapter. The adapter reads both values from the outer fields each time
 * it builds a row. A tap on a row's text passes that row's item to the registered listener, if
 * there is one.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.info.HerbalistChineseInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zjtr.client.android.R;

public class HerbalistChineseListView {
	private Context context;
	private List<HerbalistChineseInfo> list;
	/**
	 * The adapter has no state of its own. getView reads list and inputValue from this object, so
	 * setData only needs to replace them and notify.
	 */
	private MyAdapter adapter;
	private ListView lv;
	private String inputValue;
	private OnClickHerbalistChineseListView listener;

	public HerbalistChineseListView(Context mContext,
			List<HerbalistChineseInfo> mList, ListView listView) {
		context = mContext;
		list = mList;
		lv = listView;
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
	}

	/**
	 * mList must be non-null, because getCount calls size on it. inputValue stays null until this
	 * is called, and getView passes it to Pattern.quote.
	 */
	public void setData(List<HerbalistChineseInfo> mList, String mValue) {
		list = mList;
		inputValue = mValue;
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// These return placeholders; the click handler reads list directly instead of going
			// through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused as they are; only the text and the click listener are reset
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_herbalist_chinese_item, parent, false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_list);
			SpannableString s = new SpannableString(list.get(position).name);

			// 输入内容按原文匹配，高亮显示
			Pattern p = Pattern.compile(Pattern.quote(inputValue));
			Matcher m = p.matcher(s);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				s.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(s);
			// A new listener is attached on each bind and captures this position, so a recycled
			// row reports its current item. listener is read at click time, so it can be
			// registered after rows exist.
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickView(list.get(position));
					}
				}
			});
			return convertView;
		}

	}

	public interface OnClickHerbalistChineseListView {
		public void onClickView(HerbalistChineseInfo info);
	}

	public void setOnHerbalistChineseListViewListener(
			OnClickHerbalistChineseListView mListener) {
		listener = mListener;
	}

}
