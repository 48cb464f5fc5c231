package com.lanbenex.lvshitong;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * 全局状态：登录标志和本地版本号。
 */
public class MyApplication extends Application {

	/** "1" 未登录（登录页），"2" 已登录 */
	public static String isLogin = "1";
	/** 本地版本号 (versionName, compared as a number with the server's version) */
	public static String localVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		// A new process (e.g. opened from a notification) starts logged out.
		isLogin = "1";
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
