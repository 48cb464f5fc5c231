package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lanbenex.lvshitong.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the court server stand-in, launches the app through the
 * manifest's launcher intent and prints what each screen shows. -Dlogin=account:password logs in,
 * -Dtap=id,id,... then taps views by their id names, each on the screen the taps before it opened
 * ("back" leaves that screen); -Dupdate=yes accepts an update.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		System.out.println("court server stand-in: " + TestServer.url());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // and it has storage
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show(screen);
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
				|| (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		if (next[0] == null) {
			show(screen);
			if (!"yes".equals(System.getProperty("update"))) return;
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			show(screen);
			Intent install = Screens.nextIntent(screen);
			System.out.println("-> " + install.getAction() + " " + install.getType() + " " + install.getData());
			return;
		}
		Activity login = Screens.start(next[0]);
		show(login);
		String account = System.getProperty("login");
		if (account == null) return;
		String[] parts = account.split(":", 2);
		((EditText) login.findViewById(R.id.login_zjhm)).setText(parts[0]);
		((EditText) login.findViewById(R.id.login_yhkl)).setText(parts.length > 1 ? parts[1] : "");
		((EditText) login.findViewById(R.id.login_yzm)).setText(Code.getInstance().getCode());
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		if (next[0] == null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			return;
		}
		java.util.ArrayDeque<Activity> screens = new java.util.ArrayDeque<Activity>();
		screens.push(Screens.start(next[0]));
		show(screens.peek());
		for (String name : System.getProperty("tap", "").split(",")) {
			if (name.isEmpty()) continue;
			System.out.println("tap " + name);
			if (name.equals("back")) {
				if (screens.size() > 1) screens.pop().finish();
				show(screens.peek());
				continue;
			}
			Activity current = screens.peek();
			View view = current.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
			if (view == null) {
				System.out.println("   not on this screen");
				continue;
			}
			view.performClick();
			TestServer.waitUntil(() -> true);
			Intent started = shadowOf(current).getNextStartedActivity();
			if (started == null) show(current);
			else if (started.getComponent() == null) System.out.println("-> " + started.getAction() + " " + started.getData());
			else {
				screens.push(Screens.start(started));
				show(screens.peek());
			}
		}
	}

	/** Prints a screen once what it loads in the background has had a moment to arrive. */
	private static void show(Activity screen) throws Exception {
		long until = System.nanoTime() + 1500000000L;
		TestServer.waitUntil(() -> System.nanoTime() > until);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
	}
}
