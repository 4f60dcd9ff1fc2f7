/*
 * Thin wrappers around the shared ImageLoader singleton. Each displayImage overload starts from
 * the common builder, which turns on memory cache, disk cache and EXIF handling. It uses one
 * placeholder for the loading, empty-URL and failure states, then starts an asynchronous load into
 * the ImageView. The loader must already be initialised before any of these are called.
 */
package com.pelbetia.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（universal-image-loader，由ClientApplication初始化），内存和磁盘缓存
 */
public class ImageLoaderUtils {

	/**
	 * A fresh builder is made per call, so options set by one overload never carry over into
	 * another.
	 */
	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true);
	}

	/**
	 * @param resId 加载中、地址为空和加载失败时显示的图片，0表示不显示
	 */
	public static void displayImage(String url, ImageView imageView, int resId) {
		// The same resource id covers loading, empty URL and failure, so a missing or broken image
		// looks the same as one that is still loading.
		DisplayImageOptions options = builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.build();
		// Returns at once. The bitmap arrives later through the loader's own threads.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * @param roundPixels 圆角的像素
	 */
	public static void displayImage(String url, ImageView imageView, int resId, int roundPixels) {
		// RoundedBitmapDisplayer clips the corners to roundPixels when the image is shown.
		DisplayImageOptions options = builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * The argument order differs from the rounded overload (ScaleType comes before resId), which
	 * is what keeps the two signatures apart.
	 */
	public static void displayImage(String url, ImageView imageView, ScaleType scaleType, int resId) {
		// The scale type is set before loading starts, so the placeholder is also drawn with it.
		imageView.setScaleType(scaleType);
		displayImage(url, imageView, resId);
	}

	/**
	 * Drawable overload, for placeholders that are not resources.
	 */
	public static void displayImage(String url, ImageView imageView, Drawable drawable) {
		DisplayImageOptions options = builder()
				.showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable)
				.showImageOnFail(drawable)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
