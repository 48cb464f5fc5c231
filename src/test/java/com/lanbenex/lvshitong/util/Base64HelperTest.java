package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanbenex.lvshitong.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class Base64HelperTest {

	@Test
	public void chineseTextRoundTripsOnOneLine() {
		String text = "广州市中级人民法院（2015）穗中法民一初字第123号 原告:张三;被告:李四";
		String encoded = Base64Helper.encode(text);
		assertFalse(encoded.contains("\n"));
		assertEquals(text, Base64Helper.decode(encoded));
		// a pull parser's nextText() may bring the line breaks around the element text
		assertEquals(text, Base64Helper.decode("\n    " + encoded + "\n"));
	}

	@Test
	public void absentValuesBecomeEmptyText() {
		// getAttributeValue of a missing attribute, an empty element, an unset preference
		assertEquals("", Base64Helper.decode(null));
		assertEquals("", Base64Helper.decode(" \n "));
		assertEquals("", Base64Helper.encode(null));
	}
}
