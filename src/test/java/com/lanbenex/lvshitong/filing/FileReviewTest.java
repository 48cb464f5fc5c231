/*
 * Robolectric tests of WsyjActivity, the file review screen, against the test server. Both tests
 * call start() first, so the base data, the login and the lawyer's related cases are in place; the
 * case picker offers AH from those related cases. One test applies for a review, finds it in the
 * list and detail, then revokes it. The other opens an application that lists materials and
 * downloads one of them. Network replies arrive through the main looper, so each check waits with
 * waitFor.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static com.lanbenex.lvshitong.filing.FilingSupport.click;
import static com.lanbenex.lvshitong.filing.FilingSupport.dialog;
import static com.lanbenex.lvshitong.filing.FilingSupport.listIn;
import static com.lanbenex.lvshitong.filing.FilingSupport.pick;
import static com.lanbenex.lvshitong.filing.FilingSupport.rowOf;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.tap;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.texts;
import static com.lanbenex.lvshitong.filing.FilingSupport.type;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.wsyj.WsyjActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 网上阅卷 (home "wsyj" / grid 1): apply, list, detail, revoke; the materials of a granted one. */
@RunWith(AppTestRunner.class)
public class FileReviewTest {
	/**
	 * The case number picked in the form and then looked for in the list and the detail.
	 */
	private static final String AH = "(2024)粤0106民初5678号";

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void aReviewIsAppliedForShownAndRevoked() {
		start();
		WsyjActivity a = Robolectric.buildActivity(WsyjActivity.class).setup().get();
		// The condition is > 0, so a match at position 0 alone does not end the wait.
		waitFor("the applications", () -> rowOf((ListView) a.findViewById(R.id.listView), "(2023)粤0104民初3456号") > 0);
		click(a, R.id.newApl);

		tap(a.findViewById(R.id.ah));
		// The case field opens a popup window rather than a dialog, so its list is found through
		// the application's latest popup.
		pick(listIn(shadowOf(app()).getLatestPopupWindow().getContentView()), AH);
		tap(a.findViewById(R.id.sqnr));
		Dialog s = dialog();
		ListView contents = (ListView) s.findViewById(R.id.sqnrlist);
		contents.setItemChecked(rowOf(contents, "起诉状"), true);
		contents.setItemChecked(rowOf(contents, "答辩状"), true);
		click(s, R.id.confirm);
		// The field joins the checked contents with a trailing comma, "起诉状,答辩状,"; the detail later
		// shows "起诉状,答辩状" without it.
		assertEquals("起诉状,答辩状,", text(a, R.id.sqnr));
		type(a, R.id.sqyy, "准备庭审质证意见");
		click(a, R.id.confirm);
		waitFor("the application", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("the new application in the list", () -> rowOf(list, AH) > 0);
		// The row view is built from the adapter with no recycled view, and a new application must
		// show the status 待处理.
		assertTrue(texts(list.getAdapter().getView(rowOf(list, AH), null, list)).contains("待处理"));
		pick(list, AH);
		waitFor("the detail", () -> AH.equals(text(a, R.id.ah)));
		assertEquals("广州市天河区人民法院", text(a, R.id.fymc));
		assertEquals("周丽", text(a, R.id.cbr));
		assertEquals("起诉状,答辩状", text(a, R.id.sqnr));
		assertEquals("准备庭审质证意见", text(a, R.id.mude));
		assertEquals("待处理", text(a, R.id.zt));

		click(a, R.id.repeal);
		waitFor("the revocation", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
		// The revoke button exists only in the detail view, so its absence means the screen is
		// back on the list.
		waitFor("the list again", () -> a.findViewById(R.id.repeal) == null);
	}

	@Test
	public void eachMaterialDownloadsItsOwnDocument() throws Exception {
		start();
		WsyjActivity a = Robolectric.buildActivity(WsyjActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("the applications", () -> rowOf(list, "(2024)粤01民终1234号") > 0);
		pick(list, "(2024)粤01民终1234号");
		waitFor("the granted application's materials", () -> texts(a.findViewById(R.id.layout_jz)).contains("一审民事判决书.html"));
		// The revoke button is hidden (GONE) in the detail of this application.
		assertEquals(View.GONE, a.findViewById(R.id.repeal).getVisibility());

		View judgment = null;
		View jz = a.findViewById(R.id.layout_jz);
		// Scans the material rows for the judgment; if several match, the last one wins. The wait
		// above ensures at least one does.
		for (int i = 0; i < ((android.view.ViewGroup) jz).getChildCount(); i++) {
			View row = ((android.view.ViewGroup) jz).getChildAt(i);
			if (texts(row).contains("一审民事判决书.html")) {
				judgment = row;
			}
		}
		judgment.performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "tdh/一审民事判决书.html");
		// The toast text is null until a toast is shown, hence the null check before contains.
		waitFor("the download", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("已经成功下载"));
		String html = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		// The saved file must hold the judgment and not the complaint, which shows that the
		// clicked row downloaded its own document.
		assertTrue(html, html.contains("民事判决书") && !html.contains("民事起诉状"));
	}
}
