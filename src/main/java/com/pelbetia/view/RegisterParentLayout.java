package com.pelbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A LinearLayout that collapses or expands its third child, which must be a FrameLayout.
 * onFinishInflate finds that child. The first onMeasure stores its height. startAnimation animates
 * its height between that value and 0 over 500 ms. The show flag reports the target state and
 * changes as soon as an animation starts.
 */
public class RegisterParentLayout extends LinearLayout {

	private FrameLayout frameLayout;
	private int childHeight;
	private boolean isFirst = true;

	public RegisterParentLayout(Context context) {
		super(context);
	}

	public RegisterParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate only runs on XML inflation, so an instance built in code keeps a null
		// frameLayout and startAnimation does nothing.
		if (getChildCount() > 2 && getChildAt(2) instanceof FrameLayout) {
			frameLayout = (FrameLayout) getChildAt(2);
		} else {
			throw new IllegalArgumentException(
					"RegisterParentLayout's the third childView must be FrameLayout");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first measured height is kept; later size changes are ignored, and a first
		// height of 0 makes every animation invisible.
		if (isFirst) {
			childHeight = frameLayout.getMeasuredHeight();
			System.out.println("childheight+++" + childHeight);
			isFirst = false;
		}
	}

	private void startAnimatio(final boolean toUp) {
		frameLayout.clearAnimation();
		final LayoutParams params = (LinearLayout.LayoutParams) this.frameLayout
				.getLayoutParams();
		Animation am = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Example: with childHeight 300, collapsing at t=0.5 gives 150 and expanding at
				// t=0.25 gives 75. The final height remains in the layout params after the
				// animation ends.
				params.height = (int) (toUp ? childHeight
						- childHeight * interpolatedTime : childHeight
						* interpolatedTime);

				frameLayout.setLayoutParams(params);
			}

		};
		am.setDuration(500);
		frameLayout.startAnimation(am);
		// The flag is set when the animation starts, not when it finishes.
		if (toUp) {
			show = false;
		} else {
			show = true;
		}
	}

	private boolean show = true;

	/* ********************对外公放内容*************************** */
	public void startAnimation(boolean toUp) {
		if (frameLayout != null) {
			startAnimatio(toUp);
		}
	}

	public boolean isChildShow() {
		return show;
	}
	/* ********************对外公放内容*************************** */
}
