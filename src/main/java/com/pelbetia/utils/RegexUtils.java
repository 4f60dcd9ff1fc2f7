/*
 * Treats a string as a mobile number when it is exactly eleven digits; null or empty returns false
 * before any matching.
 */
package com.pelbetia.utils;

import android.text.TextUtils;

public class RegexUtils {

    public static boolean matchMobileNumber(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.matches("\\d{11}");
        } else {
            return false;
        }
    }

}
