/*
 * Passes the post straight to CustomerHttpClient, so message-service calls share its behaviour,
 * including any IOException it throws.
 */
package com.lanbenex.mobile.mutil.android.msg;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

import com.lanbenex.lvshitong.util.CustomerHttpClient;

/**
 * 消息服务的 HTTP 工具：以 UTF-8 表单 POST，返回应答文本
 */
public class MHttpClient {

	public static String post(String url, List<NameValuePair> params) throws IOException {
		return CustomerHttpClient.post(url, params);
	}
}
