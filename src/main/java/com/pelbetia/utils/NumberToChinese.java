/*
 * Turns digit strings into Chinese numerals. getChinese spells an amount with place units,
 * recursing on four-digit groups from the right and tagging each group with a level (0 for the
 * units group, 1 for 万, 2 for 亿) so the units group ends in 元. getDiscount only maps each digit to
 * its numeral, with no units. Characters other than ASCII digits add no numeral in either method.
 */
package com.pelbetia.utils;

public class NumberToChinese {

    /**
     * Callers start with n = 0; on a split the high part is passed n + 1 and the low four digits n
     * - 1, which the check below clamps back to 0.
     */
    public static String getChinese(String num, int n) {
        if (n < 0) {  // 相当于表示 是否达到分组（以4位为组）的最右端.
            n = 0;
        }
        // val分组计算转化后的汉字数字串
        String val = "", sect = num;
        // Example "123456" at n = 0: the high part "12" is spelled at level 1 as 一拾二 plus 万, the
        // low part "3456" at level 0 as 三仟四佰五拾六元, giving 一拾二万三仟四佰五拾六元.
        if (sect.length() > 4) {
            val = getChinese(sect.substring(0, sect.length() - 4), n + 1)  // 高位递归
                    + getChinese(sect.substring(sect.length() - 4, sect.length()), n - 1);
        } else {
            // Each digit is written as its numeral followed by the unit for its distance from the
            // right end of the group; zeros keep their units, so "1000" at level 0 becomes
            // 一仟零佰零拾零元.
            for (int j = 0; j < sect.length(); j++) {
                switch (sect.charAt(j)) {
                    case '0':
                        val = val + "零";
                        break;
                    case '1':
                        val = val + "一";
                        break;
                    case '2':
                        val = val + "二";
                        break;
                    case '3':
                        val = val + "三";
                        break;
                    case '4':
                        val = val + "四";
                        break;
                    case '5':
                        val = val + "五";
                        break;
                    case '6':
                        val = val + "六";
                        break;
                    case '7':
                        val = val + "七";
                        break;
                    case '8':
                        val = val + "八";
                        break;
                    case '9':
                        val = val + "九";
                        break;
                }
                switch (sect.length() - 1 - j) { // 对拾、佰、仟专门处理
                    case 0:
                        if (n == 0) {
                            val = val + "元"; // 如果执行此句，则表示此为最低位。
                        }
                        break;
                    case 1:
                        val = val + "拾";
                        break;
                    case 2:
                        val = val + "佰";
                        break;
                    case 3:
                        val = val + "仟";
                        break;
                }
            }
        }

        // 对零的特殊处理：去掉末尾的“零”
        if (val.length() > 0 && val.lastIndexOf("零") == val.length() - 1) {
            // “零”在最后.
            val = val.substring(0, val.length() - 1);//去掉最后“零”
        }

        // 在各分组最后加单位。
        if (n == 1) {
            // Only a trailing 零 is removed before the level unit is added, so "10" at level 1
            // gives 一拾零, then 一拾, then 一拾万.
            val = val + "万";
        }
        if (n == 2) {
            val = val + "亿";
        }
        return val;
    }

    /**
     * Spells each digit as a bare numeral: "85" gives 八五. A 0 is written as 零 only when it is the
     * first character and is dropped elsewhere, so "05" gives 零五 and "80" gives 八; an empty string
     * gives "".
     */
    public static String getDiscount(String num) {
        String sect = num;
        String val = "";
        for (int j = 0; j < sect.length(); j++) {
            switch (sect.charAt(j)) {
                case '0':
                    if (j == 0) {
                        val = val + "零";
                    }
                    break;
                case '1':
                    val = val + "一";
                    break;
                case '2':
                    val = val + "二";
                    break;
                case '3':
                    val = val + "三";
                    break;
                case '4':
                    val = val + "四";
                    break;
                case '5':
                    val = val + "五";
                    break;
                case '6':
                    val = val + "六";
                    break;
                case '7':
                    val = val + "七";
                    break;
                case '8':
                    val = val + "八";
                    break;
                case '9':
                    val = val + "九";
                    break;
            }
        }
        return val;
    }

}
