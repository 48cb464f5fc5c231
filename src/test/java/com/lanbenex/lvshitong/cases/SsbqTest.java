/*
 * Tests the preservation form opened from a home grid cell: it is submitted with its files and
 * then read back in its history and detail. `filledForm` chooses the case whose number is `LSH`,
 * picks both parties and the first preservation and property types, and types the amount, the
 * matters and the property. Files go to two separate upload buttons, one for the application
 * document and one for supporting materials, and submission needs the application document. One
 * test clears the related cases after home opens but before the form opens.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Applying for preservation (grid cell 12), its history and its detail. */
@RunWith(AppTestRunner.class)
public class SsbqTest {
	/**
	 * `LSH` selects the case in the related-case list, and `AH` is the case number the detail is
	 * expected to show.
	 */
	static final String LSH = CaseFileSupport.LSH_0101, AH = "(2024)粤01民终1234号";

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** Case, parties and types picked from lists, amounts typed, the form's files attached. */
	static Activity filledForm() throws Exception {
		Activity ssbq = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SSBQ);
		ssbq.findViewById(R.id.ah).performClick();
		// Picks the index whose `lsh` matches, which relies on the picker following the order of
		// `xgajh()`.
		for (int i = 0; i < CaseFileSupport.xgajh().size(); i++)
			if (LSH.equals(CaseFileSupport.xgajh().get(i).get("lsh"))) GridFormSupport.pick(i);
		ssbq.findViewById(R.id.sqr).performClick();
		// The first party becomes the applicant and the second the respondent.
		GridFormSupport.pick(0);
		ssbq.findViewById(R.id.bsqr).performClick();
		GridFormSupport.pick(1);
		// The first entry is taken for both the preservation type and the property type.
		ssbq.findViewById(R.id.bqlx).performClick();
		GridFormSupport.pick(0);
		ssbq.findViewById(R.id.cclx).performClick();
		GridFormSupport.pick(0);
		((EditText) ssbq.findViewById(R.id.ccje)).setText("120000");
		((EditText) ssbq.findViewById(R.id.sqbqsx)).setText("冻结被申请人银行存款120000元");
		((EditText) ssbq.findViewById(R.id.sqbqw)).setText("被申请人名下银行存款");
		// Returns with no files attached, so each test attaches its own.
		return ssbq;
	}

	@Test
	public void aPreservationIsAppliedForThenListedAndShownWithItsFiles() throws Exception {
		Activity ssbq = filledForm();
		byte[] evidence = "银行账户线索：6222 0000 1234".getBytes("UTF-8");
		GridFormSupport.sdFile("保全申请书.txt", "申请人请求冻结被申请人存款。".getBytes("UTF-8"));
		GridFormSupport.sdFile("借款合同.txt", "借款合同全文".getBytes("UTF-8"));
		GridFormSupport.sdFile("账户线索.txt", evidence);
		// The application document goes to its own upload button, and both supporting files go to
		// the materials button.
		GridFormSupport.attach(ssbq, ssbq.findViewById(R.id.sqs_upload), "保全申请书.txt");
		GridFormSupport.attach(ssbq, ssbq.findViewById(R.id.cl_upload), "借款合同.txt");
		GridFormSupport.attach(ssbq, ssbq.findViewById(R.id.cl_upload), "账户线索.txt");
		ssbq.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("申请成功");

		// the history: this application (待处理) above the one made earlier (已接收)
		GridFormSupport.shows(ssbq, "已接收");
		String list = Screens.texts(ssbq);
		// The pending new application is listed above the received one.
		assertTrue(list, list.indexOf("待处理") < list.indexOf("已接收"));
		ListView rows = (ListView) ssbq.findViewById(R.id.listView);
		// Opens the row at position 1, which the test takes to be the new application.
		rows.performItemClick(null, 1, 1);
		GridFormSupport.shows(ssbq, "账户线索.txt");
		String detail = Screens.texts(ssbq);
		// Each of these must show in the detail: the case number, the amount, the matters, the
		// property and the first two file names.
		for (String text : new String[] { AH, "120000", "冻结被申请人银行存款120000元", "被申请人名下银行存款", "保全申请书.txt", "借款合同.txt" })
			assertTrue(text + " in " + detail, detail.contains(text));

		LinearLayout files = (LinearLayout) ssbq.findViewById(R.id.wsxx);
		// Three files: the application document and the two supporting materials.
		assertEquals(3, files.getChildCount());
		// Child 2 is the third file attached, the account-clue evidence, so this relies on the
		// files being listed in the order they were attached.
		files.getChildAt(2).findViewById(R.id.download).performClick();
		Screens.nextIntent(ssbq);
		// The downloaded evidence must match the attached bytes exactly.
		assertArrayEquals(evidence, GridFormSupport.tdh("账户线索.txt"));
	}

	@Test
	public void withoutItsApplicationDocumentTheFormIsNotSent() throws Exception {
		Activity ssbq = filledForm();
		GridFormSupport.sdFile("证据.txt", "证据".getBytes("UTF-8"));
		// Only a supporting file is attached, without the application document.
		GridFormSupport.attach(ssbq, ssbq.findViewById(R.id.cl_upload), "证据.txt");
		ssbq.findViewById(R.id.tj).performClick();
		// Submitting is refused because the application document is missing.
		GridFormSupport.toast("申请书材料未上传不能提交");
		assertTrue(Screens.texts(ssbq).contains("添加申请书"));
	}

	/** With no related cases the form's party and type fields offer nothing, and the form stays. */
	@Test
	public void withNoRelatedCasesThePartyAndTypeFieldsLeaveTheFormAsItIs() throws Exception {
		HomeActivity home = GridFormSupport.home();
		// Related cases are cleared after home opens but before the form opens, so the form starts
		// with none.
		GridFormSupport.noRelatedCases();
		Activity ssbq = GridFormSupport.cell(home, GridFormSupport.SSBQ);
		for (int id : new int[] { R.id.sqr, R.id.bsqr, R.id.bqlx, R.id.cclx })
			ssbq.findViewById(id).performClick();
		// The wait is on a condition that holds at once, and it comes before the check that no
		// popup appeared.
		TestServer.waitUntil(() -> true);
		// None of the four fields opened a popup to pick from.
		assertNull(Screens.popup(ssbq));
		assertTrue(Screens.texts(ssbq).contains("添加申请书"));
	}

	/** Another case picked after the parties: the parties of the first case are not kept for it. */
	@Test
	public void pickingAnotherCaseClearsTheParties() throws Exception {
		Activity ssbq = filledForm();
		ssbq.findViewById(R.id.ah).performClick();
		// Chooses index 0 unless that is `LSH`'s case, and then index 1, so at least two related
		// cases are needed.
		GridFormSupport.pick(LSH.equals(CaseFileSupport.xgajh().get(0).get("lsh")) ? 1 : 0);
		for (int id : new int[] { R.id.sqr, R.id.bsqr })
			assertEquals("", ((TextView) ssbq.findViewById(id)).getText().toString());
	}
}
