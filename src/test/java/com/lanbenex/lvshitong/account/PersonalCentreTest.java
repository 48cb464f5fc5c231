/*
 * Logs in as ZHANG and switches HomeActivity to the personal-centre tab. It checks the version
 * label and that each of five rows starts its own screen, with rows and screens matched by index.
 * The help screen must mention the personal centre, and the notification row must only show a
 * toast. Confirming the quit dialog must finish HomeActivity.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.cpws.DownloadManagerActivity;
import com.lanbenex.lvshitong.geren.HelpActivity;
import com.lanbenex.lvshitong.geren.InfoEditActivity;
import com.lanbenex.lvshitong.geren.XgmmActivity;
import com.lanbenex.lvshitong.yjjy.YjjyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Personal centre (tab 个人): version, the rows and their screens, help pages, quit. */
@RunWith(AppTestRunner.class)
public class PersonalCentreTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void rowsOpenTheirScreensAndQuitEndsHome() throws Exception {
		HomeActivity home = open(HomeActivity.class, logInFromStart(ZHANG, ZHANG_PW, HomeActivity.class));
		click(home, R.id.bt_geren);
		// Idles the main looper so the tab switch has built its views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("V1.0", text(home, R.id.grzx_bb));

		int[] rows = {R.id.grzx_grxx_layout, R.id.grzx_xgmm_layout, R.id.grzx_wjgl_layout, R.id.grzx_bzwd_layout,
				R.id.grzx_yjjy_layout};
		Class<?>[] screens = {InfoEditActivity.class, XgmmActivity.class, DownloadManagerActivity.class,
				HelpActivity.class, YjjyActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			// nextScreen is given the class expected for this row, so a row that starts the wrong
			// screen fails here.
			Intent next = nextScreen(screens[i]);
			// Only the help screen is actually built, to read its text; the other started screens
			// are just checked by class.
			if (screens[i] == HelpActivity.class) {
				HelpActivity help = open(HelpActivity.class, next);
				assertTrue(shownText(help).contains("个人中心"));
			}
		}
		click(home, R.id.grzx_jstz_layout);
		// This row starts no screen; it only shows a toast naming a settings path.
		assertEquals("设置-系统设置-接收通知", toast());

		click(home, R.id.grzx_quit_layout);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出？", shadowOf(quit).getMessage().toString());
		// Presses the positive button, then idles the looper so the dismissal and the finish run
		// before the assertion.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
