// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送结果接收器。应用继承本类并在清单中注册（动作 PUSH_MESSAGE 与 FEEDBACK）；
 * 推送服务（本替身中由 XGPushManager 扮演）以发往应用包的广播送达，本类按广播内容分发到各回调。
 * <p>
 * 广播格式（推送服务一侧照此发送）：
 * <ul>
 * <li>动作 {@code com.tencent.android.tpush.action.FEEDBACK}，extra "feedback"：
 * "register"（int "errorCode"，String "token"、"account"）→ onRegisterResult；
 * "clicked"（long "actionType"，0 点击 / 2 清除，String "customContent"）→ onNotifactionClickedResult；
 * "showed" → onNotifactionShowedResult。</li>
 * <li>动作 {@code com.tencent.android.tpush.action.PUSH_MESSAGE} → onTextMessage。</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final int SUCCESS = 0;

	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage());
		} else if (ACTION_FEEDBACK.equals(action)) {
			String feedback = intent.getStringExtra("feedback");
			if ("register".equals(feedback)) {
				onRegisterResult(context, intent.getIntExtra("errorCode", SUCCESS),
						new XGPushRegisterResult(intent.getStringExtra("token"),
								intent.getStringExtra("account")));
			} else if ("clicked".equals(feedback)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(
						intent.getLongExtra("actionType", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
						intent.getStringExtra("customContent")));
			} else if ("showed".equals(feedback)) {
				onNotifactionShowedResult(context, new XGPushShowedResult());
			}
		}
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
