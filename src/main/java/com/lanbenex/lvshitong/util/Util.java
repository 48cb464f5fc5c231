/*
 * Static helpers for screen metrics and dp/px conversion, validation of 15- and 18-digit identity
 * numbers, null-tolerant trimming, parsing of case lists passed in an Intent, a timestamp string,
 * and a long toast. isChinaIDCard relies on isValidDate and isNumber and returns an error message,
 * or "" when the number passes.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	/**
	 * Width and height are reported in physical pixels for the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = getScreenDensity(context);
		// Adding 0.5 before the int cast rounds positive results: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5 px.
		return (int) (dpValue * scale + 0.5);
	}

	/** 根据手机的分辨率从 px 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = getScreenDensity(context);
		// Rounds the same way: 5 px at density 1.5 gives 3.33 + 0.5, which becomes 3 dp.
		return (int) (pxValue / scale + 0.5);
	}

	/**
	 * Trims first, so a null argument throws. The birth date sits at positions 6–11 of a 15-digit
	 * number, with "19" prefixed to the year, and at 6–13 of an 18-digit number. The first failing
	 * check returns its message.
	 */
	public static String isChinaIDCard(String StrNo) {
		StrNo = StrNo.trim();
		String ErrorMsg = "";
		if (StrNo.length() == 15) {
			ErrorMsg = isValidDate("19" + StrNo.substring(6, 8), StrNo.substring(8, 10), StrNo.substring(10, 12));
			if (!"".equals(ErrorMsg))
				return ErrorMsg;
		} else if (StrNo.length() == 18) {
			ErrorMsg = isValidDate(StrNo.substring(6, 10), StrNo.substring(10, 12), StrNo.substring(12, 14));
			if (!"".equals(ErrorMsg))
				return ErrorMsg;
		} else {
			return "输入的身份证号码必须为15位或者18位！";
		}
		if (StrNo.length() == 18) {
			if (!isNumber(StrNo.substring(0, 17))) {
				return "身份证号码错误,前17位不能含有英文字母和全角数字！";
			} else {
				int iSum = 0;
				String strVerCode = "";
				// Each of the first 17 digits is multiplied by its weight, and the sum modulo 11
				// picks the expected last character from strVer. For example, a sum of 189 gives
				// 189 % 11 = 2, which requires "X", while a remainder of 0 requires "1".
				int[] iW = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
				strVerCode = "1,0,X,9,8,7,6,5,4,3,2";
				String[] strVer = strVerCode.split(",");
				iSum = iSum + Integer.parseInt(StrNo.substring(0, 1)) * iW[0];
				iSum = iSum + Integer.parseInt(StrNo.substring(1, 2)) * iW[1];
				iSum = iSum + Integer.parseInt(StrNo.substring(2, 3)) * iW[2];
				iSum = iSum + Integer.parseInt(StrNo.substring(3, 4)) * iW[3];
				iSum = iSum + Integer.parseInt(StrNo.substring(4, 5)) * iW[4];
				iSum = iSum + Integer.parseInt(StrNo.substring(5, 6)) * iW[5];
				iSum = iSum + Integer.parseInt(StrNo.substring(6, 7)) * iW[6];
				iSum = iSum + Integer.parseInt(StrNo.substring(7, 8)) * iW[7];
				iSum = iSum + Integer.parseInt(StrNo.substring(8, 9)) * iW[8];
				iSum = iSum + Integer.parseInt(StrNo.substring(9, 10)) * iW[9];
				iSum = iSum + Integer.parseInt(StrNo.substring(10, 11)) * iW[10];
				iSum = iSum + Integer.parseInt(StrNo.substring(11, 12)) * iW[11];
				iSum = iSum + Integer.parseInt(StrNo.substring(12, 13)) * iW[12];
				iSum = iSum + Integer.parseInt(StrNo.substring(13, 14)) * iW[13];
				iSum = iSum + Integer.parseInt(StrNo.substring(14, 15)) * iW[14];
				iSum = iSum + Integer.parseInt(StrNo.substring(15, 16)) * iW[15];
				iSum = iSum + Integer.parseInt(StrNo.substring(16, 17)) * iW[16];
				int i = iSum % 11;
				String strVerCode2;
				// Only remainder 2 expects a letter, so upper-casing here accepts a lowercase x as
				// well.
				if (i == 2) {
					strVerCode2 = StrNo.substring(17, 18).toUpperCase();
				} else {
					strVerCode2 = StrNo.substring(17, 18);
				}
				switch (i) {
				case 0:
					if (!"1".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[0];
					}
					break;
				case 1:
					if (!"0".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[1];
					}
					break;
				case 2:
					if (!"X".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[2];
					}
					break;
				case 3:
					if (!"9".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[3];
					}
					break;
				case 4:
					if (!"8".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[4];
					}
					break;
				case 5:
					if (!"7".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[5];
					}
					break;
				case 6:
					if (!"6".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[6];
					}
					break;
				case 7:
					if (!"5".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[7];
					}
					break;
				case 8:
					if (!"4".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[8];
					}
					break;
				case 9:
					if (!"3".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[9];
					}
					break;
				case 10:
					if (!"2".equals(strVerCode2)) {
						return "身份证好号码校验位错:最后一位应该为:" + strVer[10];
					}
					break;
				}
			}
		} else {
			// A 15-digit number has no check character and must be entirely digits.
			if (!isNumber(StrNo)) {
				ErrorMsg = "身份证号码错误,前15位不能含有英文字母和全角数字！";
			}
		}
		return ErrorMsg;
	}

	/**
	 * isNumber runs before each parseInt, so non-numeric parts return a message instead of
	 * throwing. The accepted ranges are year 1900–2200, month 1–12 and day 1–31.
	 */
	public static String isValidDate(String iY, String iM, String iD) {
		if (!isNumber(iY) || Integer.parseInt(iY) > 2200 || Integer.parseInt(iY) < 1900) {
			return "输入身份证号,年度" + iY + "非法！";
		}
		if (!isNumber(iM) || Integer.parseInt(iM) > 12 || Integer.parseInt(iM) <= 0) {
			return "输入身份证号,月份" + iM + "非法！";
		}
		if (!isNumber(iD) || Integer.parseInt(iD) > 31 || Integer.parseInt(iD) <= 0) {
			return "输入身份证号,日期" + iD + "非法！";
		}
		return "";
	}

	/**
	 * Returns true only when Long.parseLong succeeds. An empty string, null, or a value outside
	 * the long range gives false, and a leading sign is accepted.
	 */
	public static boolean isNumber(String certiCode) {
		boolean result = false;
		try {
			@SuppressWarnings("unused")
			long temp = Long.parseLong(certiCode);
			result = true;
		} catch (NumberFormatException exception) {
		}
		return result;
	}

	/**
	 * Null, and the literal text "null" after trimming, both become "".
	 */
	public static String trimObj(Object str) {
		String str_rel = "";
		if (str == null) {
			str_rel = "";
		} else {
			str_rel = str.toString().trim();
			if ("null".equals(str_rel)) {
				str_rel = "";
			}
		}
		return str_rel;
	}

	public static String trim(String str) {
		String str_rel = "";
		if (str == null) {
			str_rel = "";
		} else {
			str_rel = str.trim();
			if ("null".equals(str_rel)) {
				str_rel = "";
			}
		}
		return str_rel;
	}
	
	/**
	 * 获取案件号和流水号保存在ahs中
	 */
	public static List<Map<String, String>> getAhInfo(Intent intent) {
		// Each entry must look like "A1,L1", with the case number before the comma and the serial
		// after it. An entry without a comma throws ArrayIndexOutOfBoundsException, and a missing
		// "ahs" extra fails at ahs.size().
		ArrayList<String> ahs = intent.getStringArrayListExtra("ahs");
		List<Map<String, String>> ah = new ArrayList<Map<String, String>>(ahs.size());
		for (String str : ahs) {
			Map<String, String> map = new HashMap<String, String>();
			String temp[] = str.split(",");
			map.put("ah", temp[0]);
			map.put("lsh", temp[1]);
			ah.add(map);
		}
		return ah;
	}
	
	public static String getDateStr19(){
		// A new formatter is created on each call and uses the default time zone, producing a
		// 19-character local timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		return sdf.format( new Date() );
	}

	public static void showToast(Context context,String content) {
		// LENGTH_LONG keeps the message visible for the longer standard toast duration.
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
