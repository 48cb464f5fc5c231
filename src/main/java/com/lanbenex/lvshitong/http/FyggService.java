/*
 * Queries the CourtInfoList_Ls and CourtInfoDetail_Ls endpoints under Constants.SERVICE_URL. Each
 * argument is Base64-encoded before CustomerHttpClient.post, and each kept element text is
 * Base64-decoded. getFyggList groups the children of each xh element into one row map and attaches
 * the rows, code and msg to a FyggList. getFyggXq collects a flat map instead. Each call parses
 * its own reply through a StringReader that closeInputStream closes in a finally block.
 */
package com.lanbenex.lvshitong.http;

import android.content.Context;
import android.util.Base64;

import com.lanbenex.lvshitong.fygg.FyggList;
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

public class FyggService {
	private Context mContext;

	public FyggService(Context context) {
		mContext = context;
	}

	/**
	 * A null argument throws out of this method, because getBytes runs before the try. Any
	 * exception during the request or parsing is printed and turns the result into null.
	 */
	public FyggList getFyggList(String fydm, String lb, String bt,
			String position) {
		String url = Constants.SERVICE_URL + "CourtInfoList_Ls";
		FyggList fyggList = new FyggList();
		ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("fydm", new String(
				Base64.encode(fydm.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("lb", new String(
				Base64.encode(lb.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("bt", new String(
				Base64.encode(bt.getBytes(), Base64.DEFAULT))));
		nameValuePairs1.add(new BasicNameValuePair("position", new String(
				Base64.encode(position.getBytes(), Base64.DEFAULT))));

		InputStream in = null;
		Reader xmlReader = null;
		ArrayList<HashMap<String, String>> fygglist = new ArrayList<HashMap<String, String>>();

		// Created up front so a field tag arriving before any xh start is stored instead of
		// throwing; those values are dropped once an xh start replaces the map.
		HashMap<String, String> content = new HashMap<String, String>();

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
					// Each xh start opens a fresh row, and the matching end tag below appends it,
					// so lsh, lb, fy, bt and fbrq inside one xh share a row. A repeated tag
					// overwrites its earlier value in that row.
					if ("xh".equalsIgnoreCase(xmlPullParser.getName())) {
						content = new HashMap<String, String>();
					} else if ("lsh"
							.equalsIgnoreCase(xmlPullParser.getName())) {
						content.put("lsh", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("lb".equalsIgnoreCase(xmlPullParser.getName())) {
						content.put("lb", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("fy".equalsIgnoreCase(xmlPullParser.getName())) {
						content.put("fy", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("bt".equalsIgnoreCase(xmlPullParser.getName())) {
						content.put("bt", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("fbrq".equalsIgnoreCase(xmlPullParser.getName())) {
						content.put("fbrq", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("code"
							.equalsIgnoreCase(xmlPullParser.getName())) {
						// code and msg are matched anywhere in the reply, so the last such element
						// wins.
						fyggList.code = new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT));
					} else if ("msg".equalsIgnoreCase(xmlPullParser.getName())) {
						fyggList.msg = new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT));
					}
					break;
				case XmlPullParser.END_TAG:
					// Rows reach fyggList.content only when a result element closes; without that
					// end tag the collected rows are not attached.
					if ("xh".equalsIgnoreCase(xmlPullParser.getName())) {
						fygglist.add(content);
					} else if ("result".equalsIgnoreCase(xmlPullParser
							.getName())) {
						fyggList.content = fygglist;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any partial row list is dropped, so callers see null rather than some of the rows.
			fyggList = null;
		} finally {
			closeInputStream(in, xmlReader);
		}

		return fyggList;
	}

	/**
	 * Looks up one item by Base64-encoded lsh and returns the decoded code, bt, nr and msg. A null
	 * lsh throws before the request; after any later failure the map holds only what was read so
	 * far.
	 */
	public HashMap<String, Object> getFyggXq(String lsh) {
		String url = Constants.SERVICE_URL + "CourtInfoDetail_Ls";
		ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("lsh", new String(
				Base64.encode(lsh.getBytes(), Base64.DEFAULT))));

		InputStream in = null;
		Reader xmlReader = null;
		HashMap<String, Object> fyggxq = new HashMap<String, Object>();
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
					if ("code".equalsIgnoreCase(xmlPullParser.getName())) {
						fyggxq.put("code", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("bt".equalsIgnoreCase(xmlPullParser.getName())) {
						fyggxq.put("bt", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("nr".equalsIgnoreCase(xmlPullParser.getName())) {
						fyggxq.put("nr", new String(Base64.decode(
								xmlPullParser.nextText(), Base64.DEFAULT)));
					} else if ("msg".equalsIgnoreCase(xmlPullParser.getName())) {
						fyggxq.put("msg", new String(Base64.decode(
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

		return fyggxq;
	}

	/**
	 * Reader first, then stream, each null-checked. Each IOException is printed so the second
	 * close still runs.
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
