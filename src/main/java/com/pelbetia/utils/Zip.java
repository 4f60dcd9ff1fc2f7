/*
 * Extracts a zip archive into a directory and finds the page to show from it. unZipFile writes
 * each entry under the output directory after checking its canonical path, and creates parent
 * directories as needed. getFileName then searches the extracted tree for an HTML file first and
 * for any file second.
 */
package com.pelbetia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 体检报告压缩包的解压
 */
public class Zip {

	/**
	 * 把zip文件解压到目录outPath下
	 */
	public static void unZipFile(String zipPath, String outPath) throws IOException {
		// The output directory is created if missing. Existing files with the same names are
		// overwritten.
		File outDir = new File(outPath);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		// The archive is opened once. The outer finally closes it even if an entry fails.
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Names may contain slashes, so an entry can place a file in a subdirectory.
				File file = new File(outDir, entry.getName());
				String dirCanonical = outDir.getCanonicalPath();
				String fileCanonical = file.getCanonicalPath();
				// A name that resolves outside outDir, such as "../a.txt", throws. Entries
				// extracted before it stay on disk.
				if (!fileCanonical.equals(dirCanonical) && !fileCanonical.startsWith(dirCanonical + File.separator)) {
					throw new IOException("Entry outside target directory: " + entry.getName());
				}
				// Directory entries only create the directory. They have no data to copy.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created here because the archive may list a file before its folder,
				// or not list the folder at all.
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				// Both streams are closed whether or not the copy succeeds.
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * 解压目录中要显示的网页文件（第一个.html/.htm文件，含子目录）的路径；没有网页时为第一个文件，目录为空时为null
	 */
	public static String getFileName(String dirPath) {
		// First pass accepts only .html and .htm files. The second pass, run only if the first
		// finds nothing, accepts any file.
		File html = findFile(new File(dirPath), true);
		if (html == null) {
			html = findFile(new File(dirPath), false);
		}
		// Null when the directory is missing or contains no files at any depth.
		return html != null ? html.getAbsolutePath() : null;
	}

	/**
	 * Checks the files in this directory before going into any subdirectory, so a shallow match
	 * beats a deeper one. Within one level, matches follow listFiles order.
	 */
	private static File findFile(File dir, boolean htmlOnly) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing path or an ordinary file. Both count as no match.
		if (files == null) {
			return null;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// The extension check ignores case, because the name was lowercased. Example:
			// "Report.HTM" matches.
			if (f.isFile() && (!htmlOnly || name.endsWith(".html") || name.endsWith(".htm"))) {
				return f;
			}
		}
		// Recurses into subdirectories in listing order and returns the first match found.
		for (File f : files) {
			if (f.isDirectory()) {
				File found = findFile(f, htmlOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
