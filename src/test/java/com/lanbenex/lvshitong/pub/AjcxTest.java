/*
 * Tests the case query screen against TestServer. It runs an unfiltered search, then one narrowed
 * by court, year and party, and opens the case it finds. It also checks the variant started with a
 * party extra, which searches at once and only lists. Before each test, realClock, login and
 * baseData("FYDM") run in that order, so the court picker has entries. Every search result is
 * awaited with waitFor, since the list fills from a background reply.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.app;
import static com.lanbenex.lvshitong.pub.PubSupport.baseData;
import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static com.lanbenex.lvshitong.pub.PubSupport.login;
import static com.lanbenex.lvshitong.pub.PubSupport.pickInPopup;
import static com.lanbenex.lvshitong.pub.PubSupport.realClock;
import static com.lanbenex.lvshitong.pub.PubSupport.touch;
import static com.lanbenex.lvshitong.pub.PubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.ajcx.AjcxActivity;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Case query (home "ajcx"/"zxcx", grid 2/4): AgencyCaseList_Ls filtered by court, year and party. */
@RunWith(AppTestRunner.class)
public class AjcxTest {

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	@Before
	public void loggedIn() {
		realClock();
		login();
		baseData("FYDM");
	}

	/** Taps a picker field and picks the entry with that text from its drop-down. */
	private static void pick(EditText field, String text) {
		touch(field);
		pickInPopup(text);
	}

	/**
	 * String.valueOf turns a missing "ah" into the text "null" instead of throwing.
	 */
	private static String ah(ListView list, int i) {
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("ah"));
	}

	@Test
	public void searchesByCourtYearAndPartyAndOpensCase() {
		AjcxActivity a = Robolectric.buildActivity(AjcxActivity.class, fromHome(AjcxActivity.class, R.id.ajcx))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.ajList);
		a.findViewById(R.id.search).performClick();
		// With no filters set, the server answers with four cases.
		waitFor("all cases", () -> list.getAdapter().getCount() == 4);

		// The filter fields are opened before they are picked or typed into. Court, year 2024 and
		// party together narrow the four cases down to one.
		a.findViewById(R.id.iconupdown).performClick();
		pick((EditText) a.findViewById(R.id.jbfy), "广州市天河区人民法院");
		pick((EditText) a.findViewById(R.id.nd), "2024");
		((EditText) a.findViewById(R.id.dsr)).setText("张丽");
		a.findViewById(R.id.search).performClick();
		waitFor("filtered cases", () -> list.getAdapter().getCount() == 1);
		assertEquals("(2024)粤0106民初5678号", ah(list, 0));
		// Idling lets the list lay out its child views before getChildAt(0) is read.
		idle();
		assertEquals("广州市天河区人民法院", ((TextView) list.getChildAt(0).findViewById(R.id.jbfy)).getText().toString());

		// Tapping the row starts AjInfoActivity and passes the case's "lsh" value as an extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AjInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4401062024000456", next.getStringExtra("lsh"));
	}

	@Test
	public void fromAPartySearchesAtOnceAndOnlyLists() {
		// The "dsr" extra alone starts the search, with no tap on search. It returns two cases for
		// that party.
		Intent intent = new Intent(app(), AjcxActivity.class).putExtra("dsr", "广州华信贸易有限公司");
		AjcxActivity a = Robolectric.buildActivity(AjcxActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.ajList);
		waitFor("that party's cases", () -> list.getAdapter().getCount() == 2);
		// A null view is passed, so the screen must react from the position alone: it shows a
		// toast and starts nothing.
		list.performItemClick(null, 0, 0);
		assertEquals("此处仅供查询列表！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
