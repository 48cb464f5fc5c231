/*
 * Drives the app from its launcher against the test court server: the welcome screen loads base
 * data into the local database and hands over to login, a seeded lawyer logs in to home, and every
 * home button, grid cell and tab opens something. Class set-up starts the server before any test,
 * login() fills and submits the login form, rows() counts local database rows and opens() checks
 * each intent a click started. Screens builds the activities, and TestServer's looper waits let
 * the app's background threads finish before anything is asserted.
 */
package com.lanbenex.lvshitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app from its launcher: base data, login, home buttons, grid cells and tabs. */
@RunWith(AppTestRunner.class)
public class StartTest {
	static final String LAWYER = "440104198503150019", PASSWORD = "lawyer123";

	/**
	 * Must run before any app class reads the server address, since TestServer.url() publishes it
	 * as the service.ip system property; later calls in the same JVM reuse the running server.
	 */
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The login screen with account, password and the captcha it shows filled in, login pressed. */
	static Activity login(String account, String password) throws Exception {
		Activity main = Screens.start(new Intent(app(), MainActivity.class));
		((EditText) main.findViewById(R.id.login_zjhm)).setText(account);
		((EditText) main.findViewById(R.id.login_yhkl)).setText(password);
		((EditText) main.findViewById(R.id.login_yzm)).setText(Code.getInstance().getCode());
		// Only presses login; the outcome arrives later from a background thread, so callers wait
		// or read the next started intent.
		main.findViewById(R.id.btn_login).performClick();
		return main;
	}

	/**
	 * Counts the rows matching a raw SQL where clause (null counts every row), opening a readable
	 * database for each call and closing it in finally.
	 */
	static int rows(String table, String where) {
		DBManager4Init manager = new DBManager4Init(app());
		SQLiteDatabase db = manager.getRDb();
		try {
			return db.query(table, null, where, null, null, null, null).getCount();
		} finally {
			manager.closeDB(db);
		}
	}

	@Test
	public void theLauncherLoadsTheBaseDataThenShowsLogin() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity welcome = Screens.start(launcher);
		assertTrue(welcome instanceof WelcomeActivity);
		assertEquals(MainActivity.class.getName(), Screens.nextIntent(welcome).getComponent().getClassName());
		// Each of the nine configdata categories must hold at least one row, which shows the
		// welcome screen stored every list before handing over to login.
		for (String fl : new String[] { "fylb", "lscljzlb", "wslazt", "bqlx", "cclb", "dzjfl", "yjjylb", "fydm", "xzqh" })
			assertTrue(fl, rows("configdata", "fl='" + fl + "'") > 0);
	}

	@Test
	public void leavingAndReturningWhileTheStartIsUnderWayLoadsOnce() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// the screen goes off and on again before the version check has begun (it waits for the window's focus)
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup()
				.pause().stop().restart().start().resume().windowFocusChanged(true).get();
		// Resume ran twice, yet the start must still lead to exactly one MainActivity start.
		assertEquals(MainActivity.class.getName(), Screens.nextIntent(welcome).getComponent().getClassName());
		// Two settles drain any app threads still posting, so a second start would show up now;
		// none may follow.
		TestServer.settle();
		TestServer.settle();
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void aSeededLawyerLogsInToHomeAndAWrongPasswordIsRefused() throws Exception {
		Activity main = login(LAWYER, "wrong-password");
		// The refusal is a toast built from the server's reply, and no screen may start.
		TestServer.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		main = login(LAWYER, PASSWORD);
		assertEquals(HomeActivity.class.getName(), Screens.nextIntent(main).getComponent().getClassName());
		// Login finishes itself, so back does not return to it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void everyHomeButtonGridCellAndTabOpensItsScreen() throws Exception {
		Activity home = Screens.next(login(LAWYER, PASSWORD));
		// Waits until home's background load has filled the xgajh table before anything is
		// clicked.
		TestServer.waitUntil(() -> rows("xgajh", null) > 0);
		int[] buttons = { R.id.fygg, R.id.test, R.id.wsla, R.id.wsyj, R.id.ajcx, R.id.cpws, R.id.zxcx, R.id.fyjs,
				R.id.gzgd, R.id.tszb, R.id.new12368, R.id.email, R.id.yqkt, R.id.link_grxx };
		for (int id : buttons) {
			home.findViewById(id).performClick();
			// The resource entry name labels any failing assertion.
			opens(home, app().getResources().getResourceEntryName(id));
		}
		// The grid is opened, every cell clicked and the grid closed twice, so it must still work
		// after goback.
		for (int visit = 0; visit < 2; visit++) {
			home.findViewById(R.id.more).performClick();
			// The condition is already true, so this only idles the main looper once and lets the
			// click's posted work run.
			TestServer.waitUntil(() -> true);
			GridView grid = (GridView) home.findViewById(R.id.gridview);
			// There must be exactly 16 cells; each is clicked with its own child view, its
			// position and that position as id.
			assertEquals(16, grid.getAdapter().getCount());
			for (int cell = 0; cell < 16; cell++) {
				grid.performItemClick(grid.getChildAt(cell), cell, cell);
				opens(home, "cell " + cell);
			}
			home.findViewById(R.id.goback).performClick();
			TestServer.waitUntil(() -> true);
		}
		for (int tab : new int[] { R.id.bt_taili, R.id.bt_msg, R.id.bt_aj, R.id.bt_12368, R.id.bt_geren }) {
			home.findViewById(tab).performClick();
			TestServer.waitUntil(() -> true);
			View pane = home.findViewById(R.id.fglayout);
			// Each tab must put at least one view into the fglayout container.
			assertTrue(app().getResources().getResourceEntryName(tab), ((android.view.ViewGroup) pane).getChildCount() > 0);
		}
	}

	/** The intent the last click started opens its screen without a crash (a page outside opens in the browser). */
	private static void opens(Activity from, String what) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(what, intent);
		// An intent with no component is implicit; it must be ACTION_VIEW, a page opened outside
		// the app.
		if (intent.getComponent() == null) {
			assertEquals(what, Intent.ACTION_VIEW, intent.getAction());
			return;
		}
		// Intents naming a screen are started, and the screen must still be open afterwards.
		Activity screen = Screens.start(intent);
		assertFalse(what, screen.isFinishing());
	}
}
