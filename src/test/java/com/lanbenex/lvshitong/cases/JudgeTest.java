/*
 * Drives the lawyer's request to meet the judge, reached from a case file, through the test
 * server: the form is filled and submitted, then the request list and its details are read back.
 * `open` is the shared helper for the list half. It scans the list's adapter for the row matching
 * both a case number and a status, taps that row's button, and waits until the detail has loaded.
 * The second test empties the stored related cases after the case file opens but before the form
 * opens, so the form reads an empty table.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;
import com.lanbenex.lvshitong.myanjian.LxfgActivity;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/** Contact the judge on the case being viewed; the list, a request's detail, and the judge's answer. */
@RunWith(AppTestRunner.class)
public class JudgeTest {

	/**
	 * Runs once for the class, before any test, so the TestServer setup comes before every screen
	 * these tests open.
	 */
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** The list's row of case ah whose status is zt: taps its "查看" and returns the detail shown. */
	private static View open(final LxfgActivity lxfg, String ah, String zt) throws Exception {
		// The list is taken from whatever view is on top of the screen when `open` is called.
		final ListView list = (ListView) CaseFileSupport.top(lxfg).findViewById(R.id.lxfg_list_lv);
		// The adapter only appears once the rows have loaded, so reading it earlier would hit a
		// null adapter.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(p);
			// Both keys must match, because the same case has one row waiting for an answer and
			// one already answered.
			if (ah.equals(row.get("ah")) && zt.equals(row.get("zt"))) {
				// `getView` with no recycled view builds a fresh row, so its button can be clicked
				// even if that row is not laid out on screen.
				list.getAdapter().getView(p, null, list).findViewById(R.id.lxfg_list_item_btn).performClick();
				// Once the button is clicked, the top view is the detail, and it is captured here
				// before the wait.
				final View info = CaseFileSupport.top(lxfg);
				CaseFileSupport.waitUntil(new Callable<Boolean>() {
					public Boolean call() {
						// The status field fills in only when the detail has loaded, which makes
						// it the signal for readiness.
						return CaseFileSupport.text(info, R.id.lxfg_info_zt).length() > 0;
					}
				});
				return info;
			}
		}
		// Reached when no row matches both keys, and the message names the case and status that
		// were sought.
		throw new AssertionError("no row " + ah + " " + zt);
	}

	@Test
	public void aRequestIsSentAndListedAndTheJudgesAnswerIsShown() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		LxfgActivity lxfg = CaseFileSupport.apply(info, R.id.lsfg, LxfgActivity.class);
		View form = CaseFileSupport.top(lxfg);
		// The form opens on the case it came from.
		assertEquals("(2024)粤01民终1234号", CaseFileSupport.text(form, R.id.lxfg_ah));
		// The date field opens a picker popup, and pressing OK without changing it keeps today's
		// date, as the next assertion checks.
		form.findViewById(R.id.lxfg_rq).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.CustomDlgButtonOK).performClick();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), CaseFileSupport.text(form, R.id.lxfg_rq));
		form.findViewById(R.id.lxfg_submit).performClick();
		// Submitting with a date but no content is refused with a toast before anything is sent.
		assertEquals("请填写约见内容", CaseFileSupport.toast());
		((EditText) form.findViewById(R.id.lxfg_neirong)).setText("请求就证据交换时间与承办法官沟通");
		form.findViewById(R.id.lxfg_submit).performClick();
		// The real submission goes through the server, so the test waits for the success toast
		// rather than asserting it at once.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功，正在跳转...".equals(CaseFileSupport.toast());
			}
		});

		form.findViewById(R.id.lxfg_sq_list).performClick();
		// The new request is listed as awaiting an answer, and its reply section is hidden.
		View asked = open(lxfg, "(2024)粤01民终1234号", "待答复");
		assertEquals("请求就证据交换时间与承办法官沟通", CaseFileSupport.text(asked, R.id.lxfg_info_yynr));
		assertEquals(View.GONE, asked.findViewById(R.id.lxfg_info_df).getVisibility());
		// Going back to the list lets the second `open` find a row there.
		lxfg.back();

		// The answered request was not created by this test, yet it shows a reply and the name of
		// whoever answered it.
		View answered = open(lxfg, "(2024)粤01民终1234号", "已答复");
		assertEquals(View.VISIBLE, answered.findViewById(R.id.lxfg_info_df).getVisibility());
		assertEquals("同意于3月28日上午10时在第十五法庭会见", CaseFileSupport.text(answered, R.id.lxfg_info_dfnr));
		assertTrue(CaseFileSupport.text(answered, R.id.lxfg_info_dfr).contains("陈志远"));
	}

	/** No related cases stored (table xgajh empty): the form opens with no case chosen and asks for one. */
	@Test
	public void withNoRelatedCasesTheFormAsksForACase() throws Exception {
		// The case file opens while related cases still exist.
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		DBManager4Init dbm = new DBManager4Init(RuntimeEnvironment.getApplication());
		// The rows are deleted through a writable database, which is then closed so the form that
		// opens next reads the emptied table.
		SQLiteDatabase db = dbm.getWDb();
		dbm.deleteXgajh(db);
		dbm.closeDB(db);
		View form = CaseFileSupport.top(CaseFileSupport.apply(info, R.id.lsfg, LxfgActivity.class));
		// With no case chosen, the case-number field stays empty, and submitting asks for one.
		assertEquals("", CaseFileSupport.text(form, R.id.lxfg_ah));
		form.findViewById(R.id.lxfg_submit).performClick();
		assertEquals("请选择案号", CaseFileSupport.toast());
	}
}
