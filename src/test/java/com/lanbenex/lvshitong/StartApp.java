package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.msg.GuangzhouGeocoder;
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.datepicker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The start command (see README): starts the court server stand-in, launches the app through the
 * manifest's launcher intent on a device in Guangzhou (with the -Dfiles files on its storage) and
 * prints what each screen shows. -Dlogin=account:password logs in, -Dtap=step,step,... then acts as
 * a finger does on what shows (see act; "back" is the phone's back key, and a screen that ends hands
 * its result back); -Dupdate=yes accepts an update. After each step the device runs until the app is
 * quiet. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	private static Application app;
	private static final ArrayDeque<Activity> screens = new ArrayDeque<Activity>();
	private static final ArrayDeque<Intent> asked = new ArrayDeque<Intent>(); // the intent that started each screen above the first

	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void run() throws Exception {
		System.out.println("court server stand-in: " + TestServer.url());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // and it has storage
		app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER); // in Guangzhou
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		for (String path : System.getProperty("files", "").split(",")) {
			if (path.isEmpty()) continue;
			File file = new File(path);
			Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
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
		screens.push(Screens.start(next[0]));
		show(screens.peek());
		String account = System.getProperty("login");
		if (account != null) {
			String[] parts = account.split(":", 2);
			for (String step : new String[] { "login_zjhm=" + parts[0], "login_yhkl=" + (parts.length > 1 ? parts[1] : ""),
					"login_yzm={captcha}", "btn_login" })
				act(screens.peek(), step);
			follow();
		}
		for (String step : System.getProperty("tap", "").split(",")) {
			if (step.isEmpty()) continue;
			System.out.println("tap " + step);
			if (step.equals("back")) {
				back(screens.peek());
			} else if (!act(screens.peek(), step)) {
				System.out.println("   not on this screen");
				continue;
			}
			follow();
			if (screens.peek().isFinishing()) return;
		}
	}

	/** The device's media store: the pictures on its storage, as the photo list asks for them. */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
					Media.SIZE, Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID });
			File[] pictures = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("(?i).*\\.(jpe?g|png|gif|bmp)"));
			Arrays.sort(pictures);
			for (File f : pictures)
				rows.addRow(new Object[] { rows.getCount() + 1, f.getPath(), f.getName(), f.getName(), f.length(), "SD卡", 1 });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the device until the app is quiet, then follows it: a screen that ended hands its result back, a started one opens. */
	private static void follow() throws Exception {
		quiet();
		Activity current = screens.peek();
		if (current.isFinishing() && screens.size() > 1) {
			screens.pop();
			shadowOf(screens.peek()).receiveResult(asked.pop(), shadowOf(current).getResultCode(),
					shadowOf(current).getResultIntent());
			quiet();
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (started.getComponent() == null) {
				System.out.println("-> " + started.getAction() + " " + started.getData());
				continue;
			}
			if (screens.peek().isFinishing()) { // a screen that ended as it started this one is gone
				if (screens.size() > 1) asked.pop();
				screens.pop();
			}
			if (!screens.isEmpty()) asked.push(started);
			screens.push(Screens.start(started));
			quiet();
		}
		if (screens.peek().isFinishing()) System.out.println("== the app has ended its last screen: the phone's home screen shows");
		else show(screens.peek());
	}

	/**
	 * One step on the pop-up, dialog or screen in front: "id=text" types into a field ({sms} the code
	 * the stand-in last sent, {captcha} the captcha shown), "id#n" taps row n of a list or grid (or
	 * turns a wheel to it), "hold:id#n" or "hold:word" presses and holds, "scroll:id" scrolls a list
	 * to its end, "id" or a shown word taps it, and so does the title of a shown notification.
	 */
	private static boolean act(Activity screen, String step) throws Exception {
		boolean hold = step.startsWith("hold:"), scroll = step.startsWith("scroll:");
		if (hold || scroll) step = step.substring(step.indexOf(':') + 1);
		String name = step.split("[=#]", 2)[0];
		View view = find(screen, name);
		if (view == null) return !hold && !scroll && tapNotification(step);
		if (scroll) {
			AbsListView list = (AbsListView) view;
			list.setSelection(list.getCount() - 1);
			quiet(); // the list lays out its last rows and reports them, then comes to rest
			AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
			if (listener != null) listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} else if (step.contains("=")) {
			String text = step.substring(name.length() + 1);
			((TextView) view).setText(text.replace("{sms}", String.valueOf(TestServer.lastSms()))
					.replace("{captcha}", Code.getInstance().getCode()));
		} else if (step.contains("#")) {
			int row = Integer.parseInt(step.substring(name.length() + 1));
			if (view instanceof WheelView) {
				((WheelView) view).setCurrentItem(row);
				return true;
			}
			AdapterView<?> list = (AdapterView<?>) view;
			list.setSelection(row);
			quiet();
			touch(list.getChildAt(row - list.getFirstVisiblePosition()), hold);
		} else {
			touch(view, hold);
		}
		return true;
	}

	/** The phone's back key, pressed and released on the window in front: the pop-up that takes keys, else the dialog, else the screen. */
	private static void back(Activity screen) {
		PopupWindow popup = Screens.popup(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View front = popup != null && popup.isFocusable() ? popup.getContentView().getRootView()
				: dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		front.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		idle(50);
		front.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	/** A finger on the view where it shows (scrolled into sight): down, held a moment or long, up. */
	private static void touch(View view, boolean hold) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		idle(0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
		idle(hold ? ViewConfiguration.getLongPressTimeout() * 2 : 50);
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
	}

	private static MotionEvent event(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return e;
	}

	/** Taps the shown notification with this title: its content intent goes out, and an auto-cancel one goes. */
	private static boolean tapNotification(String title) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification shown : nm.getActiveNotifications()) {
			Notification n = shown.getNotification();
			if (!title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
			if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(shown.getTag(), shown.getId());
			n.contentIntent.send();
			return true;
		}
		return false;
	}

	/** The shown view with this id name, or else showing this text: in the pop-up, the dialog, then the screen. */
	private static View find(Activity screen, String name) {
		PopupWindow popup = Screens.popup(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
		for (View root : new View[] { popup != null ? popup.getContentView().getRootView() : null,
				dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
				screen.getWindow().getDecorView() }) {
			if (root == null) continue;
			View view = id == 0 ? null : shown(root, v -> v.getId() == id);
			if (view == null) view = shown(root, v -> v instanceof TextView && name.equals(((TextView) v).getText().toString().trim()));
			if (view != null) return view;
		}
		return null;
	}

	private static View shown(View view, Predicate<View> wanted) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (wanted.test(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Runs the device until the app is quiet: its clock moves on, the services the app starts run,
	 * and no thread of the app is at work for a while (at most 15 s).
	 */
	private static void quiet() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		for (int calm = 0; calm < 5 && System.currentTimeMillis() < end; calm = TestServer.busy() ? 0 : calm + 1) {
			idle(50);
			Thread.sleep(20);
			services();
		}
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int starts;

	/** Creates and starts the services the app asked for, as the device does, and ends those that stopped themselves. */
	private static void services() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			services.get(name).withIntent(intent).startCommand(0, ++starts);
		}
		for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext();) {
			ServiceController<? extends Service> service = i.next();
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				i.remove();
			}
		}
	}

	/** Runs the main looper, moving the device's clock on by ms. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Toast lastToast;
	private static final Set<String> notified = new HashSet<String>();

	/** Prints a screen with the pop-up or dialog in front of it, and the toast and notifications that are new. */
	private static void show(Activity screen) throws Exception {
		quiet();
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification shown : nm.getActiveNotifications()) {
			Notification n = shown.getNotification();
			if (notified.add(shown.getKey()))
				System.out.println("  [notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
