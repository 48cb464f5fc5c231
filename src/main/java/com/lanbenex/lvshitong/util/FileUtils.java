package com.lanbenex.lvshitong.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具类：写文件到SD卡，按扩展名打开tdh文件夹下的文件。
 */
public class FileUtils {

	/** 下载文件保存的文件夹，与 DownloadManager 相同 */
	private static String getTdhPath() {
		// The result ends with "/", so a bare file name can be appended.
		return Environment.getExternalStorageDirectory() + "/tdh/";
	}

	/**
	 * 将InputStream中的数据写入SD卡中的文件 dirPath + fileName (dirPath ends with "/"), creating the
	 * folder when missing.
	 */
	public File write2SDFromInput(String dirPath, String fileName,
			InputStream input) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// dirPath is joined without a separator; an existing file is truncated and overwritten.
		File file = new File(dirPath + fileName);
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			// Only output is closed here; input stays open for the caller to close.
			output.close();
		}
		return file;
	}

	/**
	 * 打开tdh文件夹下名为fileName的文件：an ACTION_VIEW intent with the MIME type of its extension.
	 */
	public static Intent openFile(String fileName) {
		File file = new File(getTdhPath() + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed when the intent is started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(fileName));
		return intent;
	}

	private static String getMIMEType(String fileName) {
		int dot = fileName.lastIndexOf(".");
		if (dot < 0) {
			return "*/*";
		}
		String end = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		// A linear scan in table order, where the first match wins.
		for (String[] type : MIME_MAP) {
			if (type[0].equals(end)) {
				return type[1];
			}
		}
		return "*/*";
	}

	private static final String[][] MIME_MAP = {
			{ "html", "text/html" },
			{ "htm", "text/html" },
			{ "txt", "text/plain" },
			{ "xml", "text/xml" },
			{ "pdf", "application/pdf" },
			{ "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "wps", "application/vnd.ms-works" },
			{ "rtf", "application/rtf" },
			{ "jpg", "image/jpeg" },
			{ "jpeg", "image/jpeg" },
			{ "png", "image/png" },
			{ "gif", "image/gif" },
			{ "bmp", "image/bmp" },
			{ "tif", "image/tiff" },
			{ "tiff", "image/tiff" },
			{ "zip", "application/zip" },
			{ "rar", "application/x-rar-compressed" },
			{ "apk", "application/vnd.android.package-archive" },
			{ "mp3", "audio/mpeg" },
			{ "wav", "audio/x-wav" },
			{ "mp4", "video/mp4" },
			{ "3gp", "video/3gpp" } };
}
