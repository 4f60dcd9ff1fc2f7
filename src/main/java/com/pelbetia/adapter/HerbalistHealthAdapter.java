/*
 * Lists health articles with a title, an update time and an optional cover image loaded through
 * ImageLoaderUtils. setData replaces the list, held by reference, and refreshes. Rows are
 * recycled, so the image view's visibility is set on every bind; otherwise a row without a cover
 * could keep the picture of the row that used the view before.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.info.HerbalistArticleInfo;
import com.pelbetia.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 中医资讯文章列表
 */
public class HerbalistHealthAdapter extends BaseAdapter {
	private Context context;
	private List<HerbalistArticleInfo> list = new ArrayList<HerbalistArticleInfo>();

	public HerbalistHealthAdapter(Context mContext, List<HerbalistArticleInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}

	public void setData(List<HerbalistArticleInfo> mList) {
		this.list = mList;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_herbalist_health, parent, false);
			holder = new Holder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HerbalistArticleInfo info = list.get(position);
		holder.tv_title.setText(info.title);
		// updatetime is shown as it comes, without the millisecond formatting that several other
		// lists use.
		holder.tv_time.setText(info.updatetime);
		// cover 是服务器上的文件名，没有封面时不显示图片
		if (TextUtils.isEmpty(info.cover)) {
			holder.iv_image.setVisibility(View.GONE);
		} else {
			holder.iv_image.setVisibility(View.VISIBLE);
			// The image address is a fixed server base followed by the cover file name, so a cover
			// of "a.jpg" is loaded from that base plus "a.jpg".
			ImageLoaderUtils.displayImage("http://203.0.113.1/" + info.cover, holder.iv_image, R.drawable.pic_nomal);
		}
		return convertView;
	}

	private class Holder {
		public ImageView iv_image;// 封面
		public TextView tv_title;// 标题
		public TextView tv_time;// 更新时间
	}
}
