/*
 * Holds one consultation message. Nothing here restricts type to "to" or "from" or checks the
 * format of sendtime.
 */
package com.lanbenex.lvshitong.new12368;

/**
 * 咨询消息：type 为 "to"（律师发出）或 "from"（法院回复）
 */
public class ChatMsg {
	private String type;		// 消息方向
	private String sendtime;	// 发送时间
	private String content;		// 消息内容

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
