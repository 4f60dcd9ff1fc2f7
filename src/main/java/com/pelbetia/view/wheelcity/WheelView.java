/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter, with the current row centred
 * between two lines and faded bands at top and bottom. Touches go to a WheelScroller, which calls
 * back with pixel distances. doScroll folds those into currentItem plus a sub-row scrollingOffset,
 * clamps them to the first and last items, and tells change listeners when the row moves. onDraw
 * uses buildItems to rebuild a detached LinearLayout of rows around the current item, then draws
 * it shifted so the current row sits at the vertical centre. Adapter changes arrive through a
 * registered DataSetObserver and reset the offset, the cached row height and the built rows.
 */
package com.pelbetia.view.wheelcity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbetia.view.wheel.WheelScroller;
import com.pelbetia.view.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 由适配器提供各项视图的滚轮（省、市选择），上下滑动选择，中间一行为当前项
 */
public class WheelView extends View {
	/**
	 * Row count for the measured height at start and whenever setVisibleItems gets a value below
	 * 1; buildItems also uses visibleItems before the view has a height.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int LINE_COLOR = 0xFFC0C0C0;
	private static final int SHADOW_START_COLOR = 0xEEFFFFFF;
	private static final int SHADOW_END_COLOR = 0x00FFFFFF;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one row in pixels, measured once from adapter item 0 by getItemHeight; 0 means not
	 * yet measured, and onDataChanged sets it back to 0 so the next call measures again.
	 */
	private int itemHeight = 0;
	/** 当前项相对中线向上偏移的像素，0 <= scrollingOffset < itemHeight */
	private int scrollingOffset = 0;

	/** 当前可见的各项视图（不加入视图树，在onDraw中直接绘制） */
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child; it can be negative because buildItems starts
	 * rows before item 0. onDraw finds the current row's child at currentItem - firstItem.
	 */
	private int firstItem;
	/**
	 * When true, the next buildItems throws away its window of rows and asks the adapter again;
	 * data changes and size changes set it.
	 */
	private boolean itemsInvalid = true;

	private WheelScroller scroller;
	private Paint linePaint = new Paint();
	private Paint shadowPaint = new Paint();

	/**
	 * Listeners are called in the order they were added, and one added twice is called twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * A change and an invalidation from the adapter are handled the same way: the wheel resets
	 * through onDataChanged.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by both constructors. Makes the vertical row container and sets the line stroke to
	 * the screen density with a floor of 1 pixel, e.g. 2 pixels at density 2. Wires the scroller's
	 * callbacks to the scroll listeners and to doScroll.
	 */
	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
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
				// When the scroller asks for justification, it is handed the current sub-row
				// offset and the row height.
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

	/**
	 * 不限定高度（wrap_content）时显示的行数；小于1时使用默认行数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : DEF_VISIBLE_ITEMS;
		// A new layout pass is needed because visibleItems feeds the height computed in onMeasure.
		requestLayout();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Moves the observer from the old adapter to the new one, so only the adapter in use can reset
	 * the wheel. null is accepted and leaves an empty wheel. onDataChanged runs even when the same
	 * adapter is set again.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		onDataChanged();
	}

	private void onDataChanged() {
		// Scrolling is stopped first so that no later onScroll applies a distance to the new
		// items.
		scroller.stopScrolling();
		scrollingOffset = 0;
		int count = getItemsCount();
		// currentItem is kept if it is still in range; otherwise it moves to the last item, or to
		// 0 when the adapter is empty. E.g. item 7 with a new count of 5 becomes 4. Listeners are
		// not told of this move.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		itemHeight = 0;
		itemsInvalid = true;
		// Removing the children also drops the views buildItems would otherwise have passed back
		// as convertView.
		itemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes out of range are ignored silently, and so is every index while the adapter is empty.
	 * A valid index stops scrolling and clears the offset even when it equals the current item,
	 * but listeners hear only of a real change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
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

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Measures adapter item 0 once, with no size limits, and caches its height. When there are no
	 * items, or the item measures 0, nothing is cached and 40 dp is returned (e.g. 120 pixels at
	 * density 3), so the next call measures again.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, itemsLayout);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
		}
		if (itemHeight == 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	/** 按滚动距离移动，越过整行时切换当前项，停在首尾项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int height = getItemHeight();
		if (count == 0) {
			return;
		}
		// Works along one pixel axis where the current row starts at currentItem * height. E.g.
		// height 100, item 2, offset 30, delta 90: position 320, so item 3 with offset 20.
		// Clamping to 0..(count - 1) * height leaves offset 0 at either end, so the wheel stops at
		// the first and last items.
		int position = currentItem * height + scrollingOffset + delta;
		position = Math.max(0, Math.min(position, (count - 1) * height));
		int item = position / height;
		scrollingOffset = position - item * height;
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** 生成当前项上下各若干行的视图（超出范围的位置用空项），并按控件宽度排好 */
	private void buildItems(int widthSpec) {
		// Rows that fit the current height, or visibleItems before layout has given a height. half
		// adds one so a partly shown row at each edge is built too. E.g. height 500 with 100-pixel
		// rows gives rows 5 and half 3, so items currentItem-3 to currentItem+3: seven children.
		int rows = getHeight() > 0 ? getHeight() / getItemHeight() : visibleItems;
		int half = rows / 2 + 1;
		int first = currentItem - half;
		int last = currentItem + half;
		// Rebuilds only when invalidated, when the window has moved, or when the child count no
		// longer fits; otherwise the existing children are just measured and laid out again.
		if (itemsInvalid || first != firstItem || itemsLayout.getChildCount() != last - first + 1) {
			// Old children are handed back in order as convertView so the adapter can rebind them;
			// any left over are dropped.
			List<View> cache = new ArrayList<View>();
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				cache.add(itemsLayout.getChildAt(i));
			}
			itemsLayout.removeAllViews();
			int count = getItemsCount();
			for (int i = first; i <= last; i++) {
				View convertView = cache.isEmpty() ? null : cache.remove(0);
				// Positions outside 0..count-1 get the adapter's empty item, so the first and last
				// items can still be centred with blank rows around them.
				View view = i >= 0 && i < count ? viewAdapter.getItem(i, convertView, itemsLayout)
						: viewAdapter.getEmptyItem(convertView, itemsLayout);
				// A null from the adapter becomes a blank view at least one row high, keeping each
				// child's index equal to its position minus firstItem.
				if (view == null) {
					view = new View(getContext());
					view.setMinimumHeight(getItemHeight());
				}
				itemsLayout.addView(view);
			}
			firstItem = first;
			itemsInvalid = false;
		}
		// The layout is not attached to the view tree, so it is measured and laid out here by
		// hand; the child tops that onDraw reads come from this pass.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || getItemsCount() == 0) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			buildItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		}
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new height can change how many rows fit, so the next buildItems must rebuild.
		itemsInvalid = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		float centerY = getHeight() / 2f;
		if (getItemsCount() > 0) {
			// Rows are built at the content width on every draw, so the window follows the latest
			// currentItem.
			buildItems(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY));
			View current = itemsLayout.getChildAt(currentItem - firstItem);
			// Shifts the layout so the current row's centre, raised by scrollingOffset, lands on
			// the view's vertical centre. E.g. view height 500, a 100-pixel row with top 300,
			// offset 20: top = 250 - 50 - 20 - 300 = -120, so the row is drawn from 180 to 280.
			float top = centerY - current.getHeight() / 2f - scrollingOffset - current.getTop();
			canvas.save();
			// Clipping to the padded area keeps the extra rows above and below from drawing into
			// the padding.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.translate(getPaddingLeft(), top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}

		// 上下两端渐隐
		int shadowHeight = (int) (height * 1.5f);
		// Each fade covers one and a half rows (150 pixels for 100-pixel rows) across the full
		// width, padding included. A new gradient is made on every draw.
		shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, SHADOW_START_COLOR, SHADOW_END_COLOR,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), shadowHeight, shadowPaint);
		// The bottom gradient runs upward from the bottom edge, so both fades start with
		// SHADOW_START_COLOR at their edge.
		shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowHeight, SHADOW_START_COLOR,
				SHADOW_END_COLOR, Shader.TileMode.CLAMP));
		canvas.drawRect(0, getHeight() - shadowHeight, getWidth(), getHeight(), shadowPaint);

		// 中间选中行的上下两条线
		float lineTop = centerY - height / 2f;
		float lineBottom = centerY + height / 2f;
		// The lines sit half a row above and below the view's centre and frame the centred row
		// whatever the offset.
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty wheel leaves the touch to views beneath.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !scroller.isScrollingPerformed()) {
			// 没有滑动，视为点击某一行
			int height = getItemHeight();
			// Counts whole rows from the centred one, where the band within half a row of the
			// centre is 0. E.g. height 500, rows 100, tap at y 380: (380 - 250 + 50) / 100 = 1.8,
			// floor 1, the item below the current one. floor keeps taps above the centre negative.
			int rows = (int) Math.floor((event.getY() - getHeight() / 2f + height / 2f) / height);
			int index = currentItem + rows;
			if (index >= 0 && index < getItemsCount()) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(this, index);
				}
			}
		}
		// The event reaches the scroller after the click check in every case, and its answer is
		// returned.
		return scroller.onTouchEvent(event);
	}
}
