/*
 * Holds one application record as twelve String fields, set one by one with no validation. xh and
 * yqxh have setters but no getters. Java serialization writes all twelve fields, because none of
 * them is transient.
 */
package com.lanbenex.lvshitong.entity;

import java.io.Serializable;

/**
 * 延期开庭申请信息. Plain holder, every field a String stored as given. Serializable because the list
 * hands one record to the detail fragment in its arguments.
 */
public class Yqxx implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the stream identifier fixed when fields change, so
	 * deserialization does not reject an older form for that reason alone.
	 */
	private static final long serialVersionUID = 1L;
	private String ah;
	private String ahdm;
	private String xh;
	private String yqxh;
	private String ktrq;
	private String kssj;
	private String jssj;
	private String sqbgyy;
	private String sqr;
	private String sqrxm;
	private String sqrq;
	private String zt;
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
	public void setXh(String xh) {
		this.xh = xh;
	}
	public void setYqxh(String yqxh) {
		this.yqxh = yqxh;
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
	public String getSqbgyy() {
		return sqbgyy;
	}
	public void setSqbgyy(String sqbgyy) {
		this.sqbgyy = sqbgyy;
	}
	public String getSqr() {
		return sqr;
	}
	public void setSqr(String sqr) {
		this.sqr = sqr;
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
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
}
