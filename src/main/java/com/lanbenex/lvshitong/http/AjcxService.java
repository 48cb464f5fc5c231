/*
 * Queries the AgencyCaseList_Ls endpoint of the service for a case list and turns its XML reply
 * into a map. Every request parameter passes through Base64Helper.encode, and every value read
 * back passes through Base64Helper.decode. The reply is walked once with a pull parser. The code,
 * amount and msg elements become top-level entries, and each dlaj element becomes a map of its
 * attributes in the list stored under ajList.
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

public class AjcxService {
	//查询案件列表
	public static Map<String,Object> getAnjianList(String xyyhdm, String zjhm, String position, String jbfy, String nd, String dsr){
		Map<String, Object> jsonMap = null;
		List<NameValuePair> params = null;
		String url = "";
		Reader reader = null;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm",Base64Helper.encode(xyyhdm)));
		params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		params.add(new BasicNameValuePair("position", Base64Helper.encode(position)));
		// The jbfy argument is sent under the name fydm, nd under ah and dsr under dsrc, while the
		// other three keep their own names.
		params.add(new BasicNameValuePair("fydm", Base64Helper.encode(jbfy)));
		params.add(new BasicNameValuePair("ah", Base64Helper.encode(nd)));
		params.add(new BasicNameValuePair("dsrc", Base64Helper.encode(dsr)));
		url = Constants.SERVICE_URL+"AgencyCaseList_Ls";
		try {
			// The map is created as the first step inside the try, so the catch block can always
			// put its fail entry into it.
			jsonMap=new HashMap<String, Object>();
			
			List<Map<String,String>> ajList = new ArrayList<Map<String,String>>();
			Map<String,String> ajObj = null;
			String result = CustomerHttpClient.post(url,params);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
            XmlPullParser parser = factory.newPullParser();  
            reader = new StringReader(result);
            parser.setInput(reader);
            int event = parser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
            	switch(event){
            	case XmlPullParser.START_DOCUMENT:
            		break;
            	case XmlPullParser.START_TAG:
            		if("dlaj".equals(parser.getName())){
            			// Attributes are read at the start tag, but the entry joins ajList only
            			// when the matching end tag arrives. A self-closing dlaj element still
            			// produces both events, so it is added too.
            			ajObj = new HashMap<String,String>();
            			ajObj.put("lsh", Base64Helper.decode(parser.getAttributeValue(null, "lsh")));
            			ajObj.put("fydm", Base64Helper.decode(parser.getAttributeValue(null, "fydm")));
            			ajObj.put("fy", Base64Helper.decode(parser.getAttributeValue(null, "fy")));
            			ajObj.put("ah", Base64Helper.decode(parser.getAttributeValue(null, "ah")));
            			ajObj.put("ayms", Base64Helper.decode(parser.getAttributeValue(null, "ayms")));
            			ajObj.put("dsrc", Base64Helper.decode(parser.getAttributeValue(null, "dsrc")));
            			ajObj.put("larq", Base64Helper.decode(parser.getAttributeValue(null, "larq")));  
            			ajObj.put("dldsrc", Base64Helper.decode(parser.getAttributeValue(null, "dldsrc")));
            		}else if("code".equals(parser.getName())){
           				// nextText reads the element's text and leaves the parser on that
           				// element's end tag, so the following next() moves past the element.
           				jsonMap.put("code", Base64Helper.decode(parser.nextText()));
           			}else  if("amount".equals(parser.getName())){
           				jsonMap.put("amount", Base64Helper.decode(parser.nextText()));
           			}else  if("msg".equals(parser.getName())){
           				jsonMap.put("msg", Base64Helper.decode(parser.nextText()));
           			}
            		break;
            	case XmlPullParser.END_TAG:
            		if("dlaj".equals(parser.getName())){
	            		ajList.add(ajObj);
	            	}
            		break;
            	}
            	event=parser.next();
             }
            // ajList is stored only after the whole document is parsed. After an exception it is
            // absent and a fail entry is present instead, though any code, amount or msg read
            // earlier stay in the map.
            jsonMap.put("ajList", ajList);
        }catch (Exception e) {
        	e.printStackTrace();
        	jsonMap.put("fail", "请求失败！");
        }finally{
        	if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return jsonMap;
	}
}
