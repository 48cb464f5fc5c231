// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

/**
 * 注册等操作的结果回调
 */
public interface XGIOperateCallback {

	/**
	 * 操作成功，注册时 data 为设备 token
	 */
	public void onSuccess(Object data, int flag);

	public void onFail(Object data, int errCode, String msg);
}
