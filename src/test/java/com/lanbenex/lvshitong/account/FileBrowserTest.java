/*
 * Two tests build FileBrowserActivity directly with Robolectric. In the first, external storage is
 * reported as removed, and the screen must stay open with an empty list. In the second, a listed
 * file is deleted before its row is tapped, so the upload fails and a toast must report it. The
 * class needs TestServer.url() to run once before its tests.
 */
package com.lanbenex.lvshitong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.util.FileBrowserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The file browser that attaches a local file: no storage, and an upload that fails. */
@RunWith(AppTestRunner.class)
public class FileBrowserTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void withoutStorageTheBrowserOpensEmpty() {
		// With storage reported as removed, the browser must still build and stay open, listing
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		assertFalse(browser.isFinishing());
		assertEquals(0, ((ListView) browser.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aFailedUploadSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "gone.txt");
		// Creates an empty file so it appears as a row when the browser lists the storage
		// directory.
		new FileOutputStream(file).close();
		Activity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.listview);
		// Scans rows for the one whose wjm entry is gone.txt. The loop has no bound, so it ends
		// only by finding the row or by throwing past the last one.
		int row = 0;
		while (!"gone.txt".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("wjm"))) row++;
		// The file is deleted after it is listed but before the click, which is what makes the
		// upload fail.
		file.delete();
		list.performItemClick(null, row, row);
		// Polls for the toast instead of asserting at once, because the upload's outcome is
		// reported later.
		TestServer.waitUntil(() -> "上传失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(browser.isFinishing());
	}
}
