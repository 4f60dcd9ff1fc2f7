/*
 * Static file helpers. They pick the storage root from the external storage state, re-encode a
 * bitmap as JPEG at falling quality until it is small enough, turn a bitmap upright from its
 * file's EXIF orientation, and delete a directory tree depth-first. Each helper stands alone, and
 * they share no state.
 */
package com.pelbetia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * 存储根目录：有SD卡时为外部存储目录，否则为应用的files目录
	 */
	public static String getExDirectoryPath(Context context) {
		// The external root is used only when its state is exactly MEDIA_MOUNTED. A read-only
		// mount or a missing card falls back to internal storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 质量压缩图片（JPEG，不超过约200K）并写入文件
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		if (bmp == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality starts at 90. Each pass that is still over the limit lowers it by 10, and it
		// never goes below 30.
		int options = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// The size is in whole KB, found by integer division, so up to 205823 bytes still counts
		// as 200. Example: an image of 350KB at quality 90 is tried again at 80, 70 and so on, and
		// it stops at 30 even if it is still too large.
		while (baos.size() / 1024 > 200 && options > 30) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			// A write failure is only printed. The caller gets no signal, and the file may be
			// missing or partial.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按照片的EXIF方向信息把图片转正
	 */
	public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
		// Returns the same bitmap when there is no rotation. Otherwise it returns a new bitmap and
		// leaves the source as it was.
		if (bitmap == null) {
			return null;
		}
		// Stays 0 for normal, flipped or unknown orientations, and when the EXIF data cannot be
		// read.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The rotated copy spans the full source, and filtering is on (true) for smoother edges.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 删除文件夹及其中的所有文件
	 */
	public void delFolder(String folderPath) {
		// Removes the folder itself as well as its contents.
		delAllFile(new File(folderPath));
	}

	/**
	 * Works depth-first: children are removed before their parent, because File.delete fails on a
	 * directory that is not empty. The delete results are ignored.
	 */
	private void delAllFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error. That branch is skipped, and deleting the
			// directory then simply fails.
			if (files != null) {
				for (File f : files) {
					delAllFile(f);
				}
			}
		}
		file.delete();
	}
}
