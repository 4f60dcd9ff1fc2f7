// Stand-in for the SlidingMenu library, which no registry serves: a small working replacement with the members the
// app calls. It holds the menus behind the activity's content; showMenu() uncovers the left menu (the content moves
// aside to the behind offset), showContent() covers it again. No drag gestures, shadows or fades are drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	/** Draws the menu while it slides; the stand-in draws none. */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private View menu;
	private View secondaryMenu;
	private View content;
	private int mode = LEFT;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Moves the activity's content into the menu's front layer and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored: the content view's child is always moved, which the library does
		// only for SLIDING_CONTENT.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = parent.getChildAt(0);
		parent.removeView(above);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(above);
	}

	private void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		behind.addView(menu);
	}

	public void setSecondaryMenu(int layoutRes) {
		secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		secondaryMenu.setVisibility(mode == LEFT ? View.GONE : View.INVISIBLE);
		behind.addView(secondaryMenu);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!slidingEnabled || menu == null) {
			return;
		}
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		if (content != null) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			content.setTranslationX(width - behindOffset);
		}
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		if (content != null) {
			content.setTranslationX(0);
		}
	}
}
