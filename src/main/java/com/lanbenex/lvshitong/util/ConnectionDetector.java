package com.lanbenex.lvshitong.util;

import android.content.Context;

/**
 * 检查是否连接网络 (the welcome screen's name for NetworkUtils' check).
 */
public class ConnectionDetector extends NetworkUtils {

	public ConnectionDetector(Context context) {
		super(context);
	}

	public boolean isConnectingToInternet() {
		return isNetworkConnected();
	}
}
