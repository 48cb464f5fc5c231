package com.lanbenex.lvshitong.entity;

/**
 * 闪讯（法院信息）。Plain holder with no checks: the list fills lsh, lb, fy, bt and fbrq
 * (yyyy-MM-dd), the detail fills bt and nr.
 */
public class MsgNtf {
	private String lsh;		// 流水号
	private String lb;		// 类别
	private String fy;		// 法院
	private String bt;		// 标题
	private String fbrq;	// 发布日期
	private String nr;		// 内容
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	public void setLb(String lb) {
		this.lb = lb;
	}
	public void setFy(String fy) {
		this.fy = fy;
	}
	public void setBt(String bt) {
		this.bt = bt;
	}
	public void setFbrq(String fbrq) {
		this.fbrq = fbrq;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
}
