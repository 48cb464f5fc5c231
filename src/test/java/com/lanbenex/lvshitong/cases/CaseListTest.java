/*
 * Drives the my-cases tab of the home screen. The tests open a case file from a row, filter by
 * status tab and send a binding request. Each test logs in again and finds the tab's fragment only
 * after the main looper has run. The list is a CustomListView: row 0 is a header, so data rows run
 * from position 1 to rows(list), and every loop and getItem call here counts from 1.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;
import java.util.concurrent.Callable;

/** My cases by tab; a row opens the case file; the unbound tab asks the 12368 chat to bind. */
@RunWith(AppTestRunner.class)
public class CaseListTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	private static View openMyCases(HomeActivity home) {
		home.findViewById(R.id.bt_aj).performClick();
		// Runs the work the tap queued on the main looper, so the fragment is in place before
		// findFragmentById looks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home.getFragmentManager().findFragmentById(R.id.fglayout).getView();
	}

	@Test
	public void myCasesListsTheLawyersCasesAndARowOpensItsFile() throws Exception {
		HomeActivity home = CaseFileSupport.loginToHome();
		View aj = openMyCases(home);
		final ListView list = (ListView) aj.findViewById(R.id.list);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// rows() leaves out the header and footer, so 4 means all four seeded cases are
				// loaded.
				return CaseFileSupport.rows(list) == 4;
			}
		});
		// Newest filing first: (2024)粤0106民初5678号 was filed 2024-04-12.
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(1);
		assertEquals("(2024)粤0106民初5678号", first.get("ah"));
		// Position 1 is the first data row: the case checked above, whose lsh is LSH_0456.
		list.performItemClick(null, 1, 1);
		AjInfoActivity info = CaseFileSupport.started(home, AjInfoActivity.class);
		assertEquals(CaseFileSupport.LSH_0456, info.getIntent().getStringExtra("lsh"));
	}

	/** The court's case numbers the list shows, in order. */
	private static String shown(ListView list) {
		// Joins the ah of each data row with a space, for example positions 1 to 4 in the `all`
		// string below. The final trim drops the trailing space.
		StringBuilder b = new StringBuilder();
		for (int p = 1; p <= CaseFileSupport.rows(list); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(p);
			b.append(row.get("ah")).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void theStatusTabsFilterTheList() throws Exception {
		HomeActivity home = CaseFileSupport.loginToHome();
		View aj = openMyCases(home);
		final ListView list = (ListView) aj.findViewById(R.id.list);
		final String all = "(2024)粤0106民初5678号 (2024)粤01民终1234号 (2023)粤0105执2345号 (2023)粤0104民初3456号";
		// Each pair is a radio button and the exact case numbers, in order, that it must leave in
		// the list. The all tab comes last and brings back all four.
		Object[][] tabs = {{R.id.wbj, "(2024)粤0106民初5678号 (2024)粤01民终1234号 (2023)粤0105执2345号"},
				{R.id.ybj, "(2023)粤0104民初3456号"}, {R.id.cq, "(2023)粤0105执2345号"}, {R.id.all, all}};
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return all.equals(shown(list));
			}
		});
		// Waits until no progress dialog has shown for 400 ms, so a late second load cannot
		// replace a tab's filtered list after its check has passed.
		CaseFileSupport.settle();
		for (final Object[] tab : tabs) {
			// A tap (RadioGroup.check would tell the listener twice).
			aj.findViewById((Integer) tab[0]).performClick();
			CaseFileSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return tab[1].equals(shown(list));
				}
			});
		}
	}

	@Test
	public void theBindButtonOpensTheChatWithTheBindingRequest() throws Exception {
		HomeActivity home = CaseFileSupport.loginToHome();
		View aj = openMyCases(home);
		// The wbdArea panel must be visible before the bd button inside it is tapped.
		aj.findViewById(R.id.wbd).performClick();
		assertEquals(View.VISIBLE, aj.findViewById(R.id.wbdArea).getVisibility());
		aj.findViewById(R.id.bd).performClick();
		String text = shadowOf(home).getNextStartedActivity().getStringExtra("text");
		// The actual text is the failure message. Only the start is compared, since more follows
		// the ID number.
		assertTrue(text, text.startsWith("法院系统申请代理案件绑定，代理人：张明：身份证：" + CaseFileSupport.ZJHM));
	}
}
