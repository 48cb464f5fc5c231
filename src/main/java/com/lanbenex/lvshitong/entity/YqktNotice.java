/*
 * Carries one hearing notice as eleven String fields with no conversion or validation, so their
 * formats are whatever the caller stores. ay, fbrq and url have setters only, so nothing can read
 * them back through this class.
 */
package com.lanbenex.lvshitong.entity;

/**
 * 开庭告知. Plain holder for one hearing notice, every field a String stored as given.
 */
public class YqktNotice {
	private String lsh;
	private String xh;
	private String fy;
	private String ah;
	private String ay;
	private String ktrq;
	private String kssj;
	private String jssj;
	private String ktft;
	private String fbrq;
	private String url;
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
	public String getFy() {
		return fy;
	}
	public void setFy(String fy) {
		this.fy = fy;
	}
	public String getAh() {
		return ah;
	}
	public void setAh(String ah) {
		this.ah = ah;
	}
	public void setAy(String ay) {
		this.ay = ay;
	}
	public String getKtrq() {
		return ktrq;
	}
	public void setKtrq(String ktrq) {
		this.ktrq = ktrq;
	}
	public String getKssj() {
		return kssj;
	}
	public void setKssj(String kssj) {
		this.kssj = kssj;
	}
	public String getJssj() {
		return jssj;
	}
	public void setJssj(String jssj) {
		this.jssj = jssj;
	}
	public String getKtft() {
		return ktft;
	}
	public void setKtft(String ktft) {
		this.ktft = ktft;
	}
	public void setFbrq(String fbrq) {
		this.fbrq = fbrq;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
