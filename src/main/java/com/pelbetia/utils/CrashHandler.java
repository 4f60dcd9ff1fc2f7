/*
 * Records uncaught exceptions to a text file and then passes them on to the handler that was
 * installed before it. getInstance gives the single shared object. init must run once, early, with
 * a Context: it saves the previous default handler, supplies the storage root, and installs this
 * object as the process-wide default. When a thread dies, uncaughtException appends a header line
 * and the stack trace to crash.txt, then calls the saved handler.
 */
package com.pelbetia.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理：把异常信息追加到 zjtr_client/crash/crash.txt（下次启动时由ClientApplication上传），
 * 再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Lazily created under the class lock in getInstance, so concurrent callers all get the same
	 * object.
	 */
	private static CrashHandler instance;
	/**
	 * The handler that was the default before init. It is kept so the normal crash behaviour still
	 * runs after this one logs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set by init. saveCrashInfo needs it to resolve the storage root, so it must be set before
	 * any crash.
	 */
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Calling init a second time would record this object as the previous handler, and the chain
	 * would then call itself.
	 */
	public void init(Context context) {
		mContext = context;
		// The previous handler must be read before replacing it, or it would be lost.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logging runs first, because the default handler usually ends the process.
		saveCrashInfo(ex);
		// With no earlier handler, the exception is logged only and the thread simply dies.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Each failure inside is caught and printed, so a broken log write cannot stop the chain to
	 * the default handler.
	 */
	private void saveCrashInfo(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// Header line: current date, device model and Android release, followed by the stack
			// trace.
			pw.println(TimeUtils.getDate() + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
			File dir = new File(FileUtils.getExDirectoryPath(mContext) + "/zjtr_client/crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opened in append mode (true), so each crash adds to the file and earlier reports
			// stay.
			FileWriter writer = new FileWriter(new File(dir, "crash.txt"), true);
			writer.write(sw.toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
