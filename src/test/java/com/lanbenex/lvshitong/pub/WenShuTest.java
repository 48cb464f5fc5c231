/*
 * Tests the judgment-document screens. These cover the list's first page, the search form reached
 * from the list's icon, the confirm-then-download of a document into the tdh folder of external
 * storage, and the viewer, which deletes that file once it is left and destroyed. Other tests
 * cover a first load that finishes while the screen is paused and a search with no results. Before
 * each test, court base data is loaded for the court drop-down and external storage is marked
 * mounted for the download.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.baseData;
import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static com.lanbenex.lvshitong.pub.PubSupport.pickInPopup;
import static com.lanbenex.lvshitong.pub.PubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.cpws.SearchWenShuActivity;
import com.lanbenex.lvshitong.cpws.WenShuActivity;
import com.lanbenex.lvshitong.cpws.WenShuCheckActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Judgment documents (home "cpws", grid 3): CaipanDocument list, search form, download and viewer. */
@RunWith(AppTestRunner.class)
public class WenShuTest {

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	@Before
	public void baseDataAndStorage() {
		baseData("FYDM");
		// The download writes under external storage, so the storage state must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static WenShuActivity open(Intent intent) {
		// setup() alone does not deliver window focus, so it is given here as a shown screen would
		// receive it.
		return Robolectric.buildActivity(WenShuActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	/** Data rows shown (the list's footer is the loading row). */
	private static int rows(ListView list) {
		// Returns -1 before an adapter is set, so a wait for 0 rows cannot pass before the list
		// exists.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String ah(ListView list, int i) {
		// No header offset is added, so position i is data row i.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("ah"));
	}

	/** Fills the search form from the list's search icon and returns the list it opens. */
	private static ListView search(WenShuActivity from, String fy, String lx, String ah, String dsr, String ay) {
		from.findViewById(R.id.iconupdown).performClick();
		SearchWenShuActivity s = Robolectric.buildActivity(SearchWenShuActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// A null argument leaves that drop-down at its default.
		if (fy != null) {
			s.findViewById(R.id.textview_fy).performClick();
			pickInPopup(fy);
		}
		if (lx != null) {
			s.findViewById(R.id.textview_lx).performClick();
			pickInPopup(lx);
		}
		((EditText) s.findViewById(R.id.wenshuchaxun_ah)).setText(ah);
		((EditText) s.findViewById(R.id.wenshuchaxun_dsr)).setText(dsr);
		((EditText) s.findViewById(R.id.wenshuchaxun_ay)).setText(ay);
		s.findViewById(R.id.wenshuchaxun_search).performClick();
		// The search starts a new list screen. That screen is built and focused, and its list is
		// returned.
		return (ListView) open(shadowOf(s).getNextStartedActivity()).findViewById(R.id.list);
	}

	@Test
	public void listsSearchesAndOpensDownloadedDocument() throws Exception {
		WenShuActivity all = open(fromHome(WenShuActivity.class, R.id.cpws));
		ListView list = (ListView) all.findViewById(R.id.list);
		waitFor("first page", () -> rows(list) == 10);

		ListView found = search(all, null, "刑事", "", "", "");
		waitFor("criminal judgments", () -> rows(found) == 1);
		assertEquals("(2023)粤0106刑初1234号", ah(found, 0));
		// Running the looper lays out the rows, so that getChildAt(0) returns a view.
		idle();
		// The list's context is the results screen, whose started intents hold the viewer.
		WenShuActivity shown = (WenShuActivity) found.getContext();
		found.getChildAt(0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否需要下载查看该文书？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it pops.
		Intent[] next = new Intent[1];
		waitFor("viewer", () -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null);
		assertEquals(WenShuCheckActivity.class.getName(), next[0].getComponent().getClassName());
		// The file is named after the case number.
		File saved = new File(Environment.getExternalStorageDirectory(), "tdh/(2023)粤0106刑初1234号.html");
		assertEquals(saved.getPath(), next[0].getStringExtra("url"));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("刑事判决书"));

		ActivityController<WenShuCheckActivity> viewer = Robolectric.buildActivity(WenShuCheckActivity.class, next[0]).setup();
		// recreate rebuilds the viewer with the same intent, so it must load the same file URL.
		viewer.recreate(); // a rotation shows the same file again
		assertEquals("file://" + saved.getPath(), shadowOf((android.webkit.WebView) viewer.get().findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(saved.exists());
		viewer.get().findViewById(R.id.goback).performClick();
		// The file is gone only after the viewer is destroyed, not just after the back click.
		viewer.destroy();
		assertFalse(saved.exists());
	}

	/** The screen is left (paused) while its first page loads: back on it, the page is shown. */
	@Test
	public void theFirstPageShowsAfterTheScreenWasLeftWhileItLoaded() {
		// An empty intent opens the list directly, without the home screen.
		ActivityController<WenShuActivity> c = Robolectric.buildActivity(WenShuActivity.class, new Intent())
				.setup().windowFocusChanged(true);
		c.pause();
		// The request is allowed to finish while the screen is paused. The page must still appear
		// after resume.
		TestServer.settle();
		c.resume();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		waitFor("first page", () -> rows(list) == 10);
	}

	/** A search that finds nothing says so in the list's footer. */
	@Test
	public void aSearchThatFindsNothingSaysSo() {
		WenShuActivity all = open(new Intent());
		// The court and type picked together match no documents.
		ListView none = search(all, "广州市中级人民法院", "刑事", "", "", "");
		waitFor("empty result", () -> rows(none) == 0);
		// Running the looper lets the footer take its no-data text after the empty result.
		idle();
		TextView footer = (TextView) none.findViewById(R.id.loadmore_text);
		assertEquals("没有查询到数据！", footer.getText().toString());
	}
}
