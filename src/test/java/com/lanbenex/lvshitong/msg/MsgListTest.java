/*
 * Tests the message list in MsgActivity and in HomeActivity's message tab. Messages come in three
 * ways: written straight into DBManager4Msg, delivered through MsgService, or sent as a broadcast.
 * Each test drops the DBManager4Msg singleton first, so getInstance builds a new one for the
 * test's application, and messages saved before an activity is built are what its first load
 * shows. The list is read through its adapter, counting only Notification items, and checks that
 * depend on loading poll with waitFor. Long press and delete go through the list's long-click
 * listener and the option dialog it shows.
 */
package com.lanbenex.lvshitong.msg;

import static com.lanbenex.lvshitong.msg.MsgTestSupport.app;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.idle;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.login;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.send;
import static com.lanbenex.lvshitong.msg.MsgTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.message.MsgActivity;
import com.lanbenex.lvshitong.message.MsgFragment;
import com.lanbenex.lvshitong.message.MsgService;
import com.lanbenex.lvshitong.message.Notification;
import com.lanbenex.lvshitong.util.DBManager4Msg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The message list: sort orders, paging, delete; and the faults its live insert and delete rest on. */
@RunWith(AppTestRunner.class)
public class MsgListTest {
	/**
	 * The base URL from TestServer, given to send() when a test needs a message on the server.
	 */
	private static String server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.url();
	}

	@Before
	public void freshDatabase() {
		DBManager4Msg.instance = null;
	}

	/**
	 * The message id is the title, so each title saved in one test must be unique; the content is
	 * derived from the title.
	 */
	private static void save(String title, String type, String sendTime) {
		Notification n = new Notification();
		n.setMsgId(title);
		n.setTitle(title);
		n.setContent(title + "的内容");
		n.setMsgType(type);
		n.setSendTime(sendTime);
		DBManager4Msg.getInstance(app()).saveMsg(n);
	}

	/** Titles of the data rows as the list shows them (row 0 is the pull-to-refresh header). */
	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		// Walks every adapter item; header and footer items are not Notification objects, so only
		// data rows are counted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Notification) {
				t.add(((Notification) o).getTitle());
			}
		}
		return t;
	}

	private static void loaded(ListView list, int rows) {
		// Waits for the exact count, so a page that loaded too many rows also keeps waiting.
		waitFor(rows + " rows", () -> titles(list).size() == rows);
	}

	@Test
	public void theListSortsByTimeCaseAndType() {
		// Saved out of time order, so the first load must sort them newest first: 甲案, 丙案, 乙案.
		save("乙案", "送达通知", "2026-12-01 10:00:00");
		save("甲案", "开庭公告", "2026-12-03 10:00:00");
		save("丙案", "系统通知", "2026-12-02 10:00:00");
		Activity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);

		waitFor("time order", () -> titles(list).equals(List.of("甲案", "丙案", "乙案")));
		// Switches to case order, which sorts titles descending as text.
		a.findViewById(R.id.aj).performClick();
		waitFor("case order (title descending)", () -> titles(list).equals(List.of("甲案", "乙案", "丙案")));
		a.findViewById(R.id.type).performClick();
		// 送达通知 > 系统通知 > 开庭公告 as text
		waitFor("type order (type descending)", () -> titles(list).equals(List.of("乙案", "丙案", "甲案")));
	}

	@Test
	public void theListPagesByTwentyAndSaysWhenAllAreLoaded() {
		// 25 messages with minutes 10 to 34 (two digits each) sort correctly as text, so 消息34 is
		// the newest.
		for (int i = 10; i < 35; i++) {
			save("消息" + i, "系统通知", "2026-12-01 10:" + i + ":00");
		}
		Activity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		MsgFragment f = (MsgFragment) a.getFragmentManager().findFragmentByTag("info");
		// The first page holds 20 rows; one onLoadMore adds the remaining 5, and a second finds
		// none, so the footer says 数据加载完毕 and the count stays 25.
		loaded(list, 20);
		assertEquals("消息34", titles(list).get(0));

		f.onLoadMore();
		loaded(list, 25);
		f.onLoadMore();
		TextView footer = (TextView) list.findViewById(R.id.loadmore_text);
		waitFor("the end of the list", () -> "数据加载完毕".equals(footer.getText().toString()));
		assertEquals(25, titles(list).size());
	}

	@Test
	public void aLongPressDeletesTheMessage() {
		save("甲案", "开庭公告", "2026-12-03 10:00:00");
		save("乙案", "送达通知", "2026-12-01 10:00:00");
		Activity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		loaded(list, 2);

		Dialog opt = longPressFirstRow(list);
		assertTrue("the option dialog closes on a touch outside", shadowOf(opt).isCancelableOnTouchOutside());
		deleteIn(opt);
		assertEquals(List.of("乙案"), titles(list));
		// The table query now returns the one remaining row.
		assertEquals(1, DBManager4Msg.getInstance(app()).queryMsg(1, 20, "", 1).size());
	}

	@Test
	public void aMessageAddedLiveCanBeDeleted() {
		login("LS0003");
		// The receive flag is set directly here, while the push test waits for registration to set
		// it.
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putBoolean("isReceiveMsg", true).commit();
		Activity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// An empty list shows 没有消息 in the footer.
		waitFor("the empty list", () -> "没有消息".equals(((TextView) list.findViewById(R.id.loadmore_text)).getText().toString()));

		// send() puts the message on the server and returns its id; MsgService is then started
		// with that id and the receiver, as a tapped notification would do.
		String id = send(server, "LS0003", "送达通知", "SDTZ", "文书送达：传票", "传票已送达。", "");
		Intent intent = new Intent(app(), MsgService.class).putExtra("msgid", id).putExtra("receiver", "LS0003");
		Robolectric.buildService(MsgService.class, intent).create().startCommand(0, 1);
		loaded(list, 1);

		deleteIn(longPressFirstRow(list));
		assertEquals(0, titles(list).size());
		// With its only row deleted, the table query returns null rather than an empty list.
		assertNull("the deleted message is gone from table msg", DBManager4Msg.getInstance(app()).queryMsg(1, 20, "", 1));
	}

	@Test
	public void revisitingTheTabListsAPushedMessageOnce() {
		login("LS0003");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Switches between the message and personal tabs five times, idling after each click; the
		// broadcast notice must then still be listed once.
		for (int id : new int[] { R.id.bt_msg, R.id.bt_geren, R.id.bt_msg, R.id.bt_geren, R.id.bt_msg }) {
			home.findViewById(id).performClick();
			idle();
		}
		ListView list = (ListView) home.findViewById(R.id.listView);

		Notification n = new Notification();
		n.setTitle("开庭提醒");
		n.setSendTime("2026-12-05 09:00:00");
		// The broadcast action is the fragment's class name, and the Notification rides along as
		// the extra "notice".
		app().sendBroadcast(new Intent("com.lanbenex.lvshitong.message.MsgFragment").putExtra("notice", n));
		waitFor("the notice", () -> titles(list).size() > 0);
		// Idles after the first row appears so that any further copies would arrive before the
		// exact check.
		idle();
		assertEquals(List.of("开庭提醒"), titles(list));
	}

	private static Dialog longPressFirstRow(ListView list) {
		// Position 1 is the first data row, since row 0 is the pull-to-refresh header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		return ShadowDialog.getLatestDialog();
	}

	private static void deleteIn(Dialog opt) {
		LinearLayout rows = (LinearLayout) opt.findViewById(R.id.opt_layout);
		TextView del = (TextView) rows.getChildAt(0);
		// The option dialog's first row must be the delete entry.
		assertEquals("删除", del.getText().toString());
		del.performClick();
		// The list is checked only after the dialog has closed.
		waitFor("the dialog closed", () -> !opt.isShowing());
	}
}
