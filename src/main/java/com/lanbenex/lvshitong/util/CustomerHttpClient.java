package com.lanbenex.lvshitong.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * One HttpClient shared by the whole app (thread safe, never shut down by callers), and a form
 * POST that returns the reply body.
 */
public class CustomerHttpClient {

	private static HttpClient customerHttpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			// 连接超时10s，读取超时60s
			customerHttpClient = createHttpClient(10000, 60000);
		}
		return customerHttpClient;
	}

	/**
	 * POSTs params as a UTF-8 form and returns the body as UTF-8 text. Throws when the server does
	 * not answer 200.
	 */
	public static String post(String url, List<? extends NameValuePair> params)
			throws IOException {
		return post(getHttpClient(), url, params);
	}

	static HttpClient createHttpClient(int connectionTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(schReg);
		// downloads hold a connection for long, so the pool is larger than the default 2 per host
		conMgr.setMaxTotal(20);
		conMgr.setDefaultMaxPerRoute(10);
		return new DefaultHttpClient(conMgr, params);
	}

	static String post(HttpClient client, String url,
			List<? extends NameValuePair> params) throws IOException {
		HttpPost request = new HttpPost(url);
		if (params != null) {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		HttpResponse response = client.execute(request);
		HttpEntity resEntity = response.getEntity();
		// The body is always read to its end, so the connection goes back to the pool.
		String result = resEntity == null ? "" : EntityUtils.toString(resEntity, HTTP.UTF_8);
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("请求失败：" + response.getStatusLine().getStatusCode());
		}
		return result;
	}
}
