/*
 * Public-field holder pairing an amount string with a list of row maps.
 */
package com.lanbenex.lvshitong.cpws;

import java.util.ArrayList;
import java.util.HashMap;

public class WenShu {
	/**
	 * 用于封装返回的文书列表页面数据对象
	 */
	public String amount;
	public ArrayList<HashMap<String, Object>> dataList;
}
