package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Agent's statement (grid 15), law-application report (grid 14) and evidence exchange (the
 * case's application menu): submit with files, list, detail with the file opened from the download
 * folder.
 */
@RunWith(AppTestRunner.class)
public class MaterialsTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** The list the right-hand title button switches to, once it has rows. */
	static ListView list(Activity screen) throws Exception {
		screen.findViewById(R.id.btn_right).performClick();
		return shownList(screen);
	}

	/** The list on the screen, once it has rows. */
	static ListView shownList(Activity screen) throws Exception {
		TestServer.waitUntil(() -> {
			ListView list = (ListView) screen.findViewById(R.id.listView);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** Opens a row of the list and waits for the detail to load. */
	static String detail(Activity screen, ListView list, int row) throws Exception {
		TestServer.waitUntil(() -> list.getChildAt(row) != null);
		list.getChildAt(row).findViewById(R.id.layout).performClick();
		TestServer.waitUntil(() -> screen.findViewById(R.id.cover) != null && !screen.findViewById(R.id.cover).isShown());
		return Screens.texts(screen);
	}

	/** Every byte value: a file that only survives a byte-exact round trip. */
	static byte[] everyByte() {
		byte[] data = new byte[256];
		for (int i = 0; i < 256; i++) data[i] = (byte) i;
		return data;
	}

	@Test
	public void anAgentStatementOnThePickedCaseIsSubmittedListedAndItsFileOpens() throws Exception {
		HomeActivity home = GridFormSupport.home();
		Map<String, String> second = CaseFileSupport.xgajh().get(1);
		Activity dlc = GridFormSupport.cell(home, GridFormSupport.DLC);
		TextView ah = (TextView) dlc.findViewById(R.id.ah);
		assertEquals(CaseFileSupport.xgajh().get(0).get("ah"), ah.getText().toString());
		ah.performClick();
		GridFormSupport.pick(1);
		assertEquals(second.get("ah"), ah.getText().toString());
		GridFormSupport.sdFile("代理词.pdf", everyByte());
		GridFormSupport.attach(dlc, dlc.findViewById(R.id.btn_upload), "代理词.pdf");
		dlc.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("提交成功");

		// the newest row is this statement, filed on the case that was picked
		ListView list = list(dlc);
		assertEquals("案号:" + second.get("ah"), ((TextView) list.getChildAt(0).findViewById(R.id.ah)).getText().toString());
		String detail = detail(dlc, list, 0);
		assertTrue(detail, detail.contains("待收") && detail.contains("代理词.pdf"));
		assertArrayEquals(everyByte(), GridFormSupport.tdh("代理词.pdf"));
		((LinearLayout) dlc.findViewById(R.id.cl_layout)).getChildAt(0).findViewById(R.id.download).performClick();
		assertEquals(Intent.ACTION_VIEW, Screens.nextIntent(dlc).getAction());
	}

	@Test
	public void anAgentStatementWithoutAFileIsNotSent() throws Exception {
		Activity dlc = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.DLC);
		dlc.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("未上传材料不能提交");
	}

	/** The detail of a statement the judge has received shows when it was received. */
	@Test
	public void aReceivedStatementShowsItsReceiptDate() throws Exception {
		Activity dlc = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.DLC);
		ListView list = list(dlc);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Map && "30".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("zt"))) row = i;
		String detail = detail(dlc, list, row);
		assertTrue(detail, detail.contains("已收") && detail.contains("接收日期 | 2024-04-02"));
	}

	/** Stamped in the evening, the report carries the 24-hour time the other two forms send. */
	@Test
	public void aLawApplicationReportIsSubmittedAndListedWithItsTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// late in the evening (later than the rows the other tests stamp today, so listed first)
			int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour < 23 ? 23 - hour : -1)));
			Activity sybty = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SYBTY);
			GridFormSupport.sdFile("法律适用说明.txt", "同类案件裁判尺度不一".getBytes("UTF-8"));
			GridFormSupport.attach(sybty, sybty.findViewById(R.id.btn_upload), "法律适用说明.txt");
			String now = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
			sybty.findViewById(R.id.tj).performClick();
			GridFormSupport.toast("提交成功");

			ListView list = list(sybty);
			assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString().startsWith("申请时间:" + now));
			String detail = detail(sybty, list, 0);
			assertTrue(detail, detail.contains("法律适用说明.txt"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Evidence exchange is reached from a case's application menu (case list, case file, menu). */
	@Test
	public void evidenceIsExchangedFromTheCaseMenu() throws Exception {
		HomeActivity home = GridFormSupport.home();
		home.findViewById(R.id.bt_aj).performClick();
		TestServer.waitUntil(() -> ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() > 1);
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 1, 1);
		Activity ajInfo = Screens.next(home);
		String lsh = ajInfo.getIntent().getStringExtra("lsh");
		ajInfo.findViewById(R.id.function).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wszjjh).performClick();
		Activity zjjh = Screens.next(ajInfo);
		String ah = null;
		for (Map<String, String> c : CaseFileSupport.xgajh()) if (lsh.equals(c.get("lsh"))) ah = c.get("ah");
		assertEquals(ah, ((TextView) zjjh.findViewById(R.id.ah)).getText().toString());
		GridFormSupport.sdFile("补充证据.txt", "证据三：转账记录".getBytes("UTF-8"));
		GridFormSupport.sdFile("证人证言.txt", "证据四：证人证言".getBytes("UTF-8"));
		GridFormSupport.attach(zjjh, zjjh.findViewById(R.id.btn_upload), "补充证据.txt");
		GridFormSupport.attach(zjjh, zjjh.findViewById(R.id.btn_upload), "证人证言.txt");
		zjjh.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("提交成功");

		// each file of the submission is listed on its own and opens
		ListView list = list(zjjh);
		assertEquals("案号:" + ah, ((TextView) list.getChildAt(0).findViewById(R.id.ah)).getText().toString());
		String details = detail(zjjh, list, 0);
		zjjh.findViewById(R.id.back).performClick();
		details += detail(zjjh, shownList(zjjh), 1);
		assertTrue(details, details.contains("补充证据.txt") && details.contains("证人证言.txt"));
		assertArrayEquals("证据三：转账记录".getBytes("UTF-8"), GridFormSupport.tdh("补充证据.txt"));
		assertArrayEquals("证据四：证人证言".getBytes("UTF-8"), GridFormSupport.tdh("证人证言.txt"));
	}

	/** A list longer than a page loads the next page at its end, and says when there is no more. */
	@Test
	public void aLongListLoadsItsNextPageAndThenSaysThereIsNoMore() throws Exception {
		Activity sybty = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SYBTY);
		for (int i = 0; i < 10; i++) {
			sybty.findViewById(R.id.tj).performClick();
			GridFormSupport.toast("提交成功");
			org.robolectric.shadows.ShadowToast.reset();
		}
		ListView list = list(sybty);
		TestServer.waitUntil(() -> list.getAdapter().getCount() == 10 + 1);
		assertTrue(!Screens.texts(sybty).contains("没有查询到数据！"));
		GridFormSupport.scrollToEnd(list);
		TestServer.waitUntil(() -> list.getAdapter().getCount() > 10 + 1);
		assertTrue(list.getAdapter().getCount() < 2 * 10 + 1);
		GridFormSupport.scrollToEnd(list);
		GridFormSupport.shows(sybty, "没有查询到数据！");
	}

	/** A statement sent while the lawyer has no related case is answered by the court, not a crash. */
	@Test
	public void aStatementWithNoRelatedCaseGetsTheCourtsAnswer() throws Exception {
		HomeActivity home = GridFormSupport.home();
		GridFormSupport.noRelatedCases();
		Activity dlc = GridFormSupport.cell(home, GridFormSupport.DLC);
		GridFormSupport.sdFile("代理词.txt", "代理意见".getBytes("UTF-8"));
		GridFormSupport.attach(dlc, dlc.findViewById(R.id.btn_upload), "代理词.txt");
		dlc.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("案件不存在");
	}

	/** At most five files: the upload dialog stays shut at five, and opens again once one is removed. */
	@Test
	public void aFifthFileIsTheLastUntilOneIsRemoved() throws Exception {
		Activity sybty = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SYBTY);
		for (int i = 1; i <= 5; i++) {
			GridFormSupport.sdFile("材料" + i + ".txt", ("材料" + i).getBytes("UTF-8"));
			GridFormSupport.attach(sybty, sybty.findViewById(R.id.btn_upload), "材料" + i + ".txt");
		}
		sybty.findViewById(R.id.btn_upload).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((LinearLayout) sybty.findViewById(R.id.cl_layout)).getChildAt(0).findViewById(R.id.cl_delete).performClick();
		sybty.findViewById(R.id.btn_upload).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The phone's back key on a statement's detail goes back to the list as the title's back does. */
	@Test
	public void theBackKeyOnADetailGoesBackToTheList() throws Exception {
		Activity dlc = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.DLC);
		detail(dlc, list(dlc), 0);
		dlc.onBackPressed();
		TestServer.waitUntil(() -> true);
		assertEquals("提交代理词列表", ((TextView) dlc.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, dlc.findViewById(R.id.btn_right).getVisibility());
		dlc.onBackPressed();
		assertTrue(dlc.isFinishing());
	}
}
