package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared steps of the "my cases (1)" tests: log in through the login screen, open screens the app starts. */
final class Cases1Support {
	private Cases1Support() {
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
