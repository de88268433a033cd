/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase
 * hexadecimal. md5 and sha share one helper, which returns null for blank input and when any step
 * throws.
 */
package com.lanvivia.login.utils;

import java.security.MessageDigest;

public class EncryptUtils {

	/**
	 * md5加密
	 */
	public static String md5(String src) {
		return hashWithAlgorithm(src, "md5");
	}

	/**
	 * sha加密
	 */
	public static String sha(String src) {
		return hashWithAlgorithm(src, "sha");
	}

	private static String hashWithAlgorithm(String src, String algorithm) {
		if (src == null || src.trim().length() == 0) {
			return null;
		}
		if (algorithm == null || algorithm.trim().length() == 0) {
			algorithm = "MD5";
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.reset();
			md.update(src.getBytes("UTF-8"));
			byte[] bytes = md.digest();
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// OR-ing 0x100 always yields three hex digits, and substring keeps the last two,
				// e.g. byte 0x0A gives "10a" then "0a", which keeps the leading zero.
				ret.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			result = ret.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

}
