/*
 * Sends two form posts to the remote service and turns its XML replies into maps. Each method
 * passes every argument through Base64Helper.encode, posts the list with CustomerHttpClient.post,
 * then walks the reply with a pull parser and decodes the text or attributes of the tags it knows;
 * other tags are skipped. Neither method returns null. A failure anywhere in the post or the parse
 * is printed and replaced by a fixed failure text under "msg". The StringReader is closed in
 * finally whichever way the try ends.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;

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

public class YjjyService {

	/**
	 * 提交申请，返回结果中的 code 和 msg
	 */
	public static Map<String, String> yjjySq(String djr, String xm, String sfzhm, String lxfs, String fydm, String nr,
			String czxx) {
		// Created before the try so the catch block can always write into it; the only keys are
		// "code" and "msg", and either is absent if the reply lacks that tag.
		Map<String, String> result = new HashMap<String, String>();
		XmlPullParser xmlPullParser = null;
		Reader reader = null;
		String view = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("djr", Base64Helper.encode(djr)));
		params.add(new BasicNameValuePair("xm", Base64Helper.encode(xm)));
		params.add(new BasicNameValuePair("sfzhm", Base64Helper.encode(sfzhm)));
		params.add(new BasicNameValuePair("lxfs", Base64Helper.encode(lxfs)));
		// "lb" is not a caller argument; getYjjyLs sends the same fixed value.
		params.add(new BasicNameValuePair("lb", Base64Helper.encode("03")));
		params.add(new BasicNameValuePair("fydm", Base64Helper.encode(fydm)));
		params.add(new BasicNameValuePair("nr", Base64Helper.encode(nr)));
		params.add(new BasicNameValuePair("czxx", Base64Helper.encode(czxx)));

		String url = Constants.SERVICE_URL + "ViewApply_Ls";
		try {

			view = CustomerHttpClient.post(url, params);

			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			// If post returned null, the StringReader constructor throws NullPointerException,
			// which the catch below turns into the failure message.
			reader = new StringReader(view);
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// document 开始解析
					break;
				case XmlPullParser.START_TAG:
					// 对每一个开始标签的操作
					if ("code".equals(xmlPullParser.getName())) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() call below continues after this element.
						result.put("code", Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						result.put("msg", Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// This overwrites any "msg" parsed before the failure, while a "code" read earlier
			// stays in the map.
			result.put("msg", "请求失败！");
		} finally {
			// reader is still null when the failure came before it was built, for example in the
			// post itself.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return result;

	}

	/**
	 * 
	 * 获取申请记录的数据集合
	 * 
	 * @param djr
	 *            登记人
	 * @param xm
	 *            姓名
	 * @param position
	 *            起始position
	 */
	public static Map<String, Object> getYjjyLs(String djr, String xm, String position) {

		Map<String, Object> result = null;
		XmlPullParser xmlPullParser = null;
		Reader reader = null;
		String view = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("djr", Base64Helper.encode(djr)));
		params.add(new BasicNameValuePair("xm", Base64Helper.encode(xm)));
		params.add(new BasicNameValuePair("lb", Base64Helper.encode("03")));
		params.add(new BasicNameValuePair("position", Base64Helper.encode(position)));

		String url = Constants.SERVICE_URL + "ViewList_Ls";
		try {
			// Assigned as the first step of the try, so the catch block never sees null and the
			// method never returns null.
			result = new HashMap<String, Object>();
			// Rows collect here and are stored under "ajList" only after parsing finishes; after
			// an exception the map has no "ajList" key.
			List<Map<String, String>> ajList = new ArrayList<Map<String, String>>();
			Map<String, String> aj = null;
			view = CustomerHttpClient.post(url, params);

			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			reader = new StringReader(view);
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// document 开始解析
					break;
				case XmlPullParser.START_TAG:
					// 对每一个开始标签的操作
					if ("markxx".equals(xmlPullParser.getName())) {
						// Each markxx start tag opens a fresh row filled only from its attributes;
						// the "zt" key takes its value from the "sfhf" attribute.
						aj = new HashMap<String, String>();
						aj.put("lsh", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "lsh")));
						aj.put("zt", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "sfhf")));
						aj.put("fydm", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "fydm")));
						aj.put("sfzhm", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "sfzhm")));
						aj.put("lxfs", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "lxfs")));
						aj.put("lb", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "lb")));
						aj.put("ah", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "ah")));
						aj.put("cbrxm", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "cbrxm")));
						aj.put("nr", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "nr")));
						aj.put("hfnr", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "hfnr")));
						aj.put("hfrq", Base64Helper.decode(xmlPullParser.getAttributeValue(null, "hfrq")));
					} else if ("code".equals(xmlPullParser.getName())) {
						// code, amount and msg stay decoded strings; amount is not converted to a
						// number here.
						result.put("code", Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("amount".equals(xmlPullParser.getName())) {
						result.put("amount", Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						result.put("msg", Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("markxx".equals(xmlPullParser.getName())) {
						// The row is added on the matching end tag, so a markxx with nested tags
						// still gives one row; a self-closing markxx also produces an END_TAG in a
						// pull parser.
						ajList.add(aj);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			result.put("ajList", ajList);

		} catch (Exception e) {
			e.printStackTrace();
			// Any "msg" parsed before the failure is replaced, and "code" or "amount" read earlier
			// remain.
			result.put("msg", "请求失败！");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

}
