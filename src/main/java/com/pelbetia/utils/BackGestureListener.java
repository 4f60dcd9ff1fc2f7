/*
 * Turns a rightward fling into a back press on the held activity. A GestureDetector hands onFling
 * the down and up events, and the horizontal travel must pass a 100dp threshold, scaled to the
 * screen density, and also be more than twice the vertical travel.
 */
package com.pelbetia.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 右滑返回：水平向右滑动足够远且明显大于竖直方向时，相当于按返回键
 */
public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The activity supplies the display density for the threshold and receives the back press.
	 */
	private final Activity activity;

	public BackGestureListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// GestureDetector can pass a null start event, and no distance can be measured without
		// one.
		if (e1 == null || e2 == null) {
			return false;
		}
		// Signed, so a leftward swipe gives a negative dx and never triggers.
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e2.getY() - e1.getY());
		int minDistance = TextContentUtils.Dp2Px(activity, 100);
		// Example at density 2: the threshold is 200px, and a swipe with dx 250 and dy 100 passes
		// because 250 > 200 and 250 > 2 × 100.
		if (dx > minDistance && dx > dy * 2) {
			activity.onBackPressed();
			return true;
		}
		return false;
	}
}
