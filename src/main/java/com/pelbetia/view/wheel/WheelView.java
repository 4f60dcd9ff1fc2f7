/*
 * Draws adapter strings in a vertical list centered on a highlighted middle row, with an optional
 * label beside it and divider lines above and below. The position is currentItem plus
 * scrollingOffset pixels. WheelScroller feeds distances into doScroll, which moves, wraps or
 * clamps that position and updates currentItem, and asks through onJustify for the offset to be
 * snapped to a row. Rows are twice textSize tall, so the text size drives both measuring and
 * scroll math. Changing listeners hear each change of currentItem from a drag or setCurrentItem,
 * but not the clamp in setAdapter.
 */
package com.pelbetia.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮：上下滑动选择一项，中间一行为当前项（右侧显示单位标签），用Canvas自行绘制
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int VALUE_COLOR = 0xFF333333;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private int textSize;
	/** 当前项相对中线向上偏移的像素，0 <= scrollingOffset < itemHeight */
	private int scrollingOffset = 0;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private WheelScroller scroller;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 18 sp in pixels, until setTextSize replaces it.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(ITEM_COLOR);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(LINE_COLOR);
		// At least 1 px so the dividers stay visible at low density.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		applyTextSize();
		scroller = new WheelScroller(context, this, new WheelScroller.ScrollingListener() {
			@Override
			public void onStarted() {
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(WheelView.this);
				}
			}

			@Override
			public void onScroll(int distance) {
				doScroll(distance);
			}

			@Override
			public void onJustify() {
				// Snaps the leftover offset to the nearest row.
				scroller.justifyOffset(scrollingOffset, getItemHeight());
			}

			@Override
			public void onFinished() {
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
	}

	private void applyTextSize() {
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets the offset and pulls currentItem into the new range without notifying: going from
		// 31 days to 28 moves index 30 to 27.
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// Remeasures because the widest item text may change.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 当前项右侧显示的单位，如“年” */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** 文字大小（像素） */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		applyTextSize();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps on a cyclic wheel, so with 12 items -1 becomes 11 and 13 becomes 1; a
			// non-cyclic wheel ignores out-of-range calls.
			index = ((index % count) + count) % count;
		}
		// Stops any running scroll so it cannot move the wheel away from the chosen item.
		scroller.stopScrolling();
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	/** 按滚动距离移动，越过整行时切换当前项；不循环时停在首尾 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int total = count * itemHeight;
		// Computed in long so the product and sum cannot overflow. Example: 12 rows of 72, item
		// 11, offset 10, delta 80 give 882. A cyclic wheel wraps this by 864 to 18, which is item
		// 0 at offset 18; a non-cyclic one clamps it to 792, which is item 11 at offset 0.
		long position = (long) currentItem * itemHeight + scrollingOffset + delta;
		if (isCyclic) {
			position = ((position % total) + total) % total;
		} else {
			// The upper bound is the start of the last row, so a non-cyclic wheel cannot scroll
			// past its last item.
			position = Math.max(0, Math.min(position, total - itemHeight));
		}
		int item = (int) (position / itemHeight);
		// Keeps 0 <= scrollingOffset < itemHeight.
		scrollingOffset = (int) (position - (long) item * itemHeight);
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private float getMaxTextWidth() {
		int count = getItemsCount();
		float max = 0;
		// A run of zeros as long as the adapter's maximum length gives a baseline width, and then
		// up to the first 100 items are measured.
		if (adapter != null && adapter.getMaximumLength() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < adapter.getMaximumLength(); i++) {
				sb.append('0');
			}
			max = valuePaint.measureText(sb.toString());
		}
		for (int i = 0; i < count && i < 100; i++) {
			max = Math.max(max, valuePaint.measureText(adapter.getItem(i)));
		}
		return max;
	}

	private float getLabelWidth() {
		// Label width plus a gap of a quarter of the text size.
		return label == null ? 0 : valuePaint.measureText(label) + textSize / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the text column plus the label plus one textSize of spare room. Height fits
		// five rows, so textSize 54 gives 5 * 108 = 540 plus padding.
		int width = (int) (getMaxTextWidth() + getLabelWidth()) + textSize + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float textWidth = getMaxTextWidth();
		float labelWidth = getLabelWidth();
		// Centers the text column and the label together as one block.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - labelWidth) / 2f;
		float textCenterX = left + textWidth / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Shifts the baseline so the glyphs are vertically centered on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (count > 0) {
			// Rows needed from the center to the top edge, plus one; the loop goes one row further
			// below because the offset shifts rows upward. Example: centerY 270 and itemHeight 108
			// give half 3 and rows -3..4.
			int half = (int) (centerY / itemHeight) + 1;
			for (int i = -half; i <= half + 1; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				// The offset moves every row up, so at offset 0 row 0 sits exactly on the center.
				float y = centerY + i * itemHeight - scrollingOffset;
				float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
				// Fades with distance from the center, never below 20% opacity.
				int alpha = (int) (255 * Math.max(0.2f, 1 - distance));
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				// The row within half a row of the center is drawn bold with the value paint.
				if (Math.abs(y - centerY) < itemHeight / 2f) {
					// Alignment is set each time because the label drawing below switches this
					// paint to LEFT.
					valuePaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(text, textCenterX, y + baselineShift, valuePaint);
				} else {
					itemPaint.setAlpha(alpha);
					canvas.drawText(text, textCenterX, y + baselineShift, itemPaint);
				}
			}
			if (label != null) {
				valuePaint.setTextAlign(Paint.Align.LEFT);
				// The label stays on the center line while the values scroll past it.
				canvas.drawText(label, left + textWidth + textSize / 4f, centerY + baselineShift, valuePaint);
			}
		}
		// Rows are clipped to the padded area; the clip is restored before the dividers are drawn.
		canvas.restore();

		// 中间选中行的上下两条线
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled or empty wheel pass touches on to its parent.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		// The scroller consumes the whole gesture.
		return scroller.onTouchEvent(event);
	}
}
