/*
 * Advances pages through a main-looper Handler. startAutoScroll posts one delayed message, and
 * each handled message turns one page and posts the next, until stopAutoScroll clears the flag and
 * the queue. A touch pauses the cycle, and so does detaching from the window; separate flags
 * record each cause, so only those pauses are undone. onTouchEvent also handles dragging past the
 * first or last page according to the border mode.
 */
package com.pelbetia.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页（或上一页），手指按住时暂停，松开后继续
 */
public class AutoScrollViewPager extends ViewPager {
	/** 方向：0 向前（上一页），1 向后（下一页） */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** 在首页/末页继续往外滑时：0 不处理，1 循环到另一端，2 交给父控件滑动 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private int direction = RIGHT;
	private boolean isCycle = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private boolean isStopByDetach = false;
	private float downX;

	/**
	 * The isAutoScroll check makes a message that arrives after the flag is cleared end the cycle
	 * instead of rescheduling it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** 到达最后一页（向前时为第一页）后是否回到另一端继续轮播 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one message pending, so repeated start calls do not speed
		// up the paging.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With zero or one page nothing turns, but the handler still keeps rescheduling.
		if (count <= 1) {
			return;
		}
		int next = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		// At either end the pager jumps without animation when cycling and otherwise stays on the
		// end page. Example: 3 pages, current 2, RIGHT: next is 3, equal to count, so it jumps to
		// 0.
		if (next < 0) {
			if (isCycle) {
				setCurrentItem(count - 1, false);
			}
		} else if (next == count) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// dispatchTouchEvent sees every event even when a child consumes it, so touches on page
		// content also pause the cycle.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			// Only a pause caused by touch is undone here, so a tap never starts a pager that was
			// not scrolling.
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Recorded here because when a child takes the down event, this view's onTouchEvent
			// never sees ACTION_DOWN, yet it gets the later moves after intercepting.
			downX = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (slideBorderMode != SLIDE_BORDER_MODE_NONE
				&& (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			int current = getCurrentItem();
			float x = ev.getX();
			// Outward means pulling past an end page: rightward on the first page or leftward on
			// the last, measured from the down position.
			boolean outward = (current == 0 && x > downX) || (current == count - 1 && x < downX);
			if (count > 1 && outward) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					// Lets the parent intercept the rest of the gesture and scroll instead.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (action == MotionEvent.ACTION_UP) {
					// The pager handles the up event first to end its drag, then jumps to the
					// opposite end.
					boolean result = super.onTouchEvent(ev);
					setCurrentItem(current == 0 ? count - 1 : 0, false);
					return result;
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if the detach itself paused scrolling.
		if (isStopByDetach) {
			isStopByDetach = false;
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (isAutoScroll) {
			isStopByDetach = true;
			stopAutoScroll();
		}
		super.onDetachedFromWindow();
	}
}
