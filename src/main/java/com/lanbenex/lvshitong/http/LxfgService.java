/*
 * Calls three server endpoints about requests tied to a case number: Yydj_Ls submits or updates
 * one, Yylb_Ls lists them and Yymx_Ls fetches one in detail. The constructor reads xyyhdm, zjhm
 * and the user name from SharedPreferencesService once, so the object should be created only after
 * those preferences have been saved. Each method builds name-value pairs encoded with
 * Base64Helper.encode and posts them with CustomerHttpClient.post. It then pull-parses the XML
 * reply and decodes each value with Base64Helper.decode. On failure, submitLxfgNew returns a map
 * with whatever was parsed, getLxfgList returns the items collected so far, and getLxfgInfo
 * returns null if no yyxx element was reached.
 */
package com.lanbenex.lvshitong.http;

import android.content.Context;
import android.util.Log;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LxfgService {

	public static String TAG = "LxfgService";
	/**
	 * Base URL taken from Constants.SERVICE_URL; each method appends its endpoint name to it.
	 */
	public String IP;

	/**
	 * Preference store used only in the constructor to fill the three cached fields below.
	 */
	private SharedPreferencesService sps;
	/**
	 * Cached at construction and sent with submit and list requests; later changes in preferences
	 * are not seen by this instance.
	 */
	private String xyyhdm;
	private String zjhm;
	/**
	 * Filled from the stored yhxm value and sent as the sqrmc parameter on submit.
	 */
	private String sqrmc;

	public LxfgService(Context context) {
		super();
		sps = new SharedPreferencesService(context);
		IP = Constants.SERVICE_URL;
		xyyhdm = sps.getXyyhdm();
		zjhm = sps.getZjhm();
		sqrmc = sps.getYhxm();
		Log.e("lxfgservice", "构造ing");
		Log.e("lxfgservice-xyyhdm", xyyhdm);
		Log.e("lxfgservice-zjhm", zjhm);
		Log.e("lxfgservice-sqrmc", sqrmc);
	}

	/**
	 * @param ah 案号
	 * @param rq 预约日期
	 * @param neir 内容
	 * @param lsh 流水号
	 * @param czxx 操作信息
	 * @param xh 序号
	 * @return 操作结果
	 */
	public Map<String, String> submitLxfgNew(String ah, String rq, String neir,
			String lsh, String czxx, String xh) {
		Reader reader = null;
		// 申请日期，格式为yyyy-MM-dd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// sqrq is the device's current date in the default time zone, written as a four-digit
		// year, two-digit month and two-digit day joined by hyphens.
		String sqrq = sdf.format(new Date());
		
		
		Log.e("cz-lxfg-sq-service", "cz-lxfg-sq-service");
		Log.e("cz-lxfg-sq-service", "ah=" + ah + ",rq=" + rq + "neir=" + neir
				+ "lsh=" + lsh + "czxx=" + czxx + ",xh=" + xh);
		Log.e("sqrmc", "@@" + sqrmc);
		Log.e("sqrq", sqrq);
		Log.e("xyyhdm", xyyhdm);
		Log.e("zjhm", zjhm);
		Log.e("cz-lxfg-sq-service", "ah=" + ah + ",rq=" + rq + "neir=" + neir
				+ "lsh=" + lsh + "czxx=" + czxx + "xyyhdm=" + xyyhdm + "sqrq="
				+ sqrq + "sqrmc=" + sqrmc);
		// The request combines the caller's arguments with the cached xyyhdm and sqrmc and today's
		// sqrq; the cached zjhm is not sent here.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ah", Base64Helper.encode(ah)));
		params.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("sqrmc", Base64Helper.encode(sqrmc)));
		params.add(new BasicNameValuePair("sqrq", Base64Helper.encode(sqrq)));
		params.add(new BasicNameValuePair("yynr", Base64Helper.encode(neir)));
		params.add(new BasicNameValuePair("yyrq", Base64Helper.encode(rq)));
		params.add(new BasicNameValuePair("czxx", Base64Helper.encode(czxx)));
		// xh is sent only when czxx is exactly "02" or "03"; for any other value, including null,
		// it is left out even if the caller passed one.
		if ("02".equals(czxx) || "03".equals(czxx)) {
			params.add(new BasicNameValuePair("xh", Base64Helper.encode(xh)));
		}
		Log.e("params", params.toString());
		String url = IP + "Yydj_Ls";
		Map<String, String> map = null;
		try {
			// The map is created at the start of the try, so the result is non-null; if the post
			// or parse fails it holds whichever of code and msg were read, possibly none.
			map = new HashMap<String, String>();
			String xmlGet = CustomerHttpClient.post(url, params);
			Log.e("xmlGet-cz-lxfg-sq", xmlGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			reader = new StringReader(xmlGet);
			parser.setInput(reader);
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// Only code and msg are read from the reply; every other tag is skipped.
					if ("code".equals(tag)) {
						String code = Base64Helper.decode(parser.nextText());
						map.put("code", code);
					} else if ("msg".equals(tag)) {
						String msg = Base64Helper.decode(parser.nextText());
						map.put("msg", msg);
					}
					break;
				}
				eventCode = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("lxfg-sq", "error");
		} finally {
			// reader is still null if the failure happened before the StringReader was created.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	public List<Map<String, String>> getLxfgList(String pos) {
		Reader reader = null;
		// Created before the try so the method never returns null; after an error it returns the
		// items parsed up to that point.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Log.e("LxfgService-getLxfgList", "get list ing");
		Log.e("list-position", pos);
		Log.e("list-xyyhdm", xyyhdm);
		Log.e("list-zjhm", zjhm);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The caller's pos value is sent under the name "position", together with the cached
		// xyyhdm and zjhm.
		params.add(new BasicNameValuePair("position", Base64Helper.encode(pos)));
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		Log.e("params", params.toString());
		String url = IP + "Yylb_Ls";
		Map<String, String> map = null;
		try {
			String xmlGet = CustomerHttpClient.post(url, params);
			Log.e("联系法官的列表数据", "list而非info");
			Log.e("xmlGet-cz-lxfg-ls-yyxx", xmlGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			reader = new StringReader(xmlGet);
			parser.setInput(reader);
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// amount is decoded only for the log and is not stored; the list size comes
					// from counting yyxx elements.
					if ("amount".equals(tag)) {
						String amount = Base64Helper.decode(parser.nextText());
						Log.e("amount", amount);
					}
					// Each yyxx start tag gets a fresh map built from its attributes; a missing
					// attribute gives null from getAttributeValue, which is then passed to decode.
					if ("yyxx".equals(tag)) {
						map = new HashMap<String, String>();
						String lsh = Base64Helper.decode(parser.getAttributeValue(null,
								"lsh"));
						map.put("lsh", lsh);
						String ah = Base64Helper.decode(parser.getAttributeValue(null,
								"ah"));
						map.put("ah", ah);
						String sqrmc = Base64Helper.decode(parser.getAttributeValue(null,
								"sqrmc"));
						map.put("sqrmc", sqrmc);
						String yyrq = Base64Helper.decode(parser.getAttributeValue(null,
								"yyrq"));
						map.put("yyrq", yyrq);
						String zt = Base64Helper.decode(parser.getAttributeValue(null, "zt"));
						map.put("zt", zt);
						String xh = Base64Helper.decode(parser.getAttributeValue(null, "xh"));
						map.put("xh", xh);
						// Items are appended in document order, so a reply with three yyxx
						// elements yields a list of size 3.
						list.add(map);
					}
					break;
				}
				eventCode = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("lxfg-ls", "fail");
		} finally {
			// Logged in finally so the count appears on both success and failure.
			Log.e("list length", list.size() + "");
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	public Map<String, String> getLxfgInfo(String lsh, String xh) {
		Reader reader = null;

		// Stays null unless a yyxx element is parsed, so callers must check for null before
		// reading fields.
		Map<String, String> map = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only lsh and xh are sent; this call does not use the cached user fields.
		params.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xh", Base64Helper.encode(xh)));
		Log.e("params", params.toString());
		String url = IP + "Yymx_Ls";

		try {
			String xmlGet = CustomerHttpClient.post(url, params);
			Log.e("联系法官的详情数据", "info而非list");
			Log.e("xmlGet-cz-lxfg-xq123", xmlGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			reader = new StringReader(xmlGet);
			parser.setInput(reader);
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// As in getLxfgList, amount is logged and then discarded.
					if ("amount".equals(tag)) {
						String amount = Base64Helper.decode(parser.nextText());
						Log.e("amount", amount);
					}
					// If the reply holds several yyxx elements, each replaces map, so only the
					// last one is returned.
					if ("yyxx".equals(tag)) {
						map = new HashMap<String, String>();
						String itemLsh = Base64Helper.decode(parser.getAttributeValue(null,
								"lsh"));
						map.put("lsh", itemLsh);
						String itemXh = Base64Helper.decode(parser.getAttributeValue(null, "xh"));
						map.put("xh", itemXh);
						String fydm = Base64Helper.decode(parser.getAttributeValue(null,
								"fydm"));
						map.put("fydm", fydm);
						String ah = Base64Helper.decode(parser.getAttributeValue(null, "ah"));
						map.put("ah", ah);
						String cbr = Base64Helper.decode(parser.getAttributeValue(null, "cbr"));
						map.put("cbr", cbr);
						// 转成字符串，cbr为null时也能打印
						String str_cbr = cbr + "";
						Log.e("cbr", str_cbr);

						String sqrmc = Base64Helper.decode(parser.getAttributeValue(null,
								"sqrmc"));
						map.put("sqrmc", sqrmc);
						String sqrq = Base64Helper.decode(parser.getAttributeValue(null,
								"sqrq"));
						map.put("sqrq", sqrq);
						String yynr = Base64Helper.decode(parser.getAttributeValue(null,
								"yynr"));
						map.put("yynr", yynr);
						String yyrq = Base64Helper.decode(parser.getAttributeValue(null,
								"yyrq"));
						map.put("yyrq", yyrq);
						String zt = Base64Helper.decode(parser.getAttributeValue(null, "zt"));
						map.put("zt", zt);
						// The dfrq, dfnr, dfr and yjsjap attributes appear only in this detail
						// reply, not in the list items.
						String dfrq = Base64Helper.decode(parser.getAttributeValue(null,
								"dfrq"));
						map.put("dfrq", dfrq);
						String dfnr = Base64Helper.decode(parser.getAttributeValue(null,
								"dfnr"));
						map.put("dfnr", dfnr);
						String dfr = Base64Helper.decode(parser.getAttributeValue(null, "dfr"));
						map.put("dfr", dfr);
						String yjsjap = Base64Helper.decode(parser.getAttributeValue(null,
								"yjsjap"));
						map.put("yjsjap", yjsjap);
					}
					break;
				}
				eventCode = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("lxfg-xq", "fail");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns the last parsed yyxx map, or null when none was parsed or the request failed
		// before one.
		return map;
	}

}
