/*
 * Requests QR code data from the EWMSC_Ls service. The three arguments are Base64-encoded and
 * posted through ParseXmlService.httpPostNoEncode on a new DefaultHttpClient for each call. The
 * reply is read into a string and walked with an XmlPullParser, and the values of code, ewm and
 * msg tags are copied into the returned map.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QrcodeService {

	/**
	 * 获取二维码信息
	 * 
	 * @param xyyhdm 协议用户代码
	 * @param crfydm 串码法院代码：产生二维码的法院代码
	 * @param crfysy 串码功能描述：产生二维码时所做的业务描述
	 * @return map 其中可含key为【code】、【ewm】、【msg】的返回信息；
	 *         请求失败时含key为【jgsm】的失败说明
	 */
	public static Map<String, String> getCodeInfo(String xyyhdm, String crfydm,
			String crfysy) {
		Map<String, String> map = new HashMap<String, String>();
		InputStream inputData = null;
		HttpClient httpClient = null;
		String url = Constants.SERVICE_URL + "EWMSC_Ls";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper
				.encode(xyyhdm)));
		params.add(new BasicNameValuePair("crfydm", Base64Helper
				.encode(crfydm)));
		params.add(new BasicNameValuePair("crfysy", Base64Helper
				.encode(crfysy)));

		try {
			httpClient = new DefaultHttpClient();
			inputData = ParseXmlService.httpPostNoEncode(httpClient,
					url, params);
			String xml = ParseXmlService.InputStreamTOString(inputData);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			// Tags are matched by name at any depth; if a name appears twice, the later value
			// overwrites the earlier one in the map.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 具体执行的逻辑代码
					if (("code").equals(parser.getName())) {
						// code and msg are Base64-decoded, while ewm is stored exactly as
						// received.
						map.put("code", Base64Helper.decode(parser.nextText()));
					} else if (("ewm").equals(parser.getName())) {
						map.put("ewm", parser.nextText());
					} else if (("msg").equals(parser.getName())) {
						map.put("msg", Base64Helper.decode(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from the post through parsing, adds jgsm; keys parsed before the
			// failure stay in the map.
			map.put("jgsm", "请求失败！");
		} finally {
			// Runs on every path, so the stream and client are released after success or failure;
			// inputData is passed even when the post never returned one.
			ParseXmlService.closeInputStream(inputData);
			if (httpClient != null) {
				ParseXmlService.closeHttpClinet(httpClient);
			}
		}
		return map;
	}

}
