/*
 * Fills a "tdh" folder on Robolectric's external storage with two files before each test. It then
 * drives the download manager: the listing and its sizes, opening a file with ACTION_VIEW,
 * check-all, unchecking one file, and a confirmed delete. Two more tests check the screen with
 * storage removed and with an empty folder. The tdh field is shared by the setup and the tests. A
 * row's check state is read from its "imageid", which holds one of two drawable ids.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.cpws.DownloadManagerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Downloaded files (personal centre "文件管理"): list the tdh folder, open, check all, delete. */
@RunWith(AppTestRunner.class)
public class DownloadManagerTest {
	/**
	 * Set again before every test; the files are rewritten each time, so deletes from an earlier
	 * test do not carry over.
	 */
	private File tdh;

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	@Before
	public void twoDownloads() throws Exception {
		// Storage must report mounted before the folder is made and read. The no-storage test
		// overrides this after it has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tdh = new File(Environment.getExternalStorageDirectory(), "tdh");
		tdh.mkdirs();
		Files.write(new File(tdh, "民事判决书.html").toPath(), "<p>判决</p>".getBytes(StandardCharsets.UTF_8));
		// 1500 zero bytes, which the list is expected to show as "1K".
		Files.write(new File(tdh, "代理词.txt").toPath(), new byte[1500]);
	}

	private static Object state(ListView list, int i) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("imageid");
	}

	@Test
	public void listsOpensChecksAllAndDeletes() {
		DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class,
				fromHome(DownloadManagerActivity.class, R.id.bt_geren, R.id.grzx_wjgl_layout)).setup().get();
		assertNull("no dialog on opening", ShadowAlertDialog.getLatestAlertDialog());
		ListView list = (ListView) a.findViewById(R.id.list);
		idle();
		// Footer rows are not files, so they are subtracted before counting.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(((TextView) a.findViewById(R.id.download_address)).getText().toString().endsWith("/tdh"));

		// The listing order is not assumed; txt is whichever index holds the .txt file.
		int txt = "代理词.txt".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("filename")) ? 0 : 1;
		assertEquals("1K", ((Map<?, ?>) list.getAdapter().getItem(txt)).get("filesize"));
		list.performItemClick(list.getChildAt(txt), txt, txt);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(tdh, "代理词.txt")), view.getData());
		// The Uri points at the file itself, and its type follows from the .txt name.
		assertEquals("text/plain", view.getType());

		a.findViewById(R.id.download_delete).performClick();
		// With nothing checked, delete asks nothing.
		assertNull("nothing checked, nothing asked", ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(R.id.download_checkall).performClick();
		assertEquals(R.drawable.download_check_yes, state(list, 0));
		assertEquals(R.drawable.download_check_yes, state(list, 1));
		// Idling lays out the rows so the checkbox of the txt row can be tapped, which unchecks
		// that file only.
		idle();
		list.getChildAt(txt).findViewById(R.id.download_checkbox).performClick();
		assertEquals(R.drawable.download_check_no, state(list, txt));

		a.findViewById(R.id.download_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除选中的文件？", shadowOf(ask).getMessage().toString());
		// Confirming removes only the still-checked html file, and the list shrinks to one row.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertFalse(new File(tdh, "民事判决书.html").exists());
		assertTrue(new File(tdh, "代理词.txt").exists());
	}

	/** No storage: the list stays empty, and check-all changes nothing. */
	@Test
	public void checkAllWithoutStorageDoesNothing() {
		// Overrides the mounted state set in @Before. The activity is built without an intent, and
		// check-all must neither throw nor finish it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		a.findViewById(R.id.download_checkall).performClick();
		assertFalse(a.isFinishing());
	}

	/** An empty folder: the footer row tells so, and a finger's tap on it opens nothing. */
	@Test
	public void aTapOnTheNoFilesRowOpensNothing() {
		for (File f : tdh.listFiles()) {
			f.delete();
		}
		DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		idle();
		// With no files, the first child is the visible notice row.
		View notice = list.getChildAt(0);
		assertEquals(View.VISIBLE, notice.getVisibility());
		long t = SystemClock.uptimeMillis();
		// The tap lands at the vertical middle of the notice row. Idling for a second lets any
		// delayed click handling run before the test checks that nothing was started.
		float y = notice.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
