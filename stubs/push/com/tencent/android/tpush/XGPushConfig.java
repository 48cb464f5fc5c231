// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * 推送配置
 */
public class XGPushConfig {

	static boolean debug = false;

	/**
	 * 打开或关闭调试日志
	 */
	public static void enableDebug(Context context, boolean debugMode) {
		debug = debugMode;
	}
}
