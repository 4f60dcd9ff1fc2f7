/*
 * Computes the 24 solar terms of the current year from the sun's apparent ecliptic longitude, and
 * picks the regimen notice for the term now in force. getJieqis finds each term with termJd,
 * iterating from a date estimate until the longitude reaches the target. It converts between epoch
 * milliseconds and Julian days and uses each next term's start as the current term's end. getJieqi
 * looks up the current time in a list of start/end pairs, refills that list from SqliteManager
 * when no pair contains now, and then joins the term pinyin, the tizhiflag preference and database
 * rows into a TizhiYangShengInfo.
 */
package com.pelbetia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelbetia.info.SolarTermsInfo;
import com.pelbetia.info.TizhiYangShengInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 24节气。
 * 节气的时刻按太阳视黄经计算（Meeus的低精度太阳位置公式，误差在一刻钟以内），
 * 以北京时间计月份；每个节气从交节时刻开始，到下一个节气交节时结束。
 */
public class SolarTermsUtils {

	/** 从小寒开始，一年内的顺序 */
	private static final String[] PINYIN = {"XIAOHAN", "DAHAN", "LICHUN", "YUSHUI", "JINGZHE", "CHUNFEN",
			"QINGMING", "GUYU", "LIXIA", "XIAOMAN", "MANGZHONG", "XIAZHI", "XIAOSHU", "DASHU", "LIQIU",
			"CHUSHU", "BAILU", "QIUFEN", "HANLU", "SHUANGJIANG", "LIDONG", "XIAOXUE", "DAXUE", "DONGZHI"};
	/**
	 * Indexed in parallel with PINYIN: NAMES[i] is the Chinese name of PINYIN[i].
	 */
	private static final String[] NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
			"小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪",
			"大雪", "冬至"};
	/** 小寒时太阳视黄经285度，之后每个节气加15度 */
	private static final double FIRST_DEGREE = 285;

	/**
	 * A fixed +8 offset with no daylight saving, used so that the month falls on the calendar date
	 * in that zone.
	 */
	private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");

	/**
	 * 今年的24节气（小寒到冬至），ifPush为0
	 */
	public static List<SolarTermsInfo> getJieqis() {
		Calendar cal = Calendar.getInstance(CHINA);
		// The year comes from a calendar in the device's default zone, while cal uses CHINA.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		// 1月1日之后约4.5天为小寒，之后每个节气约隔15.2天
		double guess = toJd(cal.getTimeInMillis()) + 4.5;

		// One slot longer than the term list. The extra slot is next year's first term, which
		// gives the last term its end time.
		long[] starts = new long[PINYIN.length + 1];
		for (int i = 0; i <= PINYIN.length; i++) {
			// Example: i = 5 targets (285 + 75) % 360 = 0 degrees. i = 24 targets 645 % 360 = 285
			// again, starting about 24 × 15.2184 ≈ 365.2 days after the first guess, which lands
			// in the next January.
			double jd = termJd((FIRST_DEGREE + 15 * i) % 360, guess + i * 15.2184);
			starts[i] = toMillis(jd);
		}

		List<SolarTermsInfo> list = new ArrayList<SolarTermsInfo>();
		for (int i = 0; i < PINYIN.length; i++) {
			SolarTermsInfo info = new SolarTermsInfo();
			// cal is in CHINA, so the month reflects the date in UTC+8 at the exact moment the
			// term begins.
			cal.setTimeInMillis(starts[i]);
			info.year = year;
			info.month = cal.get(Calendar.MONTH) + 1;
			info.jieqi = PINYIN[i];
			info.startTime = starts[i];
			// 冬至的结束时间是下一年小寒的开始
			info.endTime = starts[i + 1];
			info.ifPush = 0;
			list.add(info);
		}
		return list;
	}

	/**
	 * 当前节气还未提醒过、且用户测过体质时，返回该体质在当前节气的养生方案（用于通知），否则为null。
	 *
	 * @param list 节气的起止时间（SqliteManager.getSolarTermsCursor()），为空或过期时从数据库重新读取
	 */
	public static TizhiYangShengInfo getJieqi(List<long[]> list, Context context) {
		// The list is both input and cache: it is cleared and refilled in place, so the caller's
		// copy is updated for later calls.
		SqliteManager sqliteManager = SqliteManager.getInstance(context);
		long now = System.currentTimeMillis();
		// Each entry is a start/end pair in epoch milliseconds.
		int index = findIndex(list, now);
		// When now is in no cached range, because the list is empty or the year has moved on, the
		// list is reloaded once before giving up.
		if (index < 0) {
			list.clear();
			list.addAll(sqliteManager.getSolarTermsCursor());
			index = findIndex(list, now);
		}
		if (index < 0) {
			return null;
		}
		// 数据库中节气的id从1开始，与列表顺序一致
		String pinyin = sqliteManager.getJieqiById(index + 1);
		// Returns null when no pinyin is found for the id, or when the pinyin lookup gives a
		// nonzero value.
		if (TextUtils.isEmpty(pinyin) || sqliteManager.getJieqiById(pinyin) != 0) {
			return null;
		}
		// A stored 0, or no stored value at all, returns null.
		int tizhiflag = context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE).getInt("tizhiflag", 0);
		if (tizhiflag == 0) {
			return null;
		}
		String tizhi = sqliteManager.getTizhiValueById(tizhiflag);
		String jieqi = getName(pinyin);
		if (TextUtils.isEmpty(tizhi) || TextUtils.isEmpty(jieqi)) {
			return null;
		}
		// When the database has no matching row, a bare info carrying only the constitution and
		// term names is still returned.
		TizhiYangShengInfo info = sqliteManager.getTizhiYangShengInfo(tizhi, jieqi);
		if (info == null) {
			info = new TizhiYangShengInfo();
			info.tizhi = tizhi;
			info.jieqi = jieqi;
		}
		// Set on both paths, so callers always get the term's pinyin.
		info.jieqiPinYin = pinyin;
		return info;
	}

	/**
	 * Linear scan for the range containing now. The start is inclusive and the end exclusive, so a
	 * moment exactly at a boundary belongs to the later term. Gives -1 when nothing matches.
	 */
	private static int findIndex(List<long[]> list, long now) {
		for (int i = 0; i < list.size(); i++) {
			long[] solar = list.get(i);
			if (now >= solar[0] && now < solar[1]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matching ignores case. An unknown pinyin gives "", which getJieqi treats as empty and
	 * answers with null.
	 */
	private static String getName(String pinyin) {
		for (int i = 0; i < PINYIN.length; i++) {
			if (PINYIN[i].equalsIgnoreCase(pinyin)) {
				return NAMES[i];
			}
		}
		return "";
	}

	/**
	 * Julian day from epoch milliseconds: 86400000 ms per day, plus the Julian day number of
	 * 1970-01-01 00:00 UTC.
	 */
	private static double toJd(long millis) {
		return millis / 86400000.0 + 2440587.5;
	}

	/**
	 * Exact inverse of toJd, rounded to the nearest millisecond.
	 */
	private static long toMillis(double jd) {
		return Math.round((jd - 2440587.5) * 86400000.0);
	}

	/**
	 * 太阳视黄经（度）
	 */
	private static double sunLongitude(double jd) {
		// t is the number of Julian centuries from J2000.0. Each term below is a polynomial in t.
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Normalised into [0, 360). Java's % keeps the sign of a negative value, hence adding 360
		// and taking the remainder again.
		return ((lambda % 360) + 360) % 360;
	}

	/**
	 * 从jd附近迭代，求太阳视黄经为degree的时刻（儒略日）
	 */
	private static double termJd(double degree, double jd) {
		// Newton-style stepping with at most 20 rounds. The answer is whatever jd holds when the
		// loop stops.
		for (int i = 0; i < 20; i++) {
			double diff = degree - sunLongitude(jd);
			// Wraps the gap into [-180, 180) so each step takes the short way round. Example: a
			// target of 0 and a longitude of 359 give -359, which becomes 1, a step forward rather
			// than nearly a year back.
			diff = ((diff % 360) + 540) % 360 - 180;
			// Turns the gap in degrees into days at the mean rate of 360 degrees per 365.2422
			// days.
			jd += diff * 365.2422 / 360;
			// Stops once the correction is below 1e-7 degrees, well under a second of time.
			if (Math.abs(diff) < 1e-7) {
				break;
			}
		}
		return jd;
	}
}
