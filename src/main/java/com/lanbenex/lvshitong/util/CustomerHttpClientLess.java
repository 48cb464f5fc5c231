/*
 * Holds its own lazily created HttpClient with 5 s connect and 15 s read timeouts, apart from
 * CustomerHttpClient's pool. Posts go through the same UTF-8 form and status check.
 */
package com.lanbenex.lvshitong.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

/**
 * CustomerHttpClient with shorter timeouts, for the quick polls of the online chat.
 */
public class CustomerHttpClientLess {

	private static HttpClient customerHttpClient;

	private CustomerHttpClientLess() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one client.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			// 连接超时5s，读取超时15s
			customerHttpClient = CustomerHttpClient.createHttpClient(5000, 15000);
		}
		return customerHttpClient;
	}

	public static String post(String url, List<? extends NameValuePair> params)
			throws IOException {
		return CustomerHttpClient.post(getHttpClient(), url, params);
	}
}
