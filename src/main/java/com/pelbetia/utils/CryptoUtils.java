/*
 * Builds phoneNo + Constants.SMS_ENCCODE + smsNo and passes it through PBKDF2Manager.encode three
 * times: SHA1, then MD5, then SHA1.
 */
package com.pelbetia.utils;

public class CryptoUtils {
	
	public static String smsEncCode(String phoneNo, String smsNo) {
		return PBKDF2Manager.encode("SHA1", PBKDF2Manager.encode("MD5", PBKDF2Manager.encode("SHA1", 
				(phoneNo + Constants.SMS_ENCCODE + smsNo).getBytes()).getBytes()).getBytes());
	}
}
