/*
 * Handles callbacks from the Tencent XG push SDK. A click on a notification pulls the message id
 * out of its custom content and starts MsgService with it and the stored user code as receiver. A
 * successful registration stores the push token and sets isReceiveMsg to true in the "lvshitong"
 * preferences. The other callbacks only check their input and build a status text.
 */
package com.lanbenex.lvshitong.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends XGPushBaseReceiver {
	private final String TAG = "NotificationReceiver";
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			// Only logs when context or result is missing; a shown notification needs no further
			// work.
			Log.d(TAG,"NotificationReceiver" + "\u6ca1\u6709\u6570\u636e");
		}
	}
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if(context==null || message==null)
		{
			return;
		}
		String customContent = message.getCustomContent();
		if (customContent == null) {
			// Missing custom content is replaced by a fixed text before parsing.
			customContent = "\u6ca1\u6709\u81ea\u5b9a\u4e49\u7684\u5185\u5bb9";
		}
		// Only a click leads anywhere; a deleted notification is ignored.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			try {
				// 通知在通知栏被点击
				JSONObject json = new JSONObject(customContent);
				if(json!=null){
					// The content must hold a "required" object with "msgId"; if either is absent
					// or has the wrong type, a JSONException is thrown and caught below, and
					// nothing starts.
					JSONObject required = json.getJSONObject("required");
					if(required!=null&&!required.isNull("msgId")){
						String msgid = required.getString("msgId");
						SharedPreferencesService sps = new SharedPreferencesService(context);
						// The receiver comes from the stored user code, not from the push; with no
						// stored code nothing is started.
						String receiver = sps.getXyyhdm();
						if(!"".equals(msgid)&&receiver!=null&&!"".equals(receiver)){
							//启动service解析消息 
							Intent intent = new Intent(context, MsgService.class);
							intent.putExtra("msgid", msgid);
							intent.putExtra("receiver", receiver);
							// MsgService reads the full message and stops itself when done.
							context.startService(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除，无需处理
		}
	}
	
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "\u6ce8\u518c\u6210\u529f";
			// commit writes the token and flag synchronously before the callback returns.
			SharedPreferences sp = context.getSharedPreferences("lvshitong", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("token", message.getToken());
			editor.putBoolean("isReceiveMsg", true);
			editor.commit();
		} else {
			// On failure the text carries the error code and nothing is stored.
			text = message + "\u6ce8\u518c\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + errorCode;
		}
	}
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
	}
	/**
	 * This and the tag callbacks below return early on a null context and otherwise only build a
	 * text from the error code or tag name.
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode != XGPushBaseReceiver.SUCCESS) {
			text = "\u53cd\u6ce8\u518c\u5931\u8d25" + errorCode;
		}
	}
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"\u8bbe\u7f6e\u6210\u529f";
		} else {
			text = "\"" + tagName + "\"\u8bbe\u7f6e\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
		}
	}
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"\u5220\u9664\u6210\u529f";
		} else {
			text = "\"" + tagName + "\"\u5220\u9664\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
		}
	}
}
