package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;

/**
 * The start command (see README): starts the court server stand-in, launches the app through the
 * manifest's launcher intent and prints what each screen shows. -Dlogin=account:password logs in,
 * -Dtap=step,step,... then acts on the screen the steps before it opened (see act; "back" leaves
 * a screen, and a screen that ends hands its result back); -Dupdate=yes accepts an update.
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
		ArrayDeque<Activity> screens = new ArrayDeque<Activity>();
		ArrayDeque<Intent> asked = new ArrayDeque<Intent>(); // the intent that started each screen above home
		screens.push(Screens.start(next[0]));
		show(screens.peek());
		for (String step : System.getProperty("tap", "").split(",")) {
			if (step.isEmpty()) continue;
			System.out.println("tap " + step);
			Activity current = screens.peek();
			if (step.equals("back")) {
				current.finish();
			} else if (!act(current, step)) {
				System.out.println("   not on this screen");
				continue;
			}
			TestServer.waitUntil(() -> true);
			if (current.isFinishing() && screens.size() > 1) {
				// the screen is done: its result, if any, goes back to the one that asked for it
				screens.pop();
				shadowOf(screens.peek()).receiveResult(asked.pop(), shadowOf(current).getResultCode(),
						shadowOf(current).getResultIntent());
				show(screens.peek());
				continue;
			}
			Intent started = shadowOf(current).getNextStartedActivity();
			if (started == null) show(current);
			else if (started.getComponent() == null) System.out.println("-> " + started.getAction() + " " + started.getData());
			else {
				asked.push(started);
				screens.push(Screens.start(started));
				show(screens.peek());
			}
		}
	}

	/**
	 * One step on a screen or the dialog in front of it: "id=text" types into a field, "id#n" picks
	 * row n of a list or grid, "id" or a shown word (a button's) taps it.
	 */
	private static boolean act(Activity screen, String step) {
		String name = step.split("[=#]", 2)[0];
		View view = find(screen, name);
		if (view == null) return false;
		if (step.contains("=")) {
			((TextView) view).setText(step.substring(name.length() + 1));
		} else if (step.contains("#")) {
			AdapterView<?> list = (AdapterView<?>) view;
			int row = Integer.parseInt(step.substring(name.length() + 1));
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		} else {
			view.performClick();
		}
		return true;
	}

	private static View find(Activity screen, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View[] roots = dialog != null && dialog.isShowing()
				? new View[] { dialog.getWindow().getDecorView(), screen.getWindow().getDecorView() }
				: new View[] { screen.getWindow().getDecorView() };
		int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
		for (View root : roots) {
			View view = id == 0 ? null : root.findViewById(id);
			if (view == null) view = withText(root, name);
			if (view != null) return view;
		}
		return null;
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Toast lastToast;

	/** Prints a screen once what it loads in the background has had a moment to arrive. */
	private static void show(Activity screen) throws Exception {
		long until = System.nanoTime() + 1500000000L;
		TestServer.waitUntil(() -> System.nanoTime() > until);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}
}
