/*
 * Sets up the year, month, day and optional hour and minute WheelViews found in a layout, and
 * reads the selection back as a string. Each wheel index maps to a value by an offset: the year
 * index plus START_YEAR, and the month or day index plus 1. A listener on the year and month
 * wheels rebuilds the day wheel when the month length changes. initDateTimePicker must run before
 * getTime, which reads the wheel fields it assigns.
 */
package com.pelbetia.view.wheel;

import android.view.View;

import java.util.Calendar;

import zjtr.client.android.R;

/**
 * 日期时间选择：年、月、日（及时、分）滚轮，日的个数随年月变化
 */
public class WheelMain {
	private static int START_YEAR = 1900;
	private static int END_YEAR = 2100;

	/** 屏幕高度，用来确定滚轮文字大小 */
	public int screenheight;

	private View view;
	private boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	/**
	 * @param view 含year、month、day、hour、min滚轮的布局
	 * @param hasSelectTime 是否同时选择时、分
	 */
	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** 年份滚轮的最后一年 */
	public static void setEND_YEAR(int end_year) {
		// Static, so it affects every picker initialized after the call.
		END_YEAR = end_year;
	}

	/**
	 * @param month 月份，0~11（同Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		// setCyclic comes before setCurrentItem because WheelView wraps an out-of-range index only
		// on a cyclic wheel; a year of 1899 would select the last year.
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// The day count comes from the given year and month, e.g. 29 for February 2024.
		wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(year, month), "%02d"));
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasSelectTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);

			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 年、月变化时更新当月天数
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// WheelView notifies for each item it crosses while scrolling, so this also runs
				// mid-drag. Example: day index 30 (the 31st), month changed to February 2023: days
				// is 28, so the day becomes index 27.
				int days = getDaysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				int dayIndex = Math.min(wv_day.getCurrentItem(), days - 1);
				// setAdapter resets the wheel's scroll offset, and the clamped index is then set
				// explicitly.
				wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
				wv_day.setCurrentItem(dayIndex);
			}
		};
		// Registered after the initial setCurrentItem calls so that setup does not trigger it.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		// screenheight must be set before this call, and 0 keeps the default size. With integer
		// division, a height of 1920 gives 19 * 3 = 57 px.
		if (screenheight > 0) {
			int textSize = (screenheight / 100) * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	private static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 decide the
		// month; getActualMaximum then counts leap years.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return 选中的时间，格式为yyyy-MM-dd HH:mm（不选时分时为yyyy-MM-dd）
	 */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// Example: year index 124, month index 1 and day index 28 give 2024-02-29.
		sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
				.append(String.format("%02d", wv_month.getCurrentItem() + 1)).append("-")
				.append(String.format("%02d", wv_day.getCurrentItem() + 1));
		if (hasSelectTime) {
			sb.append(" ").append(String.format("%02d", wv_hours.getCurrentItem()))
					.append(":").append(String.format("%02d", wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}
}
