package com.lanbenex.lvshitong.msg;

import com.lanbenex.lvshitong.TestServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanbenex.mobile.mutil.web.msg.PushMsg;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the message and schedule tests. */
final class MsgTestSupport {
	private MsgTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background threads post to it), or fails after 15 s. */
	static void waitFor(String what, BooleanSupplier cond) {
		TestServer.waitFor(what, cond);
	}

	/** Sends a message with PushMsg as the court's sender does; returns the id the service gave it. */
	static String send(String server, String receiver, String type, String function, String title,
			String content, String params) {
		String xml = PushMsg.pushByAccount2Xml(server + "/mmp", "律师通", type, function, title, content,
				"YOUR_CERT_CODE", params, receiver);
		Matcher m = Pattern.compile("<msgid>([^<]+)</msgid>").matcher(xml);
		if (!m.find()) {
			fail("sendMsg answered " + xml);
		}
		return m.group(1);
	}

	/** Logs the lawyer in as far as the message part cares: the account in prefs "lvshitong". */
	static void login(String xyyhdm) {
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putString("xyyhdm", xyyhdm).commit();
	}
}
