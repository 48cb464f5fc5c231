/*
 * Wraps an activity so callers can read its screen height in pixels, which the wheel picker uses
 * to size its text.
 */
package com.lanbenex.lvshitong.util.datepicker;

import android.app.Activity;

import com.lanbenex.lvshitong.util.Util;

/**
 * 屏幕信息，滚轮按屏幕高度设定字号
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public int getHeight() {
		return Util.getScreenHeight(activity);
	}
}
