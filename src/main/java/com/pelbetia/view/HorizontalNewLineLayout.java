/*
 * Lays out the visible children left to right in rows and starts a new row when the next child,
 * with its margins, would go past the available width. onMeasure and onLayout hand off to the two
 * static helpers. Both walk the children in the same order and use the same wrap test, so the rows
 * placed in layout match the size reported in measure. The helpers cast every child's params to
 * MarginLayoutParams, and the generateLayoutParams and checkLayoutParams overrides here make sure
 * children carry that type.
 */
package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向排列子控件，一行放不下时自动换行
 */
public class HorizontalNewLineLayout extends ViewGroup {

	public HorizontalNewLineLayout(Context context) {
		super(context);
	}

	public HorizontalNewLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
		// resolveSize keeps the content size under AT_MOST and takes the spec's size under
		// EXACTLY; the suggested minimums come from the background and minWidth/minHeight.
		setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the horizontal bounds are passed because rows are rebuilt from the children's
		// measured sizes, so measure must have run first.
		layoutRows(this, l, r);
	}

	/**
	 * 按行测量parent的子控件（一行放不下时换行），返回含内边距的{宽, 高}；FlowRadioGroup共用
	 */
	static int[] measureRows(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 可用宽度，不限宽时不换行
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - parent.getPaddingLeft() - parent.getPaddingRight();
		// lineWidth and lineHeight track the row being filled, usedWidth is the widest row so far,
		// and totalHeight is the sum of finished rows.
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// 同ViewGroup.measureChildWithMargins（它是protected，这里调不到）
			child.measure(getChildMeasureSpec(widthMeasureSpec, parent.getPaddingLeft() + parent.getPaddingRight()
					+ lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, parent.getPaddingTop() + parent.getPaddingBottom()
							+ lp.topMargin + lp.bottomMargin, lp.height));
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test stops a child wider than the whole line from leaving an empty
			// row; such a child gets a row to itself. Example: 300 available and children 120,
			// 120, 120 wide: the third gives 240 + 120 > 300, so row one's height is added and the
			// third child starts row two.
			if (lineWidth > 0 && lineWidth + w > maxLineWidth) {
				// 换行
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last row never reaches the wrap branch, so its height is added here; with no visible
		// children this adds 0 and only the padding is returned.
		totalHeight += lineHeight;
		return new int[] { usedWidth + parent.getPaddingLeft() + parent.getPaddingRight(),
				totalHeight + parent.getPaddingTop() + parent.getPaddingBottom() };
	}

	/**
	 * 按measureRows的分行摆放parent的子控件；l、r为onLayout收到的左右边界，FlowRadioGroup共用
	 */
	static void layoutRows(ViewGroup parent, int l, int r) {
		// The right limit is measured from this view's own left edge because child.layout takes
		// coordinates in the parent's space.
		int maxRight = r - l - parent.getPaddingRight();
		int x = parent.getPaddingLeft();
		int y = parent.getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as measureRows: x past the left padding means the row already holds a
			// child.
			if (x > parent.getPaddingLeft() && x + w > maxRight) {
				x = parent.getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// The margins count toward the row advance w, but the child itself is placed inside
			// them.
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Used when a child is added without params; its margins start at zero.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
