/*
 * Wraps three remote calls: submitting an application, listing the applications of one applicant,
 * and fetching the details of one application. Each static method Base64-encodes its arguments as
 * form parameters and posts them with CustomerHttpClient to Constants.SERVICE_URL plus an endpoint
 * name. It then walks the XML reply with an XmlPull parser and puts Base64-decoded element text
 * and attributes into a fresh map. The methods share no state, since each builds its own
 * parameters, parser and reader, so they can be called in any order. On any exception the map's
 * "msg" is set to the failure text, and whatever was parsed before the failure stays in the map.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;
import com.lanbenex.lvshitong.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has no fields and only static methods, so callers need no instance.
 */
public class WsyjService {

	/**
	 * 文书延缓申请
	 */
	public static Map<String, String> wsyjSq(String ah, String lsh, String fydm, String xh,
			String sqnr, String mude, String sqrdm, String sqrxm, String czxx) {
		// Always returned non-null; "code" and "msg" appear only if the reply contains those
		// elements or the request fails.
		Map<String, String> map = new HashMap<String, String>();
		// Declared outside the try so the finally block can close it; it stays null if the post
		// throws before parsing starts.
		Reader reader = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ah", Base64Helper.encode(ah)));// 案号
		params.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));// 流水号
		params.add(new BasicNameValuePair("fydm", Base64Helper.encode(fydm)));// 法院代码
		params.add(new BasicNameValuePair("xh", Base64Helper.encode(xh)));// 顺序号
		params.add(new BasicNameValuePair("sqnr", Base64Helper.encode(sqnr)));// 申请内容
		params.add(new BasicNameValuePair("mude", Base64Helper.encode(mude)));// 目的
		params.add(new BasicNameValuePair("sqrdm", Base64Helper.encode(sqrdm)));// 申请人代码
		params.add(new BasicNameValuePair("sqrxm", Base64Helper.encode(sqrxm)));// 申请人姓名
		// The application date is taken from the current time through Util rather than from the
		// caller.
		params.add(new BasicNameValuePair("sqrq", Base64Helper.encode(Util.getDateStr19())));// 申请日期
		params.add(new BasicNameValuePair("czxx", Base64Helper.encode(czxx)));// 操作信息
		String url = Constants.SERVICE_URL
				+ "MarkApply_Ls";
		try {
			// The whole reply is read into one string before parsing begins; a failure here leaves
			// the map holding only the failure "msg".
			String xml = CustomerHttpClient.post(url, params);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			reader = new StringReader(xml);
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// nextText consumes the element's text and leaves the parser on its end tag,
					// so the next() below moves past it; a repeated "code" element overwrites the
					// earlier value.
					if ("code".equals(xmlPullParser.getName())) {
						map.put("code",
								Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						map.put("msg",
								Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Replaces any "msg" already decoded from the reply, while a "code" parsed before the
			// failure is kept.
			map.put("msg", "请求失败！");
		} finally {
			// A failure while closing is only printed and does not change the returned map.
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	
	
	
	/**
	 * 获取文书延缓列表
	 */
	public static Map<String, Object> getWsjyLs(String sqrdm, String sqrxm,
			String position) {
		// Assigned as the first step inside the try, so the catch block can put the failure "msg"
		// into it.
		Map<String, Object> map = null;
		Reader reader = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sqrdm", Base64Helper.encode(sqrdm)));// 申请人代码
		params.add(new BasicNameValuePair("sqrxm", Base64Helper.encode(sqrxm)));// 申请人姓名
		params.add(new BasicNameValuePair("position", Base64Helper
				.encode(position)));// 位置
		String url = Constants.SERVICE_URL
				+ "MarkList_Ls";
		try {
			map = new HashMap<String, Object>();
			// Gets one row map per markxx element, in document order.
			List<Map<String, String>> ajList = new ArrayList<Map<String, String>>();
			Map<String, String> ajMap = null;
			String xml = CustomerHttpClient.post(url, params);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			reader = new StringReader(xml);
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each markxx element's un-namespaced attributes become one row, and the row
					// is added to the list only when its end tag arrives.
					if ("markxx".equals(xmlPullParser.getName())) {
						ajMap = new HashMap<String, String>();
						ajMap.put("lsh", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "lsh")));
						ajMap.put("xh", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "xh")));
						ajMap.put("zt", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "zt")));
						ajMap.put("fydm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "fydm")));
						ajMap.put("ah", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "ah")));
						ajMap.put("ahdm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "ahdm")));
						ajMap.put("sqrdm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrdm")));
						ajMap.put("sqrxm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrxm")));
						ajMap.put("sqnr", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqnr")));
						ajMap.put("mude", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "mude")));
						ajMap.put("sqrq", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrq")));
						ajMap.put("scrq", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "scrq")));
					} else if ("code".equals(xmlPullParser.getName())) {
						map.put("code",
								Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("amount".equals(xmlPullParser.getName())) {
						map.put("amount",
								Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						map.put("msg",
								Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					// XmlPull also reports an end tag for a self-closing element, so each markxx
					// adds exactly one row; for example, a reply with two markxx elements gives
					// ajList a size of 2.
					if ("markxx".equals(xmlPullParser.getName())) {
						ajList.add(ajMap);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Reached only when parsing finishes without an exception, so "ajList" is absent from
			// the map after a failure.
			map.put("ajList", ajList);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("msg", "请求失败！");
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 获取延缓详情
	 */
	public static Map<String, Object> getWsjyXq(String lsh, String xh) {
		// Null until the try begins; the detail fields, "code", "msg" and "clList" all go into
		// this single map.
		Map<String, Object> map = null;
		Reader reader = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));// 流水号
		params.add(new BasicNameValuePair("xh", Base64Helper.encode(xh)));// 顺序号
		String url = Constants.SERVICE_URL
				+ "MarkDetail_Ls";
		try {
			map = new HashMap<String, Object>();
			List<Map<String, String>> clList = new ArrayList<Map<String, String>>();
			Map<String, String> clMap = null;
			String xml = CustomerHttpClient.post(url, params);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			reader = new StringReader(xml);
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The fields are written straight into the result map rather than into a row,
					// so if several markxx elements appear, the last one's values win. This
					// element also carries "cbr", which the list call does not read.
					if ("markxx".equals(xmlPullParser.getName())) {
						map.put("lsh", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "lsh")));
						map.put("xh", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "xh")));
						map.put("zt", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "zt")));
						map.put("fydm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "fydm")));
						map.put("ah", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "ah")));
						map.put("ahdm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "ahdm")));
						map.put("sqrdm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrdm")));
						map.put("sqrxm", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrxm")));
						map.put("sqnr", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqnr")));
						map.put("mude", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "mude")));
						map.put("sqrq", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "sqrq")));
						map.put("scrq", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "scrq")));
						map.put("cbr", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "cbr")));
					} else if ("cl".equals(xmlPullParser.getName())) {
						// Each cl element becomes an id/text pair that is appended to clList at
						// its end tag.
						clMap = new HashMap<String, String>();
						clMap.put("id", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "id")));
						clMap.put("text", Base64Helper.decode(xmlPullParser
								.getAttributeValue(null, "text")));
					} else if ("code".equals(xmlPullParser.getName())) {
						map.put("code",
								Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						map.put("msg",
								Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("cl".equals(xmlPullParser.getName())) {
						clList.add(clMap);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Like ajList in the list call, "clList" is stored only after a complete parse, so it
			// is missing when an exception occurs.
			map.put("clList", clList);
		} catch (Exception e) {
			e.printStackTrace();
			// Overwrites any decoded "msg" but keeps the detail fields read before the failure.
			map.put("msg", "请求失败！");
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
