/*
 * Checks three outcomes of logging in from MainActivity. An account with no phone goes to
 * InfoEditActivity with a toast, and an account whose password is still the last six digits of its
 * ID goes to XgmmActivity. A remembered account must reappear in the login form the next time.
 * Both redirects carry fromLogin set to "1".
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.geren.InfoEditActivity;
import com.lanbenex.lvshitong.geren.XgmmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Where login sends a lawyer, and the remembered account. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void anAccountWithoutAPhoneGoesToProfileEditing() throws Exception {
		Intent next = logInFromStart(LI, LI_PW, InfoEditActivity.class);
		assertEquals("1", next.getStringExtra("fromLogin"));
		assertEquals("您在律师服务平台的注册信息缺少手机号，请补全！", toast());
	}

	@Test
	public void aPasswordStillTheLastSixIdDigitsGoesToPasswordChange() throws Exception {
		// With a null password the new lawyer keeps the default; for an ID ending in 123456, the
		// password to type is 123456.
		String id = newLawyer(null, "13722223333");
		String lastSix = id.substring(id.length() - 6);
		Intent next = logInFromStart(id, lastSix, XgmmActivity.class);
		assertEquals("1", next.getStringExtra("fromLogin"));
	}

	@Test
	public void theRememberedAccountIsFilledInNextTime() throws Exception {
		MainActivity main = open(MainActivity.class);
		// Ticks the remember-account option through its label before logging in.
		click(main, R.id.jzzh_text);
		logIn(main, ZHANG, ZHANG_PW);
		nextScreen(HomeActivity.class);
		// A successful login finishes MainActivity after starting HomeActivity.
		assertTrue(main.isFinishing());

		MainActivity again = open(MainActivity.class);
		// Only the ID is restored and the box stays ticked; the password field comes back empty.
		assertEquals(ZHANG, text(again, R.id.login_zjhm));
		assertEquals("", text(again, R.id.login_yhkl));
		assertTrue(((CheckBox) again.findViewById(R.id.jzzh)).isChecked());
	}
}
