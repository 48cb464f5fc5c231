/*
 * Robolectric tests of the filing wizard WangshangLiAnActivity, resumed from a draft the tests
 * build themselves. draft() first runs start() for the base data and login, then writes the step-0
 * choices into the "wangshanglian" preferences. Through DBManager it stores three parties, one
 * agent and the required files, each uploaded first, and then builds the activity. forwardTo walks
 * the wizard with 下一步 to a named step and fills step 1 on the way. Each test then acts on that
 * step and checks the title, the stored materials, a preference or the rebuilt views.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static com.lanbenex.lvshitong.filing.FilingSupport.applicant;
import static com.lanbenex.lvshitong.filing.FilingSupport.attach;
import static com.lanbenex.lvshitong.filing.FilingSupport.back;
import static com.lanbenex.lvshitong.filing.FilingSupport.click;
import static com.lanbenex.lvshitong.filing.FilingSupport.dialog;
import static com.lanbenex.lvshitong.filing.FilingSupport.forward;
import static com.lanbenex.lvshitong.filing.FilingSupport.idle;
import static com.lanbenex.lvshitong.filing.FilingSupport.listIn;
import static com.lanbenex.lvshitong.filing.FilingSupport.newFiling;
import static com.lanbenex.lvshitong.filing.FilingSupport.rowOf;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.tap;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.ParseXmlService;
import com.lanbenex.lvshitong.wlsa.Dlr;
import com.lanbenex.lvshitong.wlsa.Dsr;
import com.lanbenex.lvshitong.wlsa.WangshangLiAnActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** A filing resumed from a saved draft, step by step on the way to the submit. */
@RunWith(AppTestRunner.class)
public class DraftFilingTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/**
	 * The draft an earlier visit left: court and cause, plaintiffs 刘伟 and 陈晓东, a company as defendant,
	 * the lawyer as agent of 陈晓东, and the required files, uploaded.
	 */
	private static ActivityController<WangshangLiAnActivity> draft(String lasqtype) throws Exception {
		// start() has to come first: it mounts external storage for the uploads and stores the
		// lawyer's login that the wizard runs under.
		start();
		// Only "21" counts as civil; any other type, such as the "51" used below, gets the
		// enforcement roles, cause and file list.
		boolean civil = lasqtype.equals("21");
		app().getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).edit().putString("lasqtype", lasqtype)
				.putString("fyid", "广州市中级人民法院").putString("slfyid", "440100")
				.putString("sqay", civil ? "民间借贷纠纷" : "民事判决执行").putString("lasf", "FLGZZ")
				.putString("sfydlr", "true").putString("ssyly", "请求返还借款20万元").commit();
		DBManager db = new DBManager(app());
		String[] roles = civil ? new String[] {"原告", "被告"} : new String[] {"申请人", "被执行人"};
		Dsr a = new Dsr("自然人", "刘伟", "440104197903030011", "1979-03-03", "13600136000", "男性", "中国（大陆）", "群众",
				roles[0], "汉族", "510030", "大学本科", "广州市越秀区中山五路50号");
		Dsr b = new Dsr("自然人", "陈晓东", "11010519491231002X", "1949-12-31", "13500135000", "男性", "中国（大陆）", "群众",
				roles[0], "汉族", "510000", "大学本科", "广州市越秀区北京路1号");
		Dsr c = new Dsr("法人", "黄志明贸易有限公司", "020-81110000", roles[1], "广州市海珠区工业大道南300号", "黄志明",
				"中华人民共和国居民身份证", "440103198206060029");
		// The xh values fix the party order: 刘伟 0, 陈晓东 1, the company 2. The removal test deletes
		// the first plaintiff row and the summary test counts these rows, so both depend on this
		// order.
		a.setXh("0");
		b.setXh("1");
		c.setXh("2");
		db.addDsr(new ArrayList<Dsr>(Arrays.asList(a, b, c)));
		Dlr agent = new Dlr("法律工作者", "1", "张明", "广东明正律师事务所", "13800138000", "中华人民共和国居民身份证",
				FilingSupport.ZJHM, "广州市越秀区东风中路123号");
		agent.setXh("0");
		db.addDlr(new ArrayList<Dlr>(Arrays.asList(agent)));
		// A civil draft stores three required files and an enforcement draft four; the summary
		// test expects the three of "21".
		String[] files = civil ? new String[] {"起诉状", "当事人身份证明", "证据材料"}
				: new String[] {"当事人身份证明", "申请执行书", "生效裁判文书", "财产线索"};
		for (String f : files) {
			// Each file is uploaded before its row is stored, so the row carries the code the
			// server returned, which stored() reads back as wjmm.
			db.addClNecessary(f, upload(f + ".txt"), f + ".txt", lasqtype);
		}
		// The database is closed before the activity is built.
		db.closeDB();
		// setup() carries the activity through create, start and resume; the caller gets the
		// controller so it can still add rows or drive the lifecycle.
		return Robolectric.buildActivity(WangshangLiAnActivity.class).setup();
	}

	/**
	 * Writes a small UTF-8 file into external storage and uploads it; the result is the code from
	 * the server's reply, stored as that file's wjmm.
	 */
	private static String upload(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(("材料：" + name).getBytes(StandardCharsets.UTF_8));
		}
		return ParseXmlService.upload(f.getPath()).code;
	}

	/** 下一步 until the given step (filling the passwords of step 1, which the draft does not keep). */
	private static void forwardTo(WangshangLiAnActivity w, String step) {
		// The cap of six presses keeps a wizard that never reaches the step from looping forever;
		// the assertEquals below then fails showing the title actually reached.
		for (int i = 0; i < 6 && !step.equals(text(w, R.id.title)); i++) {
			// 立案申请 is checked on each pass because the draft keeps no passwords there, and forward
			// would stop at that step without them.
			if (text(w, R.id.title).equals("立案申请")) {
				applicant(w, "请求返还借款20万元");
			}
			forward(w);
		}
		assertEquals(step, text(w, R.id.title));
	}

	/**
	 * One "wjlx:wjmm:wjmc" string per stored row of the type, in the order queryClAll returns
	 * them, for example "起诉状:<upload code>:起诉状.txt".
	 */
	private static List<String> stored(String lasqtype) {
		List<String> out = new ArrayList<String>();
		for (HashMap<String, Object> cl : new DBManager(app()).queryClAll(lasqtype)) {
			out.add(cl.get("wjlx") + ":" + cl.get("wjmm") + ":" + cl.get("wjmc"));
		}
		return out;
	}

	/** The civil cause tree depends on the court: the 广州 court offers no intellectual-property cause. */
	@Test
	public void theCausePickerOffersTheTreeOfTheShownCourt() {
		// No draft here: newFiling goes through the list's 新申请 dialog with 民事, so the wizard
		// starts at step 0 with the court it shows by default.
		start();
		WangshangLiAnActivity w = newFiling(R.id.ms);
		assertEquals("广州市中级人民法院", text(w, R.id.textview_tjfy));
		tap(w.findViewById(R.id.textview_sjay));
		ListView causes = listIn(dialog().getWindow().getDecorView());
		// rowOf gives -1 when no row contains the text, so >= 0 means the cause is offered and -1
		// means it is absent.
		assertTrue(rowOf(causes, "民间借贷纠纷") >= 0);
		assertEquals(-1, rowOf(causes, "侵害商标权纠纷"));
	}

	@Test
	public void anEnforcementFilingWithAnEmptyExtraMaterialRowIsSubmitted() throws Exception {
		WangshangLiAnActivity w = draft("51").get();
		forwardTo(w, "执行依据");
		// Adds an extra material row and leaves it empty; the next forward must still reach 立案提交
		// rather than reject the row.
		click(w, R.id.zxyj_add);
		forward(w);
		assertEquals("立案提交", text(w, R.id.title));
		((CheckBox) w.findViewById(R.id.checkBox1)).setChecked(true);
		forward(w);
		// The submission ends by finishing the activity, and the toast checked next is the app's
		// success message.
		waitFor("the submission", () -> w.isFinishing());
		assertEquals("提交立案成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledPickKeepsTheFileAndARequiredFileLeavesTheExtraRowAlone() throws Exception {
		// The controller is kept so an extra 证据材料 row can be stored before the activity is taken
		// and walked to the materials step.
		ActivityController<WangshangLiAnActivity> c = draft("21");
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("wjlx", "证据材料");
		extra.put("wjmm", upload("借条.txt"));
		extra.put("wjmc", "借条.txt");
		// Stored under "21" after the three required rows, so stored("21") then has four entries,
		// and index 3 is this extra row.
		new DBManager(app()).addCl(new ArrayList<HashMap<String, Object>>(Arrays.asList(extra)), "21");
		WangshangLiAnActivity w = c.get();
		forwardTo(w, "诉讼材料");
		List<String> before = stored("21");

		// The select button on the first extra row and then the 起诉状 button each open a picker that
		// is cancelled; neither may change a stored row.
		click(((ViewGroup) w.findViewById(R.id.sscl_layout)).getChildAt(0), R.id.sscl_item_select);
		dialog().cancel();
		click(w, R.id.sscl_qsz_select);
		dialog().cancel();
		// Runs what the cancels posted before attach clicks its own select button.
		idle();
		attach(w, w.findViewById(R.id.sscl_dsrsfzm_select), "身份证.txt");
		forward(w);
		assertEquals("立案提交", text(w, R.id.title));
		List<String> after = stored("21");
		// Indices follow insertion order: 0 is 起诉状 and must be unchanged, 1 is 当事人身份证明 and must
		// now name the attached file, 3 is the extra row and must be unchanged.
		assertEquals(before.get(0), after.get(0));
		assertTrue(after.get(1), after.get(1).endsWith(":身份证.txt"));
		assertEquals(before.get(3), after.get(3));
	}

	@Test
	public void agentsAreSavedAgainAfterTheStepWasSkippedOnce() throws Exception {
		WangshangLiAnActivity w = draft("21").get();
		forwardTo(w, "代理人信息");
		// Skipping the agents step goes straight to 诉讼材料 and sets sfydlr to "false" in the
		// preferences.
		click(w, R.id.dlr_skip);
		assertEquals("诉讼材料", text(w, R.id.title));
		assertEquals("false", w.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).getString("sfydlr", null));
		// Back returns to the agents step; the forward press then saves the agents again, which
		// sets sfydlr back to "true".
		back(w);
		forward(w);
		assertEquals("true", w.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).getString("sfydlr", null));
	}

	@Test
	public void anAgentStaysWithItsPartyWhenAnEarlierPartyIsRemoved() throws Exception {
		WangshangLiAnActivity w = draft("21").get();
		forwardTo(w, "当事人信息");
		// Deletes the first plaintiff row (刘伟) and confirms with btn_1. The agent drafted for 陈晓东
		// must still name him, not whichever party now sits at his old position.
		click(((ViewGroup) w.findViewById(R.id.dsrxx_yglayout)).getChildAt(0), R.id.dsr_delete);
		click(dialog(), R.id.btn_1);
		forward(w);
		assertEquals("代理人信息", text(w, R.id.title));
		assertEquals("陈晓东", text(w, R.id.dlr_dldsr));
	}

	/** Draft 21 at the given step, after the app went to the background and came back. */
	private static WangshangLiAnActivity backgroundedAt(String step) throws Exception {
		ActivityController<WangshangLiAnActivity> c = draft("21");
		WangshangLiAnActivity w = c.get();
		forwardTo(w, step);
		// Pausing and stopping, then restarting and resuming, is how the test models the app
		// leaving the foreground and coming back; idle() then runs whatever the resume posted.
		c.pause().stop();
		c.restart().resume();
		idle();
		return w;
	}

	@Test
	public void theSummaryStepSurvivesTheAppGoingToTheBackground() throws Exception {
		WangshangLiAnActivity w = backgroundedAt("立案提交");
		// The summary has to be rebuilt from the draft: three materials and three parties, the
		// counts that draft("21") stored.
		assertEquals(3, ((ViewGroup) w.findViewById(R.id.latj_cl_layout)).getChildCount());
		assertEquals(3, ((ViewGroup) w.findViewById(R.id.latj_dsr_layout)).getChildCount());
	}

	@Test
	public void thePartiesStepSurvivesTheAppGoingToTheBackground() throws Exception {
		WangshangLiAnActivity w = backgroundedAt("当事人信息");
		// Two plaintiffs (刘伟, 陈晓东) on the plaintiff side and the company as the only defendant.
		assertEquals(2, ((ViewGroup) w.findViewById(R.id.dsrxx_yglayout)).getChildCount());
		assertEquals(1, ((ViewGroup) w.findViewById(R.id.dsrxx_bglayout)).getChildCount());
	}

	@Test
	public void aFifteenCharacterIdWithLettersForTheYearGivesNoBirthDate() throws Exception {
		WangshangLiAnActivity w = draft("21").get();
		forwardTo(w, "当事人信息");
		click(w, R.id.dsrxx_yg_zj);
		Dialog p = dialog();
		View id = p.findViewById(R.id.dialog_dsrxx_sfzh);
		View name = p.findViewById(R.id.dialog_dsrxx_name);
		// The birth date is checked only after focus moves from the ID field to the name field.
		// The 15-digit number 440104850315001 holds 850315 at digits 7 to 12, which gives
		// 1985-03-15.
		id.requestFocus();
		FilingSupport.type(p, R.id.dialog_dsrxx_sfzh, "440104850315001");
		name.requestFocus();
		assertEquals("1985-03-15", text(p.getWindow().getDecorView(), R.id.dialog_dsrxx_csrq));
		id.requestFocus();
		// With letters where the year digits stand, no date can be read: the birth date field is
		// left empty and the dialog stays open.
		FilingSupport.type(p, R.id.dialog_dsrxx_sfzh, "440104AB0315001");
		name.requestFocus();
		assertTrue(p.isShowing());
		assertEquals("", text(p.getWindow().getDecorView(), R.id.dialog_dsrxx_csrq));
	}
}
