package com.lanbenex.lvshitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Drives the app's screens as the program joins them, and reads what a screen shows. */
public class Screens {
	/** Starts the activity an intent names, as the system would, and lets it settle. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		TestServer.waitUntil(() -> true);
		return activity;
	}

	/** Waits until the activity starts another one, and returns the intent it started. */
	public static Intent nextIntent(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the activity starts another screen, and starts that screen. */
	public static Activity next(Activity from) throws Exception {
		return start(nextIntent(from));
	}

	/** The texts a screen shows (a field with its id name), then the dialog and the pop-up in front of it, if any. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("\n  [dialog] ");
			collect(dialog.getWindow().getDecorView(), out);
		}
		PopupWindow popup = popup(activity);
		if (popup != null) {
			out.append("\n  [pop-up] ");
			collect(popup.getContentView(), out);
		}
		return out.toString();
	}

	/** The pop-up window the activity shows in front of it, if any: the app's own, not a text cursor's handle. */
	public static PopupWindow popup(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		List<View> shown = new ArrayList<View>(windows.getViews());
		Collections.reverse(shown);
		for (View window : shown) {
			if (!window.getClass().getName().equals(PopupWindow.class.getName() + "$PopupDecorView")) continue;
			PopupWindow popup = ReflectionHelpers.getField(window, "this$0");
			if (popup.isShowing() && popup.getContentView().getContext() == activity
					&& !popup.getContentView().getClass().getName().startsWith("android.widget.Editor$"))
				return popup;
		}
		return null;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString().trim();
			if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) text = "<" + tv.getHint() + ">";
			if (view instanceof EditText && view.getId() != View.NO_ID)
				text = "[" + view.getResources().getResourceEntryName(view.getId()) + "] " + text;
			if (!text.isEmpty()) out.append(text.replace('\n', ' ')).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}
