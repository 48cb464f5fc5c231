/*
 * Stores a draft filing the way the wizard would and checks the XML that DataChangeToXml.start()
 * builds from it, parsed with dom4j and read with XPath. The applicant code goes into the
 * "lvshitong" preferences, parties and the agent go in through DBManager, form fields go into the
 * "wangshanglian" preferences, and materials go in through addClNecessary and addCl. draft()
 * writes the shared parties and agent before each test. Each test then commits its own preferences
 * and materials before calling start(), because start() reads them all at that moment. The civil
 * test expects names to come out as codes, and the enforcement test expects absent sections to
 * leave no element.
 */
package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.DataChangeToXml;
import com.lanbenex.lvshitong.wlsa.Dlr;
import com.lanbenex.lvshitong.wlsa.Dsr;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The XML that DataChangeToXml builds from a saved draft: names turned into the raw tables' codes. */
@RunWith(AppTestRunner.class)
public class FilingXmlTest {
	/**
	 * A new DBManager is made in draft() for each test, and both tests store their materials
	 * through it.
	 */
	private DBManager db;

	@Before
	public void draft() {
		// This user code is what the civil test expects back as /data/lasq/sqr.
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putString("xyyhdm", "LS0001").commit();
		db = new DBManager(app());
		// Both parties are stored in one addDsr call; the natural person is expected as person[1]
		// with lx "1" and the legal person as person[2] with lx "2".
		Dsr a = new Dsr("自然人", "刘伟", "440104197903030016", "1979-03-03", "13600136000", "男性", "中国（大陆）", "群众",
				"原告", "汉族", "510030", "大学本科", "广州市越秀区中山五路50号");
		Dsr b = new Dsr("法人", "广州顺达物流有限公司", "020-81110000", "被告", "广州市海珠区工业大道南300号", "周顺",
				"中华人民共和国居民身份证", "440105197001010012");
		a.setXh("0");
		b.setXh("1");
		db.addDsr(new ArrayList<Dsr>(Arrays.asList(a, b)));
		Dlr agent = new Dlr("法律工作者", "0", "张明", "广东明正律师事务所", "13800138000", "律师执业证", "14401201010123456", "东风中路123号");
		agent.setXh("0");
		db.addDlr(new ArrayList<Dlr>(Arrays.asList(agent)));
	}

	/**
	 * Returns the editor uncommitted so each test can add its own keys, such as sfydlr or the
	 * execution basis, before one commit.
	 */
	private SharedPreferences.Editor prefs(String lasqtype, String sqay) {
		return app().getSharedPreferences("wangshanglian", Context.MODE_PRIVATE).edit().putString("lasqtype", lasqtype)
				.putString("slfyid", "440100").putString("sqay", sqay).putString("ayms", "借款到期未还")
				.putString("name", "张明").putString("sfzh", FilingSupport.ZJHM).putString("sjh", "13800138000")
				.putString("sdfs", "1").putString("lasf", "FLGZZ").putString("lacxmm", "cx1234").putString("sfsw", "否")
				.putString("ssbdje", "200000").putString("ssyly", "请求返还借款");
	}

	@Test
	public void aCivilDraftIsSentWithCodes() throws Exception {
		// sfydlr "true" lets the agent into the XML; the enforcement test sets "false" and expects
		// no /data/dlr at all.
		prefs("21", "民间借贷纠纷").putString("sfydlr", "true").commit();
		// The material's case type "21" is the same value as lasqtype, which is the key the
		// materials are filed under.
		db.addClNecessary("起诉状", "F1001", "/sdcard/起诉状.txt", "21");
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("wjlx", "证据材料");
		extra.put("wjmm", "F1002");
		extra.put("wjmc", "借条.jpg");
		db.addCl(new ArrayList<HashMap<String, Object>>(Arrays.asList(extra)), "21");

		// start() must run after the commit and the material calls, since it reads the stored
		// draft when called.
		Document x = DocumentHelper.parseText(new DataChangeToXml(app()).start());
		assertEquals("21", x.valueOf("/data/ajlx"));
		assertEquals("440100", x.valueOf("/data/slfy"));
		assertEquals("9302", x.valueOf("/data/sqay"));
		assertEquals("LS0001", x.valueOf("/data/lasq/sqr"));
		// The text "否" stored under sfsw is expected in the XML as "2".
		assertEquals("2", x.valueOf("/data/lasq/sfsw"));
		// One concat per party keeps all its fields in one assertion; the birth date loses its
		// hyphens, and text values such as nationality and education become codes.
		assertEquals("1|刘伟|09_03207-1|19790303|01|1|156|13|20", x.valueOf(
				"concat(//dsr/person[1]/lx,'|',//dsr/person[1]/xm,'|',//dsr/person[1]/ssdw,'|',//dsr/person[1]/csrq,'|',"
						+ "//dsr/person[1]/mz,'|',//dsr/person[1]/xb,'|',//dsr/person[1]/gj,'|',//dsr/person[1]/zzmm,'|',//dsr/person[1]/whcd)"));
		assertEquals("2|09_03207-2|周顺|01", x.valueOf(
				"concat(//dsr/person[2]/lx,'|',//dsr/person[2]/ssdw,'|',//dsr/person[2]/fddbr,'|',//dsr/person[2]/dbrzjzl)"));
		assertEquals("02|0|02", x.valueOf("concat(//dlr/person/lx,'|',//dlr/person/dldsr,'|',//dlr/person/zjzl)"));
		assertEquals("请求返还借款", x.valueOf("/data/sscl/sy"));
		// The required material comes first and the extra one second; type names become lx codes
		// "01" and "03", and the stored path "/sdcard/起诉状.txt" is reduced to the file name
		// "起诉状.txt".
		assertEquals("01|F1001|起诉状.txt", x.valueOf("concat(//sscl/cl[1]/@lx,'|',//sscl/cl[1]/@id,'|',//sscl/cl[1]/@mc)"));
		assertEquals("03|F1002|借条.jpg", x.valueOf("concat(//sscl/cl[2]/@lx,'|',//sscl/cl[2]/@id,'|',//sscl/cl[2]/@mc)"));
	}

	@Test
	public void anEnforcementDraftWithoutAgentsIsSentWithItsBasis() throws Exception {
		// Case type "51" with no agents, plus an execution basis name and its document number.
		prefs("51", "民事判决执行").putString("sfydlr", "false").putString("zxyj", "民事判决书")
				.putString("zxyjwh", "(2023)粤0104民初3456号").commit();
		db.addClNecessary("生效裁判文书", "F2001", "判决书.pdf", "51");

		Document x = DocumentHelper.parseText(new DataChangeToXml(app()).start());
		assertEquals("51", x.valueOf("/data/ajlx"));
		assertEquals("3111", x.valueOf("/data/sqay"));
		// The basis name is expected as code "1", while its number passes through unchanged.
		assertEquals("1", x.valueOf("/data/lasq/zxyj"));
		assertEquals("(2023)粤0104民初3456号", x.valueOf("/data/lasq/zxyjwh"));
		// With no agents and no sscl materials both elements are missing rather than empty, and
		// the required file appears under zyxj instead.
		assertNull(x.selectSingleNode("/data/dlr"));
		assertNull(x.selectSingleNode("/data/sscl"));
		assertEquals("05|F2001|判决书.pdf", x.valueOf("concat(//zyxj/cl/@lx,'|',//zyxj/cl/@id,'|',//zyxj/cl/@mc)"));
	}
}
