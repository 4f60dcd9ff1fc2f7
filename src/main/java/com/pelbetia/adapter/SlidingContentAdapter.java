/*
 * Feeds a ViewPager that appears to scroll without end: it reports Integer.MAX_VALUE pages and
 * maps each position onto a fixed set of image views with modulo. The first constructor takes
 * image addresses from advert entries, and the second takes them from plain strings. When a page
 * is created, the adapter attaches the matching view and loads that position's image into it. When
 * a page is destroyed, the adapter removes that view.
 */
package com.pelbetia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbetia.info.AdvertisesUserInfo;
import com.pelbetia.utils.ImageLoaderUtils;

import java.util.List;

import zjtr.client.android.R;

public class SlidingContentAdapter extends PagerAdapter {

	private List<View> imgs;
	private List<AdvertisesUserInfo> list;
	private List<String> strList;

	public SlidingContentAdapter(List<View> imgs,
			List<AdvertisesUserInfo> list) {
		this.imgs = imgs;
		this.list = list;
	}
	public SlidingContentAdapter(List<View> imgs,
			List<String> list, String acupuncture) {
		this.imgs = imgs;
		this.strList = list;
	}
	
	@Override
	public int getCount() {
		// Makes paging practically unbounded. Positions wrap by modulo, so with 3 views and 5
		// addresses, position 7 uses view 7 % 3 = 1 and address 7 % 5 = 2.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		
				// A null advert list means the string constructor was used, so image addresses
				// come from strList.
				if (list!=null) {
					((ViewPager) container).addView((imgs.get(position
							% imgs.size())));

					ImageLoaderUtils.displayImage(list.get(position
							% list.size()).image, (ImageView) (imgs.get(position
							% imgs.size())),ImageView.ScaleType.FIT_XY, R.drawable.pic_nomal);
				}else {
					((ViewPager) container).addView((imgs.get(position
							% imgs.size())));
					
					ImageLoaderUtils.displayImage(strList.get(position
							% strList.size()), (ImageView) (imgs.get(position
							% imgs.size())),ImageView.ScaleType.FIT_XY, R.drawable.pic_nomal);
				}
		
		

		// Returns the view itself, so the identity check in isViewFromObject matches it.
		return imgs.get(position % imgs.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(imgs.get(position % imgs.size()));
	}

}
