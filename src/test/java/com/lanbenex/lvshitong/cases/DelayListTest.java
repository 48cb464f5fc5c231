package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.entity.Yqxx;
import com.lanbenex.lvshitong.http.YqktService;
import com.lanbenex.lvshitong.myanjian.YqktActivity;
import com.lanbenex.lvshitong.util.CustomListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** What the delay-of-hearing history rests on: the status codes it shows, and where its paging ends. */
@RunWith(AppTestRunner.class)
public class DelayListTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	private static ListView history() throws Exception {
		HomeActivity home = CaseFileSupport.loginToHome();
		home.findViewById(R.id.yqkt).performClick();
		YqktActivity yqkt = CaseFileSupport.started(home, YqktActivity.class);
		CaseFileSupport.top(yqkt).findViewById(R.id.history).performClick();
		final ListView history = (ListView) CaseFileSupport.top(yqkt).findViewById(R.id.listView);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaseFileSupport.rows(history) > 0 && !CaseFileSupport.loading();
			}
		});
		return history;
	}

	/** The court's zt "2" is shown as 审核不通过 (the seeded application on (2024)粤0106民初5678号). */
	@Test
	public void theStatusCodeIsShownAsItsName() throws Exception {
		ListView history = history();
		String state = null;
		for (int p = 1; p <= CaseFileSupport.rows(history); p++) {
			if ("(2024)粤0106民初5678号".equals(((Yqxx) history.getAdapter().getItem(p)).getAh())) {
				state = CaseFileSupport.text(history.getAdapter().getView(p, null, history), R.id.state);
			}
		}
		assertEquals("审核不通过", state);
	}

	/** Scrolling to the end asks from the rows already shown on: nothing more comes, nothing repeats. */
	@Test
	public void loadingMoreAtTheEndAddsNothingAndSaysSo() throws Exception {
		// A second application (the hearing of (2024)粤0106民初5678号), so that the list has rows to repeat.
		Map<String, String> r = YqktService.registApply(CaseFileSupport.LSH_0456, "1", "", "(2024)粤0106民初5678号", "", "", "",
				"", "", "另案同日开庭", "LS0001", "张明", new SimpleDateFormat("yyMMdd").format(new Date()), "01");
		assertEquals("true", r.get("code"));
		final CustomListView history = (CustomListView) history();
		assertTrue(CaseFileSupport.rows(history) >= 2);
		int rows = CaseFileSupport.rows(history);
		int total = history.getAdapter().getCount();
		history.onScroll(history, 0, total, total);
		history.onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "数据加载完毕".equals(CaseFileSupport.text(history, R.id.loadmore_text));
			}
		});
		assertEquals(rows, CaseFileSupport.rows(history));
		Set<String> seen = new HashSet<String>();
		for (int p = 1; p <= rows; p++) {
			Yqxx y = (Yqxx) history.getAdapter().getItem(p);
			assertTrue("repeated row", seen.add(y.getAh() + y.getSqrq() + y.getSqbgyy()));
		}
	}

	/** A pull to refresh while a load-more at the end is still out: the list ends up as the refresh left it. */
	@Test
	public void aRefreshWhileLoadingMoreKeepsTheRefreshedList() throws Exception {
		final CustomListView history = (CustomListView) history();
		final int rows = CaseFileSupport.rows(history);
		int total = history.getAdapter().getCount();
		history.onScroll(history, 0, total, total);
		history.onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The refresh is asked before the load-more's reply is in.
		List<Fragment> shown = ((Activity) history.getContext()).getFragmentManager().getFragments();
		((CustomListView.ILoadListener) shown.get(shown.size() - 1)).onRefresh();
		CaseFileSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaseFileSupport.rows(history) == rows && !CaseFileSupport.loading();
			}
		});
		TestServer.settle();
		assertEquals(rows, CaseFileSupport.rows(history));
		assertEquals("加载更多数据...", CaseFileSupport.text(history, R.id.loadmore_text));
	}
}
