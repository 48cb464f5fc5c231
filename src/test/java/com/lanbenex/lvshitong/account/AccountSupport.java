package com.lanbenex.lvshitong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.http.CommService;
import com.lanbenex.lvshitong.http.RegistService;
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.DBManager4Init;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Steps the account tests share: what a user types and taps, and what comes back. */
final class AccountSupport {
	private AccountSupport() {
	}

	/** Seeded lawyers of the stand-in (stubs/server/seed.xml); tests only read them. */
	static final String ZHANG = "440104198503150019", ZHANG_PW = "lawyer123";
	static final String LI = "440106199007080020", LI_PW = "080020";
	static final String WANG = "440105198809220039";

	static void waitUntil(Callable<Boolean> cond) throws Exception {
		TestServer.waitUntil(cond);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text the screen shows, one per line. */
	static String shownText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until a screen of class c is started (by any screen) and returns its intent. */
	static Intent nextScreen(final Class<?> c) throws Exception {
		final Intent[] got = new Intent[1];
		waitUntil(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
					got[0] = i;
					return true;
				}
			}
			return false;
		});
		return got[0];
	}

	/** The next screen the activity started for a result. */
	static IntentForResult startedForResult(Activity a) {
		IntentForResult f;
		do {
			f = shadowOf(a).getNextStartedActivityForResult();
			assertNotNull("no screen started for a result", f);
		} while (f.requestCode < 0);
		return f;
	}

	/** Opens the screen the intent names, as Android would. */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The position of the list row that shows text. */
	static int positionOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Map && ((Map<?, ?>) o).containsValue(text)) {
				return i;
			}
		}
		throw new AssertionError("no " + text + " in the list");
	}

	/** The login screen: types the account, password and the captcha it shows, and taps 登录. */
	static void logIn(MainActivity main, String zjhm, String yhkl) {
		type(main, R.id.login_zjhm, zjhm);
		type(main, R.id.login_yhkl, yhkl);
		type(main, R.id.login_yzm, Code.getInstance().getCode());
		click(main, R.id.btn_login);
	}

	/** Taps the screen's 获取验证码 and returns the code the SMS brings (the one the app was sent back). */
	static String smsCode(final Activity a, int button) throws Exception {
		click(a, button);
		waitUntil(() -> !"".equals(ReflectionHelpers.getField(a, "dxyzm")));
		return ReflectionHelpers.getField(a, "dxyzm");
	}

	/** The region list in the local base data, loaded as the start screen loads it. */
	static List<Map<String, String>> loadRegions() {
		Map<String, Object> res = CommService.initConfigdata("XZQH");
		@SuppressWarnings("unchecked")
		List<Map<String, String>> list = (List<Map<String, String>>) res.get("lbList");
		DBManager4Init m = new DBManager4Init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = m.getWDb();
		m.addConfigdata(list, "xzqh", db);
		m.closeDB(db);
		return list;
	}

	/** A picture file on the device's storage, as a camera or the gallery leaves it. */
	static File picture(String name, int w, int h) throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis() % 1000000L * 100);

	/** A new ID number (18 digits) no other test uses. */
	static String newId() {
		return "44010119" + String.format("%010d", SERIAL.incrementAndGet());
	}

	/**
	 * A new lawyer the court has approved, registered at the stand-in (tests that change an account
	 * use one of these, so the seeded accounts stay as they are for every test class). A null
	 * password means the last six digits of the ID number.
	 */
	static String newLawyer(String yhkl, String phone) throws Exception {
		String zjhm = newId();
		if (yhkl == null) {
			yhkl = zjhm.substring(zjhm.length() - 6);
		}
		File sfz = picture("sfz_" + zjhm + ".png", 40, 30), zyz = picture("zyz_" + zjhm + ".png", 50, 30);
		System.setProperty("court.autoApprove", "true");
		try {
			Map<String, String> r = RegistService.getRegistInfo("440104", "测试律师", yhkl, zjhm, "Z" + zjhm, phone,
					"广州市越秀区测试路1号", sfz.getPath(), zyz.getPath(), "测试律师事务所", "510000", "19900101",
					"09_00003-1");
			assertEquals("true", r.get("code"));
		} finally {
			System.clearProperty("court.autoApprove");
		}
		return zjhm;
	}

	/** Logs in from the login screen and returns the intent of the screen c that login goes to. */
	static Intent logInFromStart(String zjhm, String yhkl, Class<?> c) throws Exception {
		MainActivity main = open(MainActivity.class);
		logIn(main, zjhm, yhkl);
		return nextScreen(c);
	}
}
