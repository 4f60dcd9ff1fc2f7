/*
 * Writes a tagged message to the Android info log, but only while the private static needLog flag
 * is true; it starts false.
 */
package com.pelbetia.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    private static boolean needLog = false;

    public static void log(String tag, String msg) {
        if (needLog) {
            Log.i(tag, msg);
        }
    }

}
