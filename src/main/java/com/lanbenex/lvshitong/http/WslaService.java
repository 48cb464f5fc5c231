/*
 * Queries a remote case service over HTTP POST and turns its XML replies into entity objects. Each
 * public method Base64-encodes its parameters, posts them to an endpoint under
 * Constants.SERVICE_URL through ParseXmlService.getXmlByPost, parses the reply with parseXml, and
 * Base64-decodes every value it reads. getAjlb builds a list of Lajzcx summaries from the
 * attributes of lajzcx elements. getLaXq builds a single LaXq detail from the child elements of
 * /result/data. Both methods return null when no reply arrives or when parsing throws.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.entity.LaXq;
import com.lanbenex.lvshitong.entity.Lajzcx;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class WslaService {
	static final String TAG = WslaService.class.getSimpleName();
	
	/**
	 * Sends seven filter values and returns one Lajzcx per matching element, in document order. It
	 * returns null when there is no reply, when parsing fails, or when no lajzcx element exists,
	 * so callers cannot tell an empty result from a failure.
	 */
	public static List<Lajzcx> getAjlb(String xyyhdm,
									   String zjhm,
									   int position,
									   String dsrc,
									   String ajlb,
									   String zt,
									   String sqrqfw){
		String url = Constants.SERVICE_URL + "CaseFiling_Ls";
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("xyyhdm", Base64Helper.encode(xyyhdm)));
		postData.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
		// position is turned into its decimal text before encoding, so 20 is sent as the Base64
		// form of "20".
		postData.add(new BasicNameValuePair("position", Base64Helper.encode(String.valueOf(position))));
		postData.add(new BasicNameValuePair("dsrc", Base64Helper.encode(dsrc)));
		postData.add(new BasicNameValuePair("ajlb", Base64Helper.encode(ajlb)));
		postData.add(new BasicNameValuePair("zt", Base64Helper.encode(zt)));
		postData.add(new BasicNameValuePair("sqrqfw", Base64Helper.encode(sqrqfw)));

		String xml = ParseXmlService.getXmlByPost(url, postData);
		// With no reply, the method stops here and nothing is parsed.
		if (xml == null) {
			return null;
		}
		Document doc;
		try {
			doc = parseXml(xml);
			if (doc == null)
				return null;
			Node node = doc.selectSingleNode("/result/code");
			if (node != null) {
				doc.selectSingleNode("/result/amount");
			}
			doc.selectSingleNode("/result/msg");
			
			@SuppressWarnings("unchecked")
			List<Node> nodes = (List<Node>) doc.selectNodes("//lajzcx");
			// An empty selection skips the loop and falls through to the final return null.
			if (nodes != null && nodes.size() > 0) {
				List<Lajzcx> list = new ArrayList<Lajzcx>();
				for (Node temp : nodes) {
					Lajzcx item = new Lajzcx();
					// The cast is needed to read attributes; a selection by element name yields
					// elements.
					Element el = (Element) temp;
					// Each attribute value is trimmed before decoding, so whitespace around the
					// encoded text in the reply does not reach the decoder.
					String lsh = el.attributeValue("lsh");
					item.setLsh(Base64Helper.decode(ParseXmlService
							.trim(lsh)));

					String zt1 = el.attributeValue("zt");
					item.setZt(Base64Helper.decode(ParseXmlService
							.trim(zt1)));

					String ajlx = el.attributeValue("ajlx");
					item.setAjlx(Base64Helper.decode(ParseXmlService
							.trim(ajlx)));

					String ayms = el.attributeValue("ayms");
					item.setAyms(Base64Helper.decode(ParseXmlService
							.trim(ayms)));

					String dsrc1 = el.attributeValue("dsrc");
					item.setDsrc(Base64Helper.decode(ParseXmlService
							.trim(dsrc1)));

					String sqrxm = el.attributeValue("sqrxm");
					item.setSqrxm(Base64Helper.decode(ParseXmlService
							.trim(sqrxm)));

					String sqrq = el.attributeValue("sqrq");
					item.setSqrq(Base64Helper.decode(ParseXmlService
							.trim(sqrq)));

					String scrxm = el.attributeValue("scrxm");
					item.setScrxm(Base64Helper.decode(ParseXmlService
							.trim(scrxm)));

					String scrq = el.attributeValue("scrq");
					item.setScrq(Base64Helper.decode(ParseXmlService
							.trim(scrq)));

					String scyjly = el.attributeValue("scyjly");
					item.setScyjly(Base64Helper.decode(ParseXmlService
							.trim(scyjly)));
					list.add(item);
				}
				return list;
			}
		} catch (DocumentException e) {
			// A malformed reply is printed and then reported to the caller as null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Posts a single encoded lsh and returns the decoded detail. It returns null when there is no
	 * reply, when parsing fails, or when /result/code is absent. A failure code instead gives back
	 * an object that holds only code "false" and an optional msg.
	 */
	public static LaXq getLaXq(String lsh){
		String url = Constants.SERVICE_URL + "CaseFilingDetail_Ls";
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));

		String xml = ParseXmlService.getXmlByPost(url, postData);
		if (xml == null) {
			return null;
		}
		// The result object is created before parsing so that the failure branch below can fill in
		// code and msg and return it.
		LaXq laXq = new LaXq();
		Document doc;
		try {
			doc = parseXml(xml);
			if (doc == null)
				return null;
			Node node = doc.selectSingleNode("/result/code");
			if (node != null) {
				// The decoded code must equal "true" exactly. Any other value, such as "false" or
				// "1", takes the failure branch and returns without reading data.
				String code = Base64Helper.decode(node.getText());
				if ("true".equals(code)) {
					laXq.setCode("true");
				} else {
					laXq.setCode("false");
					Node node1 = doc.selectSingleNode("/result/msg");
					if (node1 != null) {
						String msg = Base64Helper.decode(node1.getText());
						laXq.setMsg(msg);
					}
					return laXq;
				}
			} else {
				// A reply without a code element is treated like a parse failure and gives null,
				// not an object with code "false".
				return null;
			}

			// When data is absent, the result still comes back with only code set to "true" and
			// every other field unset.
			Node node1 = doc.selectSingleNode("/result/data");
			if (node1 != null) {
				Node ajlb = node1.selectSingleNode("ajlb");
				if (ajlb != null) {
					String ajlb1 = Base64Helper.decode(ajlb.getText());
					laXq.setAjlb(ajlb1);
				}
				
				Node slfy = node1.selectSingleNode("slfy");
				if (slfy != null) {
					String slfy1 = Base64Helper.decode(slfy.getText());
					laXq.setSlfy(slfy1);
				}
				
				Node ayms = node1.selectSingleNode("ayms");
				if (ayms != null) {
					String ayms1 = Base64Helper.decode(ayms.getText());
					laXq.setAyms(ayms1);
				}
				
				@SuppressWarnings("unchecked")
				List<Node> dsrs = (List<Node>) node1.selectNodes("dsr");
				if(dsrs != null && dsrs.size() > 0){
					List<Map<String, String>> dsrlist = new ArrayList<Map<String, String>>();
					for(Node node_temp : dsrs){
						Node node_person = node_temp.selectSingleNode("person");
						// A key is added only for an element that is present. A party whose reply
						// omits lxdh therefore has no "lxdh" key at all, rather than a null value.
						Map<String, String> dsr_temp = new HashMap<String, String>();
						
						Node lx1 = node_person.selectSingleNode("lx");
						if(lx1 != null){
							String lx2 = Base64Helper.decode(lx1.getText());
							dsr_temp.put("lx", lx2);
						}
						Node xm1 = node_person.selectSingleNode("xm");
						if(xm1 != null){
							String xm2 = Base64Helper.decode(xm1.getText());
							dsr_temp.put("xm", xm2);
						}
						Node ssdw1 = node_person.selectSingleNode("ssdw");
						if(ssdw1 != null){
							String ssdw2 = Base64Helper.decode(ssdw1.getText());
							dsr_temp.put("ssdw", ssdw2);
						}
						Node sfz1 = node_person.selectSingleNode("sfz");
						if(sfz1 != null){
							String sfz2 = Base64Helper.decode(sfz1.getText());
							dsr_temp.put("sfz", sfz2);
						}
						Node csrq1 = node_person.selectSingleNode("csrq");
						if(csrq1 != null){
							String csrq2 = Base64Helper.decode(csrq1.getText());
							dsr_temp.put("csrq", csrq2);
						}
						Node mz1 = node_person.selectSingleNode("mz");
						if(mz1 != null){
							String mz2 = Base64Helper.decode(mz1.getText());
							dsr_temp.put("mz", mz2);
						}
						Node xb1 = node_person.selectSingleNode("xb");
						if(xb1 != null){
							String xb2 = Base64Helper.decode(xb1.getText());
							dsr_temp.put("xb", xb2);
						}
						Node lxdh1 = node_person.selectSingleNode("lxdh");
						if(lxdh1 != null){
							String lxdh2 = Base64Helper.decode(lxdh1.getText());
							dsr_temp.put("lxdh", lxdh2);
						}
						Node yzbm1 = node_person.selectSingleNode("yzbm");
						if(yzbm1 != null){
							String yzbm2 = Base64Helper.decode(yzbm1.getText());
							dsr_temp.put("yzbm", yzbm2);
						}
						Node gj1 = node_person.selectSingleNode("gj");
						if(gj1 != null){
							String gj2 = Base64Helper.decode(gj1.getText());
							dsr_temp.put("gj", gj2);
						}
						Node zzmm1 = node_person.selectSingleNode("zzmm");
						if(zzmm1 != null){
							String zzmm2 = Base64Helper.decode(zzmm1.getText());
							dsr_temp.put("zzmm", zzmm2);
						}
						Node whcd1 = node_person.selectSingleNode("whcd");
						if(whcd1 != null){
							String whcd2 = Base64Helper.decode(whcd1.getText());
							dsr_temp.put("whcd", whcd2);
						}
						Node dz1 = node_person.selectSingleNode("dz");
						if(dz1 != null){
							String dz2 = Base64Helper.decode(dz1.getText());
							dsr_temp.put("dz", dz2);
						}
						Node fddbr1 = node_person.selectSingleNode("fddbr");
						if(fddbr1 != null){
							String fddbr2 = Base64Helper.decode(fddbr1.getText());
							dsr_temp.put("fddbr", fddbr2);
						}
						Node dbrzjzl1 = node_person.selectSingleNode("dbrzjzl");
						if(dbrzjzl1 != null){
							String dbrzjzl2 = Base64Helper.decode(dbrzjzl1.getText());
							dsr_temp.put("dbrzjzl", dbrzjzl2);
						}
						Node dbrzjhm1 = node_person.selectSingleNode("dbrzjhm");
						if(dbrzjhm1 != null){
							String dbrzjhm2 = Base64Helper.decode(dbrzjhm1.getText());
							dsr_temp.put("dbrzjhm", dbrzjhm2);
						}
						
						dsrlist.add(dsr_temp);
					}
					laXq.setDsr(dsrlist);
				}
				
				@SuppressWarnings("unchecked")
				List<Node> dlrs = (List<Node>) node1.selectNodes("dlr");
				if(dlrs != null && dlrs.size() > 0){
					List<Map<String, String>> dlrlist = new ArrayList<Map<String, String>>();
					for(Node node_temp : dlrs){
						// As with dsr, only the elements present become keys, so the maps for
						// different agents may have different key sets.
						Map<String, String> dlr_temp = new HashMap<String, String>();
						
						Node lx1 = node_temp.selectSingleNode("lx");
						if(lx1 != null){
							String lx2 = Base64Helper.decode(lx1.getText());
							dlr_temp.put("lx", lx2);
						}
						Node xm1 = node_temp.selectSingleNode("dldsr");
						if(xm1 != null){
							String xm2 = Base64Helper.decode(xm1.getText());
							dlr_temp.put("dldsr", xm2);
						}
						Node xm21 = node_temp.selectSingleNode("xm");
						if(xm21 != null){
							String xm22 = Base64Helper.decode(xm21.getText());
							dlr_temp.put("xm", xm22);
						}

						Node ssdw1 = node_temp.selectSingleNode("dw");
						if(ssdw1 != null){
							String ssdw2 = Base64Helper.decode(ssdw1.getText());
							dlr_temp.put("dw", ssdw2);
						}
						Node sfz1 = node_temp.selectSingleNode("lxdh");
						if(sfz1 != null){
							String sfz2 = Base64Helper.decode(sfz1.getText());
							dlr_temp.put("lxdh", sfz2);
						}
						Node csrq1 = node_temp.selectSingleNode("zjzl");
						if(csrq1 != null){
							String csrq2 = Base64Helper.decode(csrq1.getText());
							dlr_temp.put("zjzl", csrq2);
						}
						Node mz1 = node_temp.selectSingleNode("zjhm");
						if(mz1 != null){
							String mz2 = Base64Helper.decode(mz1.getText());
							dlr_temp.put("zjhm", mz2);
						}
						Node xb1 = node_temp.selectSingleNode("dz");
						if(xb1 != null){
							String xb2 = Base64Helper.decode(xb1.getText());
							dlr_temp.put("dz", xb2);
						}
						
						dlrlist.add(dlr_temp);
					}
					laXq.setDlr(dlrlist);
				}
				
				// scxx is read as a single element into one map, not a list, so only the first
				// match counts if several appear.
				Node scxx = node1.selectSingleNode("scxx");
				if(scxx != null){
					Map<String, String> scxx_temp = new HashMap<String, String>();
					
					Node zt = scxx.selectSingleNode("zt");
					if(zt != null){
						String zt1 = Base64Helper.decode(zt.getText());
						scxx_temp.put("zt", zt1);
					}
					Node sqrq = scxx.selectSingleNode("sqrq");
					if(sqrq != null){
						String sqrq1 = Base64Helper.decode(sqrq.getText());
						scxx_temp.put("sqrq", sqrq1);
					}
					Node scrxm = scxx.selectSingleNode("scrxm");
					if(scrxm != null){
						String scrxm1 = Base64Helper.decode(scrxm.getText());
						scxx_temp.put("scrxm", scrxm1);
					}
					Node scrq = scxx.selectSingleNode("scrq");
					if(scrq != null){
						String scrq1 = Base64Helper.decode(scrq.getText());
						scxx_temp.put("scrq", scrq1);
					}
					Node scyjly = scxx.selectSingleNode("scyjly");
					if(scyjly != null){
						String scyjly1 = Base64Helper.decode(scyjly.getText());
						scxx_temp.put("scyjly", scyjly1);
					}
					
					// setScxx is called only when scxx exists, so the field stays unset for
					// replies without it.
					laXq.setScxx(scxx_temp);
				}
			}
			// Reached on a "true" code, whether or not data or any of its sections were present.
			return laXq;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Parses the server response with external entities and DTDs disabled.
	private static Document parseXml(String xml) throws DocumentException {
		// A new reader is built on each call, so feature settings never carry over from one parse
		// to the next.
		SAXReader reader = new SAXReader();
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureQuietly(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Reading from a StringReader parses characters that are already decoded, so any encoding
		// named in the XML prolog does not change how the text is read.
		return reader.read(new StringReader(xml));
	}

	// Parsers that do not know a feature are left as they are.
	private static void setFeatureQuietly(SAXReader reader, String feature, boolean value) {
		try {
			// A parser that does not accept the feature throws SAXException, and its default for
			// that feature stays in effect.
			reader.setFeature(feature, value);
		} catch (SAXException e) {
			// The exception is printed and swallowed, so parsing goes on even when a feature could
			// not be set.
			e.printStackTrace();
		}
	}
}
