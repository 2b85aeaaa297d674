/*
 * MD5 of UTF-8 text, as lowercase hex.
 */
package com.jh.common.app.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 文本 (UTF-8) 的 MD5, 32 位小写十六进制.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff turns a negative byte such as -1 into 255, which formats as ff rather
				// than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
