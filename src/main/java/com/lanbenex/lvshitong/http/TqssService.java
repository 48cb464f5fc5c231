/*
 * Calls four appeal-related endpoints under Constants.SERVICE_URL and turns their XML replies into
 * entity objects or maps. Each public static method follows the same path. It builds a list of
 * form pairs whose values are encoded with Base64Helper and posts it through
 * ParseXmlService.getXmlByPost. It then parses the reply with dom4j and decodes each attribute or
 * element text it reads back with Base64Helper. The methods share no state and can be called in
 * any order. A null reply or a DocumentException yields null, and the exception is only printed.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.entity.Fjcl;
import com.lanbenex.lvshitong.entity.Ssxx;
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

public class TqssService {
	/**
	 * 日志标识符
	 */
	static final String TAG = TqssService.class.getSimpleName();

	/**
	 * 获取申诉列表
	 * @param position 起始位置
	 * @param djr 登录人
	 * @param djrxm 登录人姓名
	 * @param ah 案号
	 * @param sqrqfw 申请日期范围
	 * @return 申诉信息列表，失败或无数据时为null
	 */
	public static List<Ssxx> getSsxxList(int position,String djr,String djrxm,String ah,String sqrqfw){
		// The list query always sends all five fields; position is turned into text before
		// encoding, so the paging offset travels like the other strings.
		String url = Constants.SERVICE_URL + "AppealList_Ls";
		
		ArrayList<BasicNameValuePair> post = new  ArrayList<BasicNameValuePair>();
		post.add(new BasicNameValuePair("djr",Base64Helper.encode(djr)));
		post.add(new BasicNameValuePair("djrxm",Base64Helper.encode(djrxm)));
		post.add(new BasicNameValuePair("ah",Base64Helper.encode(ah)));
		post.add(new BasicNameValuePair("sqrqfw",Base64Helper.encode(sqrqfw)));
		post.add(new BasicNameValuePair("position",Base64Helper.encode(String.valueOf(position))));
		
		String xml = ParseXmlService.getXmlByPost(url,post);
		
		// No reply text from the post helper means there is nothing to parse, so the caller gets
		// null, the same as for an empty result.
		if(xml==null){
			return null;
		}
		
		try {
			// 将字符串转为XML
			Document doc = DocumentHelper.parseText(xml);
			if (null != doc) {
				// 解析节点
				Node amountNode = doc
						.selectSingleNode("/result/amount");
				Node codeNode = doc.selectSingleNode("/result/code");
				Node msgNode = doc.selectSingleNode("/result/msg");
				// The double-slash path finds ssxx entries under any sslist element in the reply,
				// not only one directly under result.
				List<Node> nodes = doc.selectNodes("//sslist/ssxx");
				// A list is built only for a non-empty match, so callers never receive an empty
				// list; a reply with no entries gives null at the return below.
				if(null!=nodes && !nodes.isEmpty()){
					List<Ssxx> ssxxlb = new ArrayList<Ssxx>();
					for(Node node:nodes){
						Ssxx ssxx = new Ssxx();
						Element element = (Element) node;
						// The status code is decoded first and mapped to a display label, with 00
						// and 20 getting the same label. For example, a decoded zt of 30 stores
						// the received label, while 40 leaves the empty string in ztStr.
						String zt = Base64Helper.decode(ParseXmlService.trim(element.attributeValue("zt")));
						String ztStr = "";
						if("00".equals(zt)){
							ztStr="撤销";
						}else if("10".equals(zt)){
							ztStr="待处理";
						}else if("20".equals(zt)){
							ztStr="撤销";
						}else if("30".equals(zt)){
							ztStr="已接收";
						}
						// Each remaining attribute is trimmed and decoded the same way before
						// being copied onto the entity.
						ssxx.setLsh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("lsh"))));
						ssxx.setXh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("xh"))));
						ssxx.setZt(ztStr);
						ssxx.setFydm(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("fydm"))));
						ssxx.setAh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ah"))));
						ssxx.setAhdm(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ahdm"))));
						ssxx.setSsr(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssr"))));
						ssxx.setSsly(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssly"))));
						ssxx.setSsfw(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssfw"))));
						ssxx.setTqssrq(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("tqssrq"))));
						//将申诉信息放入申诉信息列表
						ssxxlb.add(ssxx);
					}
					return ssxxlb;
				}
				
				// Reached when the reply parses but holds no ssxx entries.
				return null;
				
			}
		} catch (DocumentException e) {
			// A malformed reply is only printed, then falls through to return null.
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * 获取申诉详情
	 * @param lsh 案件流水号
	 * @param xh 登记号
	 * @return 申诉信息，失败或无数据时为null
	 */
	public static Ssxx getSsxxInfo(String lsh,String xh){
		// The detail lookup keys on the case serial number together with the registration number.
		String url = Constants.SERVICE_URL + "AppealDetail_Ls";
		
		ArrayList<BasicNameValuePair> post = new  ArrayList<BasicNameValuePair>();
		post.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		post.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		
		String xml = ParseXmlService.getXmlByPost(url,post);
		
		if(xml==null){
			return null;
		}
		
		try {
			// 将字符串转为XML
			Document doc = DocumentHelper.parseText(xml);
			if (null != doc) {
				// 解析节点
				Node codeNode = doc.selectSingleNode("/result/code");
				Node msgNode = doc.selectSingleNode("/result/msg");
				// Only an ssxx element directly under result counts; without it the method returns
				// null, even if code and msg are present.
				Node ssxxNode = doc.selectSingleNode("/result/ssxx");
				if(null!=ssxxNode){
					Ssxx ssxx = new Ssxx();
					Element element = (Element) ssxxNode;
					
					// Status labelling matches the list method, so both screens show the same text
					// for one code.
					String zt = Base64Helper.decode(ParseXmlService.trim(element.attributeValue("zt")));
					String ztStr = "";
					if("00".equals(zt)){
						ztStr="撤销";
					}else if("10".equals(zt)){
						ztStr="待处理";
					}else if("20".equals(zt)){
						ztStr="撤销";
					}else if("30".equals(zt)){
						ztStr="已接收";
					}
					
					ssxx.setLsh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("lsh"))));
					ssxx.setXh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("xh"))));
					ssxx.setZt(ztStr);
					ssxx.setFydm(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("fydm"))));
					ssxx.setAh(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ah"))));
					ssxx.setAhdm(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ahdm"))));
					ssxx.setSsr(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssr"))));
					ssxx.setSsly(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssly"))));
					ssxx.setSsfw(Base64Helper.decode(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("ssfw")))));
					ssxx.setTqssrq(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("tqssrq"))));
					// The detail view fills four fields the list view does not: djrxm, clyj, clr
					// and clsj.
					ssxx.setDjrxm(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("djrxm"))));
					ssxx.setClyj(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("clyj"))));
					ssxx.setClr(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("clr"))));
					ssxx.setClsj(Base64Helper.decode(ParseXmlService.trim(element.attributeValue("clsj"))));
					
					
					// Attachment entries are searched across the whole document rather than inside
					// the ssxx element. Each cl gives an id from its id attribute and a name from
					// its text attribute.
					List<Node> fjcls = doc.selectNodes("//fjcl/cl");
					
					// When no cl entry exists, setClList is never called, so the entity keeps
					// whatever list value it already had.
					if(null!=fjcls && !fjcls.isEmpty()){
						List<Fjcl> clList = new ArrayList<Fjcl>();
						for(Node fjclNode:fjcls){
							Fjcl fjcl = new Fjcl();
							Element fjclEl = (Element) fjclNode;
							fjcl.setId(Base64Helper.decode(ParseXmlService.trim(fjclEl.attributeValue("id"))));
							fjcl.setName(Base64Helper.decode(ParseXmlService.trim(fjclEl.attributeValue("text"))));
							clList.add(fjcl);
						}
						ssxx.setClList(clList);
					}
					
					return ssxx;
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	/**
	 * 当事人申诉登记
	 * @param ah 案件号
	 * @param lsh 流水号
	 * @param czxx 操作信息，02或03时同时提交登记号
	 * @param xh 登记号
	 * @param ssr 申诉人
	 * @param djr 登记人
	 * @param djrxm 登记人姓名
	 * @param tqssrq 提起诉讼日期
	 * @param fjid 附件信息Id
	 * @param fjmc 附件信息名称
	 * @return 含code和msg的结果，失败时为null
	 */
	public static Map<String,String> registSsxx(String ah,String lsh,String czxx,String xh,String ssr,String djr,String djrxm,String tqssrq,String fjid,String fjmc){
		String url = Constants.SERVICE_URL + "AppealApply_Ls";
		
		ArrayList<BasicNameValuePair> post = new  ArrayList<BasicNameValuePair>();
		post.add(new BasicNameValuePair("ah",Base64Helper.encode(ah)));
		post.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		post.add(new BasicNameValuePair("ssr",Base64Helper.encode(ssr)));
		post.add(new BasicNameValuePair("djr",Base64Helper.encode(djr)));
		post.add(new BasicNameValuePair("czxx",Base64Helper.encode(czxx)));
		// The registration number is sent only for operation codes 02 and 03; for any other czxx,
		// including null, the xh argument is ignored.
		if("02".equals(czxx) || "03".equals(czxx)){
			post.add(new BasicNameValuePair("xh",Base64Helper.encode(xh)));
		}
		post.add(new BasicNameValuePair("djrxm",Base64Helper.encode(djrxm)));
		post.add(new BasicNameValuePair("tqssrq",Base64Helper.encode(tqssrq)));
		post.add(new BasicNameValuePair("fjid",Base64Helper.encode(fjid)));
		post.add(new BasicNameValuePair("fjmc",Base64Helper.encode(fjmc)));
		
		String xml = ParseXmlService.getXmlByPost(url,post);
		
		if(xml==null){
			return null;
		}
		
		String code = "";
		try {
			// 将字符串转为XML
			Document doc = DocumentHelper.parseText(xml);
			if (null != doc) {
				// 解析节点
				Node codeNode = doc.selectSingleNode("/result/code");
				// The map is created before code is checked, so a reply without a code element
				// returns an empty map rather than null; msg is read only when code exists.
				Map<String,String> map = new HashMap<String, String>();
				if(null!=codeNode){
					
					// The code is read from element text rather than from an attribute, and it is
					// decoded without the trim step the other parsers use.
					code = Base64Helper.decode(codeNode.getText());
					
					map.put("code", code);
					
					Node msgNode = doc.selectSingleNode("/result/msg");
					
					if(null!=msgNode){
						String msg = Base64Helper.decode(msgNode.getText());
						map.put("msg", msg);
					}
					
				}
				return map;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 获取当事人和律师名单
	 * @param lsh 流水号
	 * @param xyyhdm 协议用户代码
	 * @return 含name和xh的名单，失败或无数据时为null
	 */
	public static List<Map<String,String>> getSsrList(String lsh,String xyyhdm){
		String url = Constants.SERVICE_URL + "PartyQuery_Ls";
		
		ArrayList<BasicNameValuePair> post = new  ArrayList<BasicNameValuePair>();
		post.add(new BasicNameValuePair("lsh",Base64Helper.encode(lsh)));
		post.add(new BasicNameValuePair("xyyhdm",Base64Helper.encode(xyyhdm)));
		
		String xml = ParseXmlService.getXmlByPost(url,post);
		
		if(xml==null){
			return null;
		}
		
		try {
			// 将字符串转为XML
			Document doc = DocumentHelper.parseText(xml);
			if (null != doc) {
				// 解析节点
				Node code_node = doc.selectSingleNode("/result/code");
				Node msg_node = doc.selectSingleNode("/result/msg");
				// 当事人节点列表
				List<Node> dsrlb = doc.selectNodes("/result//dsr");
				if (null != dsrlb && dsrlb.size() > 0) {
					List<Map<String, String>> ssrlblist = new ArrayList<Map<String, String>>();
					for (Node node : dsrlb) {
						Map<String, String> ssr = new HashMap<String, String>();
						Element element = (Element) node;
						ssr.put(
								"name",
								Base64Helper.decode(ParseXmlService.trim(element
										.attributeValue("name"))));
						// The dsrxh attribute is stored under the key xh, so callers read each
						// party through the keys name and xh.
						ssr.put(
								"xh",
								Base64Helper.decode(ParseXmlService.trim(element
										.attributeValue("dsrxh"))));
						ssrlblist.add(ssr);
					}
					return ssrlblist;
				}
			}
		} catch (DocumentException e) {
			// A parse failure is printed and ends in the null return below.
			e.printStackTrace();
		}
		
		return null;
	}
	
	
}
