/*
 * Robolectric tests for the court-notice screens. The first test narrows the list with the court
 * and type drop-downs, runs the search and opens the matching notice's detail screen. The second
 * test pages past the first page until the footer reports that no more data remains. The third
 * test opens a notice page from the menu screen. A call to TestServer.url() starts the server once
 * per class, and the court and type base data are reloaded before each test so that the drop-downs
 * have entries to pick.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.baseData;
import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static com.lanbenex.lvshitong.pub.PubSupport.pickInPopup;
import static com.lanbenex.lvshitong.pub.PubSupport.touch;
import static com.lanbenex.lvshitong.pub.PubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.fygg.FyggActivity;
import com.lanbenex.lvshitong.fygg.FyggActivity_new;
import com.lanbenex.lvshitong.fygg.FyggXqActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

/** Court notices (home "fygg"): CourtInfoList_Ls by court and type, paged by row offset; detail; "test" menu. */
@RunWith(AppTestRunner.class)
public class FyggTest {

	@BeforeClass
	public static void startServer() {
		// The call is made only for its side effect of starting the server; the returned URL is
		// not needed here.
		TestServer.url();
	}

	@Before
	public void baseDataLoaded() {
		// pickInPopup fails the test when the drop-down lacks the entry, so both lists must be in
		// configdata before any screen opens.
		baseData("FYDM", "FYLB");
	}

	/**
	 * Header and footer views are counted by the adapter. For example, 5 notices plus one footer
	 * give a count of 6 and 5 rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String field(ListView list, int row, String key) {
		// Row is a data index, so the header count is added to reach the adapter position. A
		// missing key comes back as the text "null".
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row + list.getHeaderViewsCount())).get(key));
	}

	@Test
	public void filtersByCourtAndTypeAndOpensNotice() {
		FyggActivity a = Robolectric.buildActivity(FyggActivity.class, fromHome(FyggActivity.class, R.id.fygg))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.ajList);
		// The list is filled by a background request, so the test polls rather than asserting
		// right away.
		waitFor("all notices", () -> rows(list) == 5);

		touch(a.findViewById(R.id.fy));
		pickInPopup("广州市中级人民法院");
		touch(a.findViewById(R.id.lx));
		pickInPopup("送达公告");
		// The picks only change the fields; the list is filtered when search is clicked.
		a.findViewById(R.id.search).performClick();
		waitFor("one notice", () -> rows(list) == 1);
		assertEquals("向陈志强送达上诉状副本公告", field(list, 0, "bt"));
		// Running the looper lets the list lay out its child views, so that getChildAt below
		// returns a view.
		idle();
		TextView type = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.lx);
		assertEquals("送达公告", type.getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// This call pops the recorded intent and returns null when nothing was started.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(FyggXqActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is built from the captured intent, so it receives whatever the list
		// put there to identify the notice.
		FyggXqActivity x = Robolectric.buildActivity(FyggXqActivity.class, detail).setup().get();
		TextView bt = (TextView) x.findViewById(R.id.fygg_xq_bt);
		// The detail loads asynchronously, and the title stays empty until it arrives.
		waitFor("notice detail", () -> bt.getText().length() > 0);
		assertEquals("向陈志强送达上诉状副本公告", bt.getText().toString());
		assertTrue(((TextView) x.findViewById(R.id.fygg_xq_nr)).getText().toString().startsWith("陈志强：上诉人广州华信贸易有限公司"));
	}

	/** The next page is asked from the rows received so far; an empty page ends the list. */
	@Test
	public void nextPageStartsAfterTheRowsShown() {
		FyggActivity a = Robolectric.buildActivity(FyggActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.ajList);
		waitFor("first page", () -> rows(list) == 5);
		TextView footer = (TextView) list.findViewById(R.id.loadmore_text);
		// The test calls onLoadMore directly instead of scrolling. It asks for the page after the
		// 5 rows already held.
		a.onLoadMore();
		waitFor("end of the list", () -> "数据加载完毕".equals(footer.getText().toString()));
		// The count stays at 5, which shows that the empty page appended nothing.
		assertEquals(5, rows(list));
	}

	@Test
	public void noticeMenuOpensNoticePages() {
		FyggActivity_new a = Robolectric.buildActivity(FyggActivity_new.class,
				fromHome(FyggActivity_new.class, R.id.test)).setup().get();
		a.findViewById(R.id.sdgg).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The menu hands the page to a browser by a VIEW intent instead of loading it itself.
		assertEquals("http://www.notices.example/fygg/sdgg/index.html", web.getDataString());
	}
}
