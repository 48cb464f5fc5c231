package com.lanbenex.lvshitong.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.http.CommService;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the public-information tests: the state the app's start leaves, and waiting. */
final class PubSupport {
	private PubSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background threads post to it), or fails after 15 s. */
	static void waitFor(String what, BooleanSupplier cond) {
		TestServer.waitFor(what, cond);
	}

	/** Robolectric's framework clock starts near 1970: set it to the real time (android.text.format.Time reads it). */
	static void realClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** A finger's tap on a view: down and up, as the touch listeners of the picker fields expect. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Picks the row showing text in the drop-down (util/DropDownWindow) opened last. */
	static void pickInPopup(String text) {
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no entry " + text + " in the drop-down");
	}

	/**
	 * As a user after login: the home screen, a tap on each given view in turn (a tab, then an
	 * entry); returns the Intent the last tap started, checked to open the expected screen.
	 */
	static Intent fromHome(Class<?> expected, int... taps) {
		login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		for (int id : taps) {
			home.findViewById(id).performClick();
			idle();
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** What login leaves in prefs "lvshitong" for the seeded lawyer LS0001 (张明). */
	static void login() {
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putString("xyyhdm", "LS0001")
				.putString("zjhm", "440104198503150019").putString("yhxm", "张明")
				.putString("zyzh", "14401201010123456").putString("yhsjh", "13800138000").commit();
	}

	/** Loads base data lists into configdata as WelcomeActivity does (only those these screens read). */
	static void baseData(String... fls) {
		DBManager4Init manager = new DBManager4Init(app());
		SQLiteDatabase db = manager.getWDb();
		manager.deleteConfigdata(db);
		for (String fl : fls) {
			Map<String, Object> res = CommService.initConfigdata(fl);
			assertEquals("GetLb_Ls " + fl, "true", res.get("code"));
			@SuppressWarnings("unchecked")
			List<Map<String, String>> list = (List<Map<String, String>>) res.get("lbList");
			manager.addConfigdata(list, fl.toLowerCase(), db);
		}
		manager.closeDB(db);
	}
}
