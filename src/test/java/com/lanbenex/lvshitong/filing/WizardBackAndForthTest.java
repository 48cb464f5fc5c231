/*
 * Walks the filing wizard forward and back under Robolectric and checks what each step keeps in
 * its fields, its views and the DBManager tables, and what discarding a draft removes. The private
 * builders each log in with start() and push a new filing to a known step: asParty and atParties
 * stop at the parties' step, and atAgents builds on atParties to reach the agents' step. Errors
 * are checked through the latest toast and through the title staying put. Database checks come
 * right after a forward, which the tests use as the point where a step's rows are stored.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static com.lanbenex.lvshitong.filing.FilingSupport.applicant;
import static com.lanbenex.lvshitong.filing.FilingSupport.attach;
import static com.lanbenex.lvshitong.filing.FilingSupport.back;
import static com.lanbenex.lvshitong.filing.FilingSupport.click;
import static com.lanbenex.lvshitong.filing.FilingSupport.completeAgent;
import static com.lanbenex.lvshitong.filing.FilingSupport.court;
import static com.lanbenex.lvshitong.filing.FilingSupport.dialog;
import static com.lanbenex.lvshitong.filing.FilingSupport.forward;
import static com.lanbenex.lvshitong.filing.FilingSupport.newFiling;
import static com.lanbenex.lvshitong.filing.FilingSupport.person;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.texts;
import static com.lanbenex.lvshitong.filing.FilingSupport.type;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.wlsa.WangshangLiAnActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the filing steps keep when the user goes back and forth, deletes, or discards. */
@RunWith(AppTestRunner.class)
public class WizardBackAndForthTest {
	/**
	 * ID_A is used for every plaintiff and ID_B for every defendant the tests add through
	 * person().
	 */
	private static final String ID_A = "440104197903030011";
	private static final String ID_B = "440103198206060029";

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void stepOneKeepsTheTypedDescriptionAndRefusesABadIdNumber() {
		start();
		// R.id.ms chooses a civil filing in the type dialog.
		WangshangLiAnActivity w = newFiling(R.id.ms);
		court(w, "民间借贷纠纷");
		// Choosing the cause prefills the description with the cause name.
		assertEquals("民间借贷纠纷", text(w, R.id.lasq_ayms));
		// applicant() fills step one and replaces that prefilled description.
		applicant(w, "请求返还借款20万元");
		// An ID number that fails the format check gives the toast and keeps step one;
		// FilingSupport.ZJHM passes.
		type(w, R.id.lasq_sfzh, "440104198503150018");
		forward(w);
		assertEquals("身份证格式错误！", ShadowToast.getTextOfLatestToast());
		assertEquals("立案申请", text(w, R.id.title));
		type(w, R.id.lasq_sfzh, FilingSupport.ZJHM);
		forward(w);
		assertEquals("当事人信息", text(w, R.id.title));
		back(w);
		// Going back shows the typed description, not the cause name again.
		assertEquals("请求返还借款20万元", text(w, R.id.lasq_ayms));
	}

	@Test
	public void theApplicantFilingAsAPartyIsListedOnceWhenStepTwoIsRevisited() {
		WangshangLiAnActivity w = asParty(R.id.ms, "民间借贷纠纷");
		// asParty has filed as a party, so the applicant appears as the only plaintiff row,
		// carrying the login name.
		ViewGroup plaintiffs = (ViewGroup) w.findViewById(R.id.dsrxx_yglayout);
		assertEquals(1, plaintiffs.getChildCount());
		assertTrue(texts(plaintiffs).contains("张明"));
		person(w, R.id.dsrxx_bg_zj, "黄志明", ID_B);
		forward(w);
		assertEquals("代理人信息", text(w, R.id.title));
		back(w);
		plaintiffs = (ViewGroup) w.findViewById(R.id.dsrxx_yglayout);
		// Coming back to the parties' step must not add the applicant row a second time.
		assertEquals(1, plaintiffs.getChildCount());
		forward(w);
		// After the next forward the table holds exactly the applicant and the defendant.
		assertEquals(2, new DBManager(app()).queryDsrAll().size());
	}

	/** A filing of a type and cause in which the lawyer files as a party, at its step 2. */
	private static WangshangLiAnActivity asParty(int type, String cause) {
		start();
		WangshangLiAnActivity w = newFiling(type);
		court(w, cause);
		applicant(w, "请求返还借款");
		((RadioGroup) w.findViewById(R.id.lasq_lasf)).check(R.id.lasq_lasf_1);
		forward(w);
		return w;
	}

	/** A civil filing at its parties' step. */
	private static WangshangLiAnActivity atParties() {
		start();
		WangshangLiAnActivity w = newFiling(R.id.ms);
		court(w, "民间借贷纠纷");
		applicant(w, "请求返还借款");
		forward(w);
		return w;
	}

	/** A civil filing with a plaintiff and a defendant, at its agents' step. */
	private static WangshangLiAnActivity atAgents() {
		WangshangLiAnActivity w = atParties();
		person(w, R.id.dsrxx_yg_zj, "刘伟", ID_A);
		person(w, R.id.dsrxx_bg_zj, "黄志明", ID_B);
		forward(w);
		return w;
	}

	/** Filing an enforcement as a party, the lawyer is listed as its applicant, not as a plaintiff. */
	@Test
	public void theApplicantFilingAnEnforcementAsAPartyIsItsApplicant() {
		// R.id.xs with an enforcement cause: the applicant added as a party is expected with ssdw
		// 申请人.
		WangshangLiAnActivity w = asParty(R.id.xs, "民事判决执行");
		person(w, R.id.dsrxx_bg_zj, "黄志明", ID_B);
		forward(w);
		assertEquals("申请人", new DBManager(app()).queryDsrYgAll().get(0).getSsdw());
	}

	@Test
	public void anAgentStaysUntilItsDeleteIsConfirmedAndAnEditedOneCanBeDeleted() {
		WangshangLiAnActivity w = atAgents();
		// Fills the agent at index 0 so that forward is not refused for an incomplete agent.
		completeAgent(w, 0);
		click(((ViewGroup) w.findViewById(R.id.dlrlayout)).getChildAt(0), R.id.dlr_delete);
		// btn_2 on the confirmation leaves the agent in place, so forward passes and one agent is
		// still stored.
		click(dialog(), R.id.btn_2);
		forward(w);
		assertEquals("诉讼材料", text(w, R.id.title));
		assertEquals(1, new DBManager(app()).queryDlrAll().size());

		back(w);
		completeAgent(w, 0);
		click(((ViewGroup) w.findViewById(R.id.dlrlayout)).getChildAt(0), R.id.dlr_delete);
		// btn_1 confirms the delete; with no agent left, forward shows 请添加代理人 and stays on the
		// agents' step.
		click(dialog(), R.id.btn_1);
		forward(w);
		assertEquals("请添加代理人", ShadowToast.getTextOfLatestToast());
		assertEquals("代理人信息", text(w, R.id.title));
	}

	/** 修改 a second time opens a party or an agent with what the first 修改 saved. */
	@Test
	public void anEditedPartyOrAgentOpensAgainWithItsEdits() {
		WangshangLiAnActivity w = atParties();
		person(w, R.id.dsrxx_yg_zj, "刘伟", ID_A);
		ViewGroup plaintiffs = (ViewGroup) w.findViewById(R.id.dsrxx_yglayout);
		click(plaintiffs.getChildAt(0), R.id.dsr_update);
		// dialog() is called again each time so it returns the edit dialog currently shown.
		type(dialog(), R.id.dialog_dsrxx_lxdh, "13900139000");
		click(dialog(), R.id.dialog_dsrxx_save);
		click(plaintiffs.getChildAt(0), R.id.dsr_update);
		// Reopening the same row must show the new phone number, so the update dialog loads what
		// the first save stored.
		assertEquals("13900139000", text(dialog().getWindow().getDecorView(), R.id.dialog_dsrxx_lxdh));
		// Closes the dialog without saving before the defendant is added.
		dialog().dismiss();
		person(w, R.id.dsrxx_bg_zj, "黄志明", ID_B);
		forward(w);
		completeAgent(w, 0);
		click(((ViewGroup) w.findViewById(R.id.dlrlayout)).getChildAt(0), R.id.dlr_update);
		// The firm that completeAgent entered is shown when the agent's edit dialog is opened
		// again.
		assertEquals("广东明正律师事务所", text(dialog().getWindow().getDecorView(), R.id.dlr_dwmc));
	}

	/** An extra material row added and left unsaved is gone after going back, and rows can be added again. */
	@Test
	public void anUnsavedExtraMaterialRowDoesNotStayBehindItsView() {
		WangshangLiAnActivity w = atAgents();
		completeAgent(w, 0);
		forward(w);
		assertEquals("诉讼材料", text(w, R.id.title));
		click(w, R.id.sscl_add);
		// Two clicks add two rows that are never saved.
		click(w, R.id.sscl_add);
		back(w);
		forward(w);
		assertEquals("诉讼材料", text(w, R.id.title));
		click(w, R.id.sscl_add);
		// After back and forward, one click must give exactly one row, so the two unsaved rows
		// were not restored.
		assertEquals(1, ((ViewGroup) w.findViewById(R.id.sscl_layout)).getChildCount());
	}

	@Test
	public void anEnforcementFilingKeepsEachFileUnderItsTypeWhenStepFiveIsRevisited() throws Exception {
		start();
		WangshangLiAnActivity w = newFiling(R.id.xs);
		court(w, "民事判决执行");
		applicant(w, "申请执行(2023)粤0104民初3456号民事判决");
		forward(w);
		// For an enforcement, the plaintiff side is labelled 申请人.
		assertEquals("申请人", text(w, R.id.dsrxx_ssdw_1));
		person(w, R.id.dsrxx_yg_zj, "刘伟", ID_A);
		person(w, R.id.dsrxx_bg_zj, "黄志明", ID_B);
		forward(w);
		completeAgent(w, 0);
		forward(w);
		// An enforcement goes to the 执行依据 step where a civil case has 诉讼材料.
		assertEquals("执行依据", text(w, R.id.title));
		type(w, R.id.zxyj_mainedittext, "请求强制执行判决确定的借款本金20万元");
		attach(w, w.findViewById(R.id.zxyj_sqzxs_select), "申请执行书.txt");
		attach(w, w.findViewById(R.id.zxyj_dsrsfzm_select), "申请人身份证.txt");
		attach(w, w.findViewById(R.id.zxyj_sxcpaj_select), "民事判决书.txt");
		attach(w, w.findViewById(R.id.zxyj_zxxscl_select), "财产线索.txt");
		// The file name views' tags hold the upload ids; they are read before leaving the step so
		// they can be compared after coming back.
		Object sqzxs = w.findViewById(R.id.zxyj_sqzxs_wjmc).getTag();
		Object dsrsfzm = w.findViewById(R.id.zxyj_dsrsfzm_wjmc).getTag();
		forward(w);
		assertEquals("立案提交", text(w, R.id.title));

		back(w);
		assertEquals("申请执行书.txt", text(w, R.id.zxyj_sqzxs_wjmc));
		// The same tags after going back show that each file was reloaded under its own type, with
		// no swap.
		assertEquals(sqzxs, w.findViewById(R.id.zxyj_sqzxs_wjmc).getTag());
		assertEquals(dsrsfzm, w.findViewById(R.id.zxyj_dsrsfzm_wjmc).getTag());
		forward(w);
		List<String> stored = new ArrayList<String>();
		// Reads the materials stored for type "51" and flattens each to type:id:name, so each file
		// can be matched with its own type and id.
		for (HashMap<String, Object> cl : new DBManager(app()).queryClAll("51")) {
			stored.add(cl.get("wjlx") + ":" + cl.get("wjmm") + ":" + cl.get("wjmc"));
		}
		assertTrue(stored.toString(), stored.contains("申请执行书:" + sqzxs + ":申请执行书.txt")
				&& stored.contains("当事人身份证明:" + dsrsfzm + ":申请人身份证.txt"));

		((CheckBox) w.findViewById(R.id.checkBox1)).setChecked(true);
		// Submitting after the revisit must still succeed.
		forward(w);
		waitFor("the submission", () -> w.isFinishing());
		assertEquals("提交立案成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discardingADraftWipesIt() {
		WangshangLiAnActivity w = atAgents();
		// The history button on a draft asks whether to discard it, and the positive button
		// confirms.
		click(w, R.id.history);
		((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued work so the finish and the wipe have happened before the checks.
		FilingSupport.idle();
		assertTrue(w.isFinishing());
		// The parties table is empty, and the stored cause and filing type are both reset to "".
		assertEquals(0, new DBManager(app()).queryDsrAll().size());
		assertEquals("", w.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).getString("sqay", null));
		assertEquals("", w.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).getString("lasqtype", null));
	}
}
