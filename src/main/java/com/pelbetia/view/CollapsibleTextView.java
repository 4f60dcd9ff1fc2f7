package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 下拉、上拉的textview，一般在listview中当列表一样
 */
public class CollapsibleTextView extends TextView {

	/**
	 * 默认显示的最高行数。
	 */
	private static final int DEFAULT_MAX_LINE_COUNT = 2;

	/**
	 * 不需展开折叠的状态。
	 */
	private static final int COLLAPSIBLE_STATE_NONE = 0;

	/**
	 * 折叠起来的状态。
	 */
	private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;

	/**
	 * 展开显示的状态。
	 */
	private static final int COLLAPSIBLE_STATE_SPREAD = 2;

	/**
	 * 该TextView的展开折叠状态。
	 */
	private int mState;

	/**
	 * False means the next layout pass must re-read the line count; requestLayout resets it.
	 */
	private boolean flag;

	public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CollapsibleTextView(Context context) {
		super(context);

	}

	/**
	 * Forces the spread state, so the first layout with more than 2 lines collapses the text to 2
	 * lines.
	 */
	public void setContent(final CharSequence text) {
		mState = COLLAPSIBLE_STATE_SPREAD;
		setText(text);
		requestLayout(); // 必须刷新浏览，否则显示状态可能会不一致。
	}

	/**
	 * 重写requestLayout()方法，用以使上次布局中的一些状态失效。
	 * 
	 * @see android.view.View#requestLayout()
	 */
	@Override
	public void requestLayout() {
		// Cleared on every layout request, so the next layout toggles state once when text exceeds
		// the limit.
		flag = false;
		super.requestLayout();
	}

	/**
	 * 重写onLayout()方法，以便根据实际行数调整显示状态。
	 * 
	 * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!flag) {
			// Short text keeps mState unchanged and simply gets the 2-line cap.
			if (getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
			
				setMaxLines(DEFAULT_MAX_LINE_COUNT);
			} else if (mState == COLLAPSIBLE_STATE_SPREAD) {
				
				setMaxLines(DEFAULT_MAX_LINE_COUNT);
				mState = COLLAPSIBLE_STATE_SHRINKUP;
			} else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
				// Ellipsize is removed so the expanded text is not cut off with an ellipsis.
				setEllipsize(null);
				setMaxLines(Integer.MAX_VALUE);
				mState = COLLAPSIBLE_STATE_SPREAD;
			}
			// Set after setMaxLines, whose own requestLayout would clear it and let a later layout toggle again.
			flag = true;
		}
	}

}
