/*
 * Converts between millisecond timestamps held as strings, formatted date strings and Calendars,
 * in the default time zone and locale. The patterns live in static SimpleDateFormat fields shared
 * by all callers; SimpleDateFormat keeps parsing state in the instance and is not synchronized, so
 * these methods expect calls from one thread at a time.
 */
package com.pelbetia.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateTimeFormat6 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat("MM-dd HH:mm:ss");
	private static SimpleDateFormat dateTimeFormat3 = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat dateTimeFormat4 = new SimpleDateFormat("yyyy年MM月dd日");
	private static SimpleDateFormat dateTimeFormat5 = new SimpleDateFormat("yyyyMMdd");

	public static String getDate() {
		// Today's date as yyyy-MM-dd.
		return dateFormat.format(new Date());
	}

    /**
     * 判断给定时间早于还是晚于当前时间，-1表示时间早，1表示时间晚，解析失败返回0
     *
     * @param time
     * @return
     */
    public static int compareData(String time) {
        // A timestamp equal to now counts as earlier and gives -1; only text not parsable as a
        // long gives 0.
        int value = 0;
        try {
            long date = Long.parseLong(time);
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            if (date > now) {
                value = 1;
            } else {
                value = -1;
            }
        } catch (Exception e) {

        }
        return value;
    }

	/**
	 * 将毫秒时间戳转化为yyyy-MM-dd格式
	 * 
	 * @param str
	 * @return
	 */
	public static String millisToDate(String str) {
		// Null or empty gives ""; other non-numeric text is not caught, so Long.parseLong throws
		// NumberFormatException to the caller.
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateFormat.format(calendar.getTime());
		}
	}

	/**
	 * 将毫秒时间戳转化为yyyy-MM-dd HH:mm格式
	 * 
	 * @param str
	 * @return
	 */
	public static String millisToDate6(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Same conversion as millisToDate with the time to the minute: yyyy-MM-dd HH:mm.
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateTimeFormat6.format(calendar.getTime());
		}
	}
	
	public static String millisToDate5(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Same conversion producing yyyyMMdd without separators.
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateTimeFormat5.format(calendar.getTime());
		}
	}
	
	/**
	 * 将yyyy-MM-dd HH:mm格式字符串转化为毫秒时间戳，并加上当前时间在这一分钟里的毫秒数（不超出所选的分钟）
	 * 
	 * @param str
	 * @return
	 */
	public static long stringTomillis(String str) {
		Date d;
		try {
			d = dateTimeFormat6.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Adds the milliseconds already elapsed in the current minute, 0 to 59999, so the result
		// stays inside the chosen minute: 12.345 s into the minute adds 12345. A parse failure is
		// printed and gives 0.
		long parseLong = System.currentTimeMillis() % 60000;
		return d.getTime()+parseLong;
	}

	/**
	 * 将毫秒时间戳转化为yyyy-MM-dd HH:mm:ss格式
	 * 
	 * @param str
	 * @return
	 */
	public static String millisToDateTime(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// yyyy-MM-dd HH:mm:ss; empty input gives "" and non-numeric input throws as in
			// millisToDate.
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateTimeFormat.format(calendar.getTime());
		}
	}

	public static String millisToDateTime2(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Month and day with time, MM-dd HH:mm:ss, without the year.
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateTimeFormat2.format(calendar.getTime());
		}
	}

	public static String millisToDateTime3(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Month and day only, MM-dd.
			long timeMillis = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			return dateTimeFormat3.format(calendar.getTime());
		}
	}

	/** 
	* 将指定的日期按给定格式转换成毫秒时间戳，失败返回0
	* @param date_str 需要转换的日期
	* @param format 日期格式
	* @return long 时间戳 
	*/
	public static long date2TimeStamp(String date_str, String format) {
		long times = 0;
		try {
			// A fresh formatter is built per call from the caller's pattern, so it is not shared;
			// a bad pattern, null input or text that does not parse is printed and returns 0.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			times = sdf.parse(date_str).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}

	public static String dateToFormat(Calendar calendar) {
		// Long Chinese date form, yyyy年MM月dd日.
		return dateTimeFormat4.format(calendar.getTime());
	}

	public static String dateToFormat4(Calendar calendar) {
		// Formats the calendar's time as yyyyMMdd, the same pattern millisToDate5 uses.
		return dateTimeFormat5.format(calendar.getTime());
	}

}
