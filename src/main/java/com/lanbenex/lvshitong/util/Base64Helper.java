package com.lanbenex.lvshitong.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, as the court services send and expect every field.
 */
public class Base64Helper {

	/** 编码：null 或空串得到 ""，结果不换行 */
	public static String encode(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解码：null 或空白得到 ""。A missing attribute comes in as null, and a parser's nextText()
	 * may bring whitespace around the text.
	 */
	public static String decode(String str) {
		if (str == null || str.trim().length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(str.trim(), Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
