/*
 * Logs in as ZHANG and waits until the local database holds related cases. It then opens and
 * leaves the more grid three times before tapping cells 10 to 15. Each cell must start its
 * application screen with ah, dsrs and dldsrs lists exactly as long as the related-case count, so
 * repeated visits must not add the cases again. relatedCases reads that count through
 * DBManager4Init, opening and closing a readable database on each call.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.DlcActivity;
import com.lanbenex.lvshitong.myanjian.SqdclActivity;
import com.lanbenex.lvshitong.myanjian.SsbqActivity;
import com.lanbenex.lvshitong.myanjian.SybtyActivity;
import com.lanbenex.lvshitong.myanjian.TqssActivity;
import com.lanbenex.lvshitong.myanjian.YqktActivity;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The function grid's case cells (10-15) hand over the lawyer's related cases, each once. */
@RunWith(AppTestRunner.class)
public class FunctionGridTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void caseCellsCarryEachRelatedCaseOnceAfterRepeatedVisits() throws Exception {
		HomeActivity home = open(HomeActivity.class, logInFromStart(ZHANG, ZHANG_PW, HomeActivity.class));
		// The related cases arrive after login, so the count is taken only once it is non-zero.
		waitUntil(() -> relatedCases() > 0);
		int cases = relatedCases();
		// Opens the grid three times with two returns in between: visits 0 and 1 go back, and
		// visit 2 leaves the grid showing.
		for (int visit = 0; visit < 3; visit++) {
			click(home, R.id.more);
			// Idles the main looper so work posted by the click runs before the next step.
			shadowOf(Looper.getMainLooper()).idle();
			if (visit < 2) {
				click(home, R.id.goback);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		Class<?>[] screens = {TqssActivity.class, YqktActivity.class, SsbqActivity.class, SqdclActivity.class,
				SybtyActivity.class, DlcActivity.class};
		// Cell 10 maps to screens[0] (TqssActivity) and so on up to cell 15, which maps to
		// screens[5] (DlcActivity).
		for (int cell = 10; cell <= 15; cell++) {
			grid.performItemClick(null, cell, 0);
			Intent i = nextScreen(screens[cell - 10]);
			// A list longer than cases would mean the repeated visits added the same cases again.
			assertEquals(cases, ((List<?>) i.getSerializableExtra("ah")).size());
			assertEquals(cases, ((List<?>) i.getSerializableExtra("dsrs")).size());
			assertEquals(cases, ((List<?>) i.getSerializableExtra("dldsrs")).size());
		}
	}

	private static int relatedCases() {
		DBManager4Init m = new DBManager4Init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = m.getRDb();
		int n = m.queryXgajh(db).size();
		m.closeDB(db);
		return n;
	}
}
