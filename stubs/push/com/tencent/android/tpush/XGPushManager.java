// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app uses are here.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 推送管理
 * <p>
 * 本替身兼演推送服务：注册后每隔 {@link #POLL_MS} 毫秒向消息服务
 * （系统属性 service.ip 所指主机的 /mmp/msg/service/listMsg?receiver=帐号&amp;unread=1）
 * 查询该帐号未读的消息，每条新消息在通知栏显示一条通知（标题为消息标题）。
 * 点击通知，像推送服务那样把点击结果（自定义内容 {"required":{"msgId":"消息id"}}）
 * 以广播送到应用的 XGPushBaseReceiver；清除通知则送去清除结果。
 * 没有 service.ip 时不查询。
 */
public class XGPushManager {

	private static final String TAG = "XGPushManager";
	static final long POLL_MS = 3000;

	private static Poller poller;

	/**
	 * 以帐号注册推送。注册结果像推送服务那样以广播送到应用的 XGPushBaseReceiver
	 * （onRegisterResult），再回调 callback.onSuccess(token, 0)。
	 * token 由应用包名与帐号得出，同一设备同一帐号不变。
	 */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String pkg = context.getPackageName();
		String token = UUID.nameUUIDFromBytes((pkg + ":" + account).getBytes()).toString().replace("-", "");
		if (XGPushConfig.debug) {
			Log.d(TAG, "registerPush account=" + account + " token=" + token);
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(pkg);
		intent.putExtra("feedback", "register");
		intent.putExtra("errorCode", XGPushBaseReceiver.SUCCESS);
		intent.putExtra("token", token);
		intent.putExtra("account", account);
		context.sendBroadcast(intent);
		// The real SDK calls back only after it has registered with its push servers,
		// asynchronously; in this stub, onSuccess runs on the calling thread before registerPush
		// returns, right after the broadcast is sent.
		callback.onSuccess(token, 0);

		String server = System.getProperty("service.ip");
		if (server != null) {
			synchronized (XGPushManager.class) {
				if (poller != null) {
					poller.interrupt();
				}
				poller = new Poller(context.getApplicationContext(), server, account);
				poller.start();
			}
		}
	}

	/**
	 * 页面打开时调用；由通知点击打开时返回点击结果。本替身的通知不打开页面，总是返回 null。
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	/**
	 * 页面停止时调用
	 */
	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * 推送服务一侧：查询未读消息并在通知栏显示
	 */
	private static class Poller extends Thread {
		private final Context context;
		private final String server;
		private final String account;
		private final Set<String> shown = new HashSet<String>();

		Poller(Context context, String server, String account) {
			super("XGPush-" + account);
			setDaemon(true);
			this.context = context;
			this.server = server;
			this.account = account;
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					poll();
				} catch (Throwable e) {
					if (XGPushConfig.debug) {
						Log.d(TAG, "poll failed: " + e);
					}
				}
				try {
					Thread.sleep(POLL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void poll() throws Exception {
			URL url = new URL(server + "/mmp/msg/service/listMsg?unread=1&receiver="
					+ URLEncoder.encode(account, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "msg".equals(parser.getName())) {
						String id = parser.getAttributeValue(null, "id");
						if (id != null && !isInterrupted() && shown.add(id)) {
							show(id, parser.getAttributeValue(null, "title"));
						}
					}
				}
			} finally {
				in.close();
				conn.disconnect();
			}
		}

		private void show(String msgId, String title) {
			String custom = "{\"required\":{\"msgId\":\"" + msgId + "\"}}";
			int id = msgId.hashCode();
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(title)
					.setContentText("点击查看")
					.setTicker(title)
					.setAutoCancel(true)
					.setContentIntent(feedback(id * 2, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, custom))
					.setDeleteIntent(feedback(id * 2 + 1, XGPushClickedResult.NOTIFACTION_DELETED_TYPE, custom))
					.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(TAG, id, notification);

			Intent showed = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
			showed.setPackage(context.getPackageName());
			showed.putExtra("feedback", "showed");
			context.sendBroadcast(showed);
		}

		private PendingIntent feedback(int requestCode, long actionType, String custom) {
			Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
			intent.setPackage(context.getPackageName());
			intent.putExtra("feedback", "clicked");
			intent.putExtra("actionType", actionType);
			intent.putExtra("customContent", custom);
			return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}
}
