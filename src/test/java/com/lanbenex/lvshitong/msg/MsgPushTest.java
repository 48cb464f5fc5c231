/*
 * Covers both ends of messaging against the TestServer. On the sending side it tests
 * PushMsg.pushByAccount and PushCertify. On the receiving side it follows a message through the
 * push notification and MsgService into the msg table, and for a hearing notice into the schedule
 * table and an alarm. Receiving tests log in one account, send with MsgTestSupport.send, then run
 * MsgService with the message id and receiver, taken from the intent a tapped notification started
 * or built directly. Results are read through SQLiteHelper, DBManager4Init, the list adapter and
 * the NotificationManager and AlarmManager shadows, with waitFor for anything asynchronous.
 */
package com.lanbenex.lvshitong.msg;

import static com.lanbenex.lvshitong.msg.MsgTestSupport.app;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.login;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.send;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.message.MsgService;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DBManager4Msg;
import com.lanbenex.lvshitong.util.SQLiteHelper;
import com.lanbenex.mobile.mutil.web.msg.PushCertify;
import com.lanbenex.mobile.mutil.web.msg.PushMsg;
import com.lanbenex.mobile.mutil.web.msg.PushResult;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Map;

/** Sending a message, and receiving it through the push service into the list and the schedule. */
@RunWith(AppTestRunner.class)
public class MsgPushTest {
	private static String server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.url();
	}

	@Before
	public void freshDatabase() {
		DBManager4Msg.instance = null;
	}

	@Test
	public void pushMsgReportsWhichAccountsItReached() {
		// Pushes to two accounts; only the first is reached, so the count is 1 and the per-account
		// flags come back in the order given.
		PushResult ok = PushMsg.pushByAccount(server + "/mmp", "律师通", "送达通知", "SDTZ", "文书送达：判决书",
				"判决书已电子送达。", "YOUR_CERT_CODE", "", "LS0002,LS9999");
		assertTrue(ok.getFail_msg(), ok.getResult());
		assertTrue(ok.getAndroid_detial().getPush());
		assertEquals(Integer.valueOf(1), ok.getSuccess_count());
		assertEquals("LS0002", ok.getAccount_list().get(0).getAccount());
		assertTrue(ok.getAccount_list().get(0).getPush());
		assertFalse(ok.getAccount_list().get(1).getPush());
	}

	@Test
	public void aRefusedPushCanBePrintedWithItsReason() {
		// A different certificate code makes the server refuse; the result is false, and toString
		// includes fail_msg with its value.
		PushResult refused = PushMsg.pushByAccount(server + "/mmp", "律师通", "送达通知", "SDTZ", "文书送达：判决书",
				"判决书已电子送达。", "NO_SUCH_CERT", "", "LS0002");
		assertFalse(refused.getResult());
		assertTrue(refused.toString().contains("fail_msg:" + refused.getFail_msg()));
	}

	@Test
	public void pushCertifyPrintsTheCodeForTheNameItReads() {
		// System.in and System.out are saved and restored in finally, so later tests get the real
		// streams even if main throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// main reads one line of input; the printed output must contain the SHA-1 hex of that
			// name.
			System.setIn(new ByteArrayInputStream("审判管理办公室\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			PushCertify.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(printed.toString().contains(DigestUtils.sha1Hex("审判管理办公室")));
	}

	@Test
	public void aTappedPushNotificationIsReadStoredAndListedAtTheTop() throws Exception {
		login("LS0003");
		// The nanoTime suffix makes the title unique, so both the notification search and the row
		// count match only this message.
		String title = "文书送达：裁定书 " + System.nanoTime();
		send(server, "LS0003", "送达通知", "SDTZ", title, "裁定书已电子送达，请查收。", "");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bt_msg).performClick();
		// Opening the message tab starts registration, which sets isReceiveMsg to true when done.
		waitFor("registration", () -> app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).getBoolean("isReceiveMsg", false));

		// the push service shows the message in the notification bar; the lawyer taps it
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda keep the notification it finds.
		Notification[] shown = new Notification[1];
		waitFor("the push notification", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
					shown[0] = n;
				}
			}
			return shown[0] != null;
		});
		// Sending the content intent starts MsgService; that started intent is then used to build
		// and run the service.
		shown[0].contentIntent.send();
		waitFor("MsgService started", () -> shadowOf(app()).peekNextStartedService() != null);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);

		ListView list = (ListView) home.findViewById(R.id.listView);
		// Item 1 is the first data row after the header, and the new message must be the one
		// there.
		waitFor("the message at the top of the list", () -> list.getAdapter().getCount() > 2
				&& title.equals(((com.lanbenex.lvshitong.message.Notification) list.getAdapter().getItem(1)).getTitle()));
		// The message is stored once, with no duplicate row.
		assertEquals(1, count("SELECT count(*) FROM msg WHERE title = ?", title));
	}

	@Test
	public void aHearingNoticePutsAScheduleEntryAnHourLaterAndAnAlarm() throws Exception {
		// at 23:30 the hour later is 0 o'clock of the next day
		login("LS0003");
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putBoolean("isReceiveMsg", true).commit();
		String nr = "(2026)粤0106民初88号 第三法庭开庭";
		// SFTX "1" asks for a reminder; NR is Base64-encoded with the app's own helper, so the
		// stored content must decode back to nr.
		String params = "{\"SFTX\":\"1\",\"TXSJ\":\"2030-05-06 23:30:00\",\"NR\":\"" + Base64Helper.encode(nr) + "\"}";
		String id = send(server, "LS0003", "开庭公告", "KTGG", "开庭提醒：(2026)粤0106民初88号", "定于2030-05-06开庭。", params);

		Intent intent = new Intent(app(), MsgService.class).putExtra("msgid", id).putExtra("receiver", "LS0003");
		Robolectric.buildService(MsgService.class, intent).create().startCommand(0, 1);
		// Waits until the message is stored before reading the schedule it fills.
		waitFor("the message stored", () -> count("SELECT count(*) FROM msg WHERE msg_id = ?", id) == 1);

		DBManager4Init dbm = new DBManager4Init(app());
		SQLiteDatabase db = dbm.getRDb();
		// The entry is looked up by the next day's yyyyMMdd key and hour "0": 23:30 plus one hour
		// crosses midnight.
		Map<String, String> entry = dbm.getTaili("20300507", "0", db);
		dbm.closeDB(db);
		assertEquals(nr, entry.get("content"));
		assertEquals("1", entry.get("sftx"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm is expected two minutes after TXSJ, at 23:32 on the reminder day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-05-06 23:32:00").getTime(), alarm.triggerAtTime);

		// a second notice has its own alarm, with its own text
		String nr2 = "(2026)粤0106民初99号 第一法庭开庭";
		String id2 = send(server, "LS0003", "开庭公告", "KTGG", "开庭提醒：(2026)粤0106民初99号", "定于2030-05-08开庭。",
				"{\"SFTX\":\"1\",\"TXSJ\":\"2030-05-08 10:00:00\",\"NR\":\"" + Base64Helper.encode(nr2) + "\"}");
		intent = new Intent(app(), MsgService.class).putExtra("msgid", id2).putExtra("receiver", "LS0003");
		Robolectric.buildService(MsgService.class, intent).create().startCommand(0, 1);
		// Each notice schedules its own alarm, so two are expected.
		waitFor("the second alarm", () -> alarms.getScheduledAlarms().size() == 2);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Fires the alarms in schedule order; after each, notification 1 must show that notice's
		// own text, first nr, then nr2.
		for (String text : new String[] { nr, nr2 }) {
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			MsgTestSupport.idle();
			assertEquals(text, shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		}
	}

	@Test
	public void aRestartBySystemWithoutAnIntentStopsTheService() {
		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		// A null intent, as in a restart by the system, must make the service stop itself.
		service.onStartCommand(null, 0, 1);
		MsgTestSupport.idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Runs a one-argument count query through a new readable SQLiteHelper database and returns the
	 * first column; the cursor and database are closed before returning.
	 */
	private static int count(String sql, String arg) {
		SQLiteDatabase db = new SQLiteHelper(app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { arg });
		// A count(*) query always yields one row, so moveToFirst lands on the result.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
