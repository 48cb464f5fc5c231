/*
 * Talks to two chat endpoints of the service: getMsgList fetches the message history for a user
 * and position, and sendChatMsg posts a new request. Both pass each parameter through
 * Base64Helper.encode, send it, parse the XML reply with a pull parser and decode each value read
 * back. The list call posts through CustomerHttpClientLess. The send call builds its own
 * DefaultHttpClient and reads the response stream through ParseXmlService helpers, releasing
 * client and stream in finally. Each returns a map of the reply's code and msg, plus amount and
 * msgList for the list call, or a jgsm failure entry on any exception.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.new12368.ChatMsg;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClientLess;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChatMsgService {
	//查询消息列表
	public static Map<String,Object> getMsgList(String xyyhdm, String position){
		Map<String, Object> jsonMap = null;
		List<NameValuePair> params = null;
		String url = "";
		InputStream ins = null;
		jsonMap = new HashMap<String, Object>();
		url = Constants.SERVICE_URL+"12368Record_Ls";
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("position", Base64Helper.encode(position)));
		try {
			List<ChatMsg> msgList = null;
			msgList = new ArrayList<ChatMsg>();
			// The whole reply body comes back as one string, and the parser then reads it from
			// memory.
			String result = CustomerHttpClientLess.post(url,params);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
            XmlPullParser parser = factory.newPullParser();  
            StringReader sReader = new StringReader(result);
            parser.setInput(sReader);
            ChatMsg msg = null;
            int event = parser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
            	switch(event){
            	case XmlPullParser.START_DOCUMENT:
            		break;
            	case XmlPullParser.START_TAG:
	            	if("code".equals(parser.getName())){
	       				jsonMap.put("code", Base64Helper.decode(parser.nextText()));
	       			}else if("amount".equals(parser.getName())){
	       				jsonMap.put("amount", Base64Helper.decode(parser.nextText()));
	       			}else if("msg".equals(parser.getName())){
	       				jsonMap.put("msg", Base64Helper.decode(parser.nextText()));
	            	}else if("xxxq".equals(parser.getName())){
	            		msg = new ChatMsg();
	            		msg.setType("to");
	            		msg.setSendtime(Base64Helper.decode(parser.getAttributeValue(null, "sqsj")));
	            		msg.setContent(Base64Helper.decode(parser.getAttributeValue(null, "sqnr")));
	            		msgList.add(msg);
	            		msg = new ChatMsg();
	            		msg.setType("from");
	            		msg.setSendtime(Base64Helper.decode(parser.getAttributeValue(null, "hfsj")));
	            		msg.setContent(Base64Helper.decode(parser.getAttributeValue(null, "hfjg")));
	            		msgList.add(msg);
	            	}
	            	break;
            	case XmlPullParser.END_TAG:
            		break;
            	}
            	event=parser.next();
             }
            // msgList is stored only when parsing reaches the end of the document. After an
            // exception the map holds jgsm plus whatever code, amount or msg were read before it.
            jsonMap.put("msgList", msgList);
        }catch (Exception e) {
        	e.printStackTrace();
        	jsonMap.put("jgsm", "请求失败！");
        }finally{
        	ParseXmlService.closeInputStream(ins);
        }
        return jsonMap;
	}
	
	//发送消息
	public static Map<String,String> sendChatMsg(String xyyhdm, String yhxm, String zjhm, String sjhm, String fydm, String ywfl, String ah, String sqnr){
		Map<String, String> jsonMap = null;
		ArrayList<BasicNameValuePair> params = null;
		String url = "";
		InputStream ins = null;
		jsonMap = new HashMap<String, String>();
		url = Constants.SERVICE_URL+"12368Push_Ls";
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("yhxm", Base64Helper.encode(yhxm)));
		params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		params.add(new BasicNameValuePair("sjhm", Base64Helper.encode(sjhm)));
		params.add(new BasicNameValuePair("fydm", Base64Helper.encode(fydm)));
		params.add(new BasicNameValuePair("ywfl", Base64Helper.encode(ywfl)));
		params.add(new BasicNameValuePair("ah", Base64Helper.encode(ah)));
		params.add(new BasicNameValuePair("sqnr", Base64Helper.encode(sqnr)));
		HttpClient hClient = new DefaultHttpClient();
		try {
            // The response stream is read fully into a string before any parsing, which is why
            // closeHttpClinet can be called straight afterwards.
            ins = ParseXmlService.httpPostNoEncode(hClient,url, params);
            String result = ParseXmlService.InputStreamTOString(ins);
            ParseXmlService.closeHttpClinet(hClient);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
            XmlPullParser parser = factory.newPullParser();  
            StringReader sReader = new StringReader(result);
            parser.setInput(sReader);
            int event = parser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
            	switch(event){
            	case XmlPullParser.START_DOCUMENT:
            		break;
            	case XmlPullParser.START_TAG:
	            	// Only code and msg are taken from this reply, and every other element is
	            	// passed over.
	            	if("code".equals(parser.getName())){
	       				jsonMap.put("code", Base64Helper.decode(parser.nextText()));
	       			}else if("msg".equals(parser.getName())){
	       				jsonMap.put("msg", Base64Helper.decode(parser.nextText()));
	            	}
	            	break;
            	case XmlPullParser.END_TAG:
            		break;
            	}
            	event=parser.next();
             }
        }catch (Exception e) {
        	e.printStackTrace();
        	// As in getMsgList, failure is reported under jgsm rather than code or msg, so callers
        	// detect it by the presence of that key.
        	jsonMap.put("jgsm", "请求失败！");
        }finally{
        	ParseXmlService.closeHttpClinet(hClient);
        	ParseXmlService.closeInputStream(ins);
        }
        return jsonMap;
	}
}
