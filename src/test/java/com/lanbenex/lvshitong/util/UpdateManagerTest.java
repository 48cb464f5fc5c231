/*
 * Checks the update flow started by the welcome screen. The court.version system property is set
 * to V9.0, which the test expects the server to report as a newer version. The screen then asks
 * whether to update, and accepting downloads the package to tdh/lvshitong.apk on external storage
 * and starts a VIEW intent with the package-archive type. The property is cleared after each test,
 * so other tests see the default version again.
 */
package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.WelcomeActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class UpdateManagerTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@After
	public void oldVersionAgain() {
		// Clearing the property after each test keeps the raised version from leaking into other
		// tests.
		System.clearProperty("court.version");
	}

	@Test
	public void newerServerVersionDownloadsAndInstallsThePackage() throws Exception {
		System.setProperty("court.version", "V9.0");
		// The download writes to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<WelcomeActivity> controller = Robolectric
				.buildActivity(WelcomeActivity.class).setup();
		// Window focus is delivered as a shown screen would receive it.
		controller.windowFocusChanged(true);
		WelcomeActivity activity = controller.get();

		// The latest dialog is null until one is created, so it is checked before isShowing.
		TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，立即更新吗？", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] started = new Intent[1];
		// A one-element array lets the lambda keep the intent it pops.
		TestServer.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The path comes from the intent's data URI.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tdh/lvshitong.apk"), apk);
		// the stand-in's package is a zip
		FileInputStream in = new FileInputStream(apk);
		try {
			// && stops early, so the second byte is read only when the first matches.
			assertTrue(in.read() == 'P' && in.read() == 'K');
		} finally {
			// The stream is closed even when the assertion fails.
			in.close();
		}
	}
}
