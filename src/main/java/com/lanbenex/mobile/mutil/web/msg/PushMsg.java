/*
 * Sends push messages to a message server over HTTP POST and turns its XML reply into a
 * PushResult. The two *2Xml methods check their inputs with checkData, post form fields to surl
 * plus the fixed sendMsg path, and return the reply body as text. When a check fails or an
 * exception is caught, they return a locally built result document with an error element instead
 * of throwing. pushByAccount and pushByApp wrap those methods and pass the text to
 * parserPushResult, so a caller gets either a parsed outcome or a PushResult with result false and
 * a fail_msg. No state is shared between calls; each request makes its own HttpClient and
 * PostMethod.
 */
package com.lanbenex.mobile.mutil.web.msg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 消息推送类
 */
public class PushMsg {
	
	/**
	 * 消息推送路径 
	 */
	private final static String PUSHMSG_URL ="/msg/service/sendMsg";
	/**
	 * 按照帐号推送消息xml返回
	 * @param surl 推送消息服务器地址
	 * @param app 推送对应应用
	 * @param type 消息类型 
	 * @param function 消息功能 
	 * @param title 消息标题 
	 * @param content 消息内容 
	 * @param cert 消息认证码 
	 * @param params 自定义参数格式为a=b&c=d 
	 * @param receivers 消息接收者，多用户的用逗号分隔UID 
	 * @return String 返回结果为Xml格式文本
	 */
	public static  String  pushByAccount2Xml(String surl,String app,String type, 
			String function,String title,String content, 
			String cert,String params, 
			String receivers){
		//验证发送消息信息
		String error_msg = checkData(surl, app, type, function, title, content, cert, params, receivers);
		// Stays empty only if the request path returns early; every other branch replaces it with
		// an error document.
		String result ="";
		// checkData returns the first failed rule's message, so only one error is reported per
		// call even when several inputs are empty.
		if(error_msg!=null){
			StringBuffer stext = new StringBuffer();		
			stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			stext.append("<result>");
			// Code 90000 is used for every locally built error, whether from validation or from an
			// exception, so callers tell them apart only by msg.
			stext.append("<error code=\"90000\" msg=\""+error_msg+"\" />");
			stext.append("</result>");
			result = stext.toString();
		}else{
			//推送操作
			HttpClient client=new HttpClient();
			PostMethod method=new PostMethod(surl+PUSHMSG_URL);
			try {
				// Makes the form body use UTF-8 so Chinese titles and content reach the server in
				// that encoding.
				method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
				method.setParameter("app", app);
				method.setParameter("type", type);
				method.setParameter("function", function);
				method.setParameter("title", title);
				method.setParameter("content", content);
				// The server receives the certification code under the field name sender.
				method.setParameter("sender", cert);
				// sendtype "account" makes this an account-targeted push; pushByApp2Xml sends
				// "app" and omits receivers.
				method.setParameter("sendtype", "account");
				method.setParameter("params", params);
				method.setParameter("receivers", receivers);
				client.executeMethod(method);
			
				// The body is read fully into a string here, before the finally block releases the
				// connection; reversing that order would read from a released connection.
				return inputStream2String(method.getResponseBodyAsStream(),"utf-8");
			} catch (IOException e) {
				e.printStackTrace();
				StringBuffer stext = new StringBuffer();		
				stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				stext.append("<result>");
				stext.append("<error code=\"90000\" msg=\"工具类mutil转换(inputStream2String)公共方法出现异常！\" />");
				stext.append("</result>");
				result = stext.toString();		
			}catch (Exception e) {
				e.printStackTrace();
				StringBuffer stext = new StringBuffer();		
				stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				stext.append("<result>");
				stext.append("<error code=\"90000\" msg=\"工具类mutil推送消息(pushByAccount2Xml)公共方法出现异常！\" />");
				stext.append("</result>");				
				result = stext.toString();
			}finally{
				// Runs on success and on both catch paths, so the connection is returned even
				// after a failed request.
				method.releaseConnection(); 
			}
		}
		return result;
	}
	/**
	 * 按照帐号推送消息并解析返回值
	 * @param surl 推送消息服务器地址
	 * @param app 推送对应应用
	 * @param type 消息类型 
	 * @param function 消息功能 
	 * @param title 消息标题 
	 * @param content 消息内容 
	 * @param cert 消息认证码 
	 * @param params 自定义参数格式为a=b&c=d 
	 * @param receivers 消息接收者，多用户的用逗号分隔UID 
	 * @return PushResult 推送结果
	 */
	public static PushResult pushByAccount(String surl,String app,String type, 
			String function,String title,String content, 
			String cert,String params, 
			String receivers){
		// Starts as a failure so that, if parsing throws, the caller still gets result false with
		// the message set below.
		PushResult presult = new PushResult();
		presult.setResult(false);	
		try {
			String result = pushByAccount2Xml(surl, app, type, function, title, content, cert, params, receivers);
			// On success the parsed object replaces the default one entirely, including its result
			// flag.
			presult = parserPushResult(result);
		}catch (DocumentException doce){
			doce.printStackTrace();
			// Reached when the reply is not well-formed XML, which includes an empty string from
			// inputStream2String after a read error.
			presult.setFail_msg("工具类mutil推送消息(pushByAccount)公共方法xml解析错误！");
		}
		return presult;
	}
	
	/**
	 * 发送消息给某个应用
	 * @return String 返回结果为Xml格式文本
	 */
	public static String pushByApp2Xml(String surl,String app,String type, 
			String function,String title,String content, 
			String cert,String params){
		// "nocheck" only satisfies the non-empty receivers rule in checkData; it is never sent,
		// because no receivers field is set below.
		String error_msg = checkData(surl, app, type, function, title, content, cert, params, "nocheck");
		String result = "";
		if(error_msg!=null){
			StringBuffer stext = new StringBuffer();		
			stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			stext.append("<result>");
			stext.append("<error code=\"90000\" msg=\""+error_msg+"\" />");
			stext.append("</result>");
			result = stext.toString();	
		}else{
			HttpClient client=new HttpClient();
			PostMethod method=new PostMethod(surl+PUSHMSG_URL);
			try {
				method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
				method.setParameter("app", app);
				method.setParameter("type", type);
				method.setParameter("function", function);
				method.setParameter("title", title);
				method.setParameter("content", content);
				method.setParameter("sender", cert);
				method.setParameter("sendtype", "app");
				method.setParameter("params", params);
				client.executeMethod(method);
				return inputStream2String(method.getResponseBodyAsStream(),"utf-8");
			} catch (IOException e) {
				e.printStackTrace();
				StringBuffer stext = new StringBuffer();		
				stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				stext.append("<result>");
				stext.append("<error code=\"90000\" msg=\"工具类mutil转换(inputStream2String)公共方法出现异常！\" />");
				stext.append("</result>");
				result = stext.toString();		
			}catch (Exception e) {
				e.printStackTrace();
				StringBuffer stext = new StringBuffer();		
				stext.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				stext.append("<result>");
				stext.append("<error code=\"90000\" msg=\"工具类mutil推送消息(sendByApp2Xml)公共方法出现异常！\" />");
				stext.append("</result>");				
				result = stext.toString();
			}finally{
				method.releaseConnection(); 
			}
		}
		return result;
		
	}
	/**
	 * Same as pushByAccount but targets an app: a parse failure yields result false with a
	 * fail_msg, otherwise the parsed reply.
	 */
	public static PushResult pushByApp(String surl,String app,String type, 
			String function,String title,String content, 
			String cert,String params){
		PushResult presult = new PushResult();
		presult.setResult(false);	
		try {
			String result = pushByApp2Xml(surl, app, type, function, title, content, cert, params);
			presult = parserPushResult(result);
		}catch (DocumentException doce){
			doce.printStackTrace();
			presult.setFail_msg("工具类mutil推送消息(pushByAccount)公共方法xml解析错误！");
		}
		return presult;
	
	}
	
	/**
	 * 信息验证
	 * @return String 错误信息，验证通过时为null
	 */
	private static String checkData(String surl,String app,String type, 
		String function,String title,String content, 
		String cert,String params, 
		String receivers){
		// Checks run in parameter order and stop at the first failure; params is never checked, so
		// it may be null or empty.
		String rs = null;
		if(surl == null || "".equals(surl)){
			rs = "服务地址不能为空！";
		}else if(app == null || "".equals(app)){
			rs = "推送消息目标应用不能为空！";
		}else if(type == null || "".equals(type)){
			rs = "推送消息类型不能为空！";
		}else if(function == null || "".equals(function)){
			rs = "推送消息对应功能不能为空！";
		}else if(title == null || "".equals(title)){
			rs = "推送消息标题不能为空！";
		}else if(content == null || "".equals(content)){
			rs = "推送消息内容不能为空！";
		}else if(cert == null || "".equals(cert)){
			rs = "推送消息认证码不能为空！";
		}else if(PushCertify.certify(cert)==null){
			rs = "推送消息认证码不正确！";	
		}
		else if(receivers == null || "".equals(receivers)){
			rs = "推送消息目标帐号不能为空！";	
		}
		return rs;
	}
	/**
	 * 解析xml数据
	 * @param sresult xml文本数据
	 * @return PushResult    xml解析结果pojo 
	 * @throws DocumentException xml解析失败
	 */
	private static PushResult parserPushResult(String sresult) throws DocumentException{
		// Both platform details and the account list are prepared up front but attached to prs
		// only after the whole reply has been read successfully.
		PushResult prs = new PushResult();		
		PushResult.PushDetial android_detial = prs.new PushDetial();
		PushResult.PushDetial iphone_detial = prs.new PushDetial();
		List<PushResult.AccountInfo> account_list = new ArrayList<PushResult.AccountInfo>();
		SAXReader reader = new SAXReader();
		// Turning DOCTYPE declarations off makes any reply that contains one fail to parse.
		try {
			//禁止DOCTYPE，防止外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// Wrapped so a parser without this feature surfaces as the DocumentException the
			// callers already handle.
			throw new DocumentException(e.getMessage(), e);
		}
		// Worked example: a reply whose root holds android push="1" code="-1" msg="x" and iphone
		// push="0" gives result true, android push true with code "-1" and msg "x", iphone push
		// false, null counts and an empty account list.
		Document ddoc = reader.read(new StringReader(sresult));
		Element droot = ddoc.getRootElement();
		//结果解析
		Element e_error = droot.element("error");
		// An error element decides the outcome alone; no other element is read, and the details
		// and list stay null.
		if(e_error!=null){
			prs.setResult(false);	
			prs.setFail_msg(e_error.attributeValue("msg"));
		}
		else{
			prs.setResult(true);			
			Element e_android = droot.element("android");
			if(e_android!=null){
				android_detial.setSystem("android");
				String tag = e_android.attributeValue("push");
				if("1".equals(tag)){
					android_detial.setPush(true);
					String code = e_android.attributeValue("code");
					// Any code other than "-1", including a missing attribute, is normalised to
					// "0", and msg is kept only for "-1".
					if(!"-1".equals(code)){	
						android_detial.setCode("0");
					}
					else{
						android_detial.setCode(code);
						android_detial.setMsg(e_android.attributeValue("msg"));
					}
					
				}
				else if("0".equals(tag)){
					android_detial.setPush(false);
				}
				else{
					// A push value other than "1" or "0", including a missing attribute, stops
					// parsing and reports a format error.
					prs.setResult(false);
					prs.setFail_msg("推送返回xml信息格式不正确！");
					return prs;
				}
			}
			else{
				// Both android and iphone elements are required; if either is absent, the reply
				// counts as malformed.
				prs.setResult(false);
				prs.setFail_msg("推送返回xml信息格式不正确！");
				return prs;
			}
			Element e_iphone = droot.element("iphone");
			if(e_iphone!=null){
				iphone_detial.setSystem("iphone");
				String tag = e_iphone.attributeValue("push");
				if("1".equals(tag)){
					iphone_detial.setPush(true);
					String code = e_iphone.attributeValue("code");
					if(!"-1".equals(code)){		
						iphone_detial.setCode("0");						
					}
					else{
						iphone_detial.setCode(code);
						iphone_detial.setMsg(e_iphone.attributeValue("msg"));
					}
				}
				else if("0".equals(tag)){
					iphone_detial.setPush(false);
				}
				else{
					prs.setResult(false);
					prs.setFail_msg("推送返回xml信息格式不正确！");
					return prs;
				}				
			}
			else{
				prs.setResult(false);
				prs.setFail_msg("推送返回xml信息格式不正确！");
				return prs;
			}
			Element e_total_count = droot.element("total-count");
			if(e_total_count!=null){
				// The text is trimmed first, but non-numeric text makes Integer.parseInt throw
				// NumberFormatException out of this method, which the callers do not catch.
				prs.setTotal_count(Integer.parseInt(e_total_count.getTextTrim()));
			}
			Element e_success_count = droot.element("success-count");
			if(e_success_count!=null){
				prs.setSuccess_count(Integer.parseInt(e_success_count.getTextTrim()));
			}
			Element e_account_list = droot.element("account-list");
			if(e_account_list!=null){
				// Only direct account children are read, in document order.
				List accounts = e_account_list.elements("account");
				for(Object eacc:accounts){
					Element e_account = (Element)eacc;
					PushResult.AccountInfo acc_info = prs.new AccountInfo();
					String tag = e_account.attributeValue("push");

					acc_info.setAccount(e_account.attributeValue("account"));
					acc_info.setPush("0".equals(tag));
					acc_info.setA_code(e_account.attributeValue("a-code"));
					acc_info.setA_msg(e_account.attributeValue("a-msg"));
					acc_info.setI_code(e_account.attributeValue("i-code"));
					acc_info.setI_msg(e_account.attributeValue("i-msg"));
					account_list.add(acc_info);
				}	
			}				
			// Reached only after both platform elements passed their checks, so a successful
			// result always carries both details.
			prs.setAndroid_detial(android_detial);
			prs.setIphone_detial(iphone_detial);
			prs.setAccount_list(account_list);
		}
		return prs;
	}
	/**
	 * 数据流转换成字符串
	 * @param in 流对象
	 * @param encode 字符编码，为空时使用utf-8
	 * @return String    转换后的字符串 
	 */
	public static String inputStream2String(InputStream in,String encode){
		String retu = "";
		try {
			String code = encode;
			// A null or empty encoding falls back to utf-8.
			if(encode==null||encode.equals(""))
				code = "utf-8";
			BufferedReader br = new BufferedReader(new InputStreamReader(in,code));
			StringBuffer result = new StringBuffer();
			String line = "";
			// readLine drops each line ending and a single "\n" is appended, so "a\r\nb" becomes
			// "a\nb\n".
			while((line = br.readLine())!=null){
				result.append(line).append("\n");
			}
			// The text is assigned only after the whole stream is read; on any read or encoding
			// error the method returns "" and discards partial text.
			retu = result.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retu;
	}
	
}
