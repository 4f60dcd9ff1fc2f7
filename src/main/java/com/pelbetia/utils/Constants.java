/*
 * Holds shared constants: the SMS encoding key and an intent action string.
 */
package com.pelbetia.utils;

public class Constants
{
	public static final String SMS_ENCCODE = "YOUR_SMS_ENC_CODE";
	public static final String submit_30_action="android.intent.30submit";
}
