/*
 * Holds one record as plain fields: a code and msg string, three further strings, two lists of
 * string maps and one string map, each with a getter and setter that store and return the
 * reference as given. toString joins all eight fields as "name : value" pairs behind a "LaXq : "
 * prefix.
 */
package com.lanbenex.lvshitong.entity;

import java.util.List;
import java.util.Map;

public class LaXq {
	private String code;
	private String msg;
	private String ajlb;
	private String slfy;
	private String ayms;
	private List<Map<String,String>> dsr;
	private List<Map<String,String>> dlr;
	private Map<String,String> scxx;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getAjlb() {
		return ajlb;
	}
	public void setAjlb(String ajlb) {
		this.ajlb = ajlb;
	}
	public String getSlfy() {
		return slfy;
	}
	public void setSlfy(String slfy) {
		this.slfy = slfy;
	}
	public String getAyms() {
		return ayms;
	}
	public void setAyms(String ayms) {
		this.ayms = ayms;
	}
	public List<Map<String, String>> getDsr() {
		return dsr;
	}
	public void setDsr(List<Map<String, String>> dsr) {
		this.dsr = dsr;
	}
	public List<Map<String, String>> getDlr() {
		return dlr;
	}
	public void setDlr(List<Map<String, String>> dlr) {
		this.dlr = dlr;
	}
	public Map<String, String> getScxx() {
		return scxx;
	}
	public void setScxx(Map<String, String> scxx) {
		this.scxx = scxx;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("code : " + code);
		sb.append(",msg : "+msg);
		sb.append(",ajlb : "+ajlb);
		sb.append(",slfy : "+slfy);
		sb.append(",ayms : "+ayms);
		// A null list or map prints as nothing, so a null dsr gives ",dsr : ", while a null string
		// field above prints as "null".
		sb.append(",dsr : "+(dsr!=null?dsr.toString():""));
		sb.append(",dlr : "+(dlr!=null?dlr.toString():""));
		sb.append(",scxx : "+(scxx!=null?scxx.toString():""));
		return "LaXq : " + sb.toString();
	}
	
	
	
}
