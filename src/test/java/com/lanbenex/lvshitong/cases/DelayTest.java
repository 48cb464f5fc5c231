/*
 * Applies for a delay of a hearing from the home screen and then checks history and detail. The
 * yqkt screen stacks fragments, so CaseFileSupport.top always returns the current one: first the
 * form, then the history list, then the detail. The test waits for the lawyer's hearing notices,
 * picks one, and checks that an empty reason is refused. It then submits a reason, finds the new
 * application in the history by that reason and checks its detail.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.entity.Yqxx;
import com.lanbenex.lvshitong.myanjian.YqktActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** Delay of a hearing, from the home page: pick a hearing notice, give a reason; history and detail. */
@RunWith(AppTestRunner.class)
public class DelayTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void aDelayIsAppliedForAndComesBackInHistoryAndDetail() throws Exception {
		HomeActivity home = CaseFileSupport.loginToHome();
		home.findViewById(R.id.yqkt).performClick();
		final YqktActivity yqkt = CaseFileSupport.started(home, YqktActivity.class);
		final View form = CaseFileSupport.top(yqkt);
		// The form shows once the lawyer's hearing notices are in, and offers them.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return form.findViewById(R.id.content_area).getVisibility() == View.VISIBLE;
			}
		});
		// The notices come up as a drop-down list with two rows. Row 1 is the hearing of
		// (2024)粤01民终1234号, and picking it fills court, room and time.
		assertEquals(2, CaseFileSupport.popupRows());
		CaseFileSupport.pick(1);
		assertEquals("(2024)粤01民终1234号", CaseFileSupport.text(form, R.id.ah));
		assertEquals("第十五法庭", CaseFileSupport.text(form, R.id.ktft));
		assertEquals("09:30", CaseFileSupport.text(form, R.id.ktsj));

		// With the reason still empty, submit must be refused at once with a toast, so it is read
		// without waiting.
		form.findViewById(R.id.submit).performClick();
		assertEquals("请填写延期原因", CaseFileSupport.toast());
		((EditText) form.findViewById(R.id.sqbgyy)).setText("代理人当日在外地出庭");
		form.findViewById(R.id.submit).performClick();
		// The accepted submission reports back later, so the test waits for the success toast.
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(CaseFileSupport.toast());
			}
		});
		// After success the form clears the reason field.
		assertEquals("", CaseFileSupport.text(form, R.id.sqbgyy));

		form.findViewById(R.id.history).performClick();
		final ListView history = (ListView) CaseFileSupport.top(yqkt).findViewById(R.id.listView);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaseFileSupport.rows(history) > 0 && !CaseFileSupport.loading();
			}
		});
		// Row 0 is the list header, so 0 also stands for not found. If the reason matched more
		// than one row, the last would win.
		int row = 0;
		for (int p = 1; p <= CaseFileSupport.rows(history); p++) {
			if ("代理人当日在外地出庭".equals(((Yqxx) history.getAdapter().getItem(p)).getSqbgyy())) {
				row = p;
			}
		}
		assertTrue("the new application is not in the history", row > 0);
		history.performItemClick(null, row, row);
		// top() idles the looper first, so the detail fragment pushed by the click is on top.
		View detail = CaseFileSupport.top(yqkt);
		assertEquals("(2024)粤01民终1234号", CaseFileSupport.text(detail, R.id.ah));
		assertEquals("代理人当日在外地出庭", CaseFileSupport.text(detail, R.id.sqbgyy));
		// A new application shows 待审核 until the court rules on it.
		assertEquals("待审核", CaseFileSupport.text(detail, R.id.zt));
		assertEquals("张明", CaseFileSupport.text(detail, R.id.sqrxm));
	}
}
