/*
 * Submits a forgotten-password request and reads the service's reply into a map of decoded
 * strings. wjmmSq encodes identity number, name and phone with Base64Helper and posts them via
 * CustomerHttpClient.post. It then walks the XML with a pull parser and stores the decoded text of
 * each code, msg or xgjg element. The returned map is never null; on any exception a fixed failure
 * message goes under msg, while entries already read stay.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;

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

public class WjmmService {
	/**
	 * 申请忘记密码
	 * @param zjhm 证件号码
	 * @param yhxm 用户姓名
	 * @param yhsjh 用户手机号
	 * @return 含code、msg、xgjg的结果
	 */
	public static Map<String,String> wjmmSq(String zjhm,String yhxm,String yhsjh){
		Map<String,String> result = new HashMap<String,String>();
		Reader is = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("zjhm",Base64Helper
				.encode(zjhm)));
		params.add(new BasicNameValuePair("yhxm",Base64Helper
				.encode(yhxm)));
		params.add(new BasicNameValuePair("yhsjh",Base64Helper
				.encode(yhsjh)));
		String url = Constants.SERVICE_URL + "ForgetPassword_Ls";
		try {
			String xml = CustomerHttpClient.post(
					url,params);
			// A fresh parser is made for each call, so no parsing state carries over between
			// requests.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			is = new StringReader(xml);
			xmlPullParser.setInput(is);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tags are matched by name at any depth, and a repeated tag overwrites the
					// earlier value.
					if ("code".equals(xmlPullParser.getName())) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag, so the next() call below moves past it.
						result.put("code", Base64Helper.decode(xmlPullParser.nextText()));
					} else if ("msg".equals(xmlPullParser.getName())) {
						result.put("msg", Base64Helper.decode(xmlPullParser.nextText()));
					}else if ("xgjg".equals(xmlPullParser.getName())) {
						result.put("xgjg", Base64Helper.decode(xmlPullParser.nextText()));
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This replaces any msg already parsed, so callers see the failure text whenever an
			// exception occurs.
			result.put("msg", "请求失败！");
		}finally{
			// The reader is still null when the exception came before it was created, such as a
			// failed post.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
