/*
 * Supplies the integers from minValue to maxValue as wheel items, index 0 being minValue,
 * formatted with an optional String.format pattern.
 */
package com.pelbetia.view.wheel;

/**
 * 数字滚轮的数据适配器：依次为minValue到maxValue的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	/** 显示格式，如"%02d"；为null时直接显示数字 */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range, so 1..12 gives 12; a maxValue below minValue gives zero or less.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Digits of the larger absolute bound, plus one for a minus sign: -5..12 gives 2 + 1 = 3.
		int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
