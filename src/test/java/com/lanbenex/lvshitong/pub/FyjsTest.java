/*
 * Drives the litigation-fee calculator through its screen. Before each test, a fresh FyjsActivity
 * is opened as from home, the fee entry is clicked, and the calculator's fields are looked up.
 * Tests either pick the case type through its dialog or set the type code on the field's tag
 * through fee(), then press submit and read the result field. Fees are compared as doubles with a
 * 1e-6 tolerance, since the result is parsed from text.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.fyjs.FyjsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fee calculator (home "fyjs"): FyjsActivity → FlListFragment → SsfjsFragment, and its fee rules. */
@RunWith(AppTestRunner.class)
public class FyjsTest {
	/**
	 * All of these are reassigned in openCalculator, so each test starts from a new screen.
	 */
	private FyjsActivity activity;
	private EditText ajlx, bde, result;
	private CheckBox halve;

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	@Before
	public void openCalculator() {
		activity = Robolectric.buildActivity(FyjsActivity.class, fromHome(FyjsActivity.class, R.id.fyjs)).setup().get();
		activity.findViewById(R.id.ssfjs).performClick();
		// Running the looper lets the click's posted work complete before the field lookups below.
		idle();
		ajlx = (EditText) activity.findViewById(R.id.sszn_jsgj_ajlx);
		bde = (EditText) activity.findViewById(R.id.sszn_jsgj_bde);
		result = (EditText) activity.findViewById(R.id.sszn_jsgj_result);
		halve = (CheckBox) activity.findViewById(R.id.isChecked);
	}

	/** Computes as the user does after picking a type: the dialog leaves the code in the field's tag. */
	private double fee(int code, String amount, boolean half) {
		// The code is stored as a String, and the text keeps its placeholder, so only the tag
		// tells the calculator the type.
		ajlx.setTag(String.valueOf(code));
		bde.setText(amount);
		halve.setChecked(half);
		activity.findViewById(R.id.jsgj_submit).performClick();
		// parseDouble throws when the result is left empty, so this helper suits only inputs that
		// yield a fee. Refusals are checked by hand instead.
		return Double.parseDouble(result.getText().toString());
	}

	@Test
	public void picksTypeFromListAndComputesFee() {
		assertEquals("请选择案件类型", ajlx.getText().toString());
		long t = SystemClock.uptimeMillis();
		// Only a DOWN event is sent, which is enough for the field to open the type dialog.
		ajlx.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ajlxlist);
		// Picking item 1 fills the field's text with its label and, as fee() shows, the code in
		// its tag.
		shadowOf(types).performItemClick(1);
		idle();
		assertEquals("财产案件", ajlx.getText().toString());
		bde.setText("300000");
		activity.findViewById(R.id.jsgj_submit).performClick();
		// Compared as text because the field shows the double's string form, for example 5800.0.
		assertEquals("5800.0", result.getText().toString());

		// Reset restores the placeholder and clears both the amount and the result.
		activity.findViewById(R.id.jsgj_reset).performClick();
		assertEquals("请选择案件类型", ajlx.getText().toString());
		assertEquals("", bde.getText().toString());
		assertEquals("", result.getText().toString());
	}

	@Test
	public void refusesMissingTypeOrAmount() {
		// An amount with no type is refused with the type prompt first.
		bde.setText("1000");
		activity.findViewById(R.id.jsgj_submit).performClick();
		assertEquals("请选择案件类型", ShadowToast.getTextOfLatestToast());
		// With a type but an empty amount, the amount prompt is shown instead.
		ajlx.setTag("10");
		bde.setText("");
		activity.findViewById(R.id.jsgj_submit).performClick();
		assertEquals("输入标的金额", ShadowToast.getTextOfLatestToast());
		assertEquals("", result.getText().toString());
	}

	/** A lone decimal point is no amount: the calculator asks for one and goes on. */
	@Test
	public void aLoneDecimalPointAsksForTheAmount() {
		ajlx.setTag("10");
		bde.setText(".");
		activity.findViewById(R.id.jsgj_submit).performClick();
		assertEquals("输入标的金额", ShadowToast.getTextOfLatestToast());
		assertEquals("", result.getText().toString());
	}

	/** Property cases (10), IP with an amount (16) and 33 share the banded scale; "halve" halves it. */
	@Test
	public void bandedScale() {
		for (int code : new int[] { 10, 16, 33 }) {
			// 9999 and 10000 both give the minimum of 50, so the flat part reaches 10000
			// inclusive.
			assertEquals(50, fee(code, "9999", false), 1e-6);
			assertEquals(50, fee(code, "10000", false), 1e-6);
			// 50 plus 2.5% of the 40000 above 10000 gives 1050.
			assertEquals(1050, fee(code, "50000", false), 1e-6);
			assertEquals(3300, fee(code, "150000", false), 1e-6);
			assertEquals(5800, fee(code, "300000", false), 1e-6);
			assertEquals(11800, fee(code, "800000", false), 1e-6);
			assertEquals(18300, fee(code, "1500000", false), 1e-6);
			assertEquals(30800, fee(code, "3000000", false), 1e-6);
			assertEquals(67800, fee(code, "8000000", false), 1e-6);
			assertEquals(111800, fee(code, "15000000", false), 1e-6);
			assertEquals(191800, fee(code, "30000000", false), 1e-6);
			// Half of the 5800 at the same amount.
			assertEquals(2900, fee(code, "300000", true), 1e-6);
		}
	}

	/** Bankruptcy (18) is always half the scale, at most 300000; a payment order (21) a third. */
	@Test
	public void bankruptcyAndPaymentOrder() {
		assertEquals(6900, fee(18, "1000000", false), 1e-6);
		// The halve box changes nothing for code 18.
		assertEquals(6900, fee(18, "1000000", true), 1e-6);
		// Half of the full scale value of 541800.
		assertEquals(270900, fee(18, "100000000", false), 1e-6);
		// The half-scale value here is above 300000, so the cap applies.
		assertEquals(300000, fee(18, "200000000", false), 1e-6);
		assertEquals(5800.0 / 3, fee(21, "300000", false), 1e-6);
		assertEquals(5800.0 / 3, fee(21, "300000", true), 1e-6);
	}

	/** Divorce (12): 240 plus 0.5% above 200000; personality rights (13): 400, 1% to 100000, then 0.5%. */
	@Test
	public void divorceAndPersonalityRights() {
		assertEquals(240, fee(12, "100000", false), 1e-6);
		// 240 plus 0.5% of the 100000 above 200000 gives 740. Halving gives 370.
		assertEquals(740, fee(12, "300000", false), 1e-6);
		assertEquals(370, fee(12, "300000", true), 1e-6);
		assertEquals(400, fee(13, "30000", false), 1e-6);
		// 400 plus 1% of the 30000 above 50000 gives 700. At 200000, 400 plus 500 plus 0.5% of
		// 100000 gives 1400.
		assertEquals(700, fee(13, "80000", false), 1e-6);
		assertEquals(1400, fee(13, "200000", false), 1e-6);
		assertEquals(700, fee(13, "200000", true), 1e-6);
	}

	/** Flat fees: 14, 15, 17, 34 can be halved; 19, 20, 31, 32 cannot; an unknown code gives 0. */
	@Test
	public void flatFees() {
		// The amount has no effect on flat fees.
		assertEquals(80, fee(14, "1", false), 1e-6);
		assertEquals(40, fee(14, "1", true), 1e-6);
		assertEquals(450, fee(15, "1", true), 1e-6);
		assertEquals(5, fee(17, "1", true), 1e-6);
		assertEquals(200, fee(34, "1", true), 1e-6);
		assertEquals(100, fee(19, "1", true), 1e-6);
		assertEquals(100, fee(20, "1", true), 1e-6);
		assertEquals(100, fee(31, "1", true), 1e-6);
		assertEquals(50, fee(32, "1", true), 1e-6);
		// An unrecognised code still passes the input checks and produces 0, not a refusal.
		assertEquals(0, fee(99, "1000", false), 1e-6);
	}

	/** Execution (50): 500 for no amount, then its own scale; preservation (60): its scale, at most 5000. */
	@Test
	public void executionAndPreservation() {
		// "0" is accepted as an amount, unlike empty or ".", and falls to the fixed 500.
		assertEquals(500, fee(50, "0", false), 1e-6);
		assertEquals(50, fee(50, "5000", false), 1e-6);
		assertEquals(1400, fee(50, "100000", true), 1e-6);
		assertEquals(12400, fee(50, "1000000", false), 1e-6);
		assertEquals(57400, fee(50, "6000000", false), 1e-6);
		assertEquals(87400, fee(50, "20000000", false), 1e-6);
		assertEquals(30, fee(60, "500", false), 1e-6);
		assertEquals(520, fee(60, "50000", false), 1e-6);
		assertEquals(1520, fee(60, "200000", true), 1e-6);
		// The scale value at this amount exceeds the 5000 cap.
		assertEquals(5000, fee(60, "1000000", false), 1e-6);
	}
}
