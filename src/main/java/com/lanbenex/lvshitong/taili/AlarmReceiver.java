/*
 * Posts a notification titled 工作安排提醒 whose text is the broadcast's "nr" extra, with the default
 * sound, vibration and lights.
 */
package com.lanbenex.lvshitong.taili;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbenex.lvshitong.R;

// 报警响应提示
public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String nr = intent.getExtras().getString("nr");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,"工作安排提醒",System.currentTimeMillis());
		// 添加通知参数
		notification.setLatestEventInfo(context, "工作安排提醒", nr, null);
		notification.defaults = Notification.DEFAULT_ALL;
		// The fixed id 1 makes each new alarm replace any earlier notification still shown.
		manager.notify(1, notification);
	}

}
