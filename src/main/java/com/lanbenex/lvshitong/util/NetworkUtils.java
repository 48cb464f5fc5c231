/*
 * Checks connectivity through ConnectivityManager and offers a dialog that opens the system
 * settings. ConnectionDetector reuses the check under another name. openNetwork may be called from
 * any thread because it posts the dialog to the main looper.
 */
package com.lanbenex.lvshitong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanbenex.lvshitong.R;

/**
 * 网络工具类：检查网络是否可用，不可用时提示用户打开网络设置。
 */
public class NetworkUtils {

	protected Context mContext;

	public NetworkUtils(Context context) {
		mContext = context;
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as connected only if an active network exists and reports connected; no service,
		// no active network, or a network still connecting all give false.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提示用户打开网络。Some callers come here from a worker thread, so the dialog is built on the
	 * main thread.
	 */
	public void openNetwork() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showNetworkDialog();
			}
		});
	}

	private void showNetworkDialog() {
		new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("提示")
				.setMessage("您未连接网络！")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Before Honeycomb the wireless settings screen is opened by its class
						// name; later versions open the main settings screen.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							intent = new Intent();
							intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
						} else {
							intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						}
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
