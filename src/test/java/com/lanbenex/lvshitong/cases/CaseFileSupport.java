package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared steps of the case-file tests: log in through the login screen, open screens the app starts. */
final class CaseFileSupport {
	private CaseFileSupport() {
	}

	/** The seeded lawyer: four cases (two open with hearings ahead, one closed, one overdue). */
	static final String ZJHM = "440104198503150019";
	static final String YHKL = "lawyer123";
	static final String LSH_0101 = "4401002024000101";
	static final String LSH_0456 = "4401062024000456";

	/** Logs the seeded lawyer in on the login screen and opens the home screen it starts. */
	static HomeActivity loginToHome() throws Exception {
		TestServer.url();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.login_zjhm)).setText(ZJHM);
		((EditText) main.findViewById(R.id.login_yhkl)).setText(YHKL);
		((EditText) main.findViewById(R.id.login_yzm)).setText(Code.getInstance().getCode());
		main.findViewById(R.id.btn_login).performClick();
		final Intent[] next = new Intent[1];
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(main).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().windowFocusChanged(true).get();
		// HomeActivity refreshes the related cases (xgajh) that the application forms list.
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return xgajh().size() == 4;
			}
		});
		return home;
	}

	/** Home, tab "my cases", then the row of case lsh: the case file it opens, loaded. */
	static AjInfoActivity openCaseFile(HomeActivity home, String lsh) throws Exception {
		home.findViewById(R.id.bt_aj).performClick();
		idle();
		final ListView list = (ListView) home.getFragmentManager().findFragmentById(R.id.fglayout).getView().findViewById(R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 4;
			}
		});
		settle();
		for (int p = 1; p <= rows(list); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(p);
			if (lsh.equals(row.get("lsh"))) {
				list.performItemClick(null, p, p);
			}
		}
		final AjInfoActivity info = started(home, AjInfoActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.ajxx).getVisibility() == View.VISIBLE;
			}
		});
		return info;
	}

	/** The case file's "function" menu (AjDialog), then one of its items: the application it opens. */
	static <T extends Activity> T apply(AjInfoActivity info, int item, Class<T> type) {
		info.findViewById(R.id.function).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return started(info, type);
	}

	/** The upload dialog's "local file" choice, then the file browser: picks (and so uploads) a new file. */
	static void attach(Activity host, String name, String content) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.local).performClick();
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), request.intent.getComponent().getClassName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, request.intent).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.listview);
		for (int p = 0; p < files.getAdapter().getCount(); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) files.getAdapter().getItem(p);
			if (name.equals(row.get("wjm"))) {
				files.performItemClick(null, p, p);
			}
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return browser.isFinishing();
			}
		});
		shadowOf(host).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		idle();
	}

	/** Lifts a finger off a picker field, as a tap does (the pickers open on ACTION_UP). */
	static void tap(View field) {
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Picks row p of the drop-down list that is showing. */
	static void pick(int p) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no drop-down showing", popup != null && popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		list.performItemClick(null, p, p);
		idle();
	}

	/** Rows of the drop-down list that is showing. */
	static int popupRows() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? 0 : ((ListView) popup.getContentView().findViewById(R.id.listView)).getAdapter().getCount();
	}

	/** The view of the fragment on top of a stacking screen (Tqss, Yqkt, Lxfg). */
	static View top(Activity a) {
		idle();
		List<Fragment> f = a.getFragmentManager().getFragments();
		return f.get(f.size() - 1).getView();
	}

	/**
	 * Waits until no progress dialog has shown for 400 ms: the screens' workers poll for window focus every
	 * 100 ms, so a second load (my cases starts two, RadioGroup.check tells its listener twice) may come late.
	 */
	static void settle() throws Exception {
		final long[] quietSince = {System.currentTimeMillis()};
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (loading()) {
					quietSince[0] = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - quietSince[0] > 400;
			}
		});
	}

	static boolean loading() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Map<String, String>> xgajh() {
		DBManager4Init dbm = new DBManager4Init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = dbm.getRDb();
		List<Map<String, String>> list = dbm.queryXgajh(db);
		dbm.closeDB(db);
		return list;
	}

	/** Starts, for real, the activity that {@code from} last asked for. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screens' worker threads wait for the window to have focus, as it has once shown.
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	static void waitUntil(Callable<Boolean> c) throws Exception {
		TestServer.waitUntil(c);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Data rows of a CustomListView (its header is row 0, the footer follows the data). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
