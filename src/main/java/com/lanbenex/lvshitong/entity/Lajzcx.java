/*
 * Plain data holder of ten string fields, each read and written through its own getter and setter
 * with no checks, so any field stays null until it is set.
 */
package com.lanbenex.lvshitong.entity;

public class Lajzcx {
	private String lsh;
	private String ajlx;
	private String ayms;
	private String dsrc;
	private String sqrxm;
	private String sqrq;
	private String scrxm;
	private String scrq;
	private String scyjly;
	private String zt;
	public String getLsh() {
		return lsh;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	public String getAjlx() {
		return ajlx;
	}
	public void setAjlx(String ajlx) {
		this.ajlx = ajlx;
	}
	public String getAyms() {
		return ayms;
	}
	public void setAyms(String ayms) {
		this.ayms = ayms;
	}
	public String getDsrc() {
		return dsrc;
	}
	public void setDsrc(String dsrc) {
		this.dsrc = dsrc;
	}
	public String getSqrxm() {
		return sqrxm;
	}
	public void setSqrxm(String sqrxm) {
		this.sqrxm = sqrxm;
	}
	public String getSqrq() {
		return sqrq;
	}
	public void setSqrq(String sqrq) {
		this.sqrq = sqrq;
	}
	public String getScrxm() {
		return scrxm;
	}
	public void setScrxm(String scrxm) {
		this.scrxm = scrxm;
	}
	public String getScrq() {
		return scrq;
	}
	public void setScrq(String scrq) {
		this.scrq = scrq;
	}
	public String getScyjly() {
		return scyjly;
	}
	public void setScyjly(String scyjly) {
		this.scyjly = scyjly;
	}
	
	@Override
	public String toString() {
		// Lists every field except zt, in declaration order inside "Lajzcx [...]"; a null field
		// prints as "null", for example "lsh=null".
		return "Lajzcx [lsh=" + lsh + ", ajlx=" + ajlx + ", ayms=" + ayms
				+ ", dsrc=" + dsrc + ", sqrxm=" + sqrxm + ", sqrq=" + sqrq
				+ ", scrxm=" + scrxm + ", scrq=" + scrq + ", scyjly=" + scyjly
				+ "]";
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	
	
	
}
