package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.lanbenex.lvshitong.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class NetworkUtilsTest {

	@Test
	public void offlineIsSeen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(new NetworkUtils(activity).isNetworkConnected());
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new NetworkUtils(activity).isNetworkConnected());
		assertFalse(new ConnectionDetector(activity).isConnectingToInternet());
	}

	@Test
	public void openNetworkFromAWorkerThreadOffersTheSettings() throws Exception {
		// wlsa/AjlbFragment calls it from its request thread
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetworkUtils networkUtils = new NetworkUtils(activity);
		Thread worker = new Thread(networkUtils::openNetwork);
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
