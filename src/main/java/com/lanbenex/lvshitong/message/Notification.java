/*
 * Carries one message as a plain bean in which every field has a getter and setter and no checks.
 * Because it is Serializable, a whole message can be put into an Intent or Bundle as one extra.
 */
package com.lanbenex.lvshitong.message;

import java.io.Serializable;

/**
 * 消息（对应本地表 msg 的一行）
 * 
 */
public class Notification implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the stream identifier stable across field changes, so
	 * deserialization does not fail on an identifier mismatch alone.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int that stays 0 until set, unlike the String fields, which stay null.
	 */
	private int id;				// 本地表主键 _id
	private String msgId;		// 消息id
	private String title;		// 标题
	private String content;		// 内容
	private String msgType;		// 消息类别
	private String function;	// 消息功能，如 KTGG 开庭公告
	/**
	 * Stored as a string. Nothing here parses or enforces the yyyy-MM-dd HH:mm:ss shape.
	 */
	private String sendTime;	// 发送时间 yyyy-MM-dd HH:mm:ss
	private String sender;		// 发送者
	private String receiver;	// 接收者
	private String app;			// 应用
	/**
	 * A free-form string stored exactly as given.
	 */
	private String parms;		// 自定义参数
	private String fydm;		// 法院代码

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getParms() {
		return parms;
	}
	public void setParms(String parms) {
		this.parms = parms;
	}
	public String getFydm() {
		return fydm;
	}
	public void setFydm(String fydm) {
		this.fydm = fydm;
	}
}
