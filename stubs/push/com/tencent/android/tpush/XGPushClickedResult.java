// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

/**
 * 通知被点击或被清除的结果
 */
public class XGPushClickedResult {

	/** 通知被点击 */
	public static final long NOTIFACTION_CLICKED_TYPE = 0L;
	/** 通知被清除 */
	public static final long NOTIFACTION_DELETED_TYPE = 2L;

	private long actionType;
	private String customContent;

	XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	/**
	 * 推送时附带的自定义内容（JSON 文本），没有时为 null
	 */
	public String getCustomContent() {
		return customContent;
	}
}
