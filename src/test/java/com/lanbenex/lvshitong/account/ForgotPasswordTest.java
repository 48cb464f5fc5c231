/*
 * Tests the forgotten-password screen WjmmActivity against the test server. It covers a successful
 * reset for a freshly created lawyer, then the messages for an ID with no lawyer behind it and for
 * the lawyer WANG, who is expected to be under review. The helpers newLawyer, smsCode, type, click
 * and waitUntil come from AccountSupport, and ask fills the four fields and submits.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.WjmmActivity;
import com.lanbenex.lvshitong.geren.XgmmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Forgotten password (MainActivity 忘记密码 → WjmmActivity) and its three outcomes. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void aResetPasswordLogsIn() throws Exception {
		// Creates a new lawyer with a known phone number, so the SMS code and the reset apply to
		// this account only.
		String id = newLawyer("secret88", "13733334444");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.wjmm);
		// Opens the screen from the Intent that MainActivity started, so the test follows the real
		// navigation.
		WjmmActivity w = open(WjmmActivity.class, nextScreen(WjmmActivity.class));
		type(w, R.id.sjhm, "13733334444");
		ask(w, id, "测试律师", "13733334444", smsCode(w, R.id.getyzm));
		waitUntil(() -> text(w, R.id.wjmmRst).startsWith("提交成功"));
		// the reset password is the last six digits of the ID, so login asks for a new one
		logInFromStart(id, id.substring(id.length() - 6), XgmmActivity.class);
	}

	@Test
	public void anUnknownLawyerAndOneUnderReviewAreToldSo() throws Exception {
		WjmmActivity w = open(WjmmActivity.class);
		type(w, R.id.sjhm, "13900139000");
		// One SMS code serves both submissions below, since the phone number stays the same.
		String code = smsCode(w, R.id.getyzm);
		ask(w, newId(), "无此人", "13900139000", code);
		waitUntil(() -> text(w, R.id.wjmmRst).equals("温馨提示：无此律信息，您可重新注册。"));
		// WANG is an existing lawyer from AccountSupport whose account gets the under-review
		// notice.
		ask(w, WANG, "王强", "13900139000", code);
		waitUntil(() -> text(w, R.id.wjmmRst).startsWith("温馨提示：您的律师账户当前处于审核状态"));
	}

	/**
	 * Fills the ID, name, phone and code, then submits. The phone is typed again even when it is
	 * already set, so each call leaves the form in a known state.
	 */
	private static void ask(WjmmActivity w, String id, String name, String phone, String code) {
		type(w, R.id.sfzhm, id);
		type(w, R.id.yhxm, name);
		type(w, R.id.sjhm, phone);
		type(w, R.id.yzm, code);
		click(w, R.id.xgmm_submit);
	}
}
