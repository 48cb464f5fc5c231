/*
 * Sends profile edits and password changes to the server's UserModify_Ls endpoint, using identity
 * values that the constructor reads once from SharedPreferencesService. Each request
 * Base64-encodes every parameter and posts it through CustomerHttpClient. It then walks the XML
 * reply and Base64-decodes the code, xgjg, jgms and msg elements into a result map. Both methods
 * catch every exception and return whatever entries were filled before the failure, so callers
 * must expect missing keys.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GerenService {
	public static String TAG = "GerenService";
	public String IP;

	/**
	 * Snapshot of stored identity values taken at construction; later changes to the preferences
	 * are not seen by an existing instance.
	 */
	private String xyyhdm, zjhm, sqrmc, zyzh;
	private SharedPreferencesService sps;

	public GerenService(Context context) {
		sps = new SharedPreferencesService(context);
		IP = Constants.SERVICE_URL;
		xyyhdm = sps.getXyyhdm();
		zjhm = sps.getZjhm();
		sqrmc = sps.getYhxm();
		zyzh = sps.getZyzh();

		Log.e("gerenservice-xyyhdm", xyyhdm);
		Log.e("zjhm", zjhm);
		Log.e("sqrmc", sqrmc);
		Log.e("zyzh", zyzh);
	}

	/**
	 * 个人信息编辑修改
	 */
	public Map<String, String> editGerenInfo(String szd, String lsmc,
			String sjh, String mail, String lxdz, String yzbm) {
		Log.e("gerenservice get data", szd + "," + lsmc + "," + sjh + "," + mail
				+ "," + lxdz  + "," + yzbm);
		Map<String, String> map = new HashMap<String, String>();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper
				.encode(xyyhdm)));
		params.add(new BasicNameValuePair("zjhm", Base64Helper
				.encode(zjhm)));
		params.add(new BasicNameValuePair("zyzh", Base64Helper.encode(zyzh)));
		// Only the exact empty string is skipped, so a blank field is left out of the request
		// entirely; any other value, including null, is passed on to Base64Helper.encode.
		if ( !"".equals(szd)) {
			params.add(new BasicNameValuePair("xzqh", Base64Helper
					.encode(szd)));
		}
		if ( !"".equals(lsmc)) {
			params.add(new BasicNameValuePair("dwmc", Base64Helper
					.encode(lsmc)));
		}
		if ( !"".equals(sjh)) {
			params.add(new BasicNameValuePair("yhsjh", Base64Helper
					.encode(sjh)));
		}
		if ( !"".equals(lxdz)) {
			params.add(new BasicNameValuePair("yhdz", Base64Helper
					.encode(lxdz)));
		}
		if ( !"".equals(mail)) {
			params.add(new BasicNameValuePair("email", Base64Helper
					.encode(mail)));
		}
		if ( !"".equals(yzbm)) {
			params.add(new BasicNameValuePair("yzbm", Base64Helper
					.encode(yzbm)));
		}
		// The stored yhkl is read from preferences at call time rather than from the constructor
		// snapshot, and it is sent along with the edited fields.
		params.add(new BasicNameValuePair("yhkl", Base64Helper
				.encode(sps.getYhkl())));

		// The same endpoint as changePassWord; the two methods differ only in the parameters they
		// send.
		String url = IP + "UserModify_Ls";

		XmlPullParserFactory factory;
		Reader reader = null;
		try {
			String xmlGet = CustomerHttpClient.post(url, params);
			Log.e("xmlGet-geren-xgmm", xmlGet);
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpp = factory.newPullParser();
			reader = new StringReader(xmlGet);
			xmlpp.setInput(reader);
			int eventType = xmlpp.getEventType();
			// For each recognised start tag, nextText reads its text and leaves the parser on the
			// matching end tag, so the next() below continues after that element; a repeated tag
			// overwrites the earlier decoded value.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("code", Base64Helper.decode(text));
					} else if ("xgjg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("xgjg", Base64Helper.decode(text));
					} else if ("jgms".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("jgms", Base64Helper.decode(text));
					} else if ("xgjg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("xgjg", Base64Helper.decode(text));
					} else if ("msg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("msg", Base64Helper.decode(text));
					}
					break;
				}

				eventType = xmlpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Gerenservice", "error-editGerenInfo");
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Posts the identity fields with newcode as yhkl and parses the reply exactly as editGerenInfo
	 * does; nothing here writes newcode back to preferences.
	 */
	public Map<String, String> changePassWord(String newcode) {
		ArrayList<String> ur = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		params.add(new BasicNameValuePair("zyzh", Base64Helper.encode(zyzh)));
		params.add(new BasicNameValuePair("yhkl", Base64Helper
				.encode(newcode)));
		String url = IP + "UserModify_Ls";

		XmlPullParserFactory factory;

		Reader reader = null;
		try {
			String xmlGet = CustomerHttpClient.post(url, params);
			Log.e("xmlGet-geren-xgmm", xmlGet);
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpp = factory.newPullParser();
			reader = new StringReader(xmlGet);
			xmlpp.setInput(reader);
			int eventType = xmlpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("code", Base64Helper.decode(text));
					} else if ("xgjg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("xgjg", Base64Helper.decode(text));
					} else if ("jgms".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("jgms", Base64Helper.decode(text));
					} else if ("xgjg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("xgjg", Base64Helper.decode(text));
					} else if ("msg".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						map.put("msg", Base64Helper.decode(text));
					}

					break;
				}

				eventType = xmlpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("xgmm", "error");
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}
