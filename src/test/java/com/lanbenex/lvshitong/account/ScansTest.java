/*
 * Checks the ID and licence scans on InfoEditActivity. HomeActivity keeps static state
 * (isrequested and the cached bitmaps cache_sfzsm and cache_zyzsm), which forgetScans resets
 * before each test and mid-test to act as a new session. The first test replaces both scans, one
 * through the camera and one through FileBrowserActivityForGrxx. It uploads each and expects the
 * new pictures after the cache is cleared. The second checks that a lawyer with no scans sees none
 * after another lawyer's were loaded. Pictures are told apart by bitmap width, which width
 * returns, or -1 when no bitmap is shown.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.geren.InfoEditActivity;
import com.lanbenex.lvshitong.myanjian.PhotoUploadActivityForGrxx;
import com.lanbenex.lvshitong.util.FileBrowserActivityForGrxx;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The ID-card and licence scans on the profile screen: shown, replaced, uploaded, shown again. */
@RunWith(AppTestRunner.class)
public class ScansTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Before
	public void newSession() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the static cache so scans loaded by a previous test cannot show up.
		forgetScans();
	}

	@Test
	public void uploadedScansAreTheOnesShownNextTime() throws Exception {
		String id = newLawyer("secret77", "13788889999"); // registered with a 40x30 ID and a 50x30 licence
		HomeActivity home = open(HomeActivity.class, logInFromStart(id, "secret77", HomeActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.link_grxx);
		InfoEditActivity e = open(InfoEditActivity.class, nextScreen(InfoEditActivity.class));
		// Widths 40 and 50 identify the scans made at registration.
		waitUntil(() -> width(e, R.id.img_sfzsmj) == 40 && width(e, R.id.img_zyzsmj) == 50);

		// ID card: 选择图片 → 照片 → the camera
		click(e, R.id.select_sfzsmj);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		IntentForResult pick = startedForResult(e);
		PhotoUploadActivityForGrxx photo = open(PhotoUploadActivityForGrxx.class, pick.intent);
		GridView grid = (GridView) photo.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		IntentForResult camera = startedForResult(photo);
		// As in registration, the test writes a 64x48 picture to the camera's output path itself
		// before returning RESULT_OK.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		picture("new_sfz.png", 64, 48).renameTo(shot);
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(e).receiveResult(pick.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		// The new picture is shown at once, before any upload.
		assertEquals(64, width(e, R.id.img_sfzsmj));
		click(e, R.id.upload_sfzsmj);
		waitUntil(() -> "上传成功！".equals(toast()));

		// licence: 选择图片 → 本地文件 → the file
		File licence = picture("new_zyz_" + id + ".png", 72, 48);
		click(e, R.id.select_zyzsmj);
		ShadowDialog.getLatestDialog().findViewById(R.id.local).performClick();
		pick = startedForResult(e);
		FileBrowserActivityForGrxx files = open(FileBrowserActivityForGrxx.class, pick.intent);
		ListView list = (ListView) files.findViewById(R.id.listview);
		// Having the ID in the file name lets positionOf find this run's file.
		list.performItemClick(null, positionOf(list, licence.getName()), 0);
		shadowOf(e).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		click(e, R.id.upload_zyzsmj);
		// Waits for the toast and the 72-wide preview, then waits separately for the static
		// licence cache to hold the new bitmap.
		waitUntil(() -> "上传成功！".equals(toast()) && width(e, R.id.img_zyzsmj) == 72);
		waitUntil(() -> HomeActivity.cache_zyzsm != null && HomeActivity.cache_zyzsm.getWidth() == 72);

		forgetScans(); // a new session asks the court again
		InfoEditActivity again = open(InfoEditActivity.class);
		// After the cache is cleared, widths 64 and 72 can only come from the uploaded scans, not
		// from the ones made at registration.
		waitUntil(() -> width(again, R.id.img_sfzsmj) == 64 && width(again, R.id.img_zyzsmj) == 72);
	}

	@Test
	public void theNextLawyerToLogInDoesNotSeeTheLastOnesScans() throws Exception {
		String id = newLawyer("secret66", "13788887777");
		logInFromStart(id, "secret66", HomeActivity.class);
		InfoEditActivity e = open(InfoEditActivity.class);
		// Loads the first lawyer's scans so the static cache holds them before the next login.
		waitUntil(() -> width(e, R.id.img_sfzsmj) == 40 && width(e, R.id.img_zyzsmj) == 50);

		// 李华 has no scans, and no phone, so his login opens the profile screen
		InfoEditActivity li = open(InfoEditActivity.class, logInFromStart(LI, LI_PW, InfoEditActivity.class));
		// Lets pending replies finish before checking that nothing is shown.
		TestServer.settle();
		// -1 means no BitmapDrawable is shown; a leftover cache would give 40 or 50.
		assertEquals(-1, width(li, R.id.img_sfzsmj));
		assertEquals(-1, width(li, R.id.img_zyzsmj));
	}

	private static void forgetScans() {
		// These statics outlive the activities, so nothing resets them between tests except this
		// method.
		HomeActivity.isrequested = false;
		HomeActivity.cache_sfzsm = null;
		HomeActivity.cache_zyzsm = null;
	}

	private static int width(Activity a, int id) {
		ImageView v = (ImageView) a.findViewById(id);
		// Returns -1 when the drawable is missing or is not a BitmapDrawable.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}
}
