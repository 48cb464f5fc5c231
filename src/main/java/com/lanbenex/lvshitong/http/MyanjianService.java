/*
 * Wraps remote endpoints in methods that each build form parameters, with every value
 * Base64-encoded through Base64Helper, POST them with CustomerHttpClient to IP plus an endpoint
 * name, and walk the XML reply with an XmlPullParser. Most attribute and text values in the reply
 * are Base64-decoded back before use. List and detail methods return maps whose "rtn" key carries
 * the status, bdAnjian returns "msg" and "code", and the two submit methods return one string. The
 * SharedPreferencesService field supplies the stored xyyhdm, zyzh and yhxm values sent with
 * requests, and the shared date format stamps submissions with today's date. Each call opens its
 * own StringReader, closes it in finally, and turns any exception into a fixed failure message
 * instead of throwing.
 */
package com.lanbenex.lvshitong.http;

import android.content.Context;
import android.util.Log;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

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

public class MyanjianService {
	
	public static String TAG="MyanjianService";

	/**
	 * Base URL that every method joins to an endpoint name by plain concatenation, with no
	 * separator added, so it must already end in whatever the server path needs. It is public and
	 * non-final, so changing it redirects later calls made through this instance.
	 */
	public String IP;
	
	/**
	 * Formats the current date as year, month and day in eight digits with no separators, for the
	 * sqrq and djrq parameters. SimpleDateFormat keeps internal state, so this one instance should
	 * not format from several threads at once.
	 */
	private SimpleDateFormat df= new SimpleDateFormat("yyyyMMdd");

	/**
	 * Source of the stored user values (xyyhdm, zyzh, yhxm) that are read fresh on each request,
	 * so changes saved between calls are picked up.
	 */
	private SharedPreferencesService sps;

	/**
	 * The context is used only to build the preferences service; IP starts from
	 * Constants.SERVICE_URL.
	 */
	public MyanjianService(Context context) {
		this.sps = new SharedPreferencesService(context);
		IP = Constants.SERVICE_URL;
		
	}

	/**
	 * Posts to AgencyCaseList_Ls for case type ajlx and collects one map per dlaj element. On
	 * return, "rtn" holds "success", a decoded server msg, or a fixed message, or is absent if the
	 * reply had none of code, msg or result. "ajList" is attached only when rtn ends as "success"
	 * and at least one dlaj was read.
	 */
	public Map<String, Object> getAnjianList(String ajlx){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		List<Map<String, String>> ajList = new ArrayList<Map<String, String>>();
		Map<String, String> ajMap = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm",
				Base64Helper.encode(sps.getXyyhdm())));
		params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(sps
				.getZyzh())));
		// The position parameter is always the encoded string "0" here.
		params.add(new BasicNameValuePair("position",Base64Helper.encode("0")));
		// Only ajlx passes through Util.trimObj before encoding; the other values go to
		// Base64Helper as read from preferences.
		params.add(new BasicNameValuePair("ajlx",Base64Helper.encode(Util.trimObj(ajlx))));
		String url = IP+"AgencyCaseList_Ls";
		try {
			outMap = new HashMap<String, Object>();
			// The reply string goes straight into a StringReader; if the post throws or the parser
			// rejects the text, the catch below sets the failure message.
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// All seven attributes are read on the start tag, where the parser still
					// exposes them; the map is only added to the list when the matching end tag
					// arrives.
					if ("dlaj".equals(parser.getName())) {
						ajMap = new HashMap<String,String>();
						ajMap.put("lsh", Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
						ajMap.put("fydm", Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
						ajMap.put("fy", Base64Helper.decode(parser.getAttributeValue(null, "fy")));
						ajMap.put("ah", Base64Helper.decode(parser.getAttributeValue(null, "ah")));
						ajMap.put("ayms", Base64Helper.decode(parser.getAttributeValue(null, "ayms")));
						ajMap.put("dsrc", Base64Helper.decode(parser.getAttributeValue(null, "dsrc")));
						ajMap.put("larq", Base64Helper.decode(parser.getAttributeValue(null, "larq")));
					} else if("code".equals(parser.getName())){
						// Here the code text is compared without Base64 decoding, so only a raw
						// "true" marks success; any other value leaves rtn as it was.
						String zt = parser.nextText();
						if ("true".equals(zt)) {
							outMap.put("rtn", "success");
						}
					}else if("msg".equals(parser.getName())){
						// A msg element overwrites rtn unconditionally, so among code, msg and
						// result the one that appears last in the document decides. For example,
						// code "true" followed by msg leaves rtn as the decoded message, and
						// ajList is then not attached.
						String msg = Base64Helper.decode(parser.nextText());
						outMap.put("rtn", msg);
					}else if("result".equals(parser.getName())){//成功
						outMap.put("rtn", "success");
					}
					break;
				case XmlPullParser.END_TAG:
					if ("dlaj".equals(parser.getName())) {
						// The pull parser also reports END_TAG for a self-closing dlaj, so such
						// elements are counted as well.
						ajList.add(ajMap);
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
			// A success with an empty list is turned into the no-data message, so callers that
			// only check for "success" never see an empty result.
			if ("success".equals(outMap.get("rtn"))) {
				if (ajList.size() > 0) {
					outMap.put("ajList", ajList);
				} else {
					outMap.put("rtn", "暂无数据！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// outMap was created as the first step inside the try, so it is non-null here even
			// when the post itself failed.
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				// The reader is still null when the failure happened before the StringReader was
				// created, for example when the post threw.
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}
	
	/**
	 * Posts lsh to DetailAnjian_Ls and builds a map keyed by each lb element's title attribute.
	 * The title "案件信息" maps to one name-to-value map; any other title maps to a list of row maps,
	 * one per following xh element. item name and value attributes are stored as received, without
	 * Base64 decoding. "rtn" carries the status as set by code, msg or result.
	 */
	public Map<String, Object> getAnjianDetial(String lsh){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xyyhdm",Base64Helper.encode(sps.getXyyhdm())));
		String url = IP+"DetailAnjian_Ls";
		try {
			outMap = new HashMap<String, Object>();
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			Map<String, String> ajxxMap = null;
			List<Map<String, String>> ajxxList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// ajxx is matched but has no action, so its children are handled only by the
					// branches below.
					if ("ajxx".equals(parser.getName())) {
						
					}else if("lb".equals(parser.getName())){
						String title = parser.getAttributeValue(null, "title");
						// The title attribute is compared raw; an lb with a repeated title
						// replaces the earlier entry in outMap.
						if ("案件信息".equals(title)) {
							ajxxMap = new HashMap<String, String>();
							outMap.put(title, ajxxMap);
						} else {
							ajxxList = new ArrayList<Map<String, String>>();
							outMap.put(title, ajxxList);
						}
					}else if("xh".equals(parser.getName())){
						// Each xh starts a new row appended to the list of the latest non-案件信息 lb,
						// and following item elements go into that row. Before any such lb the
						// list is still null, so the exception ends in the failure message.
						ajxxMap = new HashMap<String, String>();
						ajxxList.add(ajxxMap);
					}else if ("item".equals(parser.getName())) {
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						// Writes into whichever map was created last, either the 案件信息 map or the
						// current xh row; a repeated name overwrites the earlier value.
						ajxxMap.put(name, value);
					} else if ("code".equals(parser.getName())) {
						// The code text is not decoded here: "1" gives success, and any other
						// value, including empty text, gives the fixed service-error message.
						String code = parser.nextText();
						if("1".equals(code))
							outMap.put("rtn", "success");
						else
							outMap.put("rtn", "服务异常");
					} else if ("msg".equals(parser.getName())) {
						// msg only replaces rtn while it is not already "success", so code "1"
						// followed by msg keeps success. If msg comes first, a later code still
						// overwrites it.
						if(!"success".equals(outMap.get("rtn")))
							outMap.put("rtn", Base64Helper.decode(parser.nextText()));
					} else if ("result".equals(parser.getName())) {// 成功
						// A result element sets success regardless of what code or msg set before
						// it.
						outMap.put("rtn", "success");
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}
	
	/**
	 * Posts cxzh and cxmm with the stored xyyhdm to AgencyCaseBinding_Ls. The returned map has
	 * "msg" from the bdzt element and "code" as the raw code text; either key is absent when its
	 * element is missing.
	 */
	public Map<String, String> bdAnjian(String cxzh, String cxmm){
		Map<String, String> outMap = null;
		String xmlstring = null;
		Reader in = null;
		
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm",Base64Helper.encode(sps.getXyyhdm())));
		params.add(new BasicNameValuePair("cxzh",Base64Helper.encode(cxzh)));
		params.add(new BasicNameValuePair("cxmm",Base64Helper.encode(cxmm)));
		String url = IP+"AgencyCaseBinding_Ls";
		try {
			outMap = new HashMap<String, String>();
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// Only a raw bdzt text of "1" counts as bound; any other text selects the
					// wrong-account-or-password message.
					if ("bdzt".equals(parser.getName())) {
						String zt = parser.nextText();
						if ("1".equals(zt)) {
							outMap.put("msg", "案件绑定成功！");
						}else{
							outMap.put("msg", "您输入的当事人账号、密码信息错误或不存在，请确认后重新绑定。");
						}
					} else if ("code".equals(parser.getName())) {
						String code = parser.nextText();
						outMap.put("code", code);
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only "msg" is set, so "code" may be absent or keep a value read before
			// the exception.
			outMap.put("msg", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}
	
	/**
	 * Posts the protective-application fields to BqApply_Ls, adding djr, djrxm and today's sqrq
	 * from stored values, and returns the decoded text of whichever msg or code element came last.
	 * The result is null when the reply holds neither and nothing failed. The four attachment
	 * values are printed to standard output before sending.
	 */
	public String submitSsbq(String ah,String lsh,String xh,String sqr,String bsqr,String bqlx,String cclb,String sqje,String sqsx,String sqcc,String sqsid,String sqsmc,String zjclid,String zjclmc,String czxx){
		String outStr = null;
		String xmlstring = null;
		Reader in = null;
		System.out.println("sqsid : "+sqsid);
		System.out.println("sqsmc : "+sqsmc);
		System.out.println("zjclid : "+zjclid);
		System.out.println("zjclmc : "+zjclmc);
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ah",Base64Helper.encode(ah)));
		params.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		params.add(new BasicNameValuePair("sqr",Base64Helper.encode(sqr)));
		params.add(new BasicNameValuePair("bsqr",Base64Helper.encode(bsqr)));
		params.add(new BasicNameValuePair("bqlx",Base64Helper.encode(bqlx)));
		params.add(new BasicNameValuePair("cclb",Base64Helper.encode(cclb)));
		params.add(new BasicNameValuePair("sqje",Base64Helper.encode(sqje)));
		params.add(new BasicNameValuePair("sqsx",Base64Helper.encode(sqsx)));
		params.add(new BasicNameValuePair("sqcc",Base64Helper.encode(sqcc)));
		params.add(new BasicNameValuePair("sqsid",Base64Helper.encode(sqsid)));
		params.add(new BasicNameValuePair("sqsmc",Base64Helper.encode(sqsmc)));
		params.add(new BasicNameValuePair("zjclid",Base64Helper.encode(zjclid)));
		params.add(new BasicNameValuePair("zjclmc",Base64Helper.encode(zjclmc)));
		// The caller does not pass djr, djrxm or sqrq; they come from preferences and the shared
		// date format at send time.
		params.add(new BasicNameValuePair("djr",Base64Helper.encode(sps
				.getXyyhdm())));
		params.add(new BasicNameValuePair("djrxm",Base64Helper.encode(sps
				.getYhxm())));
		params.add(new BasicNameValuePair("sqrq",Base64Helper.encode(df
				.format(new Date()))));
		params.add(new BasicNameValuePair("czxx",Base64Helper.encode(czxx)));
		String url = IP+"BqApply_Ls";
		try {
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// msg and code both write the same outStr, so with both present the later
					// element wins. For example, msg then code returns the decoded code.
					if ("msg".equals(parser.getName())) {
						String msg = Base64Helper.decode(parser.nextText());
						outStr = msg;
					} else if ("code".equals(parser.getName())) {
						String code = Base64Helper.decode(parser.nextText());
						outStr = code;
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This fixed string is returned in place of a server value, so callers cannot tell it
			// apart from a server message with the same text.
			outStr = "请求失败！";
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outStr;
	}
	
	/**
	 * Posts the stored djr and djrxm to BqList_Ls with position "0" and collects one map of 19
	 * decoded attributes per bqxx element under "bqList". Status handling matches getAnjianList,
	 * except that the code text is Base64-decoded before it is compared with "true".
	 */
	public Map<String, Object> getSsbqList(){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		List<Map<String, String>> dclList = new ArrayList<Map<String, String>>();
		Map<String, String> dclMap = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("djr",Base64Helper.encode(sps.getXyyhdm())));
		params.add(new BasicNameValuePair("djrxm",Base64Helper.encode(sps.getYhxm())));
		params.add(new BasicNameValuePair("position",Base64Helper.encode("0")));
		String url = IP+"BqList_Ls";
		try {
			outMap = new HashMap<String, Object>();
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// Attributes are copied on the start tag; the map is added to the list on the
					// matching end tag below.
					if ("bqxx".equals(parser.getName())) {
						dclMap = new HashMap<String,String>();
						dclMap.put("lsh", Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
						dclMap.put("xh", Base64Helper.decode(parser.getAttributeValue(null, "xh")));
						dclMap.put("zt", Base64Helper.decode(parser.getAttributeValue(null, "zt")));
						dclMap.put("fydm", Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
						dclMap.put("ah", Base64Helper.decode(parser.getAttributeValue(null, "ah")));
						dclMap.put("ahdm", Base64Helper.decode(parser.getAttributeValue(null, "ahdm")));
						dclMap.put("sqr", Base64Helper.decode(parser.getAttributeValue(null, "sqr")));
						dclMap.put("bsqr", Base64Helper.decode(parser.getAttributeValue(null, "bsqr")));
						dclMap.put("bqlx", Base64Helper.decode(parser.getAttributeValue(null, "bqlx")));
						dclMap.put("cclb", Base64Helper.decode(parser.getAttributeValue(null, "cclb")));
						dclMap.put("sqje", Base64Helper.decode(parser.getAttributeValue(null, "sqje")));
						dclMap.put("sqsx", Base64Helper.decode(parser.getAttributeValue(null, "sqsx")));
						dclMap.put("sqcc", Base64Helper.decode(parser.getAttributeValue(null, "sqcc")));
						dclMap.put("djr", Base64Helper.decode(parser.getAttributeValue(null, "djr")));
						dclMap.put("djrxm", Base64Helper.decode(parser.getAttributeValue(null, "djrxm")));
						dclMap.put("sqrq", Base64Helper.decode(parser.getAttributeValue(null, "sqrq")));
						dclMap.put("clr", Base64Helper.decode(parser.getAttributeValue(null, "clr")));
						dclMap.put("clyj", Base64Helper.decode(parser.getAttributeValue(null, "clyj")));
						dclMap.put("clrq", Base64Helper.decode(parser.getAttributeValue(null, "clrq")));
					} else if("code".equals(parser.getName())){
						// Decoded first, so the server must send "true" encoded for this branch to
						// mark success.
						String zt = Base64Helper.decode(parser.nextText());
						if ("true".equals(zt)) {
							outMap.put("rtn", "success");
						}
					}else if("msg".equals(parser.getName())){
						String msg = Base64Helper.decode(parser.nextText());
						outMap.put("rtn", msg);
					}else if("result".equals(parser.getName())){//成功
						outMap.put("rtn", "success");
					}
					break;
				case XmlPullParser.END_TAG:
					if ("bqxx".equals(parser.getName())) {
						dclList.add(dclMap);
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
			// As in the case list, success with no bqxx rows is converted to the no-data message
			// and "bqList" is left out.
			if ("success".equals(outMap.get("rtn"))) {
				if (dclList.size() > 0) {
					outMap.put("bqList", dclList);
				} else {
					outMap.put("rtn", "暂无数据！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}

	/**
	 * Posts lsh and xh to BqDetail_Ls and fills three containers: "bqxx" with 19 decoded
	 * attributes, "sqs" with id and text, and "zjclcl" with one id/text map per cl element. Only a
	 * result element or a failure sets "rtn"; code and msg elements are ignored in this method.
	 */
	public Map<String, Object> getSsbqDetial(String lsh, String xh){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		String url = IP+"BqDetail_Ls";
		try {
			outMap = new HashMap<String, Object>();
			Map<String, String> bqxxMap = new HashMap<String, String>();
			Map<String, String> sqsMap = new HashMap<String, String>();
			List<Map<String, String>> zjclList = new ArrayList<Map<String, String>>();
			// The containers are placed in outMap before the request, so callers always find the
			// three keys, empty when the post fails or the reply lacks those elements.
			outMap.put("bqxx", bqxxMap);
			outMap.put("sqs", sqsMap);
			outMap.put("zjclcl", zjclList);
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// A later bqxx element overwrites the same keys, so only the last one is kept.
					if ("bqxx".equals(parser.getName())) {
						bqxxMap.put("lsh",Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
						bqxxMap.put("xh",Base64Helper.decode(parser.getAttributeValue(null, "xh")));
						bqxxMap.put("zt",Base64Helper.decode(parser.getAttributeValue(null, "zt")));
						bqxxMap.put("fydm",Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
						bqxxMap.put("ah",Base64Helper.decode(parser.getAttributeValue(null, "ah")));
						bqxxMap.put("ahdm",Base64Helper.decode(parser.getAttributeValue(null, "ahdm")));
						bqxxMap.put("sqr",Base64Helper.decode(parser.getAttributeValue(null, "sqr")));
						bqxxMap.put("bsqr",Base64Helper.decode(parser.getAttributeValue(null, "bsqr")));
						bqxxMap.put("bqlx",Base64Helper.decode(parser.getAttributeValue(null, "bqlx")));
						bqxxMap.put("cclb",Base64Helper.decode(parser.getAttributeValue(null, "cclb")));
						bqxxMap.put("sqje",Base64Helper.decode(parser.getAttributeValue(null, "sqje")));
						bqxxMap.put("sqsx",Base64Helper.decode(parser.getAttributeValue(null, "sqsx")));
						bqxxMap.put("sqcc",Base64Helper.decode(parser.getAttributeValue(null, "sqcc")));
						bqxxMap.put("djr",Base64Helper.decode(parser.getAttributeValue(null, "djr")));
						bqxxMap.put("djrxm",Base64Helper.decode(parser.getAttributeValue(null, "djrxm")));
						bqxxMap.put("sqrq",Base64Helper.decode(parser.getAttributeValue(null, "sqrq")));
						bqxxMap.put("clr",Base64Helper.decode(parser.getAttributeValue(null, "clr")));
						bqxxMap.put("clyj",Base64Helper.decode(parser.getAttributeValue(null, "clyj")));
						bqxxMap.put("clrq",Base64Helper.decode(parser.getAttributeValue(null, "clrq")));
					} else if("sqs".equals(parser.getName())){
						// Likewise only the last sqs element's id and text remain.
						sqsMap.put("id", Base64Helper.decode(parser.getAttributeValue(null, "id")));
						sqsMap.put("text", Base64Helper.decode(parser.getAttributeValue(null, "text")));
					}else if("cl".equals(parser.getName())){
						// Unlike sqs, each cl element adds a new map, so every one is kept in
						// document order.
						Map<String, String> clMap = new HashMap<String, String>();
						clMap.put("id", Base64Helper.decode(parser.getAttributeValue(null, "id")));
						clMap.put("text", Base64Helper.decode(parser.getAttributeValue(null, "text")));
						zjclList.add(clMap);
					}else if("result".equals(parser.getName())){//成功
						outMap.put("rtn", "success");
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}
	
	/**
	 * Posts the investigation-application fields to ResearchApply_Ls, adding djr, djrxm and
	 * today's date under "djrq", and returns the decoded text of the last msg or code element. It
	 * returns null when neither is present and no exception occurred, or the fixed failure string
	 * on exception.
	 */
	public String submitdcl(String ah, String lsh, String xh, String sqr,
			String bsqr, String sqksrq, String sqjsrq, String sqdcsx,String fjid,String fjmc,String czxx){

		String outStr = null;
		String xmlstring = null;
		Reader in = null;
		System.out.println("fjid : "+fjid);
		System.out.println("fjmc : "+fjmc);
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ah",Base64Helper.encode(ah)));
		params.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		params.add(new BasicNameValuePair("sqr",Base64Helper.encode(sqr)));
		params.add(new BasicNameValuePair("bsqr",Base64Helper.encode(bsqr)));
		params.add(new BasicNameValuePair("sqksrq",Base64Helper.encode(sqksrq)));
		params.add(new BasicNameValuePair("sqjsrq",Base64Helper.encode(sqjsrq)));
		params.add(new BasicNameValuePair("sqdcsx",Base64Helper.encode(sqdcsx)));
		params.add(new BasicNameValuePair("fjid",Base64Helper.encode(fjid)));
		params.add(new BasicNameValuePair("fjmc",Base64Helper.encode(fjmc)));
		params.add(new BasicNameValuePair("djr",Base64Helper.encode(sps.getXyyhdm())));
		params.add(new BasicNameValuePair("djrxm",Base64Helper.encode(sps.getYhxm())));
		params.add(new BasicNameValuePair("djrq",Base64Helper.encode(df.format(new Date()))));
		params.add(new BasicNameValuePair("czxx",Base64Helper.encode(czxx)));
		String url = IP+"ResearchApply_Ls";
		try {
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// Same last-element-wins rule as in submitSsbq: msg and code share outStr.
					if ("msg".equals(parser.getName())) {
						String msg = Base64Helper.decode(parser.nextText());
						outStr = msg;
					} else if ("code".equals(parser.getName())) {
						String code = Base64Helper.decode(parser.nextText());
						outStr = code;
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			outStr = "请求失败！";
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outStr;
	}

	/**
	 * Posts the stored djr and djrxm to ResearchList_Ls with position "0" and collects one map of
	 * 13 decoded attributes per bqxx element under "dclList". Status handling matches getSsbqList,
	 * including decoding the code text before it is compared with "true".
	 */
	public Map<String, Object> getDclList(){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		List<Map<String, String>> dclList = new ArrayList<Map<String, String>>();
		Map<String, String> dclMap = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("djr",Base64Helper.encode(sps.getXyyhdm())));
		params.add(new BasicNameValuePair("djrxm",Base64Helper.encode(sps
				.getYhxm())));
		params.add(new BasicNameValuePair("position",Base64Helper.encode("0")));
		String url = IP+"ResearchList_Ls";
		try {
			outMap = new HashMap<String, Object>();
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					// The element name is bqxx here too, but the attribute set differs from the
					// protective list: date range fields and djrq take the place of the amount and
					// handling fields.
					if ("bqxx".equals(parser.getName())) {
						dclMap = new HashMap<String,String>();
						dclMap.put("lsh", Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
						dclMap.put("xh", Base64Helper.decode(parser.getAttributeValue(null, "xh")));
						dclMap.put("zt", Base64Helper.decode(parser.getAttributeValue(null, "zt")));
						dclMap.put("fydm", Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
						dclMap.put("ah", Base64Helper.decode(parser.getAttributeValue(null, "ah")));
						dclMap.put("ahdm", Base64Helper.decode(parser.getAttributeValue(null, "ahdm")));
						dclMap.put("sqr", Base64Helper.decode(parser.getAttributeValue(null, "sqr")));
						dclMap.put("bsqr", Base64Helper.decode(parser.getAttributeValue(null, "bsqr")));
						dclMap.put("sqksrq", Base64Helper.decode(parser.getAttributeValue(null, "sqksrq")));
						dclMap.put("sqjsrq", Base64Helper.decode(parser.getAttributeValue(null, "sqjsrq")));
						dclMap.put("djr", Base64Helper.decode(parser.getAttributeValue(null, "djr")));
						dclMap.put("djrxm", Base64Helper.decode(parser.getAttributeValue(null, "djrxm")));
						dclMap.put("djrq", Base64Helper.decode(parser.getAttributeValue(null, "djrq")));
					} else if("code".equals(parser.getName())){
						String zt = Base64Helper.decode(parser.nextText());
						if ("true".equals(zt)) {
							outMap.put("rtn", "success");
						}
					}else if("msg".equals(parser.getName())){
						String msg = Base64Helper.decode(parser.nextText());
						outMap.put("rtn", msg);
					}else if("result".equals(parser.getName())){//成功
						outMap.put("rtn", "success");
					}
					break;
				case XmlPullParser.END_TAG:
					if ("bqxx".equals(parser.getName())) {
						dclList.add(dclMap);
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}
			// Success with no rows becomes the no-data message, and "dclList" is then not
			// attached.
			if ("success".equals(outMap.get("rtn"))) {
				if (dclList.size() > 0) {
					outMap.put("dclList", dclList);
				} else {
					outMap.put("rtn", "暂无数据！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outMap;
	}
	
	/**
	 * Posts lsh and xh to ResearchDetail_Ls, pre-inserts "bqxx" and "sqs" maps, and fills bqxx
	 * with 14 decoded attributes. In this method cl elements, not sqs elements, supply the id and
	 * text stored under "sqs". "rtn" follows whichever of result or msg comes last, and is only
	 * set to the failure message on exception.
	 */
	public Map<String, Object> getDclDetial(String lsh, String xh){
		Map<String, Object> outMap = null;
		String xmlstring = null;
		Reader in = null;
		// 向服务器发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		params.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		String url = IP+"ResearchDetail_Ls";
		try {
			outMap = new HashMap<String, Object>();
			Map<String, String> bqxxMap = new HashMap<String, String>();
			Map<String, String> sqsMap = new HashMap<String, String>();
			outMap.put("bqxx", bqxxMap);
			outMap.put("sqs", sqsMap);
			xmlstring = CustomerHttpClient.post(url, params);
			// 创建XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 创建XmlPullParser
			XmlPullParser parser = factory.newPullParser();
			in = new StringReader(xmlstring);
			parser.setInput(in);
			// 触发第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 开始元素事件
				case XmlPullParser.START_TAG:
					if ("bqxx".equals(parser.getName())) {
						bqxxMap.put("lsh",Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
						bqxxMap.put("xh",Base64Helper.decode(parser.getAttributeValue(null, "xh")));
						bqxxMap.put("zt",Base64Helper.decode(parser.getAttributeValue(null, "zt")));
						bqxxMap.put("fydm",Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
						bqxxMap.put("ah",Base64Helper.decode(parser.getAttributeValue(null, "ah")));
						bqxxMap.put("ahdm",Base64Helper.decode(parser.getAttributeValue(null, "ahdm")));
						bqxxMap.put("sqr",Base64Helper.decode(parser.getAttributeValue(null, "sqr")));
						bqxxMap.put("bsqr",Base64Helper.decode(parser.getAttributeValue(null, "bsqr")));
						bqxxMap.put("sqksrq",Base64Helper.decode(parser.getAttributeValue(null, "sqksrq")));
						bqxxMap.put("sqjsrq",Base64Helper.decode(parser.getAttributeValue(null, "sqjsrq")));
						bqxxMap.put("sqdcsx",Base64Helper.decode(parser.getAttributeValue(null, "sqdcsx")));
						bqxxMap.put("djr",Base64Helper.decode(parser.getAttributeValue(null, "djr")));
						bqxxMap.put("djrxm",Base64Helper.decode(parser.getAttributeValue(null, "djrxm")));
						bqxxMap.put("djrq",Base64Helper.decode(parser.getAttributeValue(null, "djrq")));
					} else if("cl".equals(parser.getName())){
						// Each cl overwrites the same two keys, so with several cl elements only
						// the last survives, unlike getSsbqDetial, which keeps them all in a list.
						sqsMap.put("id", Base64Helper.decode(parser.getAttributeValue(null, "id")));
						sqsMap.put("text", Base64Helper.decode(parser.getAttributeValue(null, "text")));
					}else if("result".equals(parser.getName())){//成功
						outMap.put("rtn", "success");
					}else if("msg".equals(parser.getName())){
						// A msg after result replaces "success" with the decoded message, and a
						// result after msg restores it.
						outMap.put("rtn", Base64Helper.decode(parser.nextText()));
					}
					break;
				default:
					break;
				}
				//下一个事件 
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			outMap.put("rtn", "请求失败！");
		}finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the finally block, so the logged string shows the final map under tag "res",
		// including the failure message and any empty pre-inserted containers.
		Log.d("res", outMap.toString());
		return outMap;
	}
}
