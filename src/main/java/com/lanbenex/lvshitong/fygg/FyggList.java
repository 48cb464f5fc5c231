/*
 * Reply for one notice-list page: status code, message and row maps.
 */
package com.lanbenex.lvshitong.fygg;

import java.util.ArrayList;
import java.util.HashMap;

public class FyggList {
	public String code;
	public String msg;
	public ArrayList<HashMap<String,String>> content;
}
