/*
 * Formats the current date as yyyy-MM-dd using one shared static SimpleDateFormat in the default
 * locale and time zone.
 */
package com.pelbetia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	
	/** 获取splash图片文件名称 */
	public static String getSplashImgTime()
	{
		return format.format(new Date());
	}

}
