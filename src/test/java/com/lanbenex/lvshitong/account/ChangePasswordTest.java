/*
 * Changes a freshly registered lawyer's password and checks the screen's own refusals. The first
 * test goes home → personal tab → XgmmActivity, fills the old, new and repeated password and the
 * SMS code, and expects a return to login with fromGrxx "1" and both earlier screens finishing;
 * then the old password gets 密码错误 and only the new one reaches home. Each test registers its own
 * lawyer with a known password and phone, so the seeded accounts stay unchanged.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.geren.XgmmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Changing the password (个人中心 修改密码 → XgmmActivity → UserModify_Ls), then logging in again. */
@RunWith(AppTestRunner.class)
public class ChangePasswordTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void onlyTheNewPasswordLogsInAfterwards() throws Exception {
		String id = newLawyer("oldpass1", "13766667777");
		HomeActivity home = open(HomeActivity.class, logInFromStart(id, "oldpass1", HomeActivity.class));
		click(home, R.id.bt_geren);
		// Idles the looper so the personal tab's layout exists before its 修改密码 row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.grzx_xgmm_layout);
		XgmmActivity x = open(XgmmActivity.class, nextScreen(XgmmActivity.class));
		// The phone number given at registration must be shown, since the SMS code goes there.
		assertEquals("13766667777", text(x, R.id.sjhm));
		type(x, R.id.xgmm_mm1, "oldpass1");
		type(x, R.id.xgmm_mm2, "newpass2");
		type(x, R.id.xgmm_mm3, "newpass2");
		type(x, R.id.yzm, smsCode(x, R.id.getyzm));
		click(x, R.id.xgmm_submit);
		Intent back = nextScreen(MainActivity.class);
		assertEquals("1", back.getStringExtra("fromGrxx"));
		assertTrue(x.isFinishing());
		assertTrue(home.isFinishing());

		MainActivity main = open(MainActivity.class, back);
		logIn(main, id, "oldpass1");
		waitUntil(() -> "密码错误".equals(toast()));
		logIn(main, id, "newpass2");
		nextScreen(HomeActivity.class);
	}

	@Test
	public void aWrongOldPasswordOrMismatchIsRefusedOnThePhone() throws Exception {
		String id = newLawyer("oldpass3", "13777778888");
		logInFromStart(id, "oldpass3", HomeActivity.class);
		XgmmActivity x = open(XgmmActivity.class);
		type(x, R.id.xgmm_mm1, "guess000");
		type(x, R.id.xgmm_mm2, "newpass4");
		type(x, R.id.xgmm_mm3, "newpass4");
		click(x, R.id.xgmm_submit);
		// The toast is read right after the click with no wait, so this check happens on the click
		// itself, not through the server.
		assertEquals("原始密码错误，请重新输入", toast());
		type(x, R.id.xgmm_mm1, "oldpass3");
		// mm2 still holds newpass4, so only the repeat differs and the mismatch message is
		// expected.
		type(x, R.id.xgmm_mm3, "newpass5");
		click(x, R.id.xgmm_submit);
		assertEquals("两次密码不相同", toast());
	}
}
