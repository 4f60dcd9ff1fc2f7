/*
 * Thread that downloads one fixed-size block of a file with an HTTP Range request and writes it at
 * the block's offset in the target file. Thread ids start at 1. It reports its progress through
 * the downloadLength byte count and the isCompleted flag. Each thread opens its own
 * RandomAccessFile, so threads' seeks do not interfere.
 */
package com.pelbetia.service;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分块下载线程：第threadId块（从1开始）为文件中[(threadId-1)*blockSize, threadId*blockSize)的字节，
 * 用Range请求下载并写到文件的对应位置
 */
public class FileDownloadThread extends Thread {

	private static final String TAG = FileDownloadThread.class.getSimpleName();

	private URL downloadUrl;
	private File file;
	private int blockSize;
	private int threadId;

	/** 当前线程是否下载完成 */
	private boolean isCompleted = false;
	/** 当前线程已下载的字节数 */
	private int downloadLength = 0;

	public FileDownloadThread(URL downloadUrl, File file, int blockSize, int threadId) {
		this.downloadUrl = downloadUrl;
		this.file = file;
		this.blockSize = blockSize;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setAllowUserInteraction(true);

			// The Range end is inclusive. Example: blockSize 1000 and threadId 2 give
			// bytes=1000-1999, exactly 1000 bytes.
			int startPos = blockSize * (threadId - 1);
			int endPos = blockSize * threadId - 1;
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			Log.d(TAG, getName() + " bytes=" + startPos + "-" + endPos);

			byte[] buffer = new byte[8192];
			bis = new BufferedInputStream(conn.getInputStream());
			// Mode "rwd" writes content to the device synchronously on each write.
			raf = new RandomAccessFile(file, "rwd");
			// Writing starts at the block's offset, so blocks may finish in any order.
			raf.seek(startPos);
			int len;
			while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				raf.write(buffer, 0, len);
				// Counts bytes actually written; a server that stops short at the end of the file
				// leaves it below blockSize.
				downloadLength += len;
			}
			// Set only when the stream ends without an IOException; on failure it stays false.
			isCompleted = true;
			Log.d(TAG, getName() + " finished, size:" + downloadLength);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed separately, so a failure closing one still lets the other
			// close.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public int getDownloadLength() {
		return downloadLength;
	}
}
