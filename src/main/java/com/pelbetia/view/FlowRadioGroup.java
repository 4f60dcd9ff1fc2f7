/*
 * RadioGroup whose measuring and layout are handed to HorizontalNewLineLayout's static measureRows
 * and layoutRows. The buttons stay direct children of the group.
 */
package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 单选按钮按行排列、放不下时自动换行的RadioGroup，按钮仍是它的直接子控件，所以依旧互斥
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Element 0 of the result is used as the content width and element 1 as the height.
		int[] size = HorizontalNewLineLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec);
		// Each size is raised to the suggested minimum, then fitted to the parent's spec by
		// resolveSize.
		setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the left and right edges are passed on, so the top and bottom given by the parent
		// are not used.
		HorizontalNewLineLayout.layoutRows(this, l, r);
	}
}
