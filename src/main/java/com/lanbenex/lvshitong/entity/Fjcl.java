package com.lanbenex.lvshitong.entity;

/**
 * 附件材料. Plain holder: id is the code the download address takes, name the file name shown.
 */
public class Fjcl {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
