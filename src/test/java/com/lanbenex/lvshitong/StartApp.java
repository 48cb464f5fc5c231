package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lanbenex.lvshitong.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the court server stand-in, launches the app through the
 * manifest's launcher intent and prints what each screen shows. -Dlogin=account:password logs in,
 * -Dtap=id,id,... then taps views of the home screen by their id names; -Dupdate=yes accepts an update.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		System.out.println("court server stand-in: " + TestServer.url());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today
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
		Activity home = Screens.start(next[0]);
		show(home);
		String taps = System.getProperty("tap", "");
		for (String name : taps.split(",")) {
			if (name.isEmpty()) continue;
			View view = home.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
			System.out.println("tap " + name);
			if (view == null) {
				System.out.println("   not on this screen");
				continue;
			}
			view.performClick();
			TestServer.waitUntil(() -> true);
			Intent started = shadowOf(home).getNextStartedActivity();
			if (started == null) show(home);
			else if (started.getComponent() == null) System.out.println("-> " + started.getAction() + " " + started.getData());
			else show(Screens.start(started));
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
	}
}
