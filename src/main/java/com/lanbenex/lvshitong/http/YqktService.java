/*
 * Wraps three form posts to the remote service and parses each XML reply with dom4j. Each method
 * encodes its arguments with Base64Helper.encode, fetches the reply through
 * ParseXmlService.getXmlByPost and decodes what it reads with Base64Helper.decode. The two list
 * methods map repeated elements to YqktNotice or Yqxx objects and give null, never an empty list,
 * when there is no reply, no matching element or a parse error. registApply returns the reply's
 * code and msg in a map. The methods share no state except the TAG used for logging.
 */
package com.lanbenex.lvshitong.http;

import android.util.Log;

import com.lanbenex.lvshitong.entity.YqktNotice;
import com.lanbenex.lvshitong.entity.Yqxx;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class YqktService {
	final static String TAG = YqktService.class.getSimpleName();
	
	public static List<YqktNotice> getYqktNoticeList(String xyyhdm,String zjhm, int position) {
		
		// 延迟开庭请求地址
		String url = Constants.SERVICE_URL + "KaitingNotice_Ls";
		
		// 组织参数
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		list.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		// The int is sent as its decimal string, so 20 becomes "20" before encoding.
		list.add(new BasicNameValuePair("position", Base64Helper.encode(String.valueOf(position))));

		String xml = ParseXmlService.getXmlByPost(url, list);

		// Stays null unless at least one notice is found, so callers see null for no reply, a
		// parse failure and an empty result alike.
		List<YqktNotice> yqktNoticeList = null;
		if (xml == null) {
			return yqktNoticeList;
		}

		Document document;
		try {
			
			document = DocumentHelper.parseText(xml);
			if(document != null) {
				
				Node amount = document.selectSingleNode("/result/amount");
				
				Node code = document.selectSingleNode("/result/code");
				
				Node msg = document.selectSingleNode("/result/msg");
				
				// The leading // matches notice elements under a notice_list at any depth, not
				// only directly under result.
				List<Node> barList = document.selectNodes("//notice_list/notice");
				if(barList!=null && !barList.isEmpty()){
					yqktNoticeList = new ArrayList<YqktNotice>();
					for(Node bar : barList){
						YqktNotice yqktNotice = new YqktNotice();
						
						// Each of the eleven child elements is required: selectSingleNode gives
						// null for a missing one, and the NullPointerException from getText is not
						// a DocumentException, so it leaves this method.
						yqktNotice.setLsh(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("lsh").getText())));
						yqktNotice.setXh(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("xh").getText())));
						yqktNotice.setFy(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("fy").getText())));
						yqktNotice.setAh(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("ah").getText())));
						yqktNotice.setAy(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("ay").getText())));
						yqktNotice.setKtrq(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("ktrq").getText())));
						yqktNotice.setKssj(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("kssj").getText())));
						yqktNotice.setJssj(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("jssj").getText())));
						yqktNotice.setKtft(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("ktft").getText())));
						yqktNotice.setFbrq(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("fbrq").getText())));
						yqktNotice.setUrl(Base64Helper.decode(ParseXmlService.trim(bar.selectSingleNode("url").getText())));
						
						
						yqktNoticeList.add(yqktNotice);
					}
				}		
			}

		} catch (DocumentException e) {
			// A malformed reply leaves the list null, because it is only created after parseText
			// succeeds.
			e.printStackTrace();
		}
		return yqktNoticeList;
	}
	
	
	public static List<Yqxx> getYqsqList(String djr, String ktrqfw, String sqrqfw, int position) {
		// 延迟开庭申请列表地址
		String url = Constants.SERVICE_URL + "DelayApplyList_Ls";
					
		// 组织参数
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("djr", Base64Helper.encode(djr)));
		list.add(new BasicNameValuePair("ktrqfw", Base64Helper.encode(ktrqfw)));
		list.add(new BasicNameValuePair("sqrqfw", Base64Helper.encode(sqrqfw)));
		// The two range arguments are sent as given; no date format is checked before encoding.
		list.add(new BasicNameValuePair("position", Base64Helper.encode(String.valueOf(position))));
				
		String xml = ParseXmlService.getXmlByPost(url, list);
				
				
		// As in getYqktNoticeList, null means no reply, no delayxx element or a failure before the
		// list was created.
		List<Yqxx> yqxxList = null;
		if (xml == null) {
			return yqxxList;
		}
				
		try {
			Document document = null;
			document = DocumentHelper.parseText(xml);
			if(document != null) {
					
				Node amount = document.selectSingleNode("/result/amount");
						
				Node code = document.selectSingleNode("/result/code");
						
				Node msg = document.selectSingleNode("/result/msg");
						
				List<Node> barList = document.selectNodes("//delaylist/delayxx");
				if(barList != null && !barList.isEmpty()) {
					yqxxList = new ArrayList<Yqxx>();
					for(Node bar : barList) {
						Yqxx yqxx = new Yqxx();
						// Row data sits in attributes of delayxx rather than child elements, so
						// the node is cast to Element to use attributeValue.
						Element eBar = (Element)bar;
						String zt = Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("zt")));
						// The status code becomes a label: "2", for example, gives 审核不通过; any
						// value other than "0" to "3" leaves the label empty.
						String zt1 = "";
						if("0".equals(zt)) {
							zt1 = "申请登记";
						} else if("1".equals(zt)) {
							zt1 = "待审核";
						} else if("2".equals(zt)) {
							zt1 = "审核不通过";
						} else if("3".equals(zt)) {
							zt1 = "审核通过";
						}
						yqxx.setAh(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("ah"))));
						yqxx.setAhdm(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("ahdm"))));
						yqxx.setXh(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("xh"))));
						yqxx.setYqxh(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("yqxh"))));
						yqxx.setKtrq(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("ktrq"))));
						yqxx.setKssj(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("kssj"))));
						yqxx.setJssj(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("jssj"))));
						yqxx.setSqbgyy(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("sqbgyy"))));
						yqxx.setSqr(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("sqr"))));
						yqxx.setSqrxm(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("sqrxm"))));
						yqxx.setSqrq(Base64Helper.decode(ParseXmlService.trim(eBar.attributeValue("sqrq"))));
						// The raw status code is not kept; only the label from zt1 reaches the
						// Yqxx.
						yqxx.setZt(zt1);
						yqxxList.add(yqxx);
					}
				}
			}
		} catch (Exception e) {
			// The catch takes any Exception and the list exists before the loop, so a failure on a
			// later row returns the rows already added.
			e.printStackTrace();
		}
		return yqxxList;
	}
	
	/**
	 * 申请延期开庭
	 */
	public static Map<String, String> registApply(String lsh, String xh, String yqxh, String ah, String fydm, String ktrq, 
			String ktft, String kssj, String jssj, String sqbgyy, String sqr, String sqrxm, String sqrq, String czxx) {
		// Stays null when there is no reply or it cannot be parsed; becomes an empty map when the
		// reply has no /result/code.
		Map<String, String> map = null;
		String url = Constants.SERVICE_URL + "DelayApply_Ls";
		
		// 组织参数
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));
		list.add(new BasicNameValuePair("xh", Base64Helper.encode(xh)));
		list.add(new BasicNameValuePair("czxx", Base64Helper.encode(czxx)));
		// yqxh is sent only when czxx is "02" or "03"; for any other czxx the argument is not
		// sent.
		if("02".equals(czxx) || "03".equals(czxx)) {
			list.add(new BasicNameValuePair("yqxh", Base64Helper.encode(yqxh)));
		} 
		list.add(new BasicNameValuePair("ah", Base64Helper.encode(ah)));
		list.add(new BasicNameValuePair("fydm", Base64Helper.encode(fydm)));
		list.add(new BasicNameValuePair("ktrq", Base64Helper.encode(ktrq)));
		list.add(new BasicNameValuePair("ktft", Base64Helper.encode(ktft)));
		list.add(new BasicNameValuePair("kssj", Base64Helper.encode(kssj)));
		list.add(new BasicNameValuePair("jssj", Base64Helper.encode(jssj)));
		list.add(new BasicNameValuePair("sqbgyy", Base64Helper.encode(sqbgyy)));
		list.add(new BasicNameValuePair("sqr", Base64Helper.encode(sqr)));
		list.add(new BasicNameValuePair("sqrxm", Base64Helper.encode(sqrxm)));
		list.add(new BasicNameValuePair("sqrq", Base64Helper.encode(sqrq)));
		
		String xml = ParseXmlService.getXmlByPost(url, list);
		// These log lines run before the null check, so a missing reply is logged as "XML:null".
		Log.d(TAG, "URL:" + url);
		Log.d(TAG, "XML:" + xml);

		if (xml == null) {
			return map;
		}

		Document document;
		try {
			
			document = DocumentHelper.parseText(xml);
			if(document != null) {
				
				
				Node code = document.selectSingleNode("/result/code");
				
				map = new HashMap<String, String>();
				
				if(code != null) {
					// Unlike the list methods, the text here is decoded without
					// ParseXmlService.trim.
					map.put("code", Base64Helper.decode(code.getText()));
					
					// msg is looked up only when code exists, so a reply with msg but no code
					// yields an empty map.
					Node msg = document.selectSingleNode("/result/msg");
					
					if(msg != null) {
						map.put("msg", Base64Helper.decode(msg.getText()));
					}
					Log.d(TAG, "result:"+map);
				}	
				
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		return map;
	}

}
