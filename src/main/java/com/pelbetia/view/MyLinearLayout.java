/*
 * A LinearLayout that intercepts every touch while the public bool flag is true, so its children
 * never get the gesture; when false, normal interception applies.
 */
package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * bool为true时拦截所有触摸事件，子控件不能编辑（只读状态）
 */
public class MyLinearLayout extends LinearLayout {
	public boolean bool = false;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bool || super.onInterceptTouchEvent(ev);
	}
}
