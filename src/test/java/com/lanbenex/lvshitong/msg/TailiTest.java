/*
 * Drives the schedule screen under Robolectric against the shared TestServer: the week strip, the
 * hour list, the city and its forecast, and work items made in NewworkActivity with the alarms and
 * notifications they lead to. A test either opens the schedule from HomeActivity after storing an
 * account in prefs, or builds NewworkActivity directly with a "checkedDay" extra. openSchedule,
 * newWork and pickReminder chain the UI steps the tests share. Alarms are read back from
 * ShadowAlarmManager and fired by hand, and the main looper is then idled so the resulting
 * notification is posted before it is checked.
 */
package com.lanbenex.lvshitong.msg;

import static com.lanbenex.lvshitong.msg.MsgTestSupport.app;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.idle;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.login;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.taili.NewworkActivity;
import com.lanbenex.lvshitong.util.datepicker.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** The schedule: week strip, hours, city and forecast; a new work item with its reminder. */
@RunWith(AppTestRunner.class)
public class TailiTest {

	/**
	 * The value url() returns is dropped; the call is made only for its effect on TestServer, once
	 * before any test in the class.
	 */
	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	/**
	 * Stores account LS0003, then builds HomeActivity through setup (create, start, resume). It
	 * taps the schedule button and idles so that work posted by the tap has run before the caller
	 * reads any view.
	 */
	private static HomeActivity openSchedule() {
		login("LS0003");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bt_taili).performClick();
		idle();
		return home;
	}

	/**
	 * Formats in the default time zone, for example 15 Oct 2030 gives "20301015". This is the form
	 * of the strip's tags and of the checkedDay extra.
	 */
	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/**
	 * Linear scan of the adapter, whose items are Maps whose "hour" is a string without padding
	 * ("9", not "09"). It returns the first match or null, so a missing hour makes a chained get
	 * fail the test with an exception.
	 */
	private static Map<?, ?> row(ListView list, String hour) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) a.getItem(i);
			if (hour.equals(m.get("hour"))) {
				return m;
			}
		}
		return null;
	}

	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void theScheduleShowsTheWeekTheHoursTheCityAndItsForecast() {
		// Gives the shadowed LocationManager an enabled network provider and a current fix at
		// 23.13, 113.26 before the activity is built, so the location is in place when the
		// schedule screen reads it.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		HomeActivity home = openSchedule();
		Calendar sunday = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 1 minus it steps back to
		// this week's Sunday. On a Wednesday (4) the shift is -3.
		sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
		RadioButton day1 = (RadioButton) home.findViewById(R.id.day1);
		// The first button of the strip carries Sunday both as a yyyyMMdd tag and as its day of
		// month without padding.
		assertEquals(day(sunday), day1.getTag());
		assertEquals(String.valueOf(sunday.get(Calendar.DAY_OF_MONTH)), day1.getText().toString());

		ListView hours = (ListView) home.findViewById(R.id.worklist);
		// Twenty-four rows, the first for hour "8".
		assertEquals(24, hours.getAdapter().getCount());
		assertEquals("8", ((Map<?, ?>) hours.getAdapter().getItem(0)).get("hour"));

		assertEquals("广州市", ((TextView) home.findViewById(R.id.addr)).getText().toString());
		TextView temp = (TextView) home.findViewById(R.id.temp);
		// The forecast arrives from the background and temp stays empty until then, so the looper
		// is pumped until it has text. Only after that are the weather and the range read.
		waitFor("the forecast", () -> temp.getText().length() > 0);
		assertEquals("多云", ((TextView) home.findViewById(R.id.weather)).getText().toString());
		assertEquals("24°C-31°C", temp.getText().toString());

		// a swipe to the left shows the next week
		long t = SystemClock.uptimeMillis();
		// The three events share downTime t and move x from 400 through 250 to 100 at a fixed y
		// within 100 ms. They go straight to the activity's onTouchEvent, not through a view.
		home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		idle();
		// After the swipe, the first button holds the following Sunday and is the checked one.
		sunday.add(Calendar.DATE, 7);
		assertEquals(day(sunday), home.findViewById(R.id.day1).getTag());
		assertTrue(((RadioButton) home.findViewById(R.id.day1)).isChecked());
	}

	@Test
	public void aNewWorkItemIsStoredShownAtItsHourAndReminds() {
		HomeActivity home = openSchedule();
		home.findViewById(R.id.newWork).performClick();
		// Robolectric does not launch the started activity, so the test builds NewworkActivity
		// from the captured intent itself.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		Activity work = Robolectric.buildActivity(NewworkActivity.class, started.intent).setup().get();

		((EditText) work.findViewById(R.id.content)).setText("会见当事人");
		work.findViewById(R.id.layout_timechosen).performClick();
		View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(5);
		// The wheels were set to index 9 and index 5, and the start text reads "9:5" without
		// padding, for example "2030-10-15 9:5".
		picker.findViewById(R.id.CustomDlgButtonOK).performClick();
		Calendar today = Calendar.getInstance();
		String startText = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH) + " 9:5";
		assertEquals(startText, ((TextView) work.findViewById(R.id.starttime)).getText().toString());
		pickReminder(work, 2);
		assertEquals("5分钟前", ((TextView) work.findViewById(R.id.remind)).getText().toString());
		work.findViewById(R.id.confirm).performClick();
		assertTrue(work.isFinishing());

		// Hands the finished activity's result code and intent back to HomeActivity as the return
		// path would, then idles so the list is rebuilt.
		shadowOf(home).receiveResult(started.intent, shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());
		idle();
		ListView hours = (ListView) home.findViewById(R.id.worklist);
		assertEquals("会见当事人", row(hours, "9").get("workcontent"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = (Calendar) today.clone();
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Start 9:05 with the five-minute reminder chosen by row 2 gives 9:00:00.000 today, which
		// is why seconds and milliseconds are zeroed.
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);

		// Firing the alarm and idling lets the receiver post notification id 1, which carries the
		// reminder title and the item's text.
		alarms.fireAlarm(alarm);
		idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = shadowOf(nm).getNotification(1);
		assertNotNull(shown);
		assertEquals("工作安排提醒", shadowOf(shown).getContentTitle().toString());
		assertEquals("会见当事人", shadowOf(shown).getContentText().toString());
	}

	@Test
	public void theReminderFiresItsLeadTimeBeforeTheStart() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Row 0 is the no-reminder choice, and confirming it must leave no alarm scheduled.
		Activity none = newWork("20301016");
		pickReminder(none, 0);
		none.findViewById(R.id.confirm).performClick();
		assertNull("不提醒 sets no alarm", alarms.peekNextScheduledAlarm());
		// code → when the alarm rings for an item starting 2030-10-15 8:00
		String[][] leads = { { "1", "2030-10-15 08:00" }, { "4", "2030-10-15 07:45" },
				{ "6", "2030-10-15 07:00" }, { "7", "2030-10-14 08:00" }, { "9", "2030-10-08 08:00" } };
		for (String[] lead : leads) {
			// No time is picked here, so each item keeps the start the table assumes, 8:00 on the
			// checked day. For example, code 4 gives 07:45 (15 minutes before), code 7 gives the
			// day before, and code 9 gives a week before.
			Activity work = newWork("20301015");
			pickReminder(work, Integer.parseInt(lead[0]));
			work.findViewById(R.id.confirm).performClick();
			// Each row's trigger time is earlier than the row before it, so the newest alarm is
			// also the soonest.
			assertEquals("code " + lead[0], f.parse(lead[1]).getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
		}
	}

	/** Two reminders keep their own alarms, and each shows its own text. */
	@Test
	public void eachReminderRingsWithItsOwnText() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		Activity first = newWork("20301015");
		pickReminder(first, 1);
		first.findViewById(R.id.confirm).performClick();
		Activity second = newWork("20301016");
		((EditText) second.findViewById(R.id.content)).setText("电话联系书记员");
		pickReminder(second, 1);
		second.findViewById(R.id.confirm).performClick();
		// Two entries show that the second item added an alarm and did not replace the first one.
		assertEquals(2, alarms.getScheduledAlarms().size());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (String text : new String[] { "阅卷", "电话联系书记员" }) {
			// Both reminders post under id 1, so the second notification replaces the first. Each
			// must carry its own item's text, the 15 Oct item first.
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			idle();
			assertEquals(text, shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		}
	}

	/**
	 * Opens the work form directly for a yyyyMMdd day and fills in the default text "阅卷". The
	 * start time is left as the form sets it.
	 */
	private static Activity newWork(String checkedDay) {
		Intent intent = new Intent(app(), NewworkActivity.class).putExtra("checkedDay", checkedDay);
		Activity work = Robolectric.buildActivity(NewworkActivity.class, intent).setup().get();
		((EditText) work.findViewById(R.id.content)).setText("阅卷");
		return work;
	}

	/** Opens the reminder list and taps row `code` (the rows run 0..9 in code order). */
	private static void pickReminder(Activity work, int code) {
		work.findViewById(R.id.layout_remind).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.timelist);
		// Builds the row view for position code and clicks it with id code, which relies on row
		// positions matching the codes.
		View row = list.getAdapter().getView(code, null, list);
		list.performItemClick(row, code, code);
	}
}
