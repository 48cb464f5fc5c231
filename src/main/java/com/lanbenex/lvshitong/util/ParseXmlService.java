/*
 * Sends HTTP requests to a court service's endpoints and turns the XML replies into maps, lists
 * and model objects for the rest of the app. Most endpoint methods follow one sequence: build a
 * list of form pairs, send it through httpPost or httpPostNoEncode with a fresh DefaultHttpClient,
 * read the whole body into a UTF-8 string with InputStreamTOString, shut the client down, then
 * walk the string with an XmlPullParser and copy the attributes or text of chosen tags into the
 * result. A few methods (getWenShu, getVersion) get the body as a string from
 * CustomerHttpClient.post, and upload, submintXinfang and formPost build and execute their own
 * HttpPost. How failure is reported differs by method: some return null, some return whatever was
 * collected so far, and some record a message in the map, so callers must check each method's own
 * convention. The class keeps no per-call state: IP and URL are constant prefixes, and every other
 * value is local to one call.
 */
package com.lanbenex.lvshitong.util;

import com.lanbenex.lvshitong.http.Constants;

import android.util.Log;

import com.lanbenex.lvshitong.cpws.WenShu;
import com.lanbenex.lvshitong.wlsa.Case;
import com.lanbenex.lvshitong.wlsa.CaseList;
import com.lanbenex.lvshitong.wlsa.UploadResult;
import com.lanbenex.lvshitong.wlsa.XinFang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析XML和网络工具类
 */
public class ParseXmlService {
	/**
	 * Prefix for the CaipanDocument, upload and caseRegister4App endpoints; each name is appended
	 * with no separator added, so whatever this constant ends with is what joins the two parts.
	 */
	public static final String URL = Constants.SERVICE_URL;

	/**
	 * Prefix for most endpoints; the appended paths all begin with a slash, for example IP +
	 * "/ssfw_app/app/QueryAnjian".
	 */
	public static final String IP = Constants.SERVICE_IP;
	/**
	 * Log tag that httpGet uses for the final URL; it is public, static and not final, so any code
	 * can change it.
	 */
	public static String tag = "ParseXmlService";

	/**
	 * Sends a form POST and returns the response body stream only when the status is 200; for any
	 * other status it logs the code and returns null. The caller owns the stream and the client:
	 * it must read the stream before shutting the client down, and it must close both afterwards.
	 */
	public static InputStream httpPost(HttpClient httpclient, String url,
			ArrayList<BasicNameValuePair> param) throws ClientProtocolException,
			IOException, HttpHostConnectException {
		InputStream ins = null;
		httpclient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);// 读取超时60s
		HttpPost httppost = new HttpPost(url);
		// The pairs are rebuilt one by one so that each name and value can be logged in the same
		// pass.
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		if (param != null) {
			for (BasicNameValuePair nameValuePair : param) {
				postData.add(new BasicNameValuePair(nameValuePair.getName(),
						nameValuePair.getValue()));
				// 密码不写入日志
				Log.d("post param",
						nameValuePair.getName() + ":"
								+ ("password".equals(nameValuePair.getName()) ? "******"
										: nameValuePair.getValue()));
			}
			// With a null param no entity is set, so an empty-bodied POST goes out; getZhiNan and
			// getApkurl call it this way.
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(postData,
					HTTP.UTF_8);
			httppost.setEntity(urlEntity);
		}
		HttpResponse httpResponse = httpclient.execute(httppost);
		// When null is returned, callers pass it on to InputStreamTOString, which fails at
		// in.read, so a non-200 reply ends up in the caller's catch branch.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			ins = httpResponse.getEntity().getContent();
		} else {
			Log.e("HTTP/POST",
					"StatusCode:"
							+ httpResponse.getStatusLine().getStatusCode());
		}
		return ins;
	}

	/**
	 * Behaves like httpPost: values are still form-encoded as UTF-8 here. The only differences are
	 * that the caller's list goes straight into the entity and that no parameter is logged, so
	 * callers that want a parameter trail log it themselves.
	 */
	public static InputStream httpPostNoEncode(HttpClient httpclient,
			String url, ArrayList<BasicNameValuePair> param)
			throws ClientProtocolException, IOException,
			HttpHostConnectException {
		InputStream ins = null;
		httpclient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);// 读取超时60s
		HttpPost httppost = new HttpPost(url);
		if (param != null) {
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(param,
					HTTP.UTF_8);
			httppost.setEntity(urlEntity);
		}
		HttpResponse httpResponse = httpclient.execute(httppost);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			ins = httpResponse.getEntity().getContent();
		} else {
			Log.e("HTTP/POST",
					"StatusCode:"
							+ httpResponse.getStatusLine().getStatusCode());
		}
		return ins;
	}

	/**
	 * Sends the parameters as a query string on a GET. The timeouts and the 200-only rule match
	 * httpPost, including the null return for any other status.
	 */
	public static InputStream httpGet(HttpClient httpclient, String url,
			ArrayList<BasicNameValuePair> param) throws ClientProtocolException,
			IOException, HttpHostConnectException {
		InputStream ins = null;
		// For the pairs a=1 and b="x y" this yields "a=1&b=x+y". An empty list yields an empty
		// string, so the URL below ends in a bare "?".
		String format = URLEncodedUtils.format(param, HTTP.UTF_8);
		httpclient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);// 读取超时60s
		// The query is joined with a literal "?", so url must not already carry a query string.
		String httpUrl = url + "?" + format;
		Log.d(tag, httpUrl);
		HttpGet httpget = new HttpGet(httpUrl);
		HttpResponse httpResponse = httpclient.execute(httpget);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			ins = httpResponse.getEntity().getContent();
		} else {
			Log.e("HTTP/GET",
					"StatusCode:"
							+ httpResponse.getStatusLine().getStatusCode());
		}
		return ins;
	}

	/**
	 * 解析公告返回的列表
	 * 
	 * @param t
	 *            1:KaitingNotice 2:SongdaNotice 3:WtjdNotice
	 * @return 出错时返回null
	 */
	public ArrayList<HashMap<String, Object>> getNews(String court,
			String party, String ahString, String sDate, String eDate,
			String p, int t) {
		// Fetches one page of one of three notice lists, selected by t, and returns one map per
		// notice element. Returns null on any failure, so an empty list means a successful reply
		// that held no notice elements.
		InputStream is = null;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String tag2 = "";
		String tag1 = "";
		// The client is created outside the try so that the finally block can reach it on every
		// path.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			String url = IP + "/ssfw_app/";

			// t picks the endpoint: 1 KaitingNotice, 2 SongdaNotice, 3 WtjdNotice. The same
			// parameter set is sent to all three.
			switch (t) {
			case 1:
				url += "app/KaitingNotice";
				break;
			case 2:
				url += "app/SongdaNotice";
				break;
			case 3:
				url += "app/WtjdNotice";
				break;
			default:
				break;
			}

			ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
			postArr.add(new BasicNameValuePair("court", court));
			postArr.add(new BasicNameValuePair("ah", ahString));
			postArr.add(new BasicNameValuePair("person", party));
			// A null sDate or eDate throws here inside the try, so the method returns null without
			// sending anything.
			postArr.add(new BasicNameValuePair("sdate", sDate.toString()));
			postArr.add(new BasicNameValuePair("edate", eDate.toString()));
			postArr.add(new BasicNameValuePair("position", p));
			is = httpPost(httpclient, url, postArr);
			// The body must be read fully before closeHttpClinet, because shutting down the
			// connection manager would cut off a stream that is still open.
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			switch (t) {
			case 1:
				Log.d("/ssfw_app/app/KaitingNotice", xml);
				break;
			case 2:
				Log.d("/ssfw_app/app/SongdaNotice", xml);
				break;
			case 3:
				Log.d("/ssfw_app/app/WtjdNotice", xml);
				break;
			default:
				break;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag1 = xpp.getName();
					// The amount text is only printed to stdout and is not put in the result.
					// nextText leaves the parser on the matching end tag, and the xpp.next call at
					// the bottom of the loop moves past it.
					if ("amount".equals(tag1)) {
						tag2 = xpp.nextText();
						System.out.println(tag2);
					}
					// The "date" attribute is stored under the key "time". getAttributeValue
					// returns null for a missing attribute, so a notice element without a url
					// still adds a map, with a null "url".
					if ("notice".equals(tag1)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", xpp.getAttributeValue(null, "title"));
						map.put("time", xpp.getAttributeValue(null, "date"));
						map.put("url", xpp.getAttributeValue(null, "url"));

						list.add(map);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Runs after the close inside the try as well, so every path reaches this point with
			// the client shut down and the stream released.
			closeHttpClinet(httpclient);
			closeInputStream(is);
		}
	}

	/**
	 * Fetches one of two notice lists, chosen by type, and sends different parameters for each.
	 * Each notice element becomes a map whose keys depend on type, and the method returns null on
	 * any failure.
	 */
	public ArrayList<HashMap<String, Object>> getJXJSNews(String fydm,
			String sfdq, String gsrq, String sdate, String edate,
			String position, int type) {
		InputStream is = null;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String url = IP + "/ssfw_app/";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
			// A null fydm is sent as an empty court value rather than skipped, so the server
			// always receives a court parameter.
			if (fydm == null) {
				postArr.add(new BasicNameValuePair("court", ""));
				Log.d("court", "");
			} else {
				postArr.add(new BasicNameValuePair("court", fydm));
				Log.d("court", fydm);
			}
			// 1:JxLaNotice
			// 2:JxKtNotice
			switch (type) {
			// Type 1 sends sfdq and gsrq to JxLaNotice; type 2 sends sdate and edate to
			// JxKtNotice. Any other type sends only court and position to the bare /ssfw_app/
			// prefix.
			case 1:
				url += "app/JxLaNotice";
				postArr.add(new BasicNameValuePair("sfdq", sfdq));
				postArr.add(new BasicNameValuePair("gsrq", gsrq));
				Log.d("sfdq", sfdq);
				Log.d("gsrq", gsrq);
				break;
			case 2:
				url += "app/JxKtNotice";
				// Here toString on a null sdate or edate throws inside the try, and the method
				// returns null.
				postArr.add(new BasicNameValuePair("sdate", sdate.toString()));
				postArr.add(new BasicNameValuePair("edate", edate.toString()));
				Log.d("sdate", sdate);
				Log.d("edate", edate);
				break;
			default:
				break;
			}
			// These parameters are logged here because httpPostNoEncode logs none of them.
			postArr.add(new BasicNameValuePair("position", position));
			Log.d("position", position);
			is = httpPostNoEncode(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			switch (type) {
			case 1:
				Log.d("/ssfw_app/app/JxLaNotice", xml);
				break;
			case 2:
				Log.d("/ssfw_app/app/JxKtNotice", xml);
				break;
			default:
				break;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if ("notice".equals(tag)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The attribute set read from each notice follows type: nine keys for type
						// 1 and four for type 2. For any other type, an empty map is still added
						// for each notice.
						switch (type) {
						case 1:
							map.put("xh", xpp.getAttributeValue(null, "xh"));
							map.put("pxh", xpp.getAttributeValue(null, "pxh"));
							map.put("fy", xpp.getAttributeValue(null, "fy"));
							map.put("jymc", xpp.getAttributeValue(null, "jymc"));
							map.put("jydm", xpp.getAttributeValue(null, "jydm"));
							map.put("js", xpp.getAttributeValue(null, "js"));
							map.put("jx", xpp.getAttributeValue(null, "jx"));
							map.put("kssj", xpp.getAttributeValue(null, "kssj"));
							map.put("jssj", xpp.getAttributeValue(null, "jssj"));
							break;
						case 2:
							map.put("ktrq", xpp.getAttributeValue(null, "ktrq"));
							map.put("ktsj", xpp.getAttributeValue(null, "ktsj"));
							map.put("ktdd", xpp.getAttributeValue(null, "ktdd"));
							map.put("url", xpp.getAttributeValue(null, "url"));
							break;
						default:
							break;
						}
						list.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeHttpClinet(httpclient);
			closeInputStream(is);
		}
	}

	/**
	 * Fetches the detail rows for one item, keyed by court, jydm and xh, and returns one map per
	 * notice element. Unlike getJXJSNews, it returns the list even after an exception, so a
	 * failure looks like an empty or partial result.
	 */
	public ArrayList<HashMap<String, Object>> getJXJSMx(String fydm,
			String jydm, String xh, String position) {
		InputStream is = null;
		String tag1 = "";
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
			// Here too a null fydm is sent as an empty court value.
			if (fydm == null) {
				postArr.add(new BasicNameValuePair("court", ""));
				Log.d("court", "");
			} else {
				postArr.add(new BasicNameValuePair("court", fydm));
				Log.d("court", fydm);
			}
			// The endpoint is fixed, so unlike the list methods this one needs no type switch.
			final String url = IP + "/ssfw_app/app/JxLaNoticeMx";
			postArr.add(new BasicNameValuePair("jydm", jydm));
			postArr.add(new BasicNameValuePair("xh", xh));
			postArr.add(new BasicNameValuePair("position", position));
			HttpClient httpclient = new DefaultHttpClient();
			is = httpPostNoEncode(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/JxLaNoticeMx", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag1 = xpp.getName();
					// Seven attributes are copied per notice, and a missing attribute is stored as
					// null.
					if ("notice".equals(tag1)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("xh", xpp.getAttributeValue(null, "xh"));
						map.put("ah", xpp.getAttributeValue(null, "ah"));
						map.put("zfxm", xpp.getAttributeValue(null, "zfxm"));
						map.put("ypzm", xpp.getAttributeValue(null, "ypzm"));
						map.put("ypqk", xpp.getAttributeValue(null, "ypqk"));
						map.put("tqyj", xpp.getAttributeValue(null, "tqyj"));
						map.put("jysnr", xpp.getAttributeValue(null, "jysnr"));
						list.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);
		}
	}

	// type: 1 直接返回null 2: XsNotice 3: SxbzxrNotice
	public ArrayList<HashMap<String, Object>> getZXNews(
			HashMap<String, String> map, String p) {
		// Reads type and its query values from map: "ah" for type 2; "fydm", "lx", "zxah", "bzxr"
		// and "zjhm" for type 3. p is sent as position. On failure it returns the list collected
		// so far.
		InputStream is = null;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String type = map.get("type");
		// This parse sits outside the try, so a missing or non-numeric "type" throws
		// NumberFormatException to the caller instead of being caught here.
		int t = Integer.parseInt(type);
		try {

			ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
			String url = IP + "/ssfw_app/app/";
			switch (t) {
			// Type 1 returns null before any request is made; the finally block still runs, with a
			// null stream that closeInputStream ignores.
			case 1:
				return null;
			case 2:
				url += "XsNotice";
				postArr.add(new BasicNameValuePair("ah", map.get("ah")));
				Log.d("ah", map.get("ah"));
				break;
			case 3:
				url += "SxbzxrNotice";
				postArr.add(new BasicNameValuePair("fydm", map.get("fydm")));
				postArr.add(new BasicNameValuePair("lx", map.get("lx")));
				// The map's "zxah" value goes out under the parameter name "ah".
				postArr.add(new BasicNameValuePair("ah", map.get("zxah")));
				postArr.add(new BasicNameValuePair("bzxr", map.get("bzxr")));
				postArr.add(new BasicNameValuePair("zjhm", map.get("zjhm")));
				Log.d("fydm", map.get("fydm"));
				Log.d("lx", map.get("lx"));
				Log.d("zxah", map.get("zxah"));
				Log.d("bzxr", map.get("bzxr"));
				Log.d("zjhm", map.get("zjhm"));
				break;
			}
			// position is added after the switch, so it is the last parameter for every type.
			postArr.add(new BasicNameValuePair("position", p));
			HttpClient httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			switch (t) {
			case 2:
				Log.d("/ssfw_app/app/XsNotice", xml);
				break;
			case 3:
				Log.d("/ssfw_app/app/SxbzxrNotice", xml);
				break;
			default:
				break;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);

			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// 按行解析
			String tag1 = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag1 = xpp.getName();
					// As in getNews, the amount text is only printed, and nextText moves the
					// parser to the end tag.
					if ("amount".equals(tag1)) {
						System.out.println(xpp.nextText());
					}
					if ("notice".equals(tag1)) {
						HashMap<String, Object> amap = new HashMap<String, Object>();
						switch (t) {
						case 2:
							amap.put("title", xpp.getAttributeValue(null,
									"title"));
							amap.put("date",
									xpp.getAttributeValue(null, "date"));
							amap.put("url", xpp.getAttributeValue(null, "url"));
							amap.put("jbdh",
									xpp.getAttributeValue(null, "jbdh"));
							break;
						case 3:
							// Type 3 reuses tag1 as scratch space for attribute values. The zjlx
							// attribute is stored under the key "zjzl", so readers of this map
							// must use that key.
							tag1 = xpp.getAttributeValue(null, "bzxr");
							amap.put("bzxr", tag1);
							tag1 = xpp.getAttributeValue(null, "zjlx");
							amap.put("zjzl", tag1);
							tag1 = xpp.getAttributeValue(null, "zjhm");
							amap.put("zjhm", tag1);
							tag1 = xpp.getAttributeValue(null, "lx");
							// The numeric lx code is replaced by a Chinese label: "1" through "4"
							// map to the four labels below. Any other value, such as "5", is kept
							// as it is, and a missing attribute becomes "" rather than null.
							if (tag1 != null) {
								if ("1".equals(tag1)) {
									tag1 = "失信被执行人";
								} else if ("2".equals(tag1)) {
									tag1 = "限制出境被执行人";
								} else if ("3".equals(tag1)) {
									tag1 = "限制高消费被执行人";
								} else if ("4".equals(tag1)) {
									tag1 = "限制招投标被执行人";
								}
							} else if (tag1 == null) {
								tag1 = "";
							}
							amap.put("lx", tag1);
							tag1 = xpp.getAttributeValue(null, "ah");
							amap.put("ah", tag1);
							tag1 = xpp.getAttributeValue(null, "zxyjzw");
							amap.put("zxyjzw", tag1);
							tag1 = xpp.getAttributeValue(null, "fy");
							amap.put("fy", tag1);
							tag1 = xpp.getAttributeValue(null, "fymc");
							amap.put("fymc", tag1);
							tag1 = xpp.getAttributeValue(null, "larq");
							amap.put("larq", tag1);
							break;
						default:
							break;
						}
						list.add(amap);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);
		}

	}

	/**
	 * Queries a paged document search and returns a WenShu carrying the total amount and one map
	 * per document element. Returns null on any failure.
	 */
	public WenShu getWenShu(String court, String type, String ah,
			String person, String origin, String mark) {
		InputStream is = null;
		WenShu ws = new WenShu();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {

			String url = URL + "CaipanDocument";
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Each value is percent-encoded as UTF-8 before CustomerHttpClient.post receives it;
			// for example, "a b" becomes "a+b". The mark argument goes out as "pagination".
			nvps.add(new BasicNameValuePair("court", URLEncoder.encode(court,
					"utf-8")));
			nvps.add(new BasicNameValuePair("type", URLEncoder.encode(type,
					"utf-8")));
			nvps.add(new BasicNameValuePair("ah", URLEncoder.encode(ah, "utf-8")));
			nvps.add(new BasicNameValuePair("person", URLEncoder.encode(person,
					"utf-8")));
			nvps.add(new BasicNameValuePair("origin", URLEncoder.encode(origin,
					"utf-8")));
			nvps.add(new BasicNameValuePair("pagination", URLEncoder.encode(
					mark, "utf-8")));

			// The reply arrives as a String, so no stream or client is handled in this method.
			String xxString = CustomerHttpClient.post(url, nvps);
			Log.d("/ssfw_app/app/CaipanDocument", mark);
			Log.d("/ssfw_app/app/CaipanDocument", xxString);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xxString);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// 按行解析
			String tag1 = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag1 = xpp.getName();
					// amount is stored as the raw text of the element, with no numeric parsing.
					if ("amount".equals(tag1)) {
						ws.amount = xpp.nextText();
					}
					if ("document".equals(tag1)) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						// An empty ah attribute is shown as "未知" so that the list always has some
						// case number to display.
						String anhao = xpp.getAttributeValue(null, "ah");
						if (anhao.equals("")) {
							anhao = "未知";
						}
						map.put("ah", anhao);
						map.put("fymc", xpp.getAttributeValue(null, "fymc"));
						map.put("lx", xpp.getAttributeValue(null, "lx"));
						map.put("ay", xpp.getAttributeValue(null, "ay"));
						map.put("dsr", xpp.getAttributeValue(null, "dsr"));
						map.put("url", xpp.getAttributeValue(null, "url"));
						map.put("gs", xpp.getAttributeValue(null, "gs"));
						list.add(map);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				eventType = xpp.next();
			}
		} catch (Exception ex) {
			// Dropping the whole result on failure means a caller never receives a WenShu with a
			// partial list.
			ws = null;
			ex.printStackTrace();
		} finally {
			closeInputStream(is);
		}
		// dataList is attached only after a successful parse, so a returned WenShu always has its
		// list set.
		if (ws != null) {
			ws.dataList = list;
		}
		return ws;

	}

	/**
	 * Sends an empty POST to the /weixin/app/SsxzServlet endpoint and returns a title and url map
	 * for each notice element, or null on failure.
	 */
	public ArrayList<HashMap<String, Object>> getZhiNan() {
		InputStream is = null;
		ArrayList<HashMap<String, Object>> list = null;
		list = new ArrayList<HashMap<String, Object>>();

		try {
			// This endpoint lives under /weixin rather than /ssfw_app, unlike most others here.
			String url = IP + "/weixin/app/SsxzServlet";
			HttpClient httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, null);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/weixin/app/SsxzServlet", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if ("notice".equals(tag)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", xpp.getAttributeValue(null, "title"));
						map.put("url", xpp.getAttributeValue(null, "url"));
						list.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);

		}
	}

	// 获取安卓版本号
	public static Map<String, String> getVersion() {
		// Asks the version service for the latest app version and returns "version", "code", "url"
		// and "msg" entries taken from the reply. On failure the map still comes back, with "msg"
		// set to an error text.
		InputStream is = null;

		String url = Constants.SERVICE_IP + "/mmp/app/service/getVersion";

		Map<String, String> map = new HashMap<String, String>();
		try {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The app parameter is a fixed string, so the server picks which app to answer for
			// from this value alone.
			nvps.add(new BasicNameValuePair("app", "律师通"));

			String xxString = CustomerHttpClient.post(url, nvps);
			String xml = xxString;
			Log.d("/CheckVersion_Ls", xml + "");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					// Finding app-version also resets "msg" to "". If a msg element came before
					// app-version in the reply, its decoded text would be overwritten, so the code
					// relies on msg coming later.
					if ("app-version".equals(tag)) {
						// 最新版本号
						String version = xpp.nextText();
						map.put("version", version);
						map.put("msg", "");
					} else {
						// code and msg are passed through Base64Helper.decode before storing; url
						// is stored exactly as received.
						if ("code".equals(tag)) {
							// code（Base64编码）
							String code = xpp.nextText();
							String code1 = Base64Helper.decode(code);
							map.put("code", code1);
						} else {
							if ("url".equals(tag)) {
								String msg = xpp.nextText();
								map.put("url", msg);
							} else {
								if ("msg".equals(tag)) {
									// 版本信息（Base64编码）
									String msg = xpp.nextText();
									String msg1 = Base64Helper.decode(msg);
									map.put("msg", msg1);
								}
							}
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure part-way through keeps any keys already stored, and only "msg" is
			// replaced, so "version" may still be present.
			map.put("msg", "请求失败！");
		} finally {
			closeInputStream(is);
		}
		return map;
	}

	/**
	 * POSTs with no parameters to the full URL the caller passes in. Unlike getVersion, it
	 * Base64-decodes url as well as code and msg.
	 */
	public static Map<String, String> getApkurl(String url) {
		InputStream is = null;
		Map<String, String> map = new HashMap<String, String>();
		HttpClient httpclient = new DefaultHttpClient();
		try {
			is = httpPost(httpclient, url, null);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/CheckVersion_Ls", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if ("code".equals(tag)) {
						// code（Base64编码）
						String code = xpp.nextText();
						String code1 = Base64Helper.decode(code);
						map.put("code", code1);
					} else {
						// The url text is decoded here, while getVersion stores its url as
						// received.
						if ("url".equals(tag)) {
							// url（Base64编码）
							String msg = xpp.nextText();
							String msg1 = Base64Helper.decode(msg);
							map.put("url", msg1);
						} else {
							if ("msg".equals(tag)) {
								// 版本信息（Base64编码）
								String msg = xpp.nextText();
								String msg1 = Base64Helper.decode(msg);
								map.put("msg", msg1);
							}
						}

					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the map keeps whatever keys were already parsed, plus the error text
			// under "msg".
			map.put("msg", "请求失败！");
		} finally {
			closeHttpClinet(httpclient);
			closeInputStream(is);
		}
		return map;
	}

	/**
	 * Sends the four login fields to LoginAnjian and returns a map holding only the msg text, or
	 * null on failure. loginAnJianByAj and loginAnJianBySjh call the same endpoint but read more
	 * of the reply.
	 */
	public static Map<String, String> verifyAccount(String fyid, String type,
			String account, String password) {
		String url = IP + "/ssfw_app/app/LoginAnjian";
		Map<String, String> map = new HashMap<String, String>();
		InputStream is = null;
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("fyid", fyid));
		postArr.add(new BasicNameValuePair("type", type));
		postArr.add(new BasicNameValuePair("account", account));
		// The password goes out as a plain form field; httpPost masks only the logged copy of it.
		postArr.add(new BasicNameValuePair("password", password));
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/LoginAnjian", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("msg".equals(tagName)) {
						String msg = xpp.nextText();
						map.put("msg", msg);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);
			// The null check is needed because the client is created inside the try, and an
			// exception before that point would leave it null.
			if (httpclient != null) {
				closeHttpClinet(httpclient);
			}
		}
	}

	/**
	 * Searches cases by court, type, ah, person and origin, with p as the page position, and
	 * returns one map per aj element, or null on failure.
	 */
	public static ArrayList<HashMap<String, Object>> getAnJianList(String fyid,
			String type, String ah, String person, String origin, String p) {
		String url = IP + "/ssfw_app/app/QueryAnjian";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		postArr.add(new BasicNameValuePair("court", fyid));
		// The type "0" is sent as an empty string. A null type throws here, outside the try, to
		// the caller.
		if (type.equals("0"))
			type = "";
		postArr.add(new BasicNameValuePair("type", type));
		postArr.add(new BasicNameValuePair("ah", ah));
		postArr.add(new BasicNameValuePair("person", person));
		postArr.add(new BasicNameValuePair("origin", origin));
		postArr.add(new BasicNameValuePair("position", p));
		HttpClient httpclient = null;
		InputStream is = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/QueryAnjian", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// Attributes are read with the namespace "" rather than null, unlike most
					// other methods in this class.
					if ("aj".equals(tagName)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// lsh赋值
						map.put("lsh", xpp.getAttributeValue("", "lsh"));

						// ah赋值
						map.put("ah", xpp.getAttributeValue("", "ah"));

						// fymc赋值
						map.put("fymc", xpp.getAttributeValue("", "fymc"));

						// fydm赋值
						map.put("fydm", xpp.getAttributeValue("", "fydm"));

						// ajlx赋值
						map.put("ajlx", xpp.getAttributeValue("", "ajlx"));
						// ay赋值
						map.put("ay", xpp.getAttributeValue("", "ay"));

						// dsr赋值
						map.put("dsr", xpp.getAttributeValue("", "dsr"));

						// larq赋值
						map.put("larq", xpp.getAttributeValue("", "larq"));
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			// Setting list to null before returning makes a failure distinct from an empty search
			// result.
			list = null;
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Logs in through LoginAnjian and rebuilds the case details as a list of Case.Category
	 * objects, each holding Case.Item key/value pairs. The result map gets "msg" and, once the
	 * closing ajxx tag is reached, "list"; on failure it returns null.
	 */
	public static HashMap<String, Object> loginAnJianByAj(String fyid,
			String type, String account, String password) {
		String url = IP + "/ssfw_app/app/LoginAnjian";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("fyid", fyid));
		postArr.add(new BasicNameValuePair("type", type));
		postArr.add(new BasicNameValuePair("account", account));
		postArr.add(new BasicNameValuePair("password", password));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Case.Category> categoryList = new ArrayList<Case.Category>();
		Case.Category category = null;
		List<Case.Item> itemList = new ArrayList<Case.Item>();
		Case.Item item = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/LoginAnjian", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("msg".equals(tagName)) {
						String msg = xpp.nextText();
						map.put("msg", msg);
					}
					// Each lb start tag opens a new category titled from its attribute and starts
					// a fresh item list; the items read after it belong to this category until the
					// lb end tag.
					if ("lb".equals(tagName)) {
						category = new Case.Category();
						String title = xpp.getAttributeValue(null, "title");
						category.title = title;
						itemList = new ArrayList<Case.Item>();
					} else if ("xh".equals(tagName)
							&& "文书信息".equals(category.title)) {
						// Inside a category titled "文书信息", each xh element becomes an item with
						// the key "url" and that element's url attribute as its value.
						item = new Case.Item();
						item.key = "url";
						String value = xpp.getAttributeValue(null, "url");
						item.value = value;
						itemList.add(item);
					} else if ("item".equals(tagName)) {
						// Any item element becomes one key/value pair from its name and value
						// attributes, whichever category is open.
						item = new Case.Item();
						String name = xpp.getAttributeValue(null, "name");
						item.key = name;
						String value = xpp.getAttributeValue(null, "value");
						item.value = value;
						itemList.add(item);
					}
					break;
				case XmlPullParser.END_TAG:
					// The category is added to the list only when its lb closes. For example,
					// lb(title A), item, item, end lb gives one category A with two items.
					if ("lb".equals(xpp.getName())) {
						category.content = itemList;
						categoryList.add(category);
					}
					// "list" is put only when ajxx closes, so a reply without that element leaves
					// the map with at most "msg". The titles are printed only for inspection.
					if ("ajxx".equals(xpp.getName())) {
						map.put("list", categoryList);
						for (Case.Category category2 : categoryList) {
							System.out.println(category2.title);
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			// A null map tells the caller the login or the parse failed, as opposed to a reply
			// that only held a message.
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Logs in through LoginAnjian and returns a CaseList with the server msg and one map per aj
	 * element. Returns null on failure.
	 */
	public static CaseList loginAnJianBySjh(String fyid, String type,
			String account, String password) {
		String url = IP + "/ssfw_app/app/LoginAnjian";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("fyid", fyid));
		postArr.add(new BasicNameValuePair("type", type));
		postArr.add(new BasicNameValuePair("account", account));
		postArr.add(new BasicNameValuePair("password", password));
		HttpClient httpclient = null;
		InputStream is = null;
		CaseList caseList = new CaseList();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/LoginAnjian", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("msg".equals(tagName)) {
						String msg = xpp.nextText();
						caseList.msg = msg;
					}
					// Attribute names are renamed on the way into the map: ajbm becomes "ajlsh"
					// and ah becomes "ajh". The other six keys keep their attribute names.
					if ("aj".equals(tagName)) {
						map = new HashMap<String, Object>();
						// ajbm
						String ajlsh = xpp.getAttributeValue("", "ajbm");
						map.put("ajlsh", ajlsh);
						// ah
						String ajh = xpp.getAttributeValue("", "ah");
						map.put("ajh", ajh);
						// fymc
						String fymc = xpp.getAttributeValue("", "fymc");
						map.put("fymc", fymc);
						// lx
						String caseType = xpp.getAttributeValue("", "lx");
						map.put("lx", caseType);
						// ay
						String casay = xpp.getAttributeValue("", "ay");
						map.put("ay", casay);
						// dsr
						String dsr = xpp.getAttributeValue("", "dsr");
						map.put("dsr", dsr);
						// sqrmc
						String sqrmc = xpp.getAttributeValue("", "sqrmc");
						map.put("sqrmc", sqrmc);
						// sqrxh
						String sqrxh = xpp.getAttributeValue("", "sqrxh");
						map.put("sqrxh", sqrxh);
						list.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					// data is assigned only when the ajlist element closes. A reply without ajlist
					// never sets it here, even if aj elements were read.
					if ("ajlist".equals(xpp.getName())) {
						caseList.data = list;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return caseList;
		} catch (Exception ex) {
			// A null return distinguishes failure from a reply that simply had no cases.
			caseList = null;
			ex.printStackTrace();
			return caseList;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Fetches the detail of one case by ajid and court from DetailAnjian and builds the same
	 * category and item structure as loginAnJianByAj, returning null on failure.
	 */
	public static HashMap<String, Object> getAnJian(String ajid, String court) {
		String url = IP + "/ssfw_app/app/DetailAnjian";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("ajid", ajid));
		postArr.add(new BasicNameValuePair("court", court));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Case.Category> categoryList = new ArrayList<Case.Category>();
		Case.Category category = null;
		List<Case.Item> itemList = new ArrayList<Case.Item>();
		Case.Item item = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/DetailAnjian", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("msg".equals(tagName)) {
						String msg = xpp.nextText();
						map.put("msg", msg);
					}
					// The lb/xh/item handling is the same as in loginAnJianByAj; items attach to
					// the most recent lb.
					if ("lb".equals(tagName)) {
						category = new Case.Category();
						String title = xpp.getAttributeValue(null, "title");
						category.title = title;
						itemList = new ArrayList<Case.Item>();
					} else if ("xh".equals(tagName)
							&& "文书信息".equals(category.title)) {
						item = new Case.Item();
						item.key = "url";
						String value = xpp.getAttributeValue(null, "url");
						item.value = value;
						itemList.add(item);
					} else if ("item".equals(tagName)) {
						item = new Case.Item();
						String name = xpp.getAttributeValue(null, "name");
						item.key = name;
						String value = xpp.getAttributeValue(null, "value");
						item.value = value;
						itemList.add(item);
					}
					break;
				case XmlPullParser.END_TAG:
					// "list" is put only when ajxx closes, and the lb branch runs first because
					// the two end tags are mutually exclusive.
					if ("lb".equals(xpp.getName())) {
						category.content = itemList;
						categoryList.add(category);
					} else if ("ajxx".equals(xpp.getName())) {
						map.put("list", categoryList);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Lists the entries for a case, sending lsh, sqrxh and position, and returns one map per yyxx
	 * element, or null on failure.
	 */
	public static ArrayList<HashMap<String, String>> getYyfgList(String zt,
			String lsh, String sqrxh, String p) {
		String url = IP + "/ssfw_app/app/Yylb";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		Log.d("lsh", lsh);
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("sqrxh", sqrxh));
		Log.d("position", p);
		postArr.add(new BasicNameValuePair("position", p));
		HttpClient httpclient = null;
		InputStream is = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPostNoEncode(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Yylb", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// Two attributes are renamed: yynr is stored as "yjyy" and sqrmc as "sqr".
					// Screens reading this map must use the new keys.
					if ("yyxx".equals(tagName)) {
						HashMap<String, String> map = new HashMap<String, String>();
						// lsh
						String ajlsh = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", ajlsh);
						// xh
						String xh = xpp.getAttributeValue(null, "xh");
						map.put("xh", xh);
						// ah
						String ajh = xpp.getAttributeValue(null, "ah");
						map.put("ah", ajh);
						// yynr
						String yynr = xpp.getAttributeValue(null, "yynr");
						map.put("yjyy", yynr);
						// sqr
						String sqrmc = xpp.getAttributeValue(null, "sqrmc");
						map.put("sqr", sqrmc);
						// sqrq
						String sqrq = xpp.getAttributeValue(null, "sqrq");
						map.put("sqrq", sqrq);
						// zt
						String zt1 = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt1);
						// dfrq
						String dfrq = xpp.getAttributeValue(null, "dfrq");
						map.put("dfrq", dfrq);
						// dfnr
						String dfnr = xpp.getAttributeValue(null, "dfnr");
						map.put("dfnr", dfnr);
						// dfr
						String dfr = xpp.getAttributeValue(null, "dfr");
						map.put("dfr", dfr);
						// yjsjap
						String yjsjap = xpp.getAttributeValue(null, "yjsjap");
						map.put("yjsjap", yjsjap);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			// A null list separates failure from an empty list of entries.
			list = null;
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Fetches one entry by lsh and xh and returns its fields in a single map, or null on failure.
	 * If several yyxx elements arrive, each overwrites the same keys, so the last one wins.
	 */
	public static HashMap<String, String> getYyfgDetail(String lsh, String xh) {
		String url = IP + "/ssfw_app/app/Yymx";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("xh", xh));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Yymx", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("yyxx".equals(tagName)) {
						// ah
						String ajh = xpp.getAttributeValue(null, "ah");
						map.put("ah", ajh);
						// yyrq
						String yyrq = xpp.getAttributeValue(null, "yyrq");
						map.put("yyrq", yyrq);
						// yynr
						String yynr = xpp.getAttributeValue(null, "yynr");
						// The same renames as getYyfgList apply here (yynr to "yjyy", sqrmc to
						// "sqr"), plus a "yyrq" key that the list form lacks.
						map.put("yjyy", yynr);
						// sqr
						String sqrmc = xpp.getAttributeValue(null, "sqrmc");
						map.put("sqr", sqrmc);
						// sqrq
						String sqrq = xpp.getAttributeValue(null, "sqrq");
						map.put("sqrq", sqrq);
						// zt
						String zt = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt);
						// dfrq
						String dfrq = xpp.getAttributeValue(null, "dfrq");
						map.put("dfrq", dfrq);
						// dfnr
						String dfnr = xpp.getAttributeValue(null, "dfnr");
						map.put("dfnr", dfnr);
						// dfr
						String dfr = xpp.getAttributeValue(null, "dfr");
						map.put("dfr", dfr);
						// yjsjap
						String yjsjap = xpp.getAttributeValue(null, "yjsjap");
						map.put("yjsjap", yjsjap);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Submits a new entry with optional attachment fields to Yydj. Returns a map with "code" and,
	 * when the msg text holds two parts, "lsh" and "xh"; returns null on failure.
	 */
	public static HashMap<String, String> yyfgSubmit(String court, String ah,
			String lsh, String ahdm, String sqrmc, String sqrxh, String yynr,
			String yyrq, String fjid, String fjmc, String fjgs) {
		String url = IP + "/ssfw_app/app/Yydj";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", court));
		postArr.add(new BasicNameValuePair("ah", ah));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("ahdm", ahdm));
		// The sqrmc argument goes out under the parameter name "yhmc"; phdySubmit sends the same
		// kind of value as "sqrmc".
		postArr.add(new BasicNameValuePair("yhmc", sqrmc));
		postArr.add(new BasicNameValuePair("sqrxh", sqrxh));
		postArr.add(new BasicNameValuePair("yynr", yynr));
		postArr.add(new BasicNameValuePair("yyrq", yyrq));
		postArr.add(new BasicNameValuePair("fjid", fjid));
		postArr.add(new BasicNameValuePair("fjmc", fjmc));
		postArr.add(new BasicNameValuePair("fjgs", fjgs));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Yydj", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("code".equals(tagName)) {
						// code
						String code = xpp.nextText();
						map.put("code", code);
					}
					if ("msg".equals(tagName)) {
						// msg 格式为 lsh;xh
						String msg = xpp.nextText();
						// For msg "123;4" this stores lsh "123" and xh "4". A msg without a
						// semicolon splits into one part, so neither key is stored.
						if (msg != null && msg.split(";").length > 1) {
							String arr[] = msg.split(";");
							map.put("lsh", arr[0]);
							map.put("xh", arr[1]);
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Lists entries by zt, lsh and sqrxh with a page position and returns one map per dyxx
	 * element, or null on failure.
	 */
	public static ArrayList<HashMap<String, String>> getPhdyList(String zt,
			String lsh, String sqrxh, String p) {
		String url = IP + "/ssfw_app/app/Dylb";

		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("zt", zt));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("sqrxh", sqrxh));
		Log.d("sqrxh", sqrxh);
		postArr.add(new BasicNameValuePair("position", p));
		HttpClient httpclient = null;
		InputStream is = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPostNoEncode(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Dylb", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// Unlike getYyfgList, these maps keep the attribute names as keys and include
					// "sqnr" for the request content.
					if ("dyxx".equals(tagName)) {
						HashMap<String, String> map = new HashMap<String, String>();
						// ah
						String ajh = xpp.getAttributeValue(null, "ah");
						map.put("ah", ajh);
						// lsh
						String lsh1 = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", lsh1);
						// xh
						String xh = xpp.getAttributeValue(null, "xh");
						map.put("xh", xh);
						// 申请内容
						String sqnr = xpp.getAttributeValue(null, "sqnr");
						map.put("sqnr", sqnr);
						// 状态
						String zt1 = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt1);
						// dfrq
						String dfrq = xpp.getAttributeValue(null, "dfrq");
						map.put("dfrq", dfrq);
						// dfnr
						String dfnr = xpp.getAttributeValue(null, "dfnr");
						map.put("dfnr", dfnr);
						// dfr
						String dfr = xpp.getAttributeValue(null, "dfr");
						map.put("dfr", dfr);
						// yjsjap
						String yjsjap = xpp.getAttributeValue(null, "yjsjap");
						map.put("yjsjap", yjsjap);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			list = null;
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Fetches one entry by lsh and xh from Dymx as a single map, or null on failure; repeated dyxx
	 * elements overwrite each other.
	 */
	public static HashMap<String, String> getPhdyDetail(String lsh, String xh) {
		String url = IP + "/ssfw_app/app/Dymx";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("xh", xh));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Dymx", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("dyxx".equals(tagName)) {
						// ah
						String ah = xpp.getAttributeValue(null, "ah");
						map.put("ah", ah);
						// 申请内容
						String sqnr = xpp.getAttributeValue(null, "sqnr");
						map.put("sqnr", sqnr);
						// sqr
						String sqrmc = xpp.getAttributeValue(null, "sqrmc");
						// sqrmc is stored under "sqr", matching the key used in getYyfgDetail.
						map.put("sqr", sqrmc);
						// sqrq
						String sqrq = xpp.getAttributeValue(null, "sqrq");
						map.put("sqrq", sqrq);
						// zt
						String zt = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt);
						// dfrq
						String dfrq = xpp.getAttributeValue(null, "dfrq");
						map.put("dfrq", dfrq);
						// dfnr
						String dfnr = xpp.getAttributeValue(null, "dfnr");
						map.put("dfnr", dfnr);
						// dfr
						String dfr = xpp.getAttributeValue(null, "dfr");
						map.put("dfr", dfr);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Submits an entry with optional attachment fields to Dydj and returns "code", plus "lsh" and
	 * "xh" split out of msg; returns null on failure.
	 */
	public static HashMap<String, String> phdySubmit(String court, String ah,
			String lsh, String ahdm, String sqrmc, String sqrxh, String sqnr,
			String fjid, String fjmc, String fjgs) {
		String url = IP + "/ssfw_app/app/Dydj";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", court));
		postArr.add(new BasicNameValuePair("ah", ah));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("ahdm", ahdm));
		postArr.add(new BasicNameValuePair("sqrmc", sqrmc));
		postArr.add(new BasicNameValuePair("sqrxh", sqrxh));
		postArr.add(new BasicNameValuePair("sqnr", sqnr));
		postArr.add(new BasicNameValuePair("fjid", fjid));
		postArr.add(new BasicNameValuePair("fjmc", fjmc));
		postArr.add(new BasicNameValuePair("fjgs", fjgs));
		HttpClient httpclient = null;
		InputStream is = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Dydj", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("code".equals(tagName)) {
						// code
						String code = xpp.nextText();
						map.put("code", code);
					}
					if ("msg".equals(tagName)) {
						// msg 格式为 lsh;xh
						String msg = xpp.nextText();
						// The split happens before the length check, and "123;4" gives lsh "123"
						// and xh "4". A value with no semicolon leaves both keys out.
						String arr[] = msg.split(";");
						if (arr.length > 1) {
							map.put("lsh", arr[0]);
							map.put("xh", arr[1]);
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Sends fydm as an empty string to getver.jsp.
	 */
	public static String getDomen() {
		String url = IP + "/ssfw/service/getver.jsp";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("fydm", ""));
		HttpClient httpclient = null;
		InputStream is = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw/service/getver.jsp", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String version = null;
			// The loop only advances the parser to the end, so a malformed reply raises an
			// exception into the catch branch.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xpp.next();
			}
			return version;
		} catch (Exception ex) {
			ex.printStackTrace();
			// This method has no finally, so the catch releases the stream and client itself; on
			// success the client was already shut down inside the try.
			closeInputStream(is);
			if (httpclient != null) {
				closeHttpClinet(httpclient);
			}
			return null;
		}
	}

	/**
	 * Uploads one local file as a multipart POST to the upload endpoint and returns an
	 * UploadResult with the file name plus the CODE and MSG texts from the reply. Returns null on
	 * any failure.
	 */
	public static UploadResult upload(String pathToOurFile) {
		String urlServer = URL + "upload";

		HttpClient httpclient = new DefaultHttpClient();
		// The protocol is set to HTTP/1.1 on this client, while the other methods use the client's
		// default.
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		httpclient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);// 读取超时60s
		HttpPost httppost = new HttpPost(urlServer);

		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		// The file is sent as the single part "userfile"; the server reads the upload from that
		// part name.
		mpEntity.addPart("userfile", cbFile);

		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		UploadResult ur = new UploadResult();
		// name comes from the local path before the request is made, so it holds the file name and
		// not any name the server assigns.
		ur.name = file.getName();
		InputStream is = null;

		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			// The status line is printed but not checked, so a body sent with an error status is
			// parsed the same way. With no entity, code and msg stay unset.
			if (resEntity != null) {
				is = resEntity.getContent();
				String xml = InputStreamTOString(is);
				Log.d("/ssfw_app/app/upload", xml);
				Reader reader = new StringReader(xml);
				xpp.setInput(reader);
				int eventType = xpp.getEventType();
				String tagString = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagString = xpp.getName();
						// These tag names are upper-case, unlike the lower-case code and msg read
						// by other methods, and the comparison is case-sensitive.
						if ("CODE".equals(tagString)) {
							ur.code = xpp.nextText();
						} else if ("MSG".equals(tagString)) {
							ur.msg = xpp.nextText();
						}
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			}
			if (resEntity != null) {
				// consumeContent releases the entity's connection before the finally block shuts
				// the manager down.
				resEntity.consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);
			httpclient.getConnectionManager().shutdown();
		}
		return ur;
	}

	/**
	 * Looks up a submission by account and password and fills a XinFang with its tjrq and xfnr
	 * plus one XinFangItem per huifu element. On failure it returns the partly filled object, not
	 * null.
	 */
	public static XinFang queryWSXF(String account, String password) {
		String url = IP + "/ssfw_app/app/WsxfQuery";
		InputStream is = null;
		XinFang xf = new XinFang();
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("account", account));
		postArr.add(new BasicNameValuePair("password", password));
		// Only the account is put into this log line; the password is left out.
		Log.d("/ssfw_app/app/WsxfQuery", url + "?account=" + account);
		HttpClient httpclient = null;
		ArrayList<XinFang.XinFangItem> list = new ArrayList<XinFang.XinFangItem>();
		XinFang.XinFangItem item = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/WsxfQuery", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// The result element supplies its two values as attributes, while the reply
					// details are child elements read as text.
					if ("result".equals(tagName)) {
						xf.tjrq = xpp.getAttributeValue("", "tjrq");
						xf.xfnr = xpp.getAttributeValue("", "xfnr");
					}
					if ("huifu".equals(tagName)) {
						// A huifu start tag opens a new item; the hfrq, hfdw, hffg and hfnr
						// children that follow write into it through nextText.
						item = new XinFang.XinFangItem();
					} else if ("hfrq".equals(tagName)) {
						item.hfrq = xpp.nextText();
					} else if ("hfdw".equals(tagName)) {
						item.hfdw = xpp.nextText();
					} else if ("hffg".equals(tagName)) {
						item.hffg = xpp.nextText();
					} else if ("hfnr".equals(tagName)) {
						item.hfnr = xpp.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					// The item is added only when huifu closes, and content is set only when
					// result closes. A reply cut short before that end tag leaves content
					// unassigned.
					if ("huifu".equals(xpp.getName())) {
						list.add(item);
					}
					if ("result".equals(xpp.getName())) {
						xf.content = list;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return xf;
		} catch (Exception ex) {
			ex.printStackTrace();
			return xf;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Posts the given XML string itself as the request body to WsxfRegister and returns "status",
	 * "msg" and "account" from the reply. Returns null for a non-200 status; on an exception it
	 * returns the map as far as it was filled.
	 */
	public static Map<String, String> submintXinfang(String xml) {
		String urlServer = IP + "/ssfw_app/app/WsxfRegister";
		Log.d("/ssfw_app/app/WsxfRegister", urlServer + "?xml=" + xml);
		Map<String, String> map = new HashMap<String, String>();

		HttpClient httpclient = new DefaultHttpClient();
		InputStream is = null;
		try {
			httpclient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
			httpclient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 60000);// 读取超时60s
			HttpPost httppost = new HttpPost(urlServer);
			if (xml != null) {
				// This sends a raw string body rather than a form field, unlike formPost, which
				// wraps its XML in an "xml" parameter. A null xml sends an empty POST.
				StringEntity entity = new StringEntity(xml, HTTP.UTF_8);
				httppost.setEntity(entity);
			}
			HttpResponse httpResponse = httpclient.execute(httppost);
			// The early return still passes through the finally block, so the connection manager
			// is shut down on this path too.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				Log.e("HTTP/POST",
						"StatusCode:"
								+ httpResponse.getStatusLine().getStatusCode());
				return null;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			is = httpResponse.getEntity().getContent();
			String xxString = InputStreamTOString(is);
			Log.d("/ssfw_app/app/WsxfRegister", xxString);

			Reader reader = new StringReader(xxString);

			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// 按行解析
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagString = xpp.getName();
					if ("status".equals(tagString)) {
						String result = xpp.nextText();
						map.put("status", result);
					} else if ("msg".equals(tagString)) {
						String explain = xpp.nextText();
						map.put("msg", explain);
					} else if ("account".equals(tagString)) {
						String newaccount = xpp.nextText();
						map.put("account", newaccount);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returning the partly filled map means that a missing "status" key is the sign the
			// reply was not fully read.
			return map;
		} finally {
			closeInputStream(is);
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Submits a material record with eight form fields to Szdj and returns the "code" and "msg"
	 * texts, or null on failure.
	 */
	public static Map<String, String> caiLiaoShouZhuan(String court, String ah,
			String lsh, String ahdm, String tjrdm, String tjrxm, String beiz,
			String cl) {
		String urlServer = IP + "/ssfw_app/app/Szdj";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", court));
		postArr.add(new BasicNameValuePair("ah", ah));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("ahdm", ahdm));
		postArr.add(new BasicNameValuePair("tjrdm", tjrdm));
		postArr.add(new BasicNameValuePair("tjrxm", tjrxm));
		postArr.add(new BasicNameValuePair("beiz", beiz));
		postArr.add(new BasicNameValuePair("cl", cl));
		Map<String, String> map = new HashMap<String, String>();
		HttpClient httpclient = null;
		InputStream is = null;

		// The logged URL shape is for reading the log only; the real request sends these values as
		// a form body.
		Log.d("/ssfw_app/app/Szdj", urlServer + "court?=" + court + "&ah=" + ah
				+ "&lsh=" + lsh + "&ahdm=" + ahdm + "&tjrdm=" + tjrdm
				+ "&tjrxm=" + tjrxm + "&beiz=" + beiz + "&cl=" + cl);
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, urlServer, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Szdj", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagString = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagString = xpp.getName();
					if ("code".equals(tagString)) {
						// 返回code
						String code = xpp.nextText();
						map.put("code", code);
					} else if ("msg".equals(tagString)) {
						// 返回msg
						String msg = xpp.nextText();
						map.put("msg", msg);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The map is returned after the finally block, so it comes back only when the parse
			// completed.
			return null;
		} finally {
			closeInputStream(is);

		}
		return map;
	}

	/**
	 * Sends a case registration XML as the form field "xml" to caseRegister4App and returns
	 * "status" and "msg" from the reply. Returns null for a non-200 status or any exception.
	 */
	public static Map<String, String> formPost(String xml) {
		Log.d("formpost", "进入成功");
		String urlServer = URL + "caseRegister4App";
		Map<String, String> map = new HashMap<String, String>();

		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("xml", xml));
		Log.d("/ssfw_app/app/caseRegister4App", urlServer + "?xml=" + xml);
		InputStream is = null;
		HttpClient httpclient = null;

		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 连接超时10s
			httpclient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 60000);// 读取超时60s

			HttpPost httppost = new HttpPost(urlServer);
			if (nvps != null) {
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				httppost.setEntity(urlEntity);
			}

			HttpResponse httpResponse = httpclient.execute(httppost);
			// Only a 200 reply is read and parsed; any other status sets the map to null and logs
			// the code.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				is = httpResponse.getEntity().getContent();
				String xxString = InputStreamTOString(is);
				Log.d("/ssfw_app/app/caseRegister4App", xxString);

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				Reader reader = new StringReader(xxString);
				xpp.setInput(reader);
				int eventType = xpp.getEventType();

				String tag1 = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag1 = xpp.getName();
						if ("status".equals(tag1)) {
							tag1 = xpp.nextText();
							map.put("status", tag1);
						} else if ("msg".equals(tag1)) {
							tag1 = xpp.nextText();
							map.put("msg", tag1);
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			} else {

				map = null;
				Log.e("HTTP/POST", "StatusCode:"
						+ httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			// Any exception, including a parse error after some keys were stored, discards the
			// map, so callers see null instead of a partial result.
			map = null;
			e.printStackTrace();
		} finally {
			closeInputStream(is);
			if (httpclient != null) {
				closeHttpClinet(httpclient);
			}
		}

		return map;
	}

	/**
	 * Sends lsh and wsxh to Qsws and returns the reply's "code" and "msg", or null on failure.
	 */
	public static Map<String, String> Qsws(String lsh, String wsxh) {
		String urlServer = IP + "/ssfw_app/app/Qsws";

		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("wsxh", wsxh));
		Log.d("/ssfw_app/app/Qsws", urlServer + "?lsh=" + lsh + "&wsxh=" + wsxh);
		InputStream is = null;
		Map<String, String> map = new HashMap<String, String>();
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, urlServer, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Qsws", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("code".equals(tagName)) {
						// code
						String code = xpp.nextText();
						map.put("code", code);
					} else if ("msg".equals(tagName)) {
						String msg = xpp.nextText();
						map.put("msg", msg);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Lists documents by sfxz and lsh with a page position and returns one map per wsqs element.
	 * On failure it returns the list collected so far, not null.
	 */
	public static ArrayList<Map<String, String>> getQslb(String sfxz,
			String lsh, String p) {
		String url = IP + "/ssfw_app/app/Qslb";

		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("sfxz", sfxz));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("position", p));
		Log.d("/ssfw_app/app/Qslb", url + "?sfxz=" + sfxz + "&lsh=" + lsh
				+ "&position=" + p);
		InputStream is = null;
		Map<String, String> map = null;
		HttpClient httpclient = null;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Qslb", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("wsqs".equals(tagName)) {
						map = new HashMap<String, String>();
						// lsh
						String lsh1 = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", lsh1);
						// wsxh
						String wsxh = xpp.getAttributeValue(null, "wsxh");
						map.put("wsxh", wsxh);
						// ah
						String ah = xpp.getAttributeValue(null, "ah");
						map.put("ah", ah);
						// jsr
						String jsr = xpp.getAttributeValue(null, "jsr");
						map.put("jsr", jsr);
						// jsrxm
						String jsrxm = xpp.getAttributeValue(null, "jsrxm");
						map.put("jsrxm", jsrxm);
						// sftz
						String sftz = xpp.getAttributeValue(null, "sftz");
						map.put("sftz", sftz);
						// wsmc
						String wsmc = xpp.getAttributeValue(null, "wsmc");
						// An absent or empty wsmc, fssj or bt is replaced with a fixed string, so
						// these three keys are never null or empty in the result.
						if (wsmc == null || "".equals(wsmc)) {
							wsmc = "文书名称文书名称文书名称文书名称文书名称文书名称";
						}
						map.put("wsmc", wsmc);
						// tzcs
						String tzcs = xpp.getAttributeValue(null, "tzcs");
						map.put("tzcs", tzcs);
						// 发送时间
						String fssj = xpp.getAttributeValue(null, "fssj");
						if (fssj == null || "".equals(fssj)) {
							fssj = "yyyy-mm-dd hh:mm";
						}
						map.put("fssj", fssj);
						String bt = xpp.getAttributeValue(null, "bt");
						if (bt == null || "".equals(bt)) {
							bt = "文书标题文书标题文书标题文书标题文书标题文书标题文";
						}
						map.put("bt", bt);
						// fsr
						String fsr = xpp.getAttributeValue(null, "fsr");
						map.put("fsr", fsr);
						// sdpc
						String sdpc = xpp.getAttributeValue(null, "sdpc");
						map.put("sdpc", sdpc);
						// fsrxm
						String fsrxm = xpp.getAttributeValue(null, "fsrxm");
						map.put("fsrxm", fsrxm);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Overload that sends lsh and wsxh instead of sfxz and a position. Its maps also carry a "url"
	 * key, and its fixed bt string is longer than the one in the other overload.
	 */
	public static ArrayList<Map<String, String>> getQslb(String lsh, String wsxh) {
		String url = IP + "/ssfw_app/app/Qslb";

		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("wsxh", wsxh));
		Log.d("/ssfw_app/app/Qslb", url + "?lsh=" + lsh + "&wsxh=" + wsxh);
		InputStream is = null;
		Map<String, String> map = null;
		HttpClient httpclient = null;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Qslb", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("wsqs".equals(tagName)) {
						map = new HashMap<String, String>();
						// lsh
						String lsh1 = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", lsh1);
						// wsxh
						String wsxh1 = xpp.getAttributeValue(null, "wsxh");
						map.put("wsxh", wsxh1);
						// ah
						String ah = xpp.getAttributeValue(null, "ah");
						map.put("ah", ah);
						// jsr
						String jsr = xpp.getAttributeValue(null, "jsr");
						map.put("jsr", jsr);
						// jsrxm
						String jsrxm = xpp.getAttributeValue(null, "jsrxm");
						map.put("jsrxm", jsrxm);
						// sftz
						String sftz = xpp.getAttributeValue(null, "sftz");
						map.put("sftz", sftz);
						// wsmc
						String wsmc = xpp.getAttributeValue(null, "wsmc");
						if (wsmc == null || "".equals(wsmc)) {
							wsmc = "文书名称文书名称文书名称文书名称文书名称文书名称";
						}
						map.put("wsmc", wsmc);
						// tzcs
						String tzcs = xpp.getAttributeValue(null, "tzcs");
						map.put("tzcs", tzcs);
						// 发送时间
						String fssj = xpp.getAttributeValue(null, "fssj");
						if (fssj == null || "".equals(fssj)) {
							fssj = "yyyy-mm-dd hh:mm";
						}
						map.put("fssj", fssj);
						String bt = xpp.getAttributeValue(null, "bt");
						if (bt == null || "".equals(bt)) {
							bt = "文书标题文书标题文书标题文书标题文书标题文书标题文书标题文书标题";
						}
						map.put("bt", bt);
						// fsr
						String fsr = xpp.getAttributeValue(null, "fsr");
						map.put("fsr", fsr);
						// sdpc
						String sdpc = xpp.getAttributeValue(null, "sdpc");
						map.put("sdpc", sdpc);
						// fsrxm
						String fsrxm = xpp.getAttributeValue(null, "fsrxm");
						map.put("fsrxm", fsrxm);
						// url
						String url1 = xpp.getAttributeValue(null, "url");
						map.put("url", url1);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Fetches the departments of one court and returns a map of five attributes per fgbm element.
	 * On failure it returns the partial list.
	 */
	public static ArrayList<HashMap<String, String>> getYhbm(String fydm) {
		String url = IP + "/ssfw_app/app/GetYhbm";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", fydm));
		Log.d("/ssfw_app/app/GetYhbm", url + "?court=" + fydm);
		InputStream is = null;

		HttpClient httpclient = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/GetYhbm", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// Each fgbm element adds one map, and its five keys match the attribute names.
					if ("fgbm".equals(tagName)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fydm",
								xpp.getAttributeValue(null, "fydm"));
						map.put("fymc",
								xpp.getAttributeValue(null, "fymc"));
						map.put("bmdm",
								xpp.getAttributeValue(null, "bmdm"));
						map.put("bmmc",
								xpp.getAttributeValue(null, "bmmc"));
						map.put("bmjc",
								xpp.getAttributeValue(null, "bmjc"));
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Fetches a single document entry by lsh and wsxh from Ckws and returns its fields in one map,
	 * or null on failure. If several wsqs elements arrive, the last one's values win.
	 */
	public static Map<String, String> Ckws(String lsh, String wsxh) {
		String urlServer = IP + "/ssfw_app/app/Ckws";

		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("wsxh", wsxh));
		Log.d("/ssfw_app/app/Ckws", urlServer + "?lsh=" + lsh + "&wsxh=" + wsxh);
		Map<String, String> map = new HashMap<String, String>();
		HttpClient httpclient = null;
		InputStream is = null;

		try {

			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, urlServer, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Ckws", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("wsqs".equals(tagName)) {
						// lsh
						String lsh1 = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", lsh1);
						// wsxh
						String wsxh1 = xpp.getAttributeValue(null, "wsxh");
						map.put("wsxh", wsxh1);
						// ah
						String ah = xpp.getAttributeValue(null, "ah");
						map.put("ah", ah);
						// 发送时间
						String fssj = xpp.getAttributeValue(null, "fssj");
						if (fssj == null || "".equals(fssj)) {
							fssj = "yyyy-mm-dd hh:mm";
						}
						String qssj = xpp.getAttributeValue(null, "qssj");
						if (qssj == null || "".equals(qssj)) {
							qssj = "yyyy-mm-dd hh:mm";
						}
						map.put("qssj", qssj);
						// jsr
						String jsr = xpp.getAttributeValue(null, "jsr");
						map.put("jsr", jsr);
						// jsrxm
						String jsrxm = xpp.getAttributeValue(null, "jsrxm");
						map.put("jsrxm", jsrxm);
						// sftz
						String sftz = xpp.getAttributeValue(null, "sftz");
						map.put("sftz", sftz);
						// wsmc
						String wsmc = xpp.getAttributeValue(null, "wsmc");
						if (wsmc == null || "".equals(wsmc)) {
							wsmc = "文书名称文书名称文书名称文书名称文书名称文书名称";
						}
						map.put("wsmc", wsmc);
						// tzcs
						String tzcs = xpp.getAttributeValue(null, "tzcs");
						map.put("tzcs", tzcs);
						map.put("fssj", fssj);
						// bt
						String bt = xpp.getAttributeValue(null, "bt");
						if (bt == null || "".equals(bt)) {
							bt = "文书标题文书标题文书标题文书标题文书标题文书标题文";
						}
						map.put("bt", bt);
						// fsr
						String fsr = xpp.getAttributeValue(null, "fsr");
						map.put("fsr", fsr);
						// sdpc
						String sdpc = xpp.getAttributeValue(null, "sdpc");
						map.put("sdpc", sdpc);
						// fsrxm
						String fsrxm = xpp.getAttributeValue(null, "fsrxm");
						map.put("fsrxm", fsrxm);
						// url
						String url = xpp.getAttributeValue(null, "url");
						map.put("url", url);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Fetches the staff of one department of one court and returns one map per fgxx element; on
	 * failure it returns the partial list.
	 */
	public static ArrayList<HashMap<String, Object>> getFgml(String fydm,
			String bmdm) {
		String url = IP + "/ssfw_app/app/GetFgml";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", fydm));
		postArr.add(new BasicNameValuePair("bmdm", bmdm));
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/GetFgml", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					// The tag match ignores case, so fgxx, FGXX and FgXx are all accepted, unlike
					// the exact matches elsewhere in this class.
					if ("fgxx".equalsIgnoreCase(tagName)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String yhxm = xpp.getAttributeValue(null, "yhxm");
						map.put("yhxm", yhxm);
						String rydj = xpp.getAttributeValue(null, "rydj");
						map.put("rydj", rydj);
						String bmmc = xpp.getAttributeValue(null, "bmmc");
						map.put("bmmc", bmmc);
						// yhzp is stored exactly as received; no decoding is done here.
						String str = xpp.getAttributeValue(null, "yhzp");
						map.put("yhzp", str);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Lists material records by zt and lsh with a page position and returns one map per clzj
	 * element, or null on failure.
	 */
	public static ArrayList<HashMap<String, String>> getSzlb(String zt,
			String lsh, String p) {
		String url = IP + "/ssfw_app/app/Szlb";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("zt", zt));
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("position", p));
		Log.d("position", p);
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			httpclient = new DefaultHttpClient();
			is = httpPostNoEncode(httpclient, url, postArr);
			// The logged query string is rebuilt by hand for the log; the request itself went out
			// as a form body.
			Log.d("/ssfw_app/app/Szlb", url + "?zt=" + zt + "&lsh=" + lsh
					+ "&position=" + p);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Szlb", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("clzj".equals(tagName)) {
						HashMap<String, String> map = new HashMap<String, String>();
						// lsh
						String ajlsh = xpp.getAttributeValue(null, "lsh");
						map.put("lsh", ajlsh);
						// xh
						String xh = xpp.getAttributeValue(null, "xh");
						map.put("xh", xh);
						// ah
						String ajh = xpp.getAttributeValue(null, "ah");
						map.put("ah", ajh);
						// ahdm
						String ahdm = xpp.getAttributeValue(null, "ahdm");
						map.put("ahdm", ahdm);
						// tjrrxm
						String tjrrxm = xpp.getAttributeValue(null, "tjrrxm");
						map.put("tjrrxm", tjrrxm);
						// tjrq
						String tjrq = xpp.getAttributeValue(null, "tjrq");
						map.put("tjrq", tjrq);
						// clmc
						String clmc = xpp.getAttributeValue(null, "clmc");
						map.put("clmc", clmc);
						// clgs
						String clgs = xpp.getAttributeValue(null, "clgs");
						map.put("clgs", clgs);
						// zt
						String zt1 = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt1);
						// jsr
						String jsr = xpp.getAttributeValue(null, "jsr");
						map.put("jsr", jsr);
						// jsrq
						String jsrq = xpp.getAttributeValue(null, "jsrq");
						map.put("jsrq", jsrq);
						list.add(map);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return list;
		} catch (Exception ex) {
			// A null list marks failure, as distinct from an empty result.
			list = null;
			ex.printStackTrace();
			return list;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Fetches one material record by lsh and xh from Szmx as a single map, or null on failure;
	 * repeated clxx elements overwrite each other.
	 */
	public static HashMap<String, Object> getCailiaoDetail(String lsh, String xh) {
		String url = IP + "/ssfw_app/app/Szmx";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("lsh", lsh));
		postArr.add(new BasicNameValuePair("xh", xh));
		InputStream is = null;

		HashMap<String, Object> map = new HashMap<String, Object>();
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			Log.d("/ssfw_app/app/Szmx", url + "?lsh&=" + lsh + "&xh=" + xh);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Szmx", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("clxx".equals(tagName)) {
						// ah
						String ajh = xpp.getAttributeValue(null, "ah");
						map.put("ah", ajh);
						// ahdm
						String ahdm = xpp.getAttributeValue(null, "ahdm");
						map.put("ahdm", ahdm);
						// tjrrxm
						String tjrrxm = xpp.getAttributeValue(null, "tjrrxm");
						map.put("tjrrxm", tjrrxm);
						// tjrq
						String tjrq = xpp.getAttributeValue(null, "tjrq");
						map.put("tjrq", tjrq);
						// clmc
						String clmc = xpp.getAttributeValue(null, "clmc");
						map.put("clmc", clmc);
						// zt
						String zt = xpp.getAttributeValue(null, "zt");
						map.put("zt", zt);
						// clgs
						String clgs = xpp.getAttributeValue(null, "clgs");
						map.put("clgs", clgs);
						// jsr
						String jsr = xpp.getAttributeValue(null, "jsr");
						map.put("jsr", jsr);
						// clnr
						String xmnr = xpp.getAttributeValue(null, "clnr");
						map.put("clnr", xmnr);
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			return map;
		} catch (Exception ex) {
			map = null;
			ex.printStackTrace();
			return map;
		} finally {
			closeInputStream(is);

		}
	}

	/**
	 * Reports one item code to the Fwlm endpoint with a fixed court value. Nothing is returned:
	 * the reply is logged and only stepped through, and errors are printed.
	 */
	public static void addtj(String lmdm) {
		String url = IP + "/ssfw_app/app/Fwlm";
		ArrayList<BasicNameValuePair> postArr = new ArrayList<BasicNameValuePair>();
		postArr.add(new BasicNameValuePair("court", "320100"));
		postArr.add(new BasicNameValuePair("lmdm", lmdm));
		InputStream is = null;
		HashMap<String, String> map = new HashMap<String, String>();
		Log.d("/ssfw_app/app/Fwlm", url);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			is = httpPost(httpclient, url, postArr);
			String xml = InputStreamTOString(is);
			closeHttpClinet(httpclient);
			Log.d("/ssfw_app/app/Fwlm", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			Reader reader = new StringReader(xml);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// Stepping to the end only checks that the reply parses; a malformed reply lands in
			// the catch and is printed.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xpp.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Closes a stream if there is one. A null stream is ignored, and a close failure is printed
	 * instead of thrown, so this can be called from any finally block.
	 */
	public static void closeInputStream(InputStream ins) {
		if (ins != null) {
			try {
				ins.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream to its end and decodes all of the bytes as UTF-8. A null stream throws at
	 * the first read, and callers rely on that to reach their catch branch.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		// The stream is read in chunks of up to 1024 bytes; a 2500-byte body, for example, could
		// arrive as 1024, 1024 and 452 bytes before read returns -1.
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		// Decoding happens once, over the full byte array, so a multi-byte character split across
		// two reads is still joined correctly.
		return new String(outStream.toByteArray(), "utf-8");
	}

	/**
	 * 关闭httpClient
	 */
	public static void closeHttpClinet(HttpClient httpClient) {
		// Shutting down the connection manager closes any connections the client holds, so a
		// response stream from this client must be read in full before this call.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Posts the pairs to the given URL and returns the raw reply as a string, or null if the
	 * request, the status or the read fails. The stream and client are released on every path.
	 */
	public static String getXmlByPost(String url, ArrayList<BasicNameValuePair> postArr){
		InputStream is = null;
		String xml = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			is = httpPostNoEncode(httpClient, url, postArr);
			xml = InputStreamTOString(is);
			
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
        }
		catch (ClientProtocolException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This last catch covers the failure of InputStreamTOString on a null stream, which is
			// how a non-200 status ends up as a null return.
			e.printStackTrace();
		} finally {
			// Closing the stream before shutting down the client keeps the release order that the
			// other methods follow.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(httpClient!=null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return xml;
	}
	
	/**
	 * Turns null, or any string that trims to "null" in any letter case, into "", and trims
	 * everything else; for example, " NULL " gives "" and " ab " gives "ab".
	 */
	public static String trim(String str) {
		if (str == null || "null".equalsIgnoreCase(str.trim()))
			str = "";
		return str.trim();
	}

}
