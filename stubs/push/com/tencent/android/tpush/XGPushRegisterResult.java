// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

/**
 * 注册结果
 */
public class XGPushRegisterResult {

	private String token;
	private String account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	/**
	 * 设备 token
	 */
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
