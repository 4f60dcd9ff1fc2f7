/*
 * Computes a file's MD5 as lowercase hex. The file is streamed in fixed-size chunks into a
 * MessageDigest, and the 16-byte result is turned into 32 characters by PBKDF2Manager.toHex.
 */
package com.pelbetia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的MD5（小写十六进制）
 */
public class MD5FileUtil {

	/**
	 * Read errors and a missing file are thrown to the caller as IOException.
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so the caller handles only one kind of checked exception.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Reads until end of stream. Only the len bytes actually read go into the digest, so a
			// short final chunk is handled correctly.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// The stream is closed even if a read throws.
			in.close();
		}
		return PBKDF2Manager.toHex(digest.digest());
	}
}
