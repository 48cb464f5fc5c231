/*
 * Fetches the configuration entries of one category from the GetLb_Ls endpoint of the service. The
 * category is lower-cased and passed through Base64Helper.encode. The XML reply is walked once
 * with a pull parser. Each lb element becomes a map of its decoded mc and value attributes,
 * collected under lbList, while code and msg become top-level entries.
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

public class CommService {
	//初始化配置信息
	public static Map<String,Object> initConfigdata(String fl){
		String url = "";
		Reader reader = null;
		XmlPullParser parser = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,Object> jsonMap = null;
		// fl must not be null, because this call sits outside the try and a null category throws
		// to the caller instead of producing a failure entry. Lower-casing means that, for
		// example, AY and ay request the same category.
		fl = fl.toLowerCase();
		params.add(new BasicNameValuePair("fl", Base64Helper.encode(fl)));
		url = Constants.SERVICE_URL+"GetLb_Ls";
		try {
			jsonMap = new HashMap<String,Object>();
			List<Map<String,String>> lbList = new ArrayList<Map<String,String>>();
			Map<String,String> lbObj = null;
			String result = CustomerHttpClient.post(url,params);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
            parser = factory.newPullParser();
            reader = new StringReader(result);
            parser.setInput(reader);
            int event = parser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
            	switch(event){
            	case XmlPullParser.START_DOCUMENT:
            		break;
            	case XmlPullParser.START_TAG:
            		if("lb".equals(parser.getName())){
            			lbObj = new HashMap<String,String>();
            			lbObj.put("mc", Base64Helper.decode(parser.getAttributeValue(null, "mc"))); 
            			lbObj.put("value", Base64Helper.decode(parser.getAttributeValue(null, "value")));
            		}else if("code".equals(parser.getName())){
	           			jsonMap.put("code", Base64Helper.decode(parser.nextText()));
	           		}else if("msg".equals(parser.getName())){
	           			jsonMap.put("msg", Base64Helper.decode(parser.nextText()));
	            	}
            		break;
            	case XmlPullParser.END_TAG:
            		if("lb".equals(parser.getName())){
	            		// An entry is added only at the lb end tag, and a self-closing lb element
	            		// still produces that event, so it yields one map.
	            		lbList.add(lbObj);
	            	}
            		break;
            	}
            	event=parser.next();
             }
            jsonMap.put("lbList", lbList);
        }catch (Exception e) {
        	e.printStackTrace();
        	// The failure text overwrites any msg already read from the reply, so msg alone does
        	// not tell success from failure. In that case lbList is absent from the map.
        	jsonMap.put("msg", "请求失败！");
        }finally{
        	if(reader != null){
        		try{
        			reader.close();
        		}catch(IOException u){
        			u.printStackTrace();
        		}
        	}
        }
        return jsonMap;
	}
}
