package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import courtstub.CourtServer;

/** The court server stand-in for tests and the start command: one per JVM, on a free port. */
public class TestServer {
	private static CourtServer server;

	/** Starts the stand-in once and points http.Constants at it (call before any app class loads it). */
	public static synchronized String url() {
		String url = System.getProperty("service.ip");
		if (url == null) {
			try {
				server = CourtServer.start(0);
				url = "http://127.0.0.1:" + server.port();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("service.ip", url);
		}
		return url;
	}

	/** The code of the last SMS the stand-in this JVM started sent, or null. */
	public static String lastSms() {
		return server == null ? null : server.lastSms();
	}

	/** Runs the main looper until the app's background threads have brought about the condition. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitFor("the app", () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The same, failing after 15 s with what it waited for. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the main looper for a moment, and on while the app's threads still work (5 s at most),
	 * so what they post lands now and not in the next test's set-up.
	 */
	public static void settle() {
		long start = System.currentTimeMillis();
		waitFor("a moment", () -> System.currentTimeMillis() > start + 300 && !busy() || System.currentTimeMillis() > start + 5000);
	}

	/** Takes the test's windows down, so what an app thread posts after the test lays nothing out. */
	public static void closeWindows() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View root : new ArrayList<>(windows.getWindowViews())) windows.removeView(root, true);
	}

	/** Whether a thread of the app is running (not waiting or asleep). */
	public static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			if (t.getKey() == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) continue;
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().startsWith("com.lanbenex.")) return true;
		}
		return false;
	}
}
