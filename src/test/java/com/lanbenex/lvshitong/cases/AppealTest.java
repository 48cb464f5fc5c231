/*
 * Files an appeal through TqssActivity, opened from the LSH_0101 case file. It then finds the
 * appeal in the history list and opens TqssDetailActivity to check the appellant and download the
 * attachment. A second test checks that picking another case in the form clears the chosen
 * appellant. A third starts the detail screen directly and stops it before its reply arrives,
 * expecting it to load again once resumed. All waiting goes through CaseFileSupport.waitUntil with
 * Callables, mostly until CaseFileSupport.loading() is false.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.entity.Ssxx;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;
import com.lanbenex.lvshitong.myanjian.TqssActivity;
import com.lanbenex.lvshitong.myanjian.TqssDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/** An appeal on the case being viewed, with an appellant and an attachment; its history and detail. */
@RunWith(AppTestRunner.class)
public class AppealTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void anAppealIsFiledAndComesBackInHistoryAndDetail() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		final TqssActivity tqss = CaseFileSupport.apply(info, R.id.tqss, TqssActivity.class);
		View form = CaseFileSupport.top(tqss);
		// The form opens on the case it came from (not on the first related case).
		assertEquals("(2024)粤01民终1234号", CaseFileSupport.text(form, R.id.ah));
		// Waits for loading to end so the appellant list is filled before it is tapped.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !CaseFileSupport.loading();
			}
		});
		CaseFileSupport.tap(form.findViewById(R.id.ssr));
		// The appellant popup offers two parties for this case; pick(0) chooses the first.
		assertEquals(2, CaseFileSupport.popupRows());
		CaseFileSupport.pick(0);
		assertEquals("广州华信贸易有限公司", CaseFileSupport.text(form, R.id.ssr));

		// The first submit has no attachment and must be refused.
		form.findViewById(R.id.submit).performClick();
		assertEquals("未上传材料不能提交", CaseFileSupport.toast());
		form.findViewById(R.id.btn_upload).performClick();
		// attach supplies a file with this name and content, which the download later gets back.
		CaseFileSupport.attach(tqss, "民事上诉状-1234.txt", "上诉请求：撤销一审判决。");
		// cl_layout holds one row per attached file.
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.cl_layout)).getChildCount());
		form.findViewById(R.id.submit).performClick();
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(CaseFileSupport.toast());
			}
		});

		form.findViewById(R.id.history).performClick();
		final ListView history = (ListView) CaseFileSupport.top(tqss).findViewById(R.id.listView);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaseFileSupport.rows(history) > 0 && !CaseFileSupport.loading();
			}
		});
		// Checks adapter positions 1 through rows(history) and skips position 0. row stays 0 only
		// when no appeal matches, and the last match wins.
		int row = 0;
		for (int p = 1; p <= CaseFileSupport.rows(history); p++) {
			Ssxx s = (Ssxx) history.getAdapter().getItem(p);
			if (CaseFileSupport.LSH_0101.equals(s.getLsh())) {
				assertEquals("待处理", s.getZt());
				row = p;
			}
		}
		assertTrue("the new appeal is not in the history", row > 0);
		// Opening the found row must start TqssDetailActivity, which started builds for the test.
		history.performItemClick(null, row, row);
		final TqssDetailActivity detail = CaseFileSupport.started(tqss, TqssDetailActivity.class);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// content_area turns visible once the detail has loaded.
				return CaseFileSupport.top(detail).findViewById(R.id.content_area).getVisibility() == View.VISIBLE;
			}
		});
		View shown = CaseFileSupport.top(detail);
		assertEquals("广州华信贸易有限公司", CaseFileSupport.text(shown, R.id.ssr));
		LinearLayout files = (LinearLayout) shown.findViewById(R.id.cl_layout);
		assertEquals("民事上诉状-1234.txt", CaseFileSupport.text(files.getChildAt(0), R.id.clm));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.nothing).getVisibility());
		// The attachment downloads to the tdh folder.
		files.getChildAt(0).findViewById(R.id.clm).performClick();
		// The download is expected under tdh on external storage, keeping the attachment's own
		// name.
		final File saved = new File(Environment.getExternalStorageDirectory(), "tdh/民事上诉状-1234.txt");
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaseFileSupport.toast().startsWith("民事上诉状-1234.txt已经成功下载");
			}
		});
		// Decoding as UTF-8 and comparing shows the saved bytes are the ones uploaded.
		assertEquals("上诉请求：撤销一审判决。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	/** A case picked after an appellant of another case was chosen: that appellant is not kept for it. */
	@Test
	public void pickingAnotherCaseClearsTheAppellant() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		TqssActivity tqss = CaseFileSupport.apply(info, R.id.tqss, TqssActivity.class);
		View form = CaseFileSupport.top(tqss);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !CaseFileSupport.loading();
			}
		});
		CaseFileSupport.tap(form.findViewById(R.id.ssr));
		CaseFileSupport.pick(0);
		assertEquals("广州华信贸易有限公司", CaseFileSupport.text(form, R.id.ssr));
		// Opens the case popup; the loop below keeps the last row whose lsh is not LSH_0101.
		CaseFileSupport.tap(form.findViewById(R.id.ah));
		ListView cases = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// other stays -1 when every row belongs to this case.
		int other = -1;
		for (int p = 0; p < cases.getAdapter().getCount(); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) cases.getAdapter().getItem(p);
			if (!CaseFileSupport.LSH_0101.equals(row.get("lsh"))) {
				other = p;
			}
		}
		CaseFileSupport.pick(other);
		assertTrue(!"(2024)粤01民终1234号".equals(CaseFileSupport.text(form, R.id.ah)));
		// The appellant field is emptied for the newly picked case.
		assertEquals("", CaseFileSupport.text(form, R.id.ssr));
		// Waits for the load started by the case change to finish before the test ends.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !CaseFileSupport.loading();
			}
		});
	}

	/** The appeal's detail, left while it loads and then shown again: it is loaded again, not left blank. */
	@Test
	public void aDetailLeftWhileLoadingIsLoadedOnReturn() throws Exception {
		// Builds the Intent by hand with lsh and xh, without going through the history list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TqssDetailActivity.class);
		intent.putExtra("lsh", "4401042023003456");
		intent.putExtra("xh", "0001");
		// Started and left again before the main looper runs, so the reply comes while the screen is stopped.
		ActivityController<TqssDetailActivity> screen = Robolectric.buildActivity(TqssDetailActivity.class, intent).create().start()
				.postCreate(null).resume();
		// Stopped before any waiting, so the reply is delivered while the screen is stopped.
		screen.pause().stop();
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !CaseFileSupport.loading();
			}
		});
		// content_area becomes visible only if restarting starts a fresh load.
		screen.restart().resume();
		final View shown = CaseFileSupport.top(screen.get());
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown.findViewById(R.id.content_area).getVisibility() == View.VISIBLE;
			}
		});
		// The appellant comes from the server's record for this lsh and xh.
		assertEquals("刘伟", CaseFileSupport.text(shown, R.id.ssr));
	}
}
