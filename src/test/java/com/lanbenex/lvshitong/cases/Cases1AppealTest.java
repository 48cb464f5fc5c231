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

/** Job 4: an appeal on the case being viewed, with an appellant and an attachment; its history and detail. */
@RunWith(AppTestRunner.class)
public class Cases1AppealTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void anAppealIsFiledAndComesBackInHistoryAndDetail() throws Exception {
		AjInfoActivity info = Cases1Support.openCaseFile(Cases1Support.loginToHome(), Cases1Support.LSH_0101);
		final TqssActivity tqss = Cases1Support.apply(info, R.id.tqss, TqssActivity.class);
		View form = Cases1Support.top(tqss);
		// The form opens on the case it came from (not on the first related case).
		assertEquals("(2024)粤01民终1234号", Cases1Support.text(form, R.id.ah));
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Cases1Support.loading();
			}
		});
		Cases1Support.tap(form.findViewById(R.id.ssr));
		assertEquals(2, Cases1Support.popupRows());
		Cases1Support.pick(0);
		assertEquals("广州华信贸易有限公司", Cases1Support.text(form, R.id.ssr));

		form.findViewById(R.id.submit).performClick();
		assertEquals("未上传材料不能提交", Cases1Support.toast());
		form.findViewById(R.id.btn_upload).performClick();
		Cases1Support.attach(tqss, "民事上诉状-1234.txt", "上诉请求：撤销一审判决。");
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.cl_layout)).getChildCount());
		form.findViewById(R.id.submit).performClick();
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(Cases1Support.toast());
			}
		});

		form.findViewById(R.id.history).performClick();
		final ListView history = (ListView) Cases1Support.top(tqss).findViewById(R.id.listView);
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Cases1Support.rows(history) > 0 && !Cases1Support.loading();
			}
		});
		int row = 0;
		for (int p = 1; p <= Cases1Support.rows(history); p++) {
			Ssxx s = (Ssxx) history.getAdapter().getItem(p);
			if (Cases1Support.LSH_0101.equals(s.getLsh())) {
				assertEquals("待处理", s.getZt());
				row = p;
			}
		}
		assertTrue("the new appeal is not in the history", row > 0);
		history.performItemClick(null, row, row);
		final TqssDetailActivity detail = Cases1Support.started(tqss, TqssDetailActivity.class);
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Cases1Support.top(detail).findViewById(R.id.content_area).getVisibility() == View.VISIBLE;
			}
		});
		View shown = Cases1Support.top(detail);
		assertEquals("广州华信贸易有限公司", Cases1Support.text(shown, R.id.ssr));
		LinearLayout files = (LinearLayout) shown.findViewById(R.id.cl_layout);
		assertEquals("民事上诉状-1234.txt", Cases1Support.text(files.getChildAt(0), R.id.clm));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.nothing).getVisibility());
		// The attachment downloads to the tdh folder.
		files.getChildAt(0).findViewById(R.id.clm).performClick();
		final File saved = new File(Environment.getExternalStorageDirectory(), "tdh/民事上诉状-1234.txt");
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Cases1Support.toast().startsWith("民事上诉状-1234.txt已经成功下载");
			}
		});
		assertEquals("上诉请求：撤销一审判决。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	/** A case picked after an appellant of another case was chosen: that appellant is not kept for it. */
	@Test
	public void pickingAnotherCaseClearsTheAppellant() throws Exception {
		AjInfoActivity info = Cases1Support.openCaseFile(Cases1Support.loginToHome(), Cases1Support.LSH_0101);
		TqssActivity tqss = Cases1Support.apply(info, R.id.tqss, TqssActivity.class);
		View form = Cases1Support.top(tqss);
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Cases1Support.loading();
			}
		});
		Cases1Support.tap(form.findViewById(R.id.ssr));
		Cases1Support.pick(0);
		assertEquals("广州华信贸易有限公司", Cases1Support.text(form, R.id.ssr));
		Cases1Support.tap(form.findViewById(R.id.ah));
		ListView cases = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		int other = -1;
		for (int p = 0; p < cases.getAdapter().getCount(); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) cases.getAdapter().getItem(p);
			if (!Cases1Support.LSH_0101.equals(row.get("lsh"))) {
				other = p;
			}
		}
		Cases1Support.pick(other);
		assertTrue(!"(2024)粤01民终1234号".equals(Cases1Support.text(form, R.id.ah)));
		assertEquals("", Cases1Support.text(form, R.id.ssr));
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Cases1Support.loading();
			}
		});
	}

	/** The appeal's detail, left while it loads and then shown again: it is loaded again, not left blank. */
	@Test
	public void aDetailLeftWhileLoadingIsLoadedOnReturn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TqssDetailActivity.class);
		intent.putExtra("lsh", "4401042023003456");
		intent.putExtra("xh", "0001");
		// Started and left again before the main looper runs, so the reply comes while the screen is stopped.
		ActivityController<TqssDetailActivity> screen = Robolectric.buildActivity(TqssDetailActivity.class, intent).create().start()
				.postCreate(null).resume();
		screen.pause().stop();
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Cases1Support.loading();
			}
		});
		screen.restart().resume();
		final View shown = Cases1Support.top(screen.get());
		Cases1Support.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown.findViewById(R.id.content_area).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("刘伟", Cases1Support.text(shown, R.id.ssr));
	}
}
