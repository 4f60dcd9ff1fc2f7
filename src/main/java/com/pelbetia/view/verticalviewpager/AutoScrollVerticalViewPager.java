/*
 * Makes the pager vertical in two ways. A page transformer moves each page up or down instead of
 * sideways, and touch coordinates are swapped so the inherited horizontal drag logic reacts to
 * vertical drags. Auto scrolling and border modes come unchanged from the base class.
 */
package com.pelbetia.view.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbetia.view.autoscrollviewpager.AutoScrollViewPager;

/**
 * 纵向翻页的自动轮播ViewPager：页面上下移动，触摸时把上下滑动当作左右滑动交给ViewPager处理
 */
public class AutoScrollVerticalViewPager extends AutoScrollViewPager {

	public AutoScrollVerticalViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// 抵消横向移动，改为纵向移动
				page.setTranslationX(page.getWidth() * -position);
				// For position 1, the next page, translationX of -width cancels the sideways slide
				// and translationY of +height puts the page just below.
				page.setTranslationY(page.getHeight() * position);
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/** 交换触摸点的横纵坐标（按宽高比例换算） */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			// Example on a 200×100 view: (50, 80) becomes (160, 25), and swapping again gives back
			// (50, 80).
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swaps back because the same event object goes on to the children when it is not
		// intercepted.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
