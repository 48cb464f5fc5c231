/*
 * Uploads scanned personal document images and fetches them back. uploadForGrxx works in two
 * steps: it multipart-posts the file to "upload" and reads plain CODE and MSG. If MSG is empty, it
 * posts that code, under a caller-chosen parameter name, to UserPicturePut_Ls and replaces code
 * and msg with the decoded reply. getGrxxSm asks UserPictureGet_Ls for the sfzsm and zyzsm ids,
 * then downloads each from Download and decodes it to a Bitmap. The static helpers read a stream
 * as UTF-8, close streams quietly and shut down a client's connection manager.
 */
package com.lanbenex.lvshitong.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.CustomerHttpClient;
import com.lanbenex.lvshitong.util.ParseXmlService;
import com.lanbenex.lvshitong.wlsa.UploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 个人信息扫描上传、获取
 */

public class GrxxSmService {

	/**
	 * Returns an UploadResult whose name is the file name and whose code and msg come from
	 * whichever step ran last; type is used as the parameter name that carries the uploaded file's
	 * id.
	 */
	public static UploadResult uploadForGrxx(String pathToOurFile,
			String xyyhdm, String type) {
		String url_temp = Constants.SERVICE_URL + "upload";
		String url_upload = Constants.SERVICE_URL + "UserPicturePut_Ls";

		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// 10 second connect limit and 60 second read limit, given in milliseconds.
		httpclient.getParams().setParameter("http.connection.timeout", 10000);
		httpclient.getParams().setParameter("http.socket.timeout", 60000);
		HttpPost httppost = new HttpPost(url_temp);
		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("userfile", cbFile);
		httppost.setEntity(mpEntity);

		UploadResult result = new UploadResult();
		result.name = file.getName();
		InputStream in = null;
		try {
			// 执行发送
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			XmlPullParserFactory factory;
			XmlPullParser xmlpp;
			factory = XmlPullParserFactory.newInstance();
			xmlpp = factory.newPullParser();

			if (resEntity != null) {
				in = resEntity.getContent();
				String xmlString = InputStreamTOString(in);
				xmlpp.setInput(new StringReader(xmlString));

				int eventType = xmlpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// The "upload" reply uses uppercase tags with plain text, unlike the
						// lowercase Base64-encoded tags of the other endpoints.
						if ("CODE".equals(xmlpp.getName())) {
							String text = xmlpp.nextText();
							result.code = text;
						} else if ("MSG".equals(xmlpp.getName())) {
							String text = xmlpp.nextText();
							result.msg = text;
						}
						break;
					}

					eventType = xmlpp.next();
				}
			}

			// Drains the entity so the connection is released before the finally block shuts the
			// client down.
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
			closeHttpClinet(httpclient);
		}

		// An empty MSG marks a successful first upload. For example, CODE "123" with MSG "" leads
		// to a second post with type set to Base64 of "123". A null or non-empty msg returns the
		// first step's result unchanged.
		if (result.msg != null && "".equals(result.msg)) {// 如果上传成功，那么就需要再向另一个接口提供成功后得到的ID

			try {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				// 加密
				param.add(new BasicNameValuePair("xyyhdm", Base64Helper
						.encode(xyyhdm)));
				param.add(new BasicNameValuePair(type, Base64Helper
						.encode(result.code)));

				String xml = CustomerHttpClient.post(url_upload, param);
				XmlPullParser xmlpp2 = XmlPullParserFactory.newInstance()
						.newPullParser();
				Reader reader = new StringReader(xml);
				xmlpp2.setInput(reader);

				int eventType = xmlpp2.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("code".equals(xmlpp2.getName())) {
							String text = xmlpp2.nextText();
							// Replaces the first-step code with the server's decoded reply; if
							// this step throws, result keeps the raw upload code and the empty
							// msg.
							result.code = Base64Helper.decode(text);
						} else if ("msg".equals(xmlpp2.getName())) {
							String text = xmlpp2.nextText();
							result.msg = Base64Helper.decode(text);
						}

						break;
					}

					eventType = xmlpp2.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * 获取个人信息的身份证正反面，执业证
	 * 
	 * @return code,bm_sfz,bm_zyz
	 */
	public static Map<String, Object> getGrxxSm(String xyyhdm) {
		String code = null, sfzsm = null, zyzsm = null;
		Map<String, Object> result = new HashMap<String, Object>();

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xyyhdm", Base64Helper
				.encode(xyyhdm)));
		String url = Constants.SERVICE_URL + "UserPictureGet_Ls";

		XmlPullParserFactory factory;
		Reader reader = null;
		try {
			String xmlGet = CustomerHttpClient.post(url, params);
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpp = factory.newPullParser();
			reader = new StringReader(xmlGet);
			xmlpp.setInput(reader);
			int eventType = xmlpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						code = Base64Helper.decode(text);
					} else if ("sfzsm".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						sfzsm = Base64Helper.decode(text);
					} else if ("zyzsm".equals(xmlpp.getName())) {
						String text = xmlpp.nextText();
						zyzsm = Base64Helper.decode(text);
					}
					break;
				}

				eventType = xmlpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns "false" at once on a request or parse failure; the finally block still
			// closes the reader.
			result.put("code", "false");
			return result;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only the exact decoded text "true" counts as success; a missing or other code gives
		// "false".
		if (code != null && "true".equals(code)) {// 如果请求信息成功
			// If the reply carried neither id, this is success with no images.
			if (sfzsm == null && zyzsm == null) {
				result.put("code", "true");
				return result;
			} else {
				String url_down = Constants.SERVICE_URL + "Download";
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try {
					httpclient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);
					httpclient.getParams().setParameter(
							"http.connection.timeout", 10000);
					httpclient.getParams().setParameter("http.socket.timeout",
							60000);

					HttpPost httppost = new HttpPost(url_down);
					// 下载文件
					Bitmap bm_sfz;
					// The download is skipped only when the id is the empty string.
					if (!"".equals(sfzsm)) {
						ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
						postData.add(new BasicNameValuePair("ID", sfzsm));
						InputStream in = ParseXmlService.httpPost(httpclient, url_down, postData);
						// decodeStream yields null for bytes that are not an image; then no key is
						// added, but code still ends up "true".
						bm_sfz = BitmapFactory.decodeStream(in);
						closeInputStream(in);
						if (bm_sfz != null) {
							result.put("bm_sfz", bm_sfz);
						}
					}
					if (!"".equals(zyzsm)) {
						ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
						postData.add(new BasicNameValuePair("ID", zyzsm));
						InputStream in_zyz = ParseXmlService
								.httpPost(httpclient, url_down, postData);
						Bitmap bm_zyz = BitmapFactory.decodeStream(in_zyz);
						closeInputStream(in_zyz);
						if (bm_zyz != null) {
							result.put("bm_zyz", bm_zyz);
						}
					}
					result.put("code", "true");
					return result;

				} catch (Exception e) {
					e.printStackTrace();
					result.put("code", "false");
					return result;
				} finally {
					// Runs after the return value has been chosen, so the client is shut down on
					// every path through this block.
					closeHttpClinet(httpclient);
				}
			}

		} else {
			result.put("code", "false");
			return result;
		}

	}

	/**
	 * Copies 1024-byte chunks until read returns -1 and decodes the whole buffer once as UTF-8, so
	 * multi-byte characters split across chunks still decode correctly; the stream is left open.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		data = null;
		return new String(outStream.toByteArray(), "utf-8");
	}

	public static void closeHttpClinet(HttpClient httpClient) {
		// Shutting down the connection manager closes all of the client's connections, so the
		// client cannot be used afterwards.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Accepts null and only logs a failure to close, so it can be called from finally blocks
	 * without throwing.
	 */
	public static void closeInputStream(InputStream in) {
		if (null != in)
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
