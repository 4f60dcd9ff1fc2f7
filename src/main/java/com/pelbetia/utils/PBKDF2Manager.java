/*
 * Hashing helpers that all return lowercase hex. encode runs a named MessageDigest over UTF-8 text
 * or raw bytes. pbkdf2 derives a key with PBKDF2WithHmacSHA1. toHex turns the raw bytes from both
 * into text and is also used by MD5FileUtil. Every checked failure, such as an unknown algorithm
 * name, is rethrown as an unchecked RuntimeException.
 */
package com.pelbetia.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 密码和短信校验用的摘要：结果都是小写十六进制字符串
 */
public class PBKDF2Manager {

	/**
	 * 摘要
	 *
	 * @param algorithm 算法名，如 "SHA1"、"MD5"
	 * @param str 内容（UTF-8）
	 */
	public static String encode(String algorithm, String str) {
		try {
			// UTF-8 is always supported, so this catch is there only to satisfy the compiler.
			return encode(algorithm, str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String encode(String algorithm, byte[] bytes) {
		try {
			// The algorithm name is passed straight to MessageDigest. An unknown name surfaces as
			// a RuntimeException wrapping the lookup error.
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			return toHex(digest.digest(bytes));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * PBKDF2（HmacSHA1）
	 *
	 * @param password 密码
	 * @param salt 盐（UTF-8）
	 * @param iterations 迭代次数
	 * @param length 密钥的字节数
	 */
	public static String pbkdf2(String password, String salt, int iterations, int length) {
		try {
			// PBEKeySpec takes the key length in bits, so length is given in bytes and multiplied
			// by 8. Example: length 32 gives 256 bits and a 64-character result.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), iterations, length * 8);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			return toHex(factory.generateSecret(spec).getEncoded());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each byte becomes exactly two lowercase hex digits, high half first, so the output is twice
	 * as long as the input. An empty array gives an empty string.
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask removes sign extension from negative bytes. Example: byte -1 (0xFF) gives
			// 15 for both halves, so the output is "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
