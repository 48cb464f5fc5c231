package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.http.Constants;
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** Shared steps of the application-form tests: from the launcher to a job's screen, attaching files. */
final class GridFormSupport {
	private GridFormSupport() {
	}

	/** Cells of the home page's function grid. */
	static final int SSBQ = 12, SQDCL = 13, SYBTY = 14, DLC = 15;

	/**
	 * Starts the app from its launcher (which loads the base data), logs the seeded lawyer in on the
	 * login screen, and waits until the home screen has stored the lawyer's related cases.
	 */
	static HomeActivity home() throws Exception {
		TestServer.url();
		Application app = RuntimeEnvironment.getApplication();
		Activity main = Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		((EditText) main.findViewById(R.id.login_zjhm)).setText(CaseFileSupport.ZJHM);
		((EditText) main.findViewById(R.id.login_yhkl)).setText(CaseFileSupport.YHKL);
		((EditText) main.findViewById(R.id.login_yzm)).setText(Code.getInstance().getCode());
		main.findViewById(R.id.btn_login).performClick();
		HomeActivity home = (HomeActivity) Screens.next(main);
		TestServer.waitUntil(() -> CaseFileSupport.xgajh().size() > 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return home;
	}

	/** Opens the home page's function grid and the screen of one of its cells. */
	static Activity cell(HomeActivity home, int cell) throws Exception {
		return cellController(home, cell).get();
	}

	/** The same, with the controller of the screen kept, to pause and resume it as the system does. */
	static ActivityController<? extends Activity> cellController(HomeActivity home, int cell) throws Exception {
		if (home.findViewById(R.id.gridview) == null) {
			home.findViewById(R.id.more).performClick();
			TestServer.waitUntil(() -> true);
		}
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		Intent intent = Screens.nextIntent(home);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		TestServer.waitUntil(() -> true);
		return screen;
	}

	/** Writes a file at the root of the device's storage, where the file browser starts. */
	static File sdFile(String name, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * Taps an upload button of a form, picks "file" in the upload dialog, taps the file in the file
	 * browser that opens, and hands the browser's result back to the form.
	 */
	static void attach(Activity form, View uploadButton, String fileName) throws Exception {
		uploadButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.local).performClick();
		Intent intent = Screens.nextIntent(form);
		Activity browser = Screens.start(intent);
		ListView list = (ListView) browser.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++)
			if (fileName.equals(((Map<?, ?>) adapter.getItem(i)).get("wjm"))) row = i;
		assertTrue(fileName + " listed", row >= 0);
		list.performItemClick(null, row, row);
		TestServer.waitUntil(browser::isFinishing);
		assertEquals(1, shadowOf(browser).getResultCode());
		shadowOf(form).receiveResult(intent, 1, shadowOf(browser).getResultIntent());
		TestServer.waitUntil(() -> true);
	}

	/** Picks a row of the drop-down list that is showing. */
	static void pick(int row) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		list.performItemClick(null, row, row);
		TestServer.waitUntil(() -> true);
	}

	/** Waits until the screen shows a text (and has no toast left to show). */
	static void shows(Activity screen, String text) throws Exception {
		TestServer.waitUntil(() -> Screens.texts(screen).contains(text));
	}

	static void toast(String text) throws Exception {
		TestServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Scrolls a list to its last row, where it comes to rest. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		TestServer.waitUntil(() -> true);
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
		if (l != null) {
			l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
			l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		TestServer.waitUntil(() -> true);
	}

	/** A lawyer with no related cases: the list the application forms take their cases from is empty. */
	static void noRelatedCases() {
		DBManager4Init dbm = new DBManager4Init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = dbm.getWDb();
		dbm.deleteXgajh(db);
		dbm.closeDB(db);
	}

	/** What the court server gives for a stored file's code. */
	static byte[] download(String code) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVICE_URL + "Download?ID=" + code).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	static byte[] tdh(String name) throws Exception {
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tdh/" + name).toPath());
	}
}
