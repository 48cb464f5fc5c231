package com.lanbenex.lvshitong.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取res/raw下的数据字典(XML)。Each method reads the stream to its end and closes it; on a read
 * error it returns what it has (empty).
 */
public class PropertiesUtil {

	/**
	 * 每个element元素的 keyValue[0] 属性值 → keyValue[1] 属性值, e.g. MC → CODE.
	 */
	public Map<String, String> getProperties(InputStream is, String element,
			String[] keyValue) {
		Map<String, String> map = new HashMap<String, String>();
		Document doc = parse(is);
		if (doc == null) {
			return map;
		}
		NodeList nodes = doc.getElementsByTagName(element);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			map.put(e.getAttribute(keyValue[0]), e.getAttribute(keyValue[1]));
		}
		return map;
	}

	/**
	 * 每个element元素的attr属性值，按文件中的顺序。
	 */
	public ArrayList<String> getPropertiesList(InputStream is, String element,
			String attr) {
		ArrayList<String> list = new ArrayList<String>();
		Document doc = parse(is);
		if (doc == null) {
			return list;
		}
		NodeList nodes = doc.getElementsByTagName(element);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(((Element) nodes.item(i)).getAttribute(attr));
		}
		return list;
	}

	/**
	 * 根元素的每个子元素一条记录，记录中是它的全部属性（属性名 → 属性值）。
	 */
	public List<Map<String, String>> getPropertiesList(InputStream is) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Document doc = parse(is);
		if (doc == null) {
			return list;
		}
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			NamedNodeMap attrs = node.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				Node attr = attrs.item(j);
				map.put(attr.getNodeName(), attr.getNodeValue());
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 案由列表：the AY whose dm is rootCode, then everything under it in file order. An AY that
	 * holds other AYs is a "title" row, one without is a "content" row; the value is its aymc.
	 * Row 0 is the root itself.
	 */
	public ArrayList<HashMap<String, String>> getAyPropertiesList(
			InputStream is, String rootCode) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Document doc = parse(is);
		if (doc == null) {
			return list;
		}
		NodeList nodes = doc.getElementsByTagName("AY");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (rootCode.equals(e.getAttribute("dm"))) {
				addAy(e, list);
				break;
			}
		}
		return list;
	}

	private void addAy(Element ay, ArrayList<HashMap<String, String>> list) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = ay.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE
					&& "AY".equals(nodes.item(i).getNodeName())) {
				children.add((Element) nodes.item(i));
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(children.isEmpty() ? "content" : "title", ay.getAttribute("aymc"));
		list.add(map);
		for (Element child : children) {
			addAy(child, list);
		}
	}

	private Document parse(InputStream is) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
