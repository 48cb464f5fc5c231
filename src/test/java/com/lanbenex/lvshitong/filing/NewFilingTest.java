/*
 * Drives one civil filing end to end through the UI under Robolectric, against the server started
 * by TestServer. A dialog choice in the filing list starts the wizard activity by intent, and from
 * then on each forward click must move the title to the next step, while invalid input must leave
 * it in place. FilingSupport helpers type into fields, tap pickers, attach files and wait for
 * background work. After the submission, the case is read back through WslaService with the
 * login's user code, so the checks cover both what the app sent and what the server kept.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.attach;
import static com.lanbenex.lvshitong.filing.FilingSupport.click;
import static com.lanbenex.lvshitong.filing.FilingSupport.dialog;
import static com.lanbenex.lvshitong.filing.FilingSupport.idle;
import static com.lanbenex.lvshitong.filing.FilingSupport.pick;
import static com.lanbenex.lvshitong.filing.FilingSupport.start;
import static com.lanbenex.lvshitong.filing.FilingSupport.tap;
import static com.lanbenex.lvshitong.filing.FilingSupport.text;
import static com.lanbenex.lvshitong.filing.FilingSupport.type;
import static com.lanbenex.lvshitong.filing.FilingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.entity.LaXq;
import com.lanbenex.lvshitong.entity.Lajzcx;
import com.lanbenex.lvshitong.http.WslaService;
import com.lanbenex.lvshitong.wlsa.WangshangLiAnActivity;
import com.lanbenex.lvshitong.wlsa.WslalbActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A new civil filing through the seven steps, to caseRegister4App. */
@RunWith(AppTestRunner.class)
public class NewFilingTest {
	/**
	 * Runs once for the class, so the server exists before any activity or WslaService call.
	 */
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void aCivilFilingGoesThroughTheStepsAndTheServerKeepsIt() throws Exception {
		// The returned login values are kept for xyyhdm, which the listing call at the end needs.
		Map<String, String> login = start();
		WslalbActivity list = Robolectric.buildActivity(WslalbActivity.class).setup().get();
		click(list, R.id.newApl);
		click(dialog(), R.id.ms);
		// The dialog's choice starts the wizard with an intent, and building the activity from
		// that same intent keeps whatever extras the list set.
		Intent next = shadowOf(list).getNextStartedActivity();
		WangshangLiAnActivity w = Robolectric.buildActivity(WangshangLiAnActivity.class, next).setup().get();

		// 0 受理法院及案由: the first court of the base data, a cause from the civil table
		assertEquals("广州市中级人民法院", text(w, R.id.textview_tjfy));
		tap(w.findViewById(R.id.textview_sjay));
		pick("买卖合同纠纷");
		click(w, R.id.wsla_forward);
		assertEquals("立案申请", text(w, R.id.title));

		// 1 立案申请: the applicant comes from the login; mismatched passwords are refused
		assertEquals("张明", text(w, R.id.lasq_name));
		assertEquals(FilingSupport.ZJHM, text(w, R.id.lasq_sfzh));
		type(w, R.id.lasq_sjh, "13800138000");
		type(w, R.id.lasq_ayms, "请求判令被告支付货款86000元");
		type(w, R.id.lasq_lacxmm, "cx1234");
		// The confirmation differs from the password, so the first forward must show the mismatch
		// toast and stay on 立案申请; retyping the confirmation to match lets the step pass.
		type(w, R.id.lasq_qrmm, "cx9999");
		// The amount with a decimal part is accepted on the first forward, which fails only
		// because of the password mismatch.
		type(w, R.id.lasq_ssbdje, "86000.50");
		click(w, R.id.wsla_forward);
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("立案申请", text(w, R.id.title));
		type(w, R.id.lasq_qrmm, "cx1234");
		click(w, R.id.wsla_forward);
		assertEquals("当事人信息", text(w, R.id.title));

		// 2 当事人信息: a natural person as plaintiff, a company as defendant
		click(w, R.id.dsrxx_yg_zj);
		// dialog() returns the latest dialog, so it is called right after the click that opens the
		// party form.
		Dialog p = dialog();
		type(p, R.id.dialog_dsrxx_name, "陈晓东");
		type(p, R.id.dialog_dsrxx_sfzh, "11010519491231002X");
		type(p, R.id.dialog_dsrxx_csrq, "1949-12-31");
		type(p, R.id.dialog_dsrxx_lxdh, "13500135000");
		type(p, R.id.dialog_dsrxx_yzbm, "510000");
		tap(p.findViewById(R.id.dialog_dsrxx_whcd));
		pick("大学本科");
		type(p, R.id.dialog_dsrxx_dz, "广州市越秀区北京路1号");
		click(p, R.id.dialog_dsrxx_save);
		// The defendant type is switched to 法人 before adding, and the dialog is then filled with
		// company fields: legal representative, its ID type and its ID number.
		tap(w.findViewById(R.id.dsrxx_bg));
		pick("法人");
		click(w, R.id.dsrxx_bg_zj);
		Dialog c = dialog();
		type(c, R.id.dialog_dsrxx_name, "广州恒达贸易有限公司");
		type(c, R.id.dialog_dsrxx_dz, "广州市白云区机场路8号");
		type(c, R.id.dialog_dsrxx_lxdh, "020-86660000");
		type(c, R.id.dialog_dsrxx_fddbr, "林海");
		tap(c.findViewById(R.id.dialog_dsrxx_dbrzjzl));
		pick("中华人民共和国居民身份证");
		type(c, R.id.dialog_dsrxx_dbrzjhm, "440111197001010011");
		click(c, R.id.dialog_dsrxx_save);
		click(w, R.id.wsla_forward);
		assertEquals("代理人信息", text(w, R.id.title));

		// 3 代理人信息: the lawyer is the agent of the first party; his firm and address complete it
		assertEquals("陈晓东", text(w, R.id.dlr_dldsr));
		click(w, R.id.dlr_update);
		Dialog d = dialog();
		type(d, R.id.dlr_dwmc, "广东明正律师事务所");
		type(d, R.id.dlr_dz, "广州市越秀区东风中路123号");
		click(d, R.id.dlr_save);
		click(w, R.id.wsla_forward);
		assertEquals("诉讼材料", text(w, R.id.title));

		// 4 诉讼材料: the three required files, uploaded
		type(w, R.id.sscl_edittext, "被告拖欠货款86000元，请求判令支付");
		// Each attach fills one required material; the file name check on the evidence row shows
		// that the picked name is displayed.
		attach(w, w.findViewById(R.id.sscl_qsz_select), "起诉状.txt");
		attach(w, w.findViewById(R.id.sscl_dsrsfzm_select), "身份证明.txt");
		attach(w, w.findViewById(R.id.sscl_zjcl_select), "送货单.txt");
		assertEquals("送货单.txt", text(w, R.id.sscl_zjcl_wjmc));
		click(w, R.id.wsla_forward);
		assertEquals("立案提交", text(w, R.id.title));
		// On the last step the forward button's text changes to 提交, so the next click submits.
		assertEquals("提交", text(w, R.id.wsla_forward));

		// 6 立案提交
		assertEquals("买卖合同纠纷", text(w, R.id.latj_ay));
		((CheckBox) w.findViewById(R.id.checkBox1)).setChecked(true);
		click(w, R.id.wsla_forward);
		// Submission runs in the background; waitFor polls until the activity finishes before the
		// toast is read.
		waitFor("the submission", () -> w.isFinishing());
		assertEquals("提交立案成功！", ShadowToast.getTextOfLatestToast());
		// After success the stored cause is reset to "", so the next filing starts without it.
		assertEquals("", w.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).getString("sqay", null));

		// Page 0 with empty filters; the newest case, the one just filed, is expected at index 0.
		List<Lajzcx> filed = WslaService.getAjlb(login.get("xyyhdm"), FilingSupport.ZJHM, 0, "", "", "", "");
		Lajzcx mine = filed.get(0);
		assertEquals("请求判令被告支付货款86000元", mine.getAyms());
		assertEquals("待审查", mine.getZt());
		// The detail is fetched by the listed lsh; the server gives back names such as the
		// education level and ID type, not codes, and the agent type 法律工作者.
		LaXq x = WslaService.getLaXq(mine.getLsh());
		assertEquals("广州市中级人民法院", x.getSlfy());
		assertEquals(2, x.getDsr().size());
		assertEquals("陈晓东", x.getDsr().get(0).get("xm"));
		assertEquals("大学本科", x.getDsr().get(0).get("whcd"));
		assertEquals("广州恒达贸易有限公司", x.getDsr().get(1).get("xm"));
		assertEquals("中华人民共和国居民身份证", x.getDsr().get(1).get("dbrzjzl"));
		assertEquals(1, x.getDlr().size());
		assertEquals("法律工作者", x.getDlr().get(0).get("lx"));
		assertEquals("陈晓东", x.getDlr().get(0).get("dldsr"));
		assertTrue(x.getDlr().get(0).get("dw").contains("明正"));
		// Lets queued work finish before the test ends.
		idle();
	}
}
