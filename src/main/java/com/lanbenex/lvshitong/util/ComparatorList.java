/*
 * Orders file-list rows by their "wjm" value, ignoring case; every row compared must hold that
 * key.
 */
package com.lanbenex.lvshitong.util;

import java.util.Comparator;
import java.util.Map;

/**
 * 文件列表排序：按文件名 "wjm"。
 */
public class ComparatorList implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		return lhs.get("wjm").compareToIgnoreCase(rhs.get("wjm"));
	}
}
