/*
 * Backs a sticky-header list of encyclopedia entries. getView draws each entry's name, and
 * getHeaderView draws the group header from the entry's pinyin field. The sticky-header library
 * groups neighbouring rows that share a header id, so rows must already be ordered by that field
 * for each letter to appear once. Rows and headers each reuse their inflated layouts through their
 * own holder class stored in the tag.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbetia.info.HerbalistChineseInfo;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import zjtr.client.android.R;

/**
 * 中医百科条目列表，按名称拼音首字母分组显示悬停标题
 */
public class HerbalistChineseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private List<HerbalistChineseInfo> list;

	public HerbalistChineseListAdapter(Context mContext, List<HerbalistChineseInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_herbalist_chinese_list, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).name);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_herbalist_chinese_header, parent, false);
			holder = new HeaderHolder();
			holder.tv_header = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// The header shows the whole pinyin string, while the header id below uses only its first
		// character.
		holder.tv_header.setText(getInitial(position));
		return convertView;
	}

	/**
	 * 同一个拼音首字母的条目在同一组
	 */
	@Override
	public long getHeaderId(int position) {
		// The char widens to a long, so 'B' gives 66 and every entry whose pinyin starts with B
		// shares one header. An empty pinyin string would make charAt(0) throw, so each entry
		// needs at least one character.
		return getInitial(position).charAt(0);
	}

	/**
	 * 名称拼音的首字母（大写），读取数据库时已由 PinyinUtils.getPingYin 算好，列表也按它排序
	 */
	private String getInitial(int position) {
		return list.get(position).pinyin;
	}

	private class Holder {
		public TextView tv_name;// 名称
	}

	private class HeaderHolder {
		public TextView tv_header;// 拼音首字母
	}
}
