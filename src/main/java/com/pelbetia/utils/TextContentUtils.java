/*
 * Two stateless helpers: converting dp to whole pixels using the display density, and reading an
 * InputStream fully into a UTF-8 string.
 */
package com.pelbetia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextContentUtils {

	/**
	 * dp转px
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values. Example:
		// 11dp at density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 读取输入流的全部内容（UTF-8）
	 */
	public static String retrieveContent(InputStream is) throws IOException {
		// The whole stream is held in memory before decoding.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding happens only after all bytes are read, so a multi-byte character split across
		// two reads still decodes correctly. The stream is left open for the caller.
		return out.toString("UTF-8");
	}
}
