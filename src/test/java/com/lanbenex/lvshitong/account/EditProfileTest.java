/*
 * Edits a fresh lawyer's profile and checks that the values reach both the local preferences and
 * the test court server. The region list is loaded first, so the region name shown and the region
 * popup have data. The screen starts from the registration values, a region is picked from the
 * popup and the other fields typed, then saving with an SMS code finishes the screen. Clearing the
 * preferences and logging in again shows the server kept the changes, since login fills them back
 * in.
 */
package com.lanbenex.lvshitong.account;

import static com.lanbenex.lvshitong.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.geren.InfoEditActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Editing the profile (home 个人信息 → InfoEditActivity → UserModify_Ls). */
@RunWith(AppTestRunner.class)
public class EditProfileTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void newValuesAreStoredHereAndAtTheCourt() throws Exception {
		String id = newLawyer("secret99", "13744445555");
		// Stores the xzqh rows that turn the registered region code 440104 into the 越秀区 checked
		// below.
		loadRegions();
		HomeActivity home = open(HomeActivity.class, logInFromStart(id, "secret99", HomeActivity.class));
		// Idles the looper so home has shown the user's name before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("测试律师", text(home, R.id.username));
		click(home, R.id.link_grxx);
		InfoEditActivity e = open(InfoEditActivity.class, nextScreen(InfoEditActivity.class));
		assertEquals("越秀区", text(e, R.id.grxx_szd));
		assertEquals("测试律师事务所", text(e, R.id.grxx_lsmc));
		// the password changes through 修改密码 only
		assertFalse(e.findViewById(R.id.grxx_yhkl).isShown() || e.findViewById(R.id.grxx_yhklcfm).isShown());

		click(e, R.id.grxx_szd);
		ListView regions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		// Picks row 4 of the popup's region list with no view; the test expects 天河区, stored as
		// 440106.
		regions.performItemClick(null, 4, 0);
		assertEquals("天河区", text(e, R.id.grxx_szd));
		type(e, R.id.grxx_lsmc, "广东新律师事务所");
		type(e, R.id.grxx_sjh, "13755556666");
		type(e, R.id.grxx_mail, "new@example.com");
		type(e, R.id.grxx_lxdz, "广州市天河区新路2号");
		type(e, R.id.grxx_yzbm, "510620");
		type(e, R.id.grxx_yzm, smsCode(e, R.id.grxx_getyzm));
		click(e, R.id.grxx_save);
		// Saving goes through a background request, so the test waits for the screen to finish
		// before reading the toast and preferences.
		waitUntil(() -> e.isFinishing());
		assertEquals("修改成功", toast());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lvshitong", Context.MODE_PRIVATE);
		assertEquals("440106", prefs.getString("xzqh", ""));
		assertEquals("广东新律师事务所", prefs.getString("dwmc", ""));

		// the court has them too: the next login brings them back
		prefs.edit().clear().commit();
		logInFromStart(id, "secret99", HomeActivity.class);
		assertEquals("440106", prefs.getString("xzqh", ""));
		assertEquals("广东新律师事务所", prefs.getString("dwmc", ""));
		assertEquals("13755556666", prefs.getString("yhsjh", ""));
		assertEquals("new@example.com", prefs.getString("email", ""));
		assertEquals("广州市天河区新路2号", prefs.getString("yhdz", ""));
		assertEquals("510620", prefs.getString("yzbm", ""));
	}
}
