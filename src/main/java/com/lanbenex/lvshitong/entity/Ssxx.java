/*
 * Plain data holder of fourteen string fields and one list of Fjcl, each read and written through
 * a getter and setter that store and return the value exactly as given, with no checks. Nothing is
 * filled in by the class itself, so every field is null until its setter runs.
 */
package com.lanbenex.lvshitong.entity;

import java.util.List;

public class Ssxx {
	private String lsh;
	private String xh;
	private String zt;
	private String fydm;
	private String ah;
	private String ahdm;
	private String ssr;
	private String ssly;
	private String ssfw;
	private String tqssrq;
	private String djrxm;
	private String clyj;
	private String clr;
	private String clsj;
	/**
	 * Held by reference, so later changes the caller makes to the list passed to setClList show up
	 * through getClList as well.
	 */
	private List<Fjcl> clList;
	public String getLsh() {
		return lsh;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getFydm() {
		return fydm;
	}
	public void setFydm(String fydm) {
		this.fydm = fydm;
	}
	public String getAh() {
		return ah;
	}
	public void setAh(String ah) {
		this.ah = ah;
	}
	public String getAhdm() {
		return ahdm;
	}
	public void setAhdm(String ahdm) {
		this.ahdm = ahdm;
	}
	public String getSsr() {
		return ssr;
	}
	public void setSsr(String ssr) {
		this.ssr = ssr;
	}
	public String getSsly() {
		return ssly;
	}
	public void setSsly(String ssly) {
		this.ssly = ssly;
	}
	public String getSsfw() {
		return ssfw;
	}
	public void setSsfw(String ssfw) {
		this.ssfw = ssfw;
	}
	public String getTqssrq() {
		return tqssrq;
	}
	public void setTqssrq(String tqssrq) {
		this.tqssrq = tqssrq;
	}
	public String getDjrxm() {
		return djrxm;
	}
	public void setDjrxm(String djrxm) {
		this.djrxm = djrxm;
	}
	public String getClyj() {
		return clyj;
	}
	public void setClyj(String clyj) {
		this.clyj = clyj;
	}
	public String getClr() {
		return clr;
	}
	public void setClr(String clr) {
		this.clr = clr;
	}
	public String getClsj() {
		return clsj;
	}
	public void setClsj(String clsj) {
		this.clsj = clsj;
	}
	public List<Fjcl> getClList() {
		return clList;
	}
	public void setClList(List<Fjcl> clList) {
		this.clList = clList;
	}
	@Override
	public String toString() {
		// Prints all fifteen fields in declaration order; clList is rendered through the list's
		// own toString, so each Fjcl appears through its toString, and a null list prints as
		// "null".
		return "Ssxx [lsh=" + lsh + ", xh=" + xh + ", zt=" + zt + ", fydm="
				+ fydm + ", ah=" + ah + ", ahdm=" + ahdm + ", ssr=" + ssr
				+ ", ssly=" + ssly + ", ssfw=" + ssfw + ", tqssrq=" + tqssrq
				+ ", djrxm=" + djrxm + ", clyj=" + clyj + ", clr=" + clr
				+ ", clsj=" + clsj + ", clList=" + clList + "]";
	}
}
