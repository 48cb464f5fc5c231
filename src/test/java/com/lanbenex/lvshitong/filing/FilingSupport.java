package com.lanbenex.lvshitong.filing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.http.AjcxService;
import com.lanbenex.lvshitong.http.CommService;
import com.lanbenex.lvshitong.http.LoginService;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.wlsa.WangshangLiAnActivity;
import com.lanbenex.lvshitong.wlsa.WslalbActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the filing, file review and opinion tests. */
final class FilingSupport {
	/** The seeded lawyer 张明 (LS0001). */
	static final String ZJHM = "440104198503150019";
	static final String YHKL = "lawyer123";

	private FilingSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (the screens' threads post to it), or fails after 15 s. */
	static void waitFor(String what, BooleanSupplier cond) {
		TestServer.waitFor(what, cond);
	}

	/**
	 * What the app's start leaves behind for these screens, each through the service the start
	 * calls: the base data (WelcomeActivity), the login of the seeded lawyer (MainActivity) and his
	 * related cases (HomeActivity).
	 */
	@SuppressWarnings("unchecked")
	static Map<String, String> start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DBManager4Init m = new DBManager4Init(app());
		SQLiteDatabase db = m.getWDb();
		m.deleteConfigdata(db);
		for (String fl : new String[] {"WSLAZT", "DZJFL", "FYDM", "XZQH"}) {
			m.addConfigdata((List<Map<String, String>>) CommService.initConfigdata(fl).get("lbList"), fl.toLowerCase(), db);
		}
		Map<String, String> login = LoginService.loginAnJian(ZJHM, "1", YHKL, "");
		SharedPreferences.Editor e = app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit();
		for (String k : new String[] {"xyyhdm", "yhxm", "zjhm", "yhsjh"}) {
			e.putString(k, login.get(k));
		}
		e.commit();
		Map<String, Object> cases = AjcxService.getAnjianList(login.get("xyyhdm"), ZJHM, "0", "", "", "");
		m.deleteXgajh(db);
		m.addXgajh((List<Map<String, String>>) cases.get("ajList"), db);
		m.closeDB(db);
		return login;
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", d);
		return d;
	}

	/** A touch that ends on the view, for the fields that open a picker on ACTION_UP. */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	static void type(Dialog d, int id, String text) {
		type(d.getWindow().getDecorView(), id, text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static void click(Dialog d, int id) {
		click(d.getWindow().getDecorView(), id);
	}

	/** Pull to refresh on a CustomListView at its top: down, drag well past its header, let go. */
	static void pull(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 11, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 601, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 601, 0));
		idle();
	}

	/** Every text shown under the view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = listIn(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Position of the first row showing a text that contains part, or -1. */
	static int rowOf(ListView list, String part) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			for (String t : texts(a.getView(i, null, list))) {
				if (t.contains(part)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Taps the first row showing a text that contains part. */
	static void pick(ListView list, String part) {
		int i = rowOf(list, part);
		if (i < 0) {
			fail("no row shows " + part);
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Taps a row of the list in the latest dialog (the pickers). */
	static void pick(String part) {
		pick(listIn(dialog().getWindow().getDecorView()), part);
	}

	/**
	 * Attaches a file as the user does: the screen's select button, 本地文件 in the upload dialog,
	 * the file in FileBrowserActivity (which uploads it); the browser's result goes back to the
	 * screen that asked.
	 */
	static void attach(Activity screen, View select, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(("材料：" + name).getBytes(StandardCharsets.UTF_8));
		}
		select.performClick();
		idle();
		click(dialog(), R.id.local);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		pick((ListView) browser.findViewById(R.id.listview), name);
		waitFor("the upload of " + name, () -> browser.isFinishing());
		shadowOf(screen).receiveResult(intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		idle();
	}

	/** WslalbActivity's 新申请, then 民事 (R.id.ms) or 执行 (R.id.xs): the wizard it starts. */
	static WangshangLiAnActivity newFiling(int kind) {
		WslalbActivity list = Robolectric.buildActivity(WslalbActivity.class).setup().get();
		click(list, R.id.newApl);
		click(dialog(), kind);
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(WangshangLiAnActivity.class, next).setup().get();
	}

	static void forward(WangshangLiAnActivity w) {
		click(w, R.id.wsla_forward);
	}

	static void back(WangshangLiAnActivity w) {
		click(w, R.id.wsla_back);
	}

	/** Step 0 with the default court and the given cause; then on to step 1. */
	static void court(WangshangLiAnActivity w, String cause) {
		tap(w.findViewById(R.id.textview_sjay));
		pick(cause);
		forward(w);
	}

	/** Step 1 filled as it passes the checks (an enforcement filing also names its basis); not sent on. */
	static void applicant(WangshangLiAnActivity w, String ayms) {
		type(w, R.id.lasq_sjh, "13800138000");
		type(w, R.id.lasq_ayms, ayms);
		type(w, R.id.lasq_lacxmm, "cx1234");
		type(w, R.id.lasq_qrmm, "cx1234");
		type(w, R.id.lasq_ssbdje, "200000");
		if (w.findViewById(R.id.lasq_zxyj_layout).getVisibility() == View.VISIBLE) {
			tap(w.findViewById(R.id.lasq_zxyj));
			pick("民事判决书");
			type(w, R.id.lasq_zxyjwh, "(2023)粤0104民初3456号");
			type(w, R.id.lasq_zxyjdw, "广州市越秀区人民法院");
		}
	}

	/** Adds a natural person on the side of the given add button (dsrxx_yg_zj or dsrxx_bg_zj). */
	static void person(WangshangLiAnActivity w, int add, String name, String sfzh) {
		click(w, add);
		Dialog p = dialog();
		type(p, R.id.dialog_dsrxx_name, name);
		type(p, R.id.dialog_dsrxx_sfzh, sfzh);
		type(p, R.id.dialog_dsrxx_csrq, sfzh.substring(6, 10) + "-" + sfzh.substring(10, 12) + "-" + sfzh.substring(12, 14));
		type(p, R.id.dialog_dsrxx_lxdh, "13600136000");
		type(p, R.id.dialog_dsrxx_yzbm, "510030");
		tap(p.findViewById(R.id.dialog_dsrxx_whcd));
		pick("大学专科");
		type(p, R.id.dialog_dsrxx_dz, "广州市越秀区中山五路50号");
		click(p, R.id.dialog_dsrxx_save);
	}

	/** Completes the agent row at index i (its firm and address) through its 修改 dialog. */
	static void completeAgent(WangshangLiAnActivity w, int i) {
		View row = ((ViewGroup) w.findViewById(R.id.dlrlayout)).getChildAt(i);
		click(row, R.id.dlr_update);
		Dialog d = dialog();
		type(d, R.id.dlr_dwmc, "广东明正律师事务所");
		type(d, R.id.dlr_dz, "广州市越秀区东风中路123号");
		click(d, R.id.dlr_save);
	}
}
