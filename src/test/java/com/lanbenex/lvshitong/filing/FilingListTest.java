/*
 * Robolectric tests of WslalbActivity, the list of online filings, and the detail it shows on the
 * same screen. filings() runs start(), builds the activity and waits until the row
 * WSLA202404080001 has loaded. Opening a filing hides the list and shows the info view; the back
 * key reverses this and empties the party area. Other tests cut the network before a pick, pull
 * the list to reload it, or point a row at a number the server does not know.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.idle;
import static com.lanbenex.lvshitong.filing.FilingSupport.pick;
import static com.lanbenex.lvshitong.filing.FilingSupport.pull;
import static com.lanbenex.lvshitong.filing.FilingSupport.rowOf;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.texts;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.entity.Lajzcx;
import com.lanbenex.lvshitong.wlsa.WslalbActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** 网上立案 list and detail (home "wsla" / grid 0). */
@RunWith(AppTestRunner.class)
public class FilingListTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** The filing list, once its rows are in. */
	private static WslalbActivity filings() {
		start();
		WslalbActivity a = Robolectric.buildActivity(WslalbActivity.class).setup().get();
		// The condition is > 0, so a match at position 0 alone does not end the wait.
		waitFor("the filings", () -> rowOf((ListView) a.findViewById(R.id.listView), "WSLA202404080001") > 0);
		return a;
	}

	@Test
	public void aFilingShowsItsPartiesAgentAndReviewAndBackReturnsToTheList() {
		WslalbActivity a = filings();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The row view is built from the adapter with no recycled view; its texts must include the
		// status 审查通过.
		assertTrue(texts(list.getAdapter().getView(rowOf(list, "WSLA202404080001"), null, list)).contains("审查通过"));

		pick(list, "WSLA202404080001");
		View info = a.findViewById(R.id.info);
		waitFor("the detail", () -> info.getVisibility() == View.VISIBLE);
		// The detail replaces the list: the list is GONE while the info view is shown.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("民事一审", text(a, R.id.ajlb));
		assertEquals("广州市天河区人民法院", text(a, R.id.slfy));
		assertEquals("审查通过", text(a, R.id.zt));
		assertEquals("吴立", text(a, R.id.scrxm));
		List<String> parties = texts(a.findViewById(R.id.dsrarea));
		// The party area lists each party's name, ID number and role; the agent area names the
		// agent, its type and the party it acts for.
		assertTrue(parties.toString(), parties.contains("张丽") && parties.contains("440106198801010023") && parties.contains("原告"));
		assertTrue(parties.toString(), parties.contains("广州智联科技有限公司") && parties.contains("孙建") && parties.contains("被告"));
		List<String> agents = texts(a.findViewById(R.id.dlrarea));
		assertTrue(agents.toString(), agents.contains("张明") && agents.contains("律师") && agents.contains("张丽"));

		// onKeyDown is called directly with a back key. It must restore the list, hide the info
		// view and clear the party rows so the next detail starts empty.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.dsrarea)).getChildCount());
	}

	/** Offline, a picked filing offers the network settings instead of its detail. */
	@Test
	public void offlineAPickedFilingOffersTheNetworkSettings() {
		WslalbActivity a = filings();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// With no active network info the ConnectivityManager reports the device offline; the list
		// was already loaded while online.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(list, "WSLA202404080001");
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未连接网络！", shadowOf(offer).getMessage().toString());
		// The positive button of the offline alert must start an activity with the system settings
		// action.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	/** Offline, a picked filing leaves the list shown rather than a blank screen. */
	@Test
	public void offlineAPickedFilingLeavesTheListShown() {
		WslalbActivity a = filings();
		ListView list = (ListView) a.findViewById(R.id.listView);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(list, "WSLA202404080001");
		// Offline, the list has to become visible again and the info view stay hidden.
		waitFor("the list again", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.info).getVisibility());
	}

	/** A pull reloads the list once: no filing shown twice, and no loading spinner left at its foot. */
	@Test
	public void aPullShowsEachFilingOnce() {
		WslalbActivity a = filings();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// pull() drags from y 1 to y 601, well past the header, then lets go.
		pull(list);
		waitFor("the reloaded list", () -> rowOf(list, "WSLA202404080001") > 0
				&& a.findViewById(R.id.footer_progress).getVisibility() == View.GONE);
		int shown = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Counts the rows that show "流水号:WSLA202404080001"; after one pull exactly one may
			// show it.
			if (texts(list.getAdapter().getView(i, null, list)).contains("流水号:WSLA202404080001")) {
				shown++;
			}
		}
		assertEquals(1, shown);
	}

	/** A row whose filing the server no longer knows (it answers "false"): no detail, and back shows the list. */
	@Test
	public void aFilingTheServerDoesNotKnowShowsNoDetail() {
		WslalbActivity a = filings();
		ListView list = (ListView) a.findViewById(R.id.listView);
		((Lajzcx) list.getAdapter().getItem(rowOf(list, "WSLA202404080001"))).setLsh("WSLA209901010001");
		pick(list, "WSLA209901010001");
		// The wait ends when the latest dialog is no longer showing, which is taken as the
		// server's reply having arrived.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.info).getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
