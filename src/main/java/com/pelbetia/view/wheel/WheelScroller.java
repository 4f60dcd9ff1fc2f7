/*
 * Turns touch input into scroll distances for a wheel. Drags are passed on directly, and flings
 * run a Scroller stepped on the view's animation frames. When motion stops, the listener is asked
 * to justify, which may start one more short scroll. The justifying flag tells the runnable
 * whether a finished animation was a fling, which leads to justify, or the alignment, which leads
 * to finishScrolling and onFinished.
 */
package com.pelbetia.view.wheel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 滚轮的拖动、惯性滑动与停止后的对齐，由两种滚轮（日期滚轮、省市滚轮）共用
 */
public class WheelScroller {

	/**
	 * 滚动回调；distance为正表示内容向上移动（显示后面的项）
	 */
	public interface ScrollingListener {
		void onStarted();

		void onScroll(int distance);

		/** 停止滑动后调用，滚轮可在此调用scroll()对齐到某一项 */
		void onJustify();

		void onFinished();
	}

	private static final int JUSTIFY_DURATION = 300;

	private View view;
	private ScrollingListener listener;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchedY;
	private boolean isScrollingPerformed;
	private boolean justifying;

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// The Scroller reports absolute positions counted from 0, so the listener is given
				// only the change since the last frame.
				int delta = y - lastScrollY;
				lastScrollY = y;
				if (delta != 0) {
					listener.onScroll(delta);
				}
				if (!scroller.isFinished()) {
					view.postOnAnimation(this);
					return;
				}
			}
			if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelScroller(Context context, View view, ScrollingListener listener) {
		this.view = view;
		this.listener = listener;
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// The fling starts at 0, matching the lastScrollY reset. Negating the velocity
				// turns an upward swipe into a positive distance, as onScroll expects, and the
				// bounds are wide enough to leave the fling practically unbounded.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				startAnimation();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	/** 是否正在滚动（拖动、惯性或对齐中） */
	public boolean isScrollingPerformed() {
		return isScrollingPerformed;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			// A new touch stops any fling or alignment in progress.
			scroller.forceFinished(true);
			view.removeCallbacks(animation);
			justifying = false;
			if (view.getParent() != null) {
				// Stops an enclosing scroll container from taking the vertical drag.
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (lastTouchedY - event.getY());
			if (distance != 0) {
				startScrolling();
				listener.onScroll(distance);
				// Subtracting only the whole-pixel part keeps the fraction: last 100.0 and touch
				// 97.6 give distance 2 and last 98.0, so the 0.4 counts toward the next move.
				lastTouchedY -= distance;
			}
			break;
		default:
			break;
		}
		// Must run before the check below so that a fling detected on ACTION_UP has already
		// started the scroller.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// 没有惯性滑动，直接对齐
			justify();
		}
		return true;
	}

	/** 以动画滚动distance像素（用于对齐） */
	public void scroll(int distance) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		startScrolling();
		startAnimation();
	}

	/**
	 * 对齐到最近的一行（供onJustify调用）
	 *
	 * @param offset 当前项相对中线向上偏移的像素，0 <= offset < itemHeight
	 */
	public void justifyOffset(int offset, int itemHeight) {
		if (offset != 0) {
			// Rounds to the nearer row: with itemHeight 72, offset 50 scrolls forward 22 and
			// offset 30 scrolls back 30.
			scroll(offset > itemHeight / 2 ? itemHeight - offset : -offset);
		}
	}

	/** 立即停止滚动 */
	public void stopScrolling() {
		// Does not call onFinished.
		scroller.forceFinished(true);
		view.removeCallbacks(animation);
	}

	private void justify() {
		justifying = true;
		listener.onJustify();
		// If onJustify started no scroll, scrolling finishes now; otherwise the runnable finishes
		// it when the alignment ends.
		if (scroller.isFinished()) {
			finishScrolling();
		}
	}

	private void startAnimation() {
		view.removeCallbacks(animation);
		view.postOnAnimation(animation);
	}

	private void startScrolling() {
		// Makes onStarted fire once per gesture, not on every move.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			listener.onStarted();
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			listener.onFinished();
		}
	}
}
