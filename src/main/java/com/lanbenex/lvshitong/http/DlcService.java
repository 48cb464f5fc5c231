/*
 * Wraps three form POSTs to endpoints under Constants.SERVICE_URL. Each one sends its fields
 * through CustomerHttpClient.post and walks the returned string with a fresh XmlPullParser. Values
 * travel as Base64 text in both directions: getClList and getClXq encode their arguments with
 * Base64.DEFAULT, and every stored value is decoded from a tag's text or attribute. Exceptions
 * inside a request are printed and swallowed, so callers only learn of failure through the
 * returned map or list. Each parse reads from a StringReader that closeInputStream releases in a
 * finally block.
 */
package com.lanbenex.lvshitong.http;

import android.content.Context;
import android.util.Base64;

import com.lanbenex.lvshitong.util.CustomerHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DlcService {
	private Context mContext;

	public DlcService(Context context) {
		mContext = context;
	}

	/**
	 * Sends the caller's xml string as-is (not Base64-encoded) in the single form field xml, and
	 * returns the decoded text of any code and msg elements. The map itself is never null: after a
	 * failure it holds whatever was read before the exception, possibly nothing, so callers must
	 * test for the keys.
	 */
	public HashMap<String, Object> ClPost(String xml) {
		String url = Constants.SERVICE_URL + "Szdj_Ls";
		ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("xml", xml));
		InputStream in = null;
		Reader xmlReader = null;
		HashMap<String, Object> clMap = new HashMap<String, Object>();

		try {
			String result = CustomerHttpClient.post(url, nameValuePairs1);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlReader = new StringReader(result);
			xmlPullParser.setInput(xmlReader);

			int eventType = xmlPullParser.getEventType();

			// Tags are matched case-insensitively by name at any depth, so a later element with
			// the same name overwrites an earlier value.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equalsIgnoreCase(xmlPullParser.getName())) {
						// nextText leaves the parser on the element's end tag, and the next() at
						// the bottom of the loop steps past it; the decoded bytes become a String
						// in the platform default charset.
						clMap.put("code", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("msg".equalsIgnoreCase(xmlPullParser.getName())) {
						clMap.put("msg", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in, xmlReader);
		}

		return clMap;
	}

	/**
	 * A null argument throws to the caller, because getBytes runs before the try. Base64.DEFAULT
	 * appends a line break, so "1" is sent as "MQ==\n". Returns an empty list when no clzj element
	 * arrives, and null when anything throws. That includes a clzj element missing any read
	 * attribute, since decoding a null value fails.
	 */
	public ArrayList<HashMap<String, String>> getClList(String zt,
			String clzjlb, String xyyhdm, String position) {
		String url = Constants.SERVICE_URL + "Szlb_Ls";
		ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("zt", new String(
				Base64.encode(zt.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("clzjlb", new String(
				Base64.encode(clzjlb.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("xyyhdm", new String(
				Base64.encode(xyyhdm.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("position", new String(
				Base64.encode(position.getBytes(), Base64.DEFAULT))));

		InputStream in = null;
		Reader xmlReader = null;
		ArrayList<HashMap<String, String>> clalMap = new ArrayList<HashMap<String, String>>();
		// Points at the latest clzj row, so a following msg element is stored in that row; a msg
		// seen before any clzj is ignored.
		HashMap<String, String> claMap = null;
		try {
			String result = CustomerHttpClient.post(url, nameValuePairs1);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlReader = new StringReader(result);
			xmlPullParser.setInput(xmlReader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if ("clzj".equalsIgnoreCase(xmlPullParser.getName())) {
						claMap = new HashMap<String, String>();
						claMap.put("lsh", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "lsh"),
								Base64.DEFAULT)));
						claMap.put("xh", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "xh"),
								Base64.DEFAULT)));
						claMap.put("ah", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "ah"),
								Base64.DEFAULT)));
						claMap.put("ahdm", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "ahdm"),
								Base64.DEFAULT)));
						claMap.put("tjrxm", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "tjrrxm"),
								Base64.DEFAULT)));
						claMap.put("tjrq", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "tjrq"),
								Base64.DEFAULT)));
						claMap.put("clmc", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "clmc"),
								Base64.DEFAULT)));
						claMap.put("clgs", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "clgs"),
								Base64.DEFAULT)));
						claMap.put("zt", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "zt"),
								Base64.DEFAULT)));
						claMap.put("jsr", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "jsr"),
								Base64.DEFAULT)));
						claMap.put("jsrq", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "jsrq"),
								Base64.DEFAULT)));
						// The row is listed before its msg is read; the later put still shows up
						// because the list holds this same map object.
						clalMap.add(claMap);
					} else if ("msg".equalsIgnoreCase(xmlPullParser.getName())
							&& claMap != null) {
						claMap.put("msg", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partly built list is discarded, so null means failure and an empty list means no
			// rows.
			clalMap = null;
		} finally {
			closeInputStream(in, xmlReader);
		}

		return clalMap;
	}

	/**
	 * Fetches one record by Base64-encoded lsh and xh and flattens the reply into one map:
	 * attributes of clxx plus the text of code and msg. Several clxx elements overwrite each
	 * other's keys. On failure the partly filled map is returned, not null.
	 */
	public HashMap<String, Object> getClXq(String lsh, String xh) {
		String url = Constants.SERVICE_URL + "Szmx_Ls";
		ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("lsh", new String(
				Base64.encode(lsh.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("xh", new String(
				Base64.encode(xh.getBytes(), Base64.DEFAULT))));
		InputStream in = null;
		Reader xmlReader = null;
		HashMap<String, Object> dlMap = new HashMap<String, Object>();
		try {
			String result = CustomerHttpClient.post(url, nameValuePairs1);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlReader = new StringReader(result);
			xmlPullParser.setInput(xmlReader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("clxx".equalsIgnoreCase(xmlPullParser.getName())) {
						dlMap.put("ah", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "ah"),
								Base64.DEFAULT)));
						dlMap.put("ahdm", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "ahdm"),
								Base64.DEFAULT)));
						dlMap.put("tjrrxm", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "tjrrxm"),
								Base64.DEFAULT)));
						dlMap.put("tjrq", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "tjrq"),
								Base64.DEFAULT)));
						dlMap.put("clmc", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "clmc"),
								Base64.DEFAULT)));
						dlMap.put("zt", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "zt"),
								Base64.DEFAULT)));
						dlMap.put("clgs", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "clgs"),
								Base64.DEFAULT)));
						dlMap.put("jsr", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "jsr"),
								Base64.DEFAULT)));
						// ISO-8859-1 maps each byte to exactly one char, so these bytes can be
						// recovered unchanged with getBytes("ISO-8859-1").
						dlMap.put("clnr", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "clnr"),
								Base64.DEFAULT), "ISO-8859-1"));
						dlMap.put("jsrq", new String(Base64.decode(
								xmlPullParser.getAttributeValue("", "jsrq"),
								Base64.DEFAULT)));
					} else if ("msg".equalsIgnoreCase(xmlPullParser.getName())) {
						dlMap.put("msg", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("code".equalsIgnoreCase(xmlPullParser.getName())) {
						dlMap.put("code", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in, xmlReader);
		}

		return dlMap;
	}

	/**
	 * Closes the reader, then the stream, skipping nulls. Each close has its own catch, so a
	 * failing reader close still lets the stream close, and no IOException reaches the caller.
	 */
	public void closeInputStream(InputStream in, Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
