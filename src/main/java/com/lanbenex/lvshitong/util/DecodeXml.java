/*
 * Parses an XML string with dom4j, passes every attribute value and every descendant element's
 * text through Base64Helper.decode, and serializes the changed tree back to XML. decodeXml is the
 * entry point, and editElement recurses depth-first from the root, rewriting an element's
 * attributes before its children. The root element's own text is left unchanged; only its
 * attributes and its descendants are rewritten.
 */
package com.lanbenex.lvshitong.util;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;

public class DecodeXml {

	// 解密xml文件
	public static String decodeXml(String soapResult) {
		String xml = null;
		try {
			// External general and parameter entities are switched off before reading, so entity
			// references are not resolved against outside resources.
			SAXReader saxReader = new SAXReader();
			// 不解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = saxReader.read(new ByteArrayInputStream(soapResult.getBytes("UTF-8")));
			Element root = document.getRootElement();
			// The document is changed in place, and asXML below serializes that changed tree.
			editElement(root);
			xml = document.asXML();
		} catch (Exception e) {
			// Any parse or decode failure ends up here and leaves xml null, so callers get null
			// rather than an exception.
			e.printStackTrace();
		}
		return xml;
	}

	// 逐个解码xml中的每个节点
	private static void editElement(Element element) throws Exception {
		try {
			if (element != null) {
				List<DefaultAttribute> list = element.attributes();
				if (list != null && list.size() > 0) {
					for (DefaultAttribute ele : list) {
						ele.setText(Base64Helper.decode(ele.getText()));
					}
				}
				List<Element> elements = element.elements();
				if (elements != null && elements.size() > 0) {
					Iterator<Element> iter = elements.iterator();
					while (iter.hasNext()) {
						Element e = iter.next();
						// Each child's text is replaced before recursing, so the recursive call
						// only rewrites that child's attributes and its own children.
						e.setText(Base64Helper.decode(e.getText()));
						editElement(e);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	// 逐个解码xml中的每个节点
	private static void editElementD(Element element, String key) {
		if (element != null) {
			List<DefaultAttribute> list = element.attributes();
			if (list != null && list.size() > 0) {
				for (DefaultAttribute ele : list) {

					ele.setText(Base64Helper.decode(ele.getText()));
				}

			}
			List<Element> elements = element.elements();
			if (elements != null && elements.size() > 0) {
				Iterator<Element> iter = elements.iterator();
				while (iter.hasNext()) {
					Element e = iter.next();
					e.setText(Base64Helper.decode(e.getText()));
					editElementD(e, key);
				}
			}
		}
	}

}
