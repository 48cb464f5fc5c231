/*
 * Builds the XML text of a case-filing request from draft values kept in the "wangshanglian"
 * SharedPreferences and from party, agent and material rows held by DBManager. start() runs the
 * steps in the needed order: getDataResource opens the sources, getProperties loads name-to-code
 * dictionaries from raw resources, then getDataXml writes the document. Display names picked by
 * the user are turned into codes through these maps. A missing name or value becomes empty text
 * through changeNull. The case type ajlx, read from "lasqtype", chooses the cause-of-action table
 * and the materials section. deleteData resets the stored draft.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.wlsa.Dlr;
import com.lanbenex.lvshitong.wlsa.Dsr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DataChangeToXml {
	private Context mContext;
	/**
	 * Case type read from "lasqtype". Only "21" and "51" have their own branches; any other value
	 * skips the cause table and the materials section.
	 */
	private String ajlx;
	private String slfy;
	private PropertiesUtil pu = new PropertiesUtil();
	/**
	 * These start empty and are replaced in getProperties. Without that step every lookup returns
	 * null and so yields empty text.
	 */
	Map<String, String> courtMap = new HashMap<String, String>(); // 法院
	Map<String, String> ayMap = new HashMap<String, String>();// 案由
	Map<String, String> dsrlxMap = new HashMap<String, String>();// 当事人类型
	Map<String, String> mzMap = new HashMap<String, String>();// 民族
	Map<String, String> xbMap = new HashMap<String, String>();// 性别
	Map<String, String> gjMap = new HashMap<String, String>();// 国籍
	Map<String, String> zzmmMap = new HashMap<String, String>();// 政治面貌
	Map<String, String> whcdMap = new HashMap<String, String>();// 文化程度
	Map<String, String> zjzlMap = new HashMap<String, String>();// 证件种类
	Map<String, String> dlrlxMap = new HashMap<String, String>();// 代理人类型
	Map<String, String> clMap = new HashMap<String, String>();// 材料
	Map<String, String> zxyjMap = new HashMap<String, String>();// 执行依据

	private SharedPreferencesService sharedPreferencesService;
	private DBManager dbManager;
	private SharedPreferences preferences;

	public DataChangeToXml(Context context) {
		this.mContext = context;
	}

	/**
	 * Order matters: getProperties reads preferences, which getDataResource sets, and getDataXml
	 * needs both.
	 */
	public String start() {
		getDataResource();// 获取数据源
		getProperties();
		String tf = getDataXml();
		return tf;
	}

	/**
	 * Writes the root <data> with ajlx, slfy, sqay and ayms, then a lasq block for the applicant,
	 * a dsr block, an optional dlr block and at most one materials block. The result is returned
	 * as a string by asXML.
	 */
	private String getDataXml() {
		Document rtn = DocumentHelper.createDocument();
		Element data = rtn.addElement("data");
		// ajlx
		Element ajlxEle = data.addElement("ajlx");
		ajlxEle.setText(ajlx);
		// slfy
		String slfyid = preferences.getString("slfyid", "");
		Element slfyEle = data.addElement("slfy");
		slfyEle.setText(slfyid);
		// sqay按照数据字典处理
		String sqay = preferences.getString("sqay", "");
		Element sqayEle = data.addElement("sqay");
		// sqay holds a display name, and ayMap turns it into a code. A name missing from the
		// dictionary gives a null lookup here, sent as empty text.
		sqayEle.setText(changeNull(ayMap.get(sqay)));
		// ayms
		String ayms = preferences.getString("ayms", "");
		Element aymsEle = data.addElement("ayms");
		aymsEle.setText(ayms);
		// lasq
		Element lasq = data.addElement("lasq");
		// lasq-xm
		String xm = preferences.getString("name", "");
		Element xmEle = lasq.addElement("xm");
		xmEle.setText(xm);
		// lasq-dwdm
		Element dwdmEle = lasq.addElement("dwdm");
		// Fixed empty elements like this one keep the tag present in the output even though no
		// value is collected for it.
		dwdmEle.setText("");
		// lasq-sfz
		String sfz = preferences.getString("sfzh", "");
		Element sfzEle = lasq.addElement("sfz");
		sfzEle.setText(sfz);
		// lasq-sqr(申请人身份识别码)
		Element sqrEle = lasq.addElement("sqr");
		// The applicant's identifier comes from SharedPreferencesService, not from the preferences
		// file read elsewhere in this method.
		sqrEle.setText(sharedPreferencesService.getXyyhdm());
		// lasq-sjhm
		String sjhm = preferences.getString("sjh", "");
		Element sjhmEle = lasq.addElement("sjhm");
		sjhmEle.setText(sjhm);
		// lasq-sdfs
		String sdfs = preferences.getString("sdfs", "");
		Element sdfsEle = lasq.addElement("sdfs");
		sdfsEle.setText(sdfs);
		// lasq-lasf
		String lasf = preferences.getString("lasf", "");
		Element lasfEle = lasq.addElement("lasf");
		lasfEle.setText(lasf);
		// lasq-cxmm
		String cxmm = preferences.getString("lacxmm", "");
		Element cxmmEle = lasq.addElement("cxmm");
		cxmmEle.setText(cxmm);
		// lasq-sycx
		Element sycxEle = lasq.addElement("sycx");
		sycxEle.setText("");
		// lasq-dysj
		Element dysjEle = lasq.addElement("dysj");
		dysjEle.setText("");
		// lasq-gxyj
		Element gxyjEle = lasq.addElement("gxyj");
		gxyjEle.setText("");
		// lasq-ajslf
		Element ajslfEle = lasq.addElement("ajslf");
		ajslfEle.setText("");
		// lasq-jtssrs
		Element jtssrsEle = lasq.addElement("jtssrs");
		jtssrsEle.setText("");
		// lasq-sfsw：仅在取值为“是”或“否”时输出
		String sfsw = preferences.getString("sfsw", "");
		// "是" is written as 1 and "否" as 2. Any other value, including "", leaves out the sfsw
		// element entirely.
		if (sfsw.equals("是")) {
			Element sfswEle = lasq.addElement("sfsw");
			sfswEle.setText("1");
		} else if (sfsw.equals("否")) {
			Element sfswEle = lasq.addElement("sfsw");
			sfswEle.setText("2");
		}
		// lasq-ssbdje
		String bdje = preferences.getString("ssbdje", "");
		// The stored key ssbdje is written under the element name bdje, just as email is written
		// as dzyj below.
		Element ssbdjeEle = lasq.addElement("bdje");
		ssbdjeEle.setText(bdje);
		// lasq-email
		String dzyj = preferences.getString("email", "");
		Element dzyjEle = lasq.addElement("dzyj");
		dzyjEle.setText(dzyj);
		// lasq-其他联系方式
		String qtfs = preferences.getString("qtlxfs", "");
		Element qtfsEle = lasq.addElement("qtfs");
		// Free-text fields go in CDATA, so characters such as < and & are carried as typed rather
		// than escaped.
		qtfsEle.addCDATA(qtfs);
		// lasq-zxyj数据字典处理
		String zxyj = preferences.getString("zxyj", "");
		Element zxyjEle = lasq.addElement("zxyj");
		// The saved execution-basis name is looked up in zxyjMap. A name not in the dictionary
		// gives an empty CDATA section.
		zxyjEle.addCDATA(changeNull(zxyjMap.get(changeNull(zxyj))));
		// lasq-zxyjwh
		String zxyjwh = preferences.getString("zxyjwh", "");
		Element zxyjwhEle = lasq.addElement("zxyjwh");
		zxyjwhEle.addCDATA(zxyjwh);
		// lasq-zxyjdw
		String zxyjdw = preferences.getString("zxyjdw", "");
		Element zxyjdwEle = lasq.addElement("zxyjdw");
		zxyjdwEle.addCDATA(zxyjdw);
		// dsr
		Element dsr = data.addElement("dsr");
		// One person element is written per party row, in the order queryDsrAll returns them.
		ArrayList<Dsr> dsrList = dbManager.queryDsrAll();
		for (int i = 0; i < dsrList.size(); i++) {
			Dsr dsrtemp = dsrList.get(i);
			Element person = dsr.addElement("person");
			Element xh = person.addElement("xh");
			xh.setText(changeNull(dsrtemp.getXh()));
			Element lx = person.addElement("lx");
			// Coded fields follow one pattern: the stored name is looked up in its dictionary, and
			// a null name or an unknown name gives "".
			lx.setText(changeNull(dsrlxMap.get(changeNull(dsrtemp.getLx()))));
			Element xm1 = person.addElement("xm");
			xm1.setText(changeNull(dsrtemp.getName()));
			String ssdw = changeNull(dsrtemp.getSsdw());
			Element ssdw1 = person.addElement("ssdw");
			// The party's role name is mapped to a fixed code string. Any role other than these
			// four, or none, gives an empty ssdw.
			if (ssdw.equals("原告")) {
				ssdw1.setText("09_03207-1");
			} else if (ssdw.equals("被告")) {
				ssdw1.setText("09_03207-2");
			} else if (ssdw.equals("申请人")) {
				ssdw1.setText("09_05036-1");
			} else if (ssdw.equals("被执行人")) {
				ssdw1.setText("09_05036-2");
			} else {
				ssdw1.setText("");
			}

			Element sfz1 = person.addElement("sfz");
			sfz1.setText(changeNull(dsrtemp.getSfzh()));
			// 处理出生年月
			String csrq = changeNull(dsrtemp.getCsrq());
			System.out.println("csrq:" + csrq);
			if (csrq == null) {
				csrq = "";
			}
			// Strips the dashes, so "1980-05-12" becomes "19800512"; an empty date stays "".
			String newCsrq = csrq.replaceAll("-", "");
			System.out.println("csrq1:" + newCsrq);
			Element csrq1 = person.addElement("csrq");
			csrq1.setText(newCsrq + "");
			Element mz1 = person.addElement("mz");
			mz1.setText(changeNull(mzMap.get(changeNull(dsrtemp.getMz()))));
			Element xb1 = person.addElement("xb");
			xb1.setText(changeNull(xbMap.get(changeNull(dsrtemp.getXb()))));
			Element lxdh1 = person.addElement("lxdh");
			lxdh1.setText(changeNull(dsrtemp.getLxdh()));
			Element yzbm1 = person.addElement("yzbm");
			yzbm1.setText(changeNull(dsrtemp.getYzbm()));
			Element gj1 = person.addElement("gj");
			gj1.setText(changeNull(gjMap.get(changeNull(dsrtemp.getGj()))));
			Element zzmm1 = person.addElement("zzmm");
			zzmm1.setText(changeNull(zzmmMap.get(changeNull(dsrtemp.getZzmm()))));
			Element whcd1 = person.addElement("whcd");
			whcd1.setText(changeNull(whcdMap.get(changeNull(dsrtemp.getWhcd()))));
			Element dz1 = person.addElement("dz");
			dz1.addCDATA(changeNull(dsrtemp.getDz()));
			Element fddbr1 = person.addElement("fddbr");
			fddbr1.setText(changeNull(dsrtemp.getFddbr()));
			Element dbrzjzl1 = person.addElement("dbrzjzl");
			dbrzjzl1.setText(changeNull(zjzlMap.get(changeNull(dsrtemp.getDbrzjzl()))));
			Element dbrzjhm1 = person.addElement("dbrzjhm");
			dbrzjhm1.setText(changeNull(dsrtemp.getDbrzjhm()));
			Element jcjzd = person.addElement("jcjzd");
			jcjzd.setText("");
			Element flag1 = person.addElement("flag1");
			flag1.setText("");
		}
		String sfydlr = preferences.getString("sfydlr", "");
		// Agents are written only when sfydlr is exactly the string "true". Otherwise no dlr
		// element appears.
		if (sfydlr.equals("true")) {
			// dlr
			Element dlr = data.addElement("dlr");
			ArrayList<Dlr> dlrList = dbManager.queryDlrAll();
			for (int i = 0; i < dlrList.size(); i++) {
				Dlr dlrtemp = dlrList.get(i);
				Element person = dlr.addElement("person");
				Element xh = person.addElement("xh");
				xh.setText(changeNull(dlrtemp.getXh()));
				Element lx = person.addElement("lx");
				lx.setText(changeNull(dlrlxMap.get(changeNull(dlrtemp.getLx()))));
				Element dldsr = person.addElement("dldsr");
				dldsr.setText(changeNull(dlrtemp.getDldsr()));
				Element xm1 = person.addElement("xm");
				xm1.setText(changeNull(dlrtemp.getSsdlrxm()));
				Element dwmc = person.addElement("dw");
				dwmc.setText(changeNull(dlrtemp.getDwmc()));
				Element lxdh1 = person.addElement("lxdh");
				lxdh1.setText(changeNull(dlrtemp.getLxdh()));
				Element zjzl1 = person.addElement("zjzl");
				zjzl1.setText(changeNull(zjzlMap.get(changeNull(dlrtemp.getZjzl()))));
				Element zjhm1 = person.addElement("zjhm");
				zjhm1.setText(changeNull(dlrtemp.getZjhm()));
				Element dz1 = person.addElement("dz");
				dz1.addCDATA(changeNull(dlrtemp.getDz()));
			}
		}

		// sscl
		if (ajlx.equals("21")) {
			Element sscl = data.addElement("sscl");
			// sscl-sy
			String ssyly = preferences.getString("ssyly", "");
			Element syEle = sscl.addElement("sy");
			syEle.setText(ssyly);
			// cl
			ArrayList<HashMap<String, Object>> clList = dbManager.queryClAll(ajlx);
			for (int i = 0; i < clList.size(); i++) {
				HashMap<String, Object> map = clList.get(i);
				Element cl = sscl.addElement("cl");
				// lx is the file type's code from clMap, and id comes from wjmm. Both wjmm and
				// wjmc must be non-null, or toString throws.
				cl.addAttribute("lx", clMap.get(map.get("wjlx")));
				cl.addAttribute("id", map.get("wjmm").toString());
				String wjmc = map.get("wjmc").toString();
				// Keeps the part after the last "/": "a/b/c.jpg" gives "c.jpg". With no slash,
				// lastIndexOf is -1, so the whole name is kept.
				cl.addAttribute("mc",
						wjmc.substring(wjmc.lastIndexOf("/") + 1, wjmc.length()));
			}
		} else if (ajlx.equals("51")) {
			// zxyj
			Element zxyj1 = data.addElement("zyxj");
			// zxyj-sy
			String ssyly = preferences.getString("ssyly", "");
			Element syEle = zxyj1.addElement("sy");
			syEle.setText(ssyly);
			ArrayList<HashMap<String, Object>> clList = dbManager.queryClAll(ajlx);
			for (int i = 0; i < clList.size(); i++) {
				HashMap<String, Object> map = clList.get(i);
				Element cl = zxyj1.addElement("cl");
				cl.addAttribute("lx", clMap.get(map.get("wjlx")));
				cl.addAttribute("id", map.get("wjmm").toString());
				String wjmc = map.get("wjmc").toString();
				cl.addAttribute("mc",
						wjmc.substring(wjmc.lastIndexOf("/") + 1, wjmc.length()));
			}
		}
		return rtn.asXML();
	}

	/**
	 * 获取数据源：本地数据库及配置
	 */
	public void getDataResource() {
		// A new DBManager is created on every call. The preferences handle is what getProperties,
		// getDataXml and deleteData read.
		dbManager = new DBManager(mContext);
		preferences = mContext.getSharedPreferences("wangshanglian",
				Context.MODE_PRIVATE);
		sharedPreferencesService = new SharedPreferencesService(mContext);
	}

	/**
	 * 获取解析文件
	 */
	private void getProperties() {
		// Each dictionary is read from a raw resource through PropertiesUtil, given an element
		// name and a pair of field names.
		ajlx = preferences.getString("lasqtype", "");
		// 法院
		courtMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.courts), "COURT",
				new String[] { "FYDC", "FYDM" });
		// 案由
		String fyid = preferences.getString("slfyid", "");
		// For ajlx "21" the cause table depends on whether the selected court id is in the fixed
		// list below. For "51" the zxay table is used. For any other ajlx, ayMap keeps its
		// previous contents, empty on first use, so sqay is written as "".
		if (ajlx.equals("21")) {
			// 以下法院使用 msay_hzscq 案由表，其余使用 msay_bhzscq
			if (fyid.equals("320100")
					|| fyid.equals("320121")
					|| fyid.equals("320102")
					|| fyid.equals("320106")
					|| fyid.equals("320105")
					|| fyid.equals("320123")
					|| fyid.equals("320114")
					|| fyid.equals("320120")
					|| fyid.equals("320113")) {
				ayMap = pu
						.getProperties(mContext.getResources().openRawResource(
								R.raw.msay_hzscq), "AY", new String[] { "aymc","dm" });
			} else {
				ayMap = pu
						.getProperties(mContext.getResources().openRawResource(
								R.raw.msay_bhzscq), "AY", new String[] { "aymc",
								"dm" });
			}
		} else if (ajlx.equals("51")) {
			// 执行案件
			ayMap = pu.getProperties(mContext.getResources().openRawResource(
					R.raw.zxay), "AY", new String[] { "aymc", "dm" });
		}
		// 当事人类型
		dsrlxMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.dsrlx), "ITEM",
				new String[] { "MC", "CODE" });
		// 民族
		mzMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.nation), "ITEM",
				new String[] { "MC", "CODE" });
		// 性别
		xbMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.xb), "ITEM",
				new String[] { "MC", "CODE" });
		// 国籍
		gjMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.country), "ITEM",
				new String[] { "MC", "CODE" });
		// 政治面貌
		zzmmMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.politics), "ITEM",
				new String[] { "MC", "CODE" });
		// 文化程度
		whcdMap = pu.getProperties(
				mContext.getResources().openRawResource(R.raw.culture), "ITEM",
				new String[] { "MC", "CODE" });
		// 证件种类
		zjzlMap = pu
				.getProperties(mContext.getResources().openRawResource(
						R.raw.identity), "ITEM", new String[] { "MC", "CODE" });
		// 代理人类型
		dlrlxMap = pu
				.getProperties(mContext.getResources().openRawResource(
						R.raw.bhlx), "ITEM", new String[] { "MC", "CODE" });
		// 材料
		clMap = pu
				.getProperties(mContext.getResources().openRawResource(
						R.raw.material), "ITEM", new String[] { "MC", "CODE" });
		// 执行依据
		zxyjMap = pu
				.getProperties(mContext.getResources().openRawResource(
						R.raw.zxyj), "ITEM", new String[] { "MC", "CODE" });
	}

	/**
	 * Requires getDataResource (or start) to have run first, since dbManager and preferences are
	 * set there. The listed keys are reset to "" rather than removed. Keys such as name, sfzh,
	 * sjh, email and sdfs keep their values. commit writes synchronously.
	 */
	public void deleteData() {
		// Stored case rows are cleared through DBManager before the draft preference keys are
		// reset.
		dbManager.deleteWslaData();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lasqtype", "");
		editor.putString("fyid", "");
		editor.putString("slfyid", "");
		editor.putString("sqay", "");
		editor.putString("dsr", "");
		editor.putString("ayms", "");
		editor.putString("lacxmm", "");
		editor.putString("zxyj", "");
		editor.putString("zxyjwh", "");
		editor.putString("zxyjdw", "");
		editor.putString("lasf", "");
		editor.putString("ssbdje", "");
		editor.putString("sfsw", "");
		editor.putString("ssyly", "");
		editor.putString("sfydlr", "");
		editor.putString("qtlxfs", "");
		editor.commit();
	}

	/**
	 * Returns "" for null and the same string otherwise, so setText and addCDATA never receive
	 * null from the lookups above.
	 */
	private String changeNull(String data) {
		String returnStr = "";
		if (data == null) {
			return "";
		} else {
			returnStr = data;
		}
		return returnStr;
	}
}
