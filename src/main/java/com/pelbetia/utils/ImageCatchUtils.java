/*
 * Decodes local image files at reduced size using two passes of BitmapFactory. The first pass
 * reads only the dimensions. computeSampleSize then picks the largest power-of-two divisor that
 * keeps the image at least as large as the requested box, and the second pass decodes at that
 * sample size.
 */
package com.pelbetia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按需要的大小缩小采样读取本地图片
 */
public class ImageCatchUtils {

	/**
	 * 读取图片，缩小到不小于width x height的最小2的幂分之一；文件不存在或无法解码时为null
	 */
	public Bitmap getBitmapFromFile(File file, int width, int height) {
		// A missing file gives null before any decoding starts.
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: it fills outWidth and outHeight but returns no bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		// If the bounds cannot be read, outWidth is -1, the loop never runs, and the sample stays
		// 1.
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, width, height);
		// This must be reset, or the second decode would also return only bounds.
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/**
	 * 按宽度读取图片（用于全屏查看），高度不限
	 */
	public static Bitmap getBitmapByWidth(File file, int width) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		// A height of 0 means only the width limits the sampling.
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, width, 0);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	private static int computeSampleSize(int outWidth, int outHeight, int width, int height) {
		int sample = 1;
		// A width of 0 or less means the caller did not ask for a reduced size, so the image is
		// decoded at full size.
		if (width <= 0) {
			return sample;
		}
		// Example: a 4000×3000 file with a target of 1000×700. Sample 2 gives 2000×1500 and sample
		// 4 gives 1000×750, both still at least as large as the target. Sample 8 would give 500
		// wide, so the result is 4.
		while (outWidth / (sample * 2) >= width && (height <= 0 || outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		return sample;
	}
}
