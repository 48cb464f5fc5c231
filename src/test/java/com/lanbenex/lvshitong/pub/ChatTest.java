/*
 * Tests the 12368 hub and its online chat. The hub dials and opens the chat. The chat loads its
 * history, refuses to send until a matter with a court is chosen in ZxsxActivity, sends, reloads
 * on a pull-down, and pages its history past twenty questions. It also checks that two rapid sends
 * keep their own texts. The rows and msg helpers skip the header and footer views the list
 * carries, so positions count chat entries only. Counts are taken against a baseline read from the
 * server's history, not against fixed numbers.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.baseData;
import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.login;
import static com.lanbenex.lvshitong.pub.PubSupport.pickInPopup;
import static com.lanbenex.lvshitong.pub.PubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.new12368.ChatMsg;
import com.lanbenex.lvshitong.new12368.ChatonlineActivity;
import com.lanbenex.lvshitong.new12368.New12368Activity;
import com.lanbenex.lvshitong.new12368.ZxsxActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** 12368 (home "new12368", grid 8): the hub, and the online chat with its history, matter and sending. */
@RunWith(AppTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	@Before
	public void loggedIn() {
		login();
		baseData("FYDM");
	}

	/**
	 * Header and footer views count as adapter items, so with one of each, 7 items mean 5 chat
	 * rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ChatMsg msg(ListView list, int row) {
		// Header views take the first adapter positions, so row 0 is at the header count.
		return (ChatMsg) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	@Test
	public void hubCallsAndChatsWithTheCourt() {
		New12368Activity hub = Robolectric.buildActivity(New12368Activity.class,
				fromHome(New12368Activity.class, R.id.new12368)).setup().get();
		hub.findViewById(R.id.phonecall).performClick();
		Intent dial = shadowOf(hub).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12368", dial.getDataString());
		hub.findViewById(R.id.onlinechat).performClick();
		ChatonlineActivity chat = Robolectric.buildActivity(ChatonlineActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();

		// history: each question and the court's answer, oldest first, then the system hint
		ListView list = (ListView) chat.findViewById(R.id.msgList);
		waitFor("history", () -> rows(list) >= 5);
		// The baseline includes the system hint, which is the last row.
		int shown = rows(list);
		assertEquals("请问(2024)粤01民终1234号案件何时开庭？", msg(list, 0).getContent());
		assertEquals("from", msg(list, 1).getType());
		assertEquals("您好，该案开庭时间将另行通知，请留意开庭传票。", msg(list, 1).getContent());

		EditText text = (EditText) chat.findViewById(R.id.msg_content);
		text.setText("请问二审何时宣判？");
		chat.findViewById(R.id.btn_send).performClick();
		// With no matter chosen, sending shows the empty-court toast and adds no row.
		assertEquals("经办法院不能为空,请点击【咨询事项选择】", ShadowToast.getTextOfLatestToast());

		chat.findViewById(R.id.tip_sxxz).performClick();
		ShadowActivity.IntentForResult pickIntent = shadowOf(chat).getNextStartedActivityForResult();
		ZxsxActivity pick = Robolectric.buildActivity(ZxsxActivity.class, pickIntent.intent).setup().get();
		pick.findViewById(R.id.jbfy).performClick();
		pickInPopup("广州市中级人民法院");
		pick.findViewById(R.id.zxlb).performClick();
		pickInPopup("案件查询");
		((EditText) pick.findViewById(R.id.zxah)).setText("(2024)粤01民终1234号");
		pick.findViewById(R.id.save).performClick();
		assertEquals(1, shadowOf(pick).getResultCode());
		// The picked court comes back as a prefix, an underscore and the court's name, under
		// result code 1.
		assertEquals("440100_广州市中级人民法院", shadowOf(pick).getResultIntent().getStringExtra("jbfy"));
		shadowOf(chat).receiveResult(pickIntent.intent, 1, shadowOf(pick).getResultIntent());

		chat.findViewById(R.id.btn_send).performClick();
		// Sending appends one "to" row after the hint and clears the input.
		waitFor("question sent", () -> rows(list) == shown + 1);
		assertEquals("to", msg(list, shown).getType());
		assertEquals("请问二审何时宣判？", msg(list, shown).getContent());
		assertEquals("", text.getText().toString());

		// the court keeps the question: pulling the list down reloads it with its (still empty) answer
		pullDown(list);
		// After the reload, the question and its empty answer are part of the history, placed
		// before the hint. With shown = 5, there are 7 rows: the question at 4, its answer at 5,
		// the hint at 6.
		waitFor("history with the question", () -> rows(list) == shown + 2);
		assertEquals("请问二审何时宣判？", msg(list, shown - 1).getContent());
		assertEquals("", msg(list, shown).getContent());

		// past twenty questions, a reload still ends with the newest
		for (int i = 1; i <= 20; i++) {
			text.setText("补充问题" + i);
			chat.findViewById(R.id.btn_send).performClick();
			// The reload left shown + 2 rows, and each send adds one more.
			int sent = shown + 2 + i;
			waitFor("question " + i, () -> rows(list) == sent);
		}
		pullDown(list);
		// Only a page is reloaded: 20 questions and 20 answers make 40 rows, plus the hint makes
		// 41. The newest question sits at 38, its answer at 39 and the hint at 40.
		waitFor("a page of twenty questions and answers, and the hint", () -> rows(list) == 41);
		assertEquals("补充问题20", msg(list, 38).getContent());
	}

	/** Two messages sent one right after the other each show their own text. */
	@Test
	public void twoQuickMessagesShowEachItsOwnText() {
		// Built without an intent. The matter is handed in directly through receiveResult with a
		// made-up intent, which skips ZxsxActivity; its category is empty.
		ChatonlineActivity chat = Robolectric.buildActivity(ChatonlineActivity.class).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.msgList);
		waitFor("history", () -> rows(list) >= 5);
		int shown = rows(list);
		Intent matter = new Intent().putExtra("jbfy", "440100_广州市中级人民法院").putExtra("zxlb", "")
				.putExtra("zxah", "(2024)粤01民终1234号");
		chat.findViewById(R.id.tip_sxxz).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 1, matter);

		EditText text = (EditText) chat.findViewById(R.id.msg_content);
		text.setText("第一问");
		chat.findViewById(R.id.btn_send).performClick();
		text.setText("第二问");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor("both sent", () -> rows(list) == shown + 2);
		// Compared as sets because the two replies may come back in either order. Each text must
		// still appear exactly once.
		assertEquals(new HashSet<>(Arrays.asList("第一问", "第二问")),
				new HashSet<>(Arrays.asList(msg(list, shown).getContent(), msg(list, shown + 1).getContent())));
	}

	/** A finger drags the list down, again and again: to its top, then past the header's height. */
	private static void pullDown(ListView list) {
		float[] ys = { 10, 20, 1000, 1000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// 120 events in all. The pattern cycles by i % 4, so every fourth event starts a new
		// gesture with ACTION_DOWN. Each event's downTime equals its eventTime, and it is recycled
		// once dispatched.
		for (int i = 0; i < 30 * ys.length; i++) {
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, actions[i % ys.length], 50, ys[i % ys.length], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
