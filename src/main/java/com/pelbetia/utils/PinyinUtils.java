/*
 * Replaces each Chinese character in a string with an uppercase initial for sorting and grouping.
 * ASCII characters are kept. Any other character is encoded as GB2312, and the two-byte code is
 * matched against a table of starting codes, one per letter. Codes outside the covered range, and
 * characters GB2312 cannot encode, become '#'.
 */
package com.pelbetia.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于按拼音首字母排序、分组。
 * 没有拼音库，按GB2312编码查首字母：只覆盖GB2312一级汉字（3755个常用字，按拼音排列，编码B0A1-D7F9）；
 * 二级汉字（按部首排列）、GB2312以外的字和其他全角符号都记为'#'；ASCII字符原样保留。
 * 多音字取GB2312排序用的读音（如“参”记为C）。所以结果是每个字的首字母（大写），不是完整拼音。
 */
public class PinyinUtils {

	/**
	 * This array and STARTS run in parallel, 23 entries each, so STARTS[i] is where LETTERS[i]
	 * begins. Letters with no entry there never appear in the output.
	 */
	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};
	/** 每个字母在GB2312一级汉字中的起始编码 */
	private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1};
	/** 一级汉字之后的第一个编码 */
	private static final int END = 0xD7FA;

	/**
	 * Output has the same length as the input: one character in, one character out.
	 */
	public static String getPingYin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// ASCII passes through unchanged, so "abc1" stays "abc1". Only characters from 0x80 up
			// are looked up.
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(getFirstLetter(c));
			}
		}
		return sb.toString();
	}

	private static char getFirstLetter(char c) {
		try {
			// Java replaces a character that cannot be encoded with a single byte, so such
			// characters fail the length check below and end as '#'.
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Combines the two bytes into one big-endian number. The & 0xff masks stop the
				// signed bytes from going negative.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				// The range runs from the first table entry up to, but not including, END.
				// Anything outside it falls through to '#'.
				if (code >= STARTS[0] && code < END) {
					// Scanning from the highest start downward returns the first entry not above
					// the code. That is the letter whose range holds it, because STARTS is in
					// ascending order.
					for (int i = STARTS.length - 1; i >= 0; i--) {
						if (code >= STARTS[i]) {
							return LETTERS[i];
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return '#';
	}
}
