/*
 * Horizontally scrolling AdapterView that builds one child per adapter item, in order, and lines
 * them up left to right at full content height. A data change or a new adapter sets mDataChanged,
 * and the next measure rebuilds every child, reusing the old views as convertView. Layout records
 * the total width, which sets the scroll limit for dragging, flinging and the Scroller animation.
 * Every touch goes to the normal child dispatch and also to a GestureDetector that handles
 * dragging, flinging and tap-to-click.
 */
package com.pelbetia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：按适配器的顺序从左到右排列各项，可拖动、快速滑动，点击某项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * May be null, which gives no children.
	 */
	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Total laid-out width including padding, updated in onLayout. It sets how far the view can
	 * scroll.
	 */
	private int mContentWidth;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * Reused for hit testing, to avoid creating a new object on every tap.
	 */
	private Rect mRect = new Rect();

	/**
	 * Any change or invalidation of the data triggers a full rebuild on the next measure.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors call this, so the scroller and detector always exist before any touch
	 * arrives.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling. Returning true makes the detector report
				// the later scroll, fling and tap events.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once the finger drags, the parent may no longer take over the gesture.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so moving the finger left
				// scrolls the content right. The clamp keeps the offset between 0 and maxScrollX.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated for the same reason as distanceX. The fling is limited
				// to 0..maxScrollX horizontally, with no vertical movement.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll offset moves the tap into the children's layout coordinates,
				// which ignore scrolling.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains(x, y)) {
						// The child index is the adapter position, because rebuildChildren adds
						// exactly one child per item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer leaves the old adapter so its changes no longer reach this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Forces a rebuild and resets the scroll to the start for the new data.
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 数据变化时按适配器重新生成全部子项，旧的子项作为convertView复用 */
	private void rebuildChildren() {
		// With no adapter the count is 0, so all existing children are removed and none are added.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// The old children are saved before removal so they can be passed back as convertView by
		// position.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		// The InLayout variants change the children without starting another layout request during
		// measuring.
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The view at the same index is offered for reuse. Positions beyond the old count get
			// null.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			// Views without params default to wrap-content width and match-parent height.
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		// Cleared only after the rebuild finishes.
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are rebuilt here rather than in the observer, so many changes in a row cost
		// only one rebuild.
		if (mDataChanged) {
			rebuildChildren();
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lpHeight = child.getLayoutParams().height;
			// A fixed pixel height in the params is honoured. Wrap or match heights are measured
			// unconstrained.
			int childHeightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Width is unconstrained, so each child takes its natural width. The tallest child
			// sets this view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		// Width follows the parent's spec size in every mode. Height is the tallest child plus
		// padding, fitted to the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		// Every child is stretched or shrunk to the same height: the view's inner height.
		int childHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured again only when their height differs. They keep their measured
			// width, set exactly.
			if (child.getMeasuredHeight() != childHeight) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			}
			// Placed one after another with no gaps. The scroll offset is not included here, so
			// scrolling moves the whole view's content.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + childHeight);
			x += child.getMeasuredWidth();
		}
		// Example: three 200px children with no padding give 600. In a 400px-wide view the maximum
		// scroll is 200.
		mContentWidth = x + getPaddingRight();
		// The current offset is clamped again after each layout, so a list that shrank cannot stay
		// scrolled past its new end.
		scrollTo(clamp(getScrollX()), 0);
	}

	/**
	 * Never negative: when the content fits, the limit is 0 and the view cannot scroll.
	 */
	private int maxScrollX() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScrollX()));
	}

	@Override
	public void computeScroll() {
		// Called while drawing. Each frame takes the next fling position and asks for another
		// frame until the Scroller is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, so their own clicks and presses still work.
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector also sees every event, and the event counts as handled if either the
		// children or the detector used it.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
