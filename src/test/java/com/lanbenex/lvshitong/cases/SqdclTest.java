/*
 * Tests the investigation-order form opened from a home grid cell: it is submitted with a file and
 * then read back in its history and detail. `filledForm` is the shared setup. It chooses the case
 * whose number is `LSH`, takes the first and second parties, accepts both dates from the picker,
 * and types the matters. The tests then submit with a file, submit without one, pause and resume
 * the screen around attaching, or pick another case.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Applying for an investigation order (grid cell 13), its history and its detail. */
@RunWith(AppTestRunner.class)
public class SqdclTest {
	/**
	 * `LSH` selects the case in the related-case list, and `AH` is the case number the detail is
	 * expected to show for it.
	 */
	static final String LSH = CaseFileSupport.LSH_0456, AH = "(2024)粤0106民初5678号";

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** Case and parties picked, the validity dates taken from the date picker, the matters typed. */
	static Activity filledForm() throws Exception {
		// Opens a fresh cell and fills it.
		return filledForm(GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SQDCL));
	}

	/**
	 * Takes a screen that is already open, so a test holding its controller can drive pause and
	 * resume around the filling.
	 */
	static Activity filledForm(Activity sqdcl) throws Exception {
		sqdcl.findViewById(R.id.ah).performClick();
		// Picks the index whose `lsh` matches, which relies on the picker listing cases in the
		// order of `xgajh()`, and nothing is picked if none match.
		for (int i = 0; i < CaseFileSupport.xgajh().size(); i++)
			if (LSH.equals(CaseFileSupport.xgajh().get(i).get("lsh"))) GridFormSupport.pick(i);
		sqdcl.findViewById(R.id.sqr).performClick();
		// The first party becomes the applicant and the second the respondent, so the case needs
		// at least two parties.
		GridFormSupport.pick(0);
		sqdcl.findViewById(R.id.bsqr).performClick();
		GridFormSupport.pick(1);
		// Both validity dates, start and end, are set by opening the picker and pressing OK on its
		// default, so the start date becomes today.
		for (int id : new int[] { R.id.sqyxsjks, R.id.sqyxsjjs }) {
			sqdcl.findViewById(id).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.CustomDlgButtonOK).performClick();
		}
		((EditText) sqdcl.findViewById(R.id.sqdcsx)).setText("调取被告在中国银行的收付款流水");
		// The typed matters are the last step, and the next test checks they survive a pause and
		// resume.
		return sqdcl;
	}

	@Test
	public void anInvestigationOrderIsAppliedForThenListedAndShown() throws Exception {
		Activity sqdcl = filledForm();
		byte[] application = "调查令申请书：申请调取被告银行流水。".getBytes("UTF-8");
		GridFormSupport.sdFile("调查令申请书.txt", application);
		GridFormSupport.attach(sqdcl, sqdcl.findViewById(R.id.btn_upload), "调查令申请书.txt");
		((EditText) sqdcl.findViewById(R.id.sqdcsx)).setText("调取被告在中国银行的收付款流水");
		sqdcl.findViewById(R.id.tj).performClick();
		// The toast must read "申请成功" to confirm the server accepted the order.
		GridFormSupport.toast("申请成功");

		// the history lists this order above the one made two days ago
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The wait lasts until the list holds at least four entries, so that both the new order
		// and the older one are in it.
		TestServer.waitUntil(() -> ((ListView) sqdcl.findViewById(R.id.listView)).getAdapter().getCount() >= 4);
		String list = Screens.texts(sqdcl);
		// Today's stamp comes before the last stamp in the text, so another, older row is listed
		// below the new one.
		assertTrue(list, list.indexOf("申请时间:" + today) < list.lastIndexOf("申请时间:"));
		((ListView) sqdcl.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// The detail has loaded once the attached file's name shows.
		GridFormSupport.shows(sqdcl, "调查令申请书.txt");
		String detail = Screens.texts(sqdcl);
		// Each of these must show in the detail: the case number, the matters, and today as both
		// the start date and the registration date.
		for (String text : new String[] { AH, "调取被告在中国银行的收付款流水", "有效期开始 | " + today, "登记日期 | " + today })
			assertTrue(text + " in " + detail, detail.contains(text));

		((LinearLayout) sqdcl.findViewById(R.id.wsxx)).getChildAt(0).findViewById(R.id.download).performClick();
		// Tapping download starts an intent, and taking it here lets the file check that follows
		// see the written file.
		Screens.nextIntent(sqdcl);
		// The downloaded file must equal the attached bytes exactly.
		assertArrayEquals(application, GridFormSupport.tdh("调查令申请书.txt"));
	}

	/** The matters typed before the file is attached are still there when the form shows again. */
	@Test
	public void theMattersTypedBeforeTheFileIsAttachedAreKept() throws Exception {
		// The controller is kept so the screen's lifecycle can be driven by hand.
		ActivityController<? extends Activity> form = GridFormSupport.cellController(GridFormSupport.home(), GridFormSupport.SQDCL);
		Activity sqdcl = filledForm(form.get());
		GridFormSupport.sdFile("调查令申请书.txt", "调查令申请书".getBytes("UTF-8"));
		// the file browser covers the form while the file is picked
		form.pause();
		GridFormSupport.attach(sqdcl, sqdcl.findViewById(R.id.btn_upload), "调查令申请书.txt");
		form.resume();
		// After resuming, the matters field still holds what was typed before the pause.
		assertEquals("调取被告在中国银行的收付款流水", ((EditText) sqdcl.findViewById(R.id.sqdcsx)).getText().toString());
	}

	@Test
	public void withoutItsFileTheOrderIsNotSent() throws Exception {
		Activity sqdcl = filledForm();
		sqdcl.findViewById(R.id.tj).performClick();
		GridFormSupport.toast("未上传材料不能提交");
		// The form stays on screen, which shows because its add-application button is still there.
		assertTrue(Screens.texts(sqdcl).contains("添加申请书"));
	}

	/** Another case picked after the parties: the parties of the first case are not kept for it. */
	@Test
	public void pickingAnotherCaseClearsTheParties() throws Exception {
		Activity sqdcl = filledForm();
		sqdcl.findViewById(R.id.ah).performClick();
		// Chooses index 0 unless that is `LSH`'s case, and then index 1, so at least two related
		// cases are needed.
		GridFormSupport.pick(LSH.equals(CaseFileSupport.xgajh().get(0).get("lsh")) ? 1 : 0);
		for (int id : new int[] { R.id.sqr, R.id.bsqr })
			assertEquals("", ((TextView) sqdcl.findViewById(id)).getText().toString());
	}
}
