/*
 * Plain holder for one message and the outcome of the read operation on it; getters and setters
 * carry every value. Each string field starts as "" rather than null. result is a Boolean that
 * stays null until setResult is called, so unboxing it before then throws a NullPointerException.
 */
package com.lanbenex.mobile.mutil.android.msg;

/**
 * 阅读的消息
 */
public class MMsg
{
	/**
	 * 阅读操作结果
	 */
	private Boolean result;
	/**
	 * Set only when result is false, from the server error msg or a local message.
	 */
	private String fail_msg = "";
	/**
	 * 消息id
	 */
	private String id = "";
	/**
	 * 消息接受者
	 */
	private String receiver = "";
	/**
	 * The fields below are filled from the server reply; an element the reply leaves out stays "".
	 */
	private String app = "";
	private String type = "";
	private String function = "";
	private String title = "";
	private String content = "";
	private String sender = "";
	/**
	 * sendtype has a setter but no getter, so it can be stored but not read back through this
	 * class.
	 */
	private String sendtype = "";
	private String sendtime = "";
	private String params = "";

	/**
	 * Returns the boxed value, which is null if setResult has not been called.
	 */
	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public String getFail_msg() {
		return fail_msg;
	}

	public void setFail_msg(String fail_msg) {
		this.fail_msg = fail_msg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
