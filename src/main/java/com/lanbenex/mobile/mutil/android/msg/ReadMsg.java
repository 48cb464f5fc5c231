/*
 * Tells a message service that a receiver has read a message and returns an MMsg describing the
 * outcome together with the message fields the server sends back. readMsg checks its inputs, posts
 * a form to surl plus "/msg/service/readMsg" through MHttpClient.post, and hands the XML reply to
 * parserPushResult, which fills the same MMsg. Failures are not thrown: they come back through the
 * result flag and fail_msg.
 */
package com.lanbenex.mobile.mutil.android.msg;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ReadMsg {

	/**
	 * 通知已经读取了一条消息，并更新阅读时间。
	 * 
	 * @param surl
	 *            消息服务地址
	 * @param msgId
	 *            消息id
	 * @param receiver
	 *            消息接受者
	 */
	public static MMsg readMsg(String surl, String msgId, String receiver) {
		MMsg msg = new MMsg();
		msg.setId(msgId);
		msg.setReceiver(receiver);
		// The result starts as false so every early return reports failure, while id and receiver
		// are set even then.
		msg.setResult(false);

		// The inputs are checked in the order surl, msgId, receiver, and only the first empty one
		// is reported.
		if (surl == null || "".equals(surl)) {
			msg.setFail_msg("服务地址surl不能为空！");
			return msg;
		}
		if (msgId == null || "".equals(msgId)) {
			msg.setFail_msg("消息msgId不能为空！");
			return msg;
		}
		if (receiver == null || "".equals(receiver)) {
			msg.setFail_msg("消息接受者receiver不能为空");
			return msg;
		}

		try {
			// The flag is set to true before the request; parserPushResult turns it back to false
			// on an error element, and the catch does so on any exception.
			msg.setResult(true);
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("msgid", msgId));
			postData.add(new BasicNameValuePair("receiver", receiver));
			postData.add(new BasicNameValuePair("system", "android"));

			String xml = MHttpClient.post(surl + "/msg/service/readMsg",
					postData);
			parserPushResult(xml, msg);
		} catch (Exception e) {
			msg.setResult(false);
			msg.setFail_msg("阅读消息工具类发生错误！");
		}
		return msg;
	}

	private static void parserPushResult(String xml, MMsg msg)
			throws DocumentException {
		SAXReader reader = new SAXReader();
		// 不加载外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = reader.read(new StringReader(xml));

		Element root = document.getRootElement();
		Element error = root.element("error");
		// An error element under the root takes priority: its msg attribute becomes fail_msg and
		// no other field is read.
		if (error != null) {
			msg.setResult(false);
			msg.setFail_msg(error.attributeValue("msg"));
		} else {

			Element app = root.element("app");
			// Each field is optional; a missing element leaves that MMsg field unset, and present
			// text is trimmed before it is stored.
			if (app != null)
				msg.setApp(app.getTextTrim());

			Element type = root.element("type");
			if (type != null)
				msg.setType(type.getTextTrim());

			Element function = root.element("function");
			if (function != null)
				msg.setFunction(function.getTextTrim());

			Element title = root.element("title");
			if (title != null)
				msg.setTitle(title.getTextTrim());

			Element content = root.element("content");
			if (content != null)
				msg.setContent(content.getTextTrim());

			Element sender = root.element("sender");
			if (sender != null)
				msg.setSender(sender.getTextTrim());

			Element sendtype = root.element("sendtype");
			if (sendtype != null)
				msg.setSendtype(sendtype.getTextTrim());

			Element sendtime = root.element("sendtime");
			if (sendtime != null)
				msg.setSendtime(sendtime.getTextTrim());

			Element params = root.element("params");
			if (params != null)
				msg.setParams(params.getTextTrim());
		}
	}
}
