/*
 * Drives RegistActivity through a full registration and through the checks it makes before sending
 * anything. The main test fills every field and picks a date from a popup. It attaches an ID photo
 * taken through RegiPhotoActivity and the camera intent, and a licence chosen in
 * RegiFileActivityOld. It then submits with the court.autoApprove property set and logs in as the
 * new lawyer. The other tests skip the picker screens through attach and check the toasts for a
 * deleted photo, an empty name, mismatched passwords, a wrong or eleven-minute-old SMS code, and a
 * phone number the server refuses.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.RegistActivity;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.geren.RegiFileActivityOld;
import com.lanbenex.lvshitong.geren.RegiPhotoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Registering a lawyer (MainActivity 律师注册 → RegistActivity), and the checks the screen makes. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/**
	 * Runs before every test, because the photos and picked files are written to external storage.
	 */
	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void registeredLawyerLogsInOnceApproved() throws Exception {
		// Region data must be loaded before fillIn opens the region dialog.
		loadRegions();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.regist);
		RegistActivity r = open(RegistActivity.class, nextScreen(RegistActivity.class));
		String id = newId();
		fillIn(r, id);
		// smsCode presses the request button and returns the code, which is then typed into the
		// code field.
		type(r, R.id.zhuce_yzm, smsCode(r, R.id.zhuce_getyzm));
		// Tapping the date field opens a popup; pressing OK accepts its preset date, which must
		// then read as yyyy-MM-dd.
		click(r, R.id.zhuce_rq);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.CustomDlgButtonOK).performClick();
		assertTrue(text(r, R.id.zhuce_rq).matches("\\d{4}-\\d{2}-\\d{2}"));

		// ID card: 上传身份证照片 → 照片 → the camera
		click(r, R.id.zhuce_sfzzpsc);
		// Chooses the photo option in the upload dialog, which starts the picker for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		IntentForResult pick = startedForResult(r);
		RegiPhotoActivity photo = open(RegiPhotoActivity.class, pick.intent);
		final GridView grid = (GridView) photo.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null);
		// Tapping grid position 0 starts the camera, as the next assertion checks.
		grid.performItemClick(null, 0, 0);
		IntentForResult camera = startedForResult(photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the test creates the requested output folder and moves a 60x40
		// picture there before reporting RESULT_OK.
		new File(shot.getPath()).getParentFile().mkdirs();
		picture("sfz.png", 60, 40).renameTo(new File(shot.getPath()));
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera result finishes the picker, and the picker's own result is then handed back
		// to RegistActivity.
		assertTrue(photo.isFinishing());
		shadowOf(r).receiveResult(pick.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());

		// licence: 上传执业证照片 → 本地文件 → the file
		File licence = picture("licence_" + id + ".png", 80, 50);
		click(r, R.id.zhuce_zyzzpsc);
		ShadowDialog.getLatestDialog().findViewById(R.id.local).performClick();
		pick = startedForResult(r);
		RegiFileActivityOld files = open(RegiFileActivityOld.class, pick.intent);
		tapFile(files, licence.getName());
		shadowOf(r).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// Each upload row shows a file name; for the photo, that is the camera path after its last
		// slash.
		assertEquals(shot.getPath().substring(shot.getPath().lastIndexOf('/') + 1), rowName(r, R.id.zhuce_sfzzp1));
		assertEquals(licence.getName(), rowName(r, R.id.zhuce_zyzzp1));

		// The property is cleared in finally, so a failing submit cannot leave auto-approval
		// switched on for later tests.
		System.setProperty("court.autoApprove", "true");
		try {
			click(r, R.id.zhuce_submit);
			nextScreen(MainActivity.class);
		} finally {
			System.clearProperty("court.autoApprove");
		}
		assertTrue(toast().startsWith("您已注册成功"));
		// Logs in with the password typed in fillIn, which only works because the registration was
		// approved.
		logInFromStart(id, "pass1234", HomeActivity.class);
	}

	@Test
	public void deletingTheIdPhotoAsksForItAgain() throws Exception {
		loadRegions();
		RegistActivity r = open(RegistActivity.class);
		fillIn(r, newId());
		type(r, R.id.zhuce_yzm, smsCode(r, R.id.zhuce_getyzm));
		attach(r, R.id.zhuce_sfzzpsc, picture("a.png", 20, 20));
		attach(r, R.id.zhuce_zyzzpsc, picture("b.png", 20, 20));
		((LinearLayout) r.findViewById(R.id.zhuce_sfzzp1)).getChildAt(0).findViewById(R.id.cl_delete).performClick();
		// With the ID photo row deleted, submitting is refused even though the licence is still
		// attached.
		click(r, R.id.zhuce_submit);
		assertEquals("请上传身份证照片", toast());
	}

	@Test
	public void missingFieldsAndWrongOrStaleSmsCodesAreRefusedOnThePhone() throws Exception {
		loadRegions();
		RegistActivity r = open(RegistActivity.class);
		fillIn(r, newId());
		attach(r, R.id.zhuce_sfzzpsc, picture("a.png", 20, 20));
		attach(r, R.id.zhuce_zyzzpsc, picture("b.png", 20, 20));
		// Taking the code once lets each refusal below be caused by a single changed field.
		String code = smsCode(r, R.id.zhuce_getyzm);

		type(r, R.id.zhuce_xm, "");
		type(r, R.id.zhuce_yzm, code);
		click(r, R.id.zhuce_submit);
		assertEquals("用户姓名不能为空", toast());
		type(r, R.id.zhuce_xm, "测试律师");
		type(r, R.id.zhuce_mmcheck, "other999");
		click(r, R.id.zhuce_submit);
		assertEquals("两次密码输入不一致", toast());
		type(r, R.id.zhuce_mmcheck, "pass1234");
		// Picks a code that differs from the real one: 000000, unless that is the code, in which
		// case 111111.
		type(r, R.id.zhuce_yzm, code.equals("000000") ? "111111" : "000000");
		click(r, R.id.zhuce_submit);
		assertEquals("验证码错误或者已过期", toast());
		// the right code, sent 11 minutes ago
		type(r, R.id.zhuce_yzm, code);
		// fssj holds the send time as yyyy-MM-dd HH:mm:ss. Moving it 11 minutes back makes even
		// the correct code count as expired.
		ReflectionHelpers.setField(r, "fssj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 11 * 60 * 1000)));
		click(r, R.id.zhuce_submit);
		assertEquals("验证码错误或者已过期", toast());
		// None of the refusals closes the screen.
		assertFalse(r.isFinishing());
	}

	@Test
	public void aRefusedSmsRequestShowsTheServersReason() throws Exception {
		RegistActivity r = open(RegistActivity.class);
		// A five-digit number; the refusal text comes back from the server, so the test waits for
		// the toast.
		type(r, R.id.zhuce_phone, "12345");
		click(r, R.id.zhuce_getyzm);
		waitUntil(() -> "手机号码格式不正确".equals(toast()));
	}

	/** Every field but the photos and the SMS code, as a user fills them in (region 越秀区 from the list). */
	private static void fillIn(RegistActivity r, String id) {
		// Opens the region dialog, taps 越秀区 by its position, then checks the field took that
		// value.
		click(r, R.id.zhuce_szd);
		GridView regions = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.xzqh_grid);
		regions.performItemClick(null, positionOf(regions, "越秀区"), 0);
		assertEquals("越秀区", text(r, R.id.zhuce_szd));
		type(r, R.id.zhuce_lsmc, "广东测试律师事务所");
		type(r, R.id.zhuce_xm, "测试律师");
		click(r, R.id.female);
		type(r, R.id.zhuce_mm, "pass1234");
		type(r, R.id.zhuce_mmcheck, "pass1234");
		type(r, R.id.zhuce_phone, "13711112222");
		type(r, R.id.zhuce_lxdz, "广州市越秀区测试路8号");
		type(r, R.id.zhuce_yzbm, "510030");
		type(r, R.id.zhuce_sfzhm, id);
		// The licence number is the ID with a Z prefix, so it changes with every new ID.
		type(r, R.id.zhuce_zyzhm, "Z" + id);
	}

	/** Taps an upload button and hands back a picked file, as the picker screens return it. */
	private static void attach(RegistActivity r, int button, File f) {
		// Returns result code 1 with a filePath extra for the intent RegistActivity started,
		// without opening the picker screen.
		click(r, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.local).performClick();
		Intent data = new Intent();
		data.putExtra("filePath", f.getPath());
		shadowOf(r).receiveResult(startedForResult(r).intent, 1, data);
	}

	private static void tapFile(RegiFileActivityOld files, String name) {
		// Taps the row whose name matches, at the position positionOf finds.
		ListView list = (ListView) files.findViewById(R.id.listview);
		list.performItemClick(null, positionOf(list, name), 0);
	}

	private static String rowName(RegistActivity r, int layout) {
		// Reads the cl_clm text of the first row in the given attachment layout; it throws if
		// nothing was attached there.
		LinearLayout rows = (LinearLayout) r.findViewById(layout);
		return ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.cl_clm)).getText().toString();
	}
}
