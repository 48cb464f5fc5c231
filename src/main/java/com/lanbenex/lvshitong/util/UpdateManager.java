package com.lanbenex.lvshitong.util;

import android.content.Context;

/**
 * 软件更新：下载新版本APK并安装。
 * <p>
 * DownloadManager does the whole job: it shows the progress dialog, saves the file to the tdh
 * folder and then opens it through FileUtils.openFile, which for an ".apk" name starts ACTION_VIEW
 * with the type application/vnd.android.package-archive, i.e. the package installer.
 */
public class UpdateManager extends DownloadManager {

	/** 保存的APK文件名 */
	private static final String APK_NAME = "lvshitong.apk";

	public UpdateManager(Context context, String apkUrl) {
		super(context, apkUrl, APK_NAME);
	}
}
