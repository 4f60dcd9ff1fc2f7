/*
 * Serializable record whose ints and longs start at 0 and whose jieqi stays null; ifPush is an
 * int, not a boolean.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 24节气
 */
public class SolarTermsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int year;
	public int month;
	public String jieqi;
	public long startTime;
	public long endTime;
	public int ifPush;
}
