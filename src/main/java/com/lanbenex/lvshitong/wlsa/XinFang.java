/*
 * Plain data holder: two string fields plus a list of XinFangItem entries, each with four string
 * fields.
 */
package com.lanbenex.lvshitong.wlsa;

import java.util.ArrayList;

public class XinFang {
	public String tjrq;
	public String xfnr;
	
	public ArrayList<XinFangItem> content ;
	
	public static class XinFangItem{
		public String hfdw;
		public String hfnr ;
		
		public String hfrq;
		public String hffg;
	}
}
