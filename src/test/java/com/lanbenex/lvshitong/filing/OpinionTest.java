/*
 * Tests YjjyActivity against the test server. A submitted opinion must show in the list with its
 * court and status, a replied one must open with its reply, and a pull-to-refresh made while
 * offline must not block a later pull. The court is chosen in a popup window found as the latest
 * popup. List rows are located by their text with rowOf, and checks that depend on loading poll
 * with waitFor.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static com.lanbenex.lvshitong.filing.FilingSupport.click;
import static com.lanbenex.lvshitong.filing.FilingSupport.listIn;
import static com.lanbenex.lvshitong.filing.FilingSupport.pick;
import static com.lanbenex.lvshitong.filing.FilingSupport.pull;
import static com.lanbenex.lvshitong.filing.FilingSupport.rowOf;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.texts;
import static com.lanbenex.lvshitong.filing.FilingSupport.type;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.yjjy.YjjyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 意见建议 (GerenFragment "yjjy"): send one to a chosen court, list them, read a replied one. */
@RunWith(AppTestRunner.class)
public class OpinionTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void anOpinionGoesToTheChosenCourtAndAReplyIsShown() {
		start();
		YjjyActivity a = Robolectric.buildActivity(YjjyActivity.class).setup().get();
		// Before any choice the court field shows 广州市.
		assertEquals("广州市", text(a, R.id.fydm));
		click(a, R.id.fydm);
		// The court list sits in the latest popup's content view; picking a district puts its name
		// into fydm.
		pick(listIn(shadowOf(app()).getLatestPopupWindow().getContentView()), "天河区");
		assertEquals("天河区", text(a, R.id.fydm));
		type(a, R.id.yjjy, "建议诉讼服务中心增设律师专用取号机");
		click(a, R.id.confirm);
		// Sending happens in the background, so the success toast is polled rather than read once.
		waitFor("the opinion", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = (ListView) a.findViewById(R.id.listView);
		// Waits until a row holding the submitted text has appeared in the list.
		waitFor("the list", () -> rowOf(list, "增设律师专用取号机") > 0);
		// Renders that row through the adapter and collects its texts; the court is shown with the
		// prefix 提交法院: and the status as 待回复.
		List<String> row = texts(list.getAdapter().getView(rowOf(list, "增设律师专用取号机"), null, list));
		assertTrue(row.toString(), row.contains("提交法院:天河区") && row.contains("待回复"));

		// An opinion the server already holds with a reply opens its detail: status, court,
		// handling office and reply text.
		pick(list, "开庭前一天的提醒功能");
		assertEquals("已回复", text(a, R.id.zt));
		assertEquals("广州市", text(a, R.id.tjfy));
		assertEquals("审判管理办公室", text(a, R.id.cbr));
		assertEquals("感谢您的建议，该功能已列入平台升级计划。", text(a, R.id.hfnr));
	}

	/** A pull while offline ends at once, so back online a pull brings the opinions back. */
	@Test
	public void aPullWhileOfflineDoesNotLeaveTheListRefreshing() {
		start();
		YjjyActivity a = Robolectric.buildActivity(YjjyActivity.class).setup().get();
		// Opens the list of sent opinions.
		click(a, R.id.history);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("the list", () -> rowOf(list, "开庭前一天的提醒功能") > 0);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored after the offline pull.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline for the next pull.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list);
		shadowOf(cm).setActiveNetworkInfo(online);
		pull(list);
		// The known opinion must come back after the online pull.
		waitFor("the list again", () -> rowOf(list, "开庭前一天的提醒功能") > 0);
	}
}
