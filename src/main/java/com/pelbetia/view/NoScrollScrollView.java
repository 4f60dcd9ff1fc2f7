/*
 * A ScrollView that never scrolls by itself to bring a child rectangle into view, for example when
 * a child gains focus.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 禁止自动滚动的scrollview
 */
public class NoScrollScrollView extends ScrollView {
	public NoScrollScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollScrollView(Context context) {
		super(context);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// A zero delta leaves the scroll position unchanged; scrolling by the user still works.
		return 0;
	}
}
