/*
 * Reads the default display's height in pixels once, in the constructor, and getHeight returns
 * that stored value.
 */
package com.pelbetia.view.wheel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息，用于按屏幕高度确定滚轮文字大小
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return height;
	}
}
