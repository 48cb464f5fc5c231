/*
 * Registers a user and requests an SMS verification code by posting to remote services and
 * collecting tagged values from the XML replies with an XmlPullParser. getRegistInfo sends a
 * multipart form of Base64-encoded text fields plus two files, while sendYzm posts one encoded
 * phone number through ParseXmlService.httpPostNoEncode. Each call creates its own
 * DefaultHttpClient and closes the stream and client in finally, so no connection is shared
 * between calls. readFile is a separate helper that loads a whole file into a byte array.
 */
package com.lanbenex.lvshitong.http;

import android.content.Context;
import android.util.Log;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 律师注册
 */
public class RegistService {
	public static String TAG = "RegistService";
	public String IP;
	/**
	 * Static, so every instance sees the Context passed to the most recent constructor; the static
	 * methods here do not read it.
	 */
	private static Context context;
	
	public RegistService (Context conetext) {
		context = conetext;
		IP = Constants.SERVICE_URL;
	}

	/**
	 * 注册用户
	 * 
	 * @param xzqh
	 *            执业律所地址
	 * @param yhxm
	 *            用户姓名
	 * @param yhkl
	 *            用户密码
	 * @param zjhm
	 *            证件号码
	 * @param zyzh
	 *            执业证号
	 * @param yhsjh
	 *            手机号
	 * @param yhdz
	 *            联系地址
	 * @param sfzPath
	 *            身份证文件路径
	 * @param zyzPath
	 *            执业证文件路径
	 * @param dwmc
	 *            单位名称
	 * @param yzbm
	 *            邮政编码
	 * @param csrq
	 *            出生日期
	 * @param xinb
	 *            性别
	 * @return map 其中key为【code】的标识注册状态；
	 */

	public static Map<String, String> getRegistInfo(String xzqh, String yhxm,
			String yhkl, String zjhm, String zyzh, String yhsjh, String yhdz,
			String sfzPath, String zyzPath, String dwmc, String yzbm,
			String csrq, String xinb) {
		// On success the map holds whichever of code, zcjg, jgms and msg the reply contained, each
		// Base64-decoded; no failure key is added on an exception, so a failed call leaves only
		// what was parsed before it, often nothing.
		Map<String, String> map = new HashMap<String, String>();
		String url = Constants.SERVICE_URL + "UserRegister_Ls";
		HttpClient httpclient = null;
		InputStream inputData = null;
		Log.e("params", xzqh + yhxm + zjhm + zyzh + yhsjh + yhdz + sfzPath
				+ zyzPath + dwmc + yzbm + csrq + xinb);
		try {
			// 负责发送请求，并接收响应码和数据

			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Connecting may take up to 10000 ms and each read may wait up to 60 * 1000 = 60000 ms
			// before the call throws into the catch.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					60 * 1000);
			HttpPost httppost = new HttpPost(url);

			MultipartEntity mpEntity = new MultipartEntity();

			// Each text value is Base64-encoded first, then carried as a UTF-8 string part.
			mpEntity.addPart("xzqh", new StringBody(Base64Helper.encode(xzqh),
					Charset.forName("UTF-8")));
			mpEntity.addPart("yhxm", new StringBody(Base64Helper.encode(yhxm),
					Charset.forName("UTF-8")));
			mpEntity.addPart("yhkl", new StringBody(Base64Helper.encode(yhkl),
					Charset.forName("UTF-8")));
			mpEntity.addPart("zjhm", new StringBody(Base64Helper.encode(zjhm),
					Charset.forName("UTF-8")));
			mpEntity.addPart("zyzh", new StringBody(Base64Helper.encode(zyzh),
					Charset.forName("UTF-8")));
			mpEntity.addPart("yhsjh", new StringBody(Base64Helper.encode(yhsjh),
					Charset.forName("UTF-8")));
			mpEntity.addPart("yhdz", new StringBody(Base64Helper.encode(yhdz),
					Charset.forName("UTF-8")));
			mpEntity.addPart("dwmc", new StringBody(Base64Helper.encode(dwmc),
					Charset.forName("UTF-8")));
			mpEntity.addPart("yzbm", new StringBody(Base64Helper.encode(yzbm),
					Charset.forName("UTF-8")));
			mpEntity.addPart("csrq", new StringBody(Base64Helper.encode(csrq),
					Charset.forName("UTF-8")));
			mpEntity.addPart("xinb", new StringBody(Base64Helper.encode(xinb),
					Charset.forName("UTF-8")));

			// Both files go under the sfzfile and zyzfile part names; a null path makes the File
			// constructor throw, and that exception, like any later failure while sending, is
			// caught below.
			mpEntity.addPart("sfzfile", new FileBody(new File(sfzPath)));
			mpEntity.addPart("zyzfile", new FileBody(new File(zyzPath)));
			httppost.setEntity(mpEntity);

			// 在httpPost发送请求
			HttpResponse response = httpclient.execute(httppost);
			// 获得输入流

			inputData = response.getEntity().getContent();

			String xml = ParseXmlService.InputStreamTOString(inputData);
			Log.e("/UserRegister_Ls", xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;

			/**
			 * 解析code、zcjg、jgms和msg，并将它们存储到map中
			 */

			parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			// Same tag-by-name walk as in sendYzm: matching tags anywhere in the reply are decoded
			// into the map, and a repeated tag name overwrites the earlier value.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 具体执行的逻辑代码
					if (("code").equals(parser.getName())) {

						String code = Base64Helper.decode(parser.nextText());
						map.put("code", code);
					} else if (("zcjg").equals(parser.getName())) {
						map.put("zcjg",
								Base64Helper.decode(parser.nextText()));
					} else if (("jgms").equals(parser.getName())) {
						map.put("jgms",
								Base64Helper.decode(parser.nextText()));

					} else if (("msg").equals(parser.getName())) {
						map.put("msg", Base64Helper.decode(parser.nextText()));

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("zhuce", "error");

		} finally {
			ParseXmlService.closeInputStream(inputData);
			if (httpclient != null) {
				ParseXmlService.closeHttpClinet(httpclient);
			}
		}
		// Runs after the try, so after a failure it logs null for whichever key was never set.
		Log.e("code", map.get("code") + "+" + map.get("zcjg"));
		return map;
	}

	// 把文件转为二进制数据
	public static byte[] readFile(String filepath) {
		byte[] buffer = null;
		// The File is built before the path check, so a null path throws NullPointerException from
		// the File constructor, while an empty path reaches the check and throws one with its own
		// message; neither is caught, because the try starts later.
		File file = new File(filepath);
		if (filepath == null || "".equals(filepath)) {
			throw new NullPointerException("无效的文件路径");
		}

		long len = file.length();
		// Sized from file.length(), which is 0 for a missing file; opening that file then throws
		// FileNotFoundException, and the catch turns it into a null return.
		buffer = new byte[(int) len];

		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(file));
			// A single read must fill the whole buffer; a short read throws IOException, which the
			// catch also turns into a null return.
			int r = in.read(buffer);
			if (r != len) {
				throw new IOException("读取文件不正确");
			}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}

		return buffer;
	}

	// 发送短信验证码
	public static Map<String, String> sendYzm(String yhsjh) {
		// Besides code and msg, the map may hold yhsjh, yzm, sffs and fssj, each Base64-decoded,
		// whenever the reply contains those tags.
		Map<String, String> map = new HashMap<String, String>();
		InputStream inputData = null;
		String url = Constants.SERVICE_URL + "MsgSend_Ls";
		HttpClient httpClient = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("yhsjh",
				Base64Helper.encode(yhsjh)));

		try {
			httpClient = new DefaultHttpClient();
			inputData = ParseXmlService.httpPostNoEncode(httpClient,
					url, params);
			String xml = ParseXmlService.InputStreamTOString(inputData);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 具体执行的逻辑代码
					if (("code").equals(parser.getName())) {

						map.put("code", Base64Helper.decode(parser.nextText()));
					} else if (("msg").equals(parser.getName())) {
						map.put("msg", Base64Helper.decode(parser.nextText()));
						// msg is copied into jgsm, so callers find the message text under jgsm
						// whether it came from the server or from the local failure below.
						map.put("jgsm", map.get("msg"));
					} else if (("yhsjh").equals(parser.getName())) {
						map.put("yhsjh", Base64Helper.decode(parser.nextText()));
					} else if (("yzm").equals(parser.getName())) {
						map.put("yzm", Base64Helper.decode(parser.nextText()));
					} else if(("sffs").equals(parser.getName())){
						map.put("sffs", Base64Helper.decode(parser.nextText()));
					} else if (("fssj").equals(parser.getName())) {
						map.put("fssj", Base64Helper.decode(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure overwrites any jgsm value copied from msg earlier with the local failure
			// message.
			map.put("jgsm", "请求失败！");
		} finally {
			ParseXmlService.closeInputStream(inputData);
			if (httpClient != null) {
				ParseXmlService.closeHttpClinet(httpClient);
			}
		}
		return map;
	}
}
