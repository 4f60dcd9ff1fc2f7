/*
 * A LinearLayout that, while hide is true, intercepts every touch so its children get none and the
 * layout handles the events itself.
 */
package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyParentLayout extends LinearLayout {

	public MyParentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyParentLayout(Context context) {
		super(context);
	}

	private boolean hide;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Setting hide during a gesture makes the children receive ACTION_CANCEL for the rest of
		// it.
		return hide?true:super.onInterceptTouchEvent(ev);
	}

	public void setHide(boolean b) {
		hide = b;
	}
}
