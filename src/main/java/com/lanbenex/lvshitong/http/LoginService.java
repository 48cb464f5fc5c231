/*
 * Sends login details to the CheckLogin_Ls endpoint and turns the XML reply into a flat map of
 * decoded fields. loginAnJian encodes each of its four arguments with Base64Helper.encode and
 * posts them through ParseXmlService using a new DefaultHttpClient. It reads the whole response
 * into a string and walks it with an XmlPullParser. The text of each recognised start tag goes
 * through Base64Helper.decode and is stored under the tag's own name, and unknown tags are
 * ignored. An exception keeps whatever was parsed so far and adds a "fail" entry, and the client
 * and stream are released in finally.
 */
package com.lanbenex.lvshitong.http;

import android.util.Log;

import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.DecodeXml;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 登录接口
 */

public class LoginService {

    /**
     * 登录
     *
     * @param zjhm 证件号码
     * @param dlfs 登录方式
     * @param yhkl 用户口令
     * @param dxyzm 短信验证码
     * @return 登录结果，请求失败时包含fail
     */
    public static Map<String,String> loginAnJian(String zjhm, String dlfs, String yhkl, String dxyzm) {
        // The same map is returned on every path, never null, so callers detect failure by the
        // presence of the "fail" key rather than by a null result.
        Map<String,String> map = new HashMap<>();

        String url = Constants.SERVICE_URL + "CheckLogin_Ls";
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        // Every value sent is passed through Base64Helper.encode, and every reply field below is
        // passed through Base64Helper.decode.
        params.add(new BasicNameValuePair("zjhm", Base64Helper.encode(zjhm)));
        params.add(new BasicNameValuePair("dlfs", Base64Helper.encode(dlfs)));
        params.add(new BasicNameValuePair("yhkl", Base64Helper.encode(yhkl)));
        params.add(new BasicNameValuePair("dxyzm", Base64Helper.encode(dxyzm)));
        // Declared outside the try so the finally block can reach it; it stays null if the post
        // throws before assigning it.
        InputStream inputStream = null;
        HttpClient client = new DefaultHttpClient();
        try {
            // 将请求返回的xml对象创建成InputStream
            inputStream = ParseXmlService.httpPostNoEncode(client, url, params);
            // The stream is read fully into a string before parsing, so the parser below works on
            // an in-memory StringReader rather than the network stream.
            String xml = ParseXmlService.InputStreamTOString(inputStream);
            ParseXmlService.closeHttpClinet(client);
            // The decoded text is used only for the debug log; the parser below reads the xml
            // string as received.
            String jiemi = DecodeXml.decodeXml(xml);
            if(jiemi!=null){
                Log.d("解码后/CheckLogin_Ls", "解码后:"+jiemi);
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            Reader reader = new StringReader(xml);
            parser.setInput(reader);
            int eventCode = parser.getEventType();
            // Advances one event at a time with parser.next() until END_DOCUMENT; nextText()
            // inside a branch moves the parser to that element's end tag, so next() continues
            // after it.
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Each known tag is stored under a key of the same name, so a tag that
                        // appears twice keeps only its later value; for example, a code element
                        // whose text decodes to "1" gives map.get("code") == "1".
                        if ("code".equals(tag)) {
                            map.put("code", Base64Helper.decode(parser.nextText()));
                        } else if ("yzjg".equals(tag)) {
                            map.put("yzjg", Base64Helper.decode(parser.nextText()));
                        } else if ("jgsm".equals(tag)) {
                            map.put("jgsm", Base64Helper.decode(parser.nextText()));
                        } else if ("xyyhdm".equals(tag)) {
                            map.put("xyyhdm", Base64Helper.decode(parser.nextText()));
                        } else if ("yhxm".equals(tag)) {
                            map.put("yhxm", Base64Helper.decode(parser.nextText()));
                        } else if ("xzqh".equals(tag)) {
                            map.put("xzqh", Base64Helper.decode(parser.nextText()));
                        } else if ("dwmc".equals(tag)) {
                            map.put("dwmc", Base64Helper.decode(parser.nextText()));
                        } else if ("zjhm".equals(tag)) {
                            map.put("zjhm", Base64Helper.decode(parser.nextText()));
                        } else if ("zyzh".equals(tag)) {
                            map.put("zyzh", Base64Helper.decode(parser.nextText()));
                        } else if ("yhsjh".equals(tag)) {
                            map.put("yhsjh", Base64Helper.decode(parser.nextText()));
                        } else if ("yhdz".equals(tag)) {
                            map.put("yhdz", Base64Helper.decode(parser.nextText()));
                        } else if ("email".equals(tag)) {
                            map.put("email", Base64Helper.decode(parser.nextText()));
                        } else if ("yzbm".equals(tag)) {
                            map.put("yzbm", Base64Helper.decode(parser.nextText()));
                        } else if ("csrq".equals(tag)) {
                            map.put("csrq", Base64Helper.decode(parser.nextText()));
                        } else if ("xinb".equals(tag)) {
                            map.put("xinb", Base64Helper.decode(parser.nextText()));
                        } else if ("msg".equals(tag)) {
                            map.put("msg", Base64Helper.decode(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.put("fail", "请求失败！");
        } finally {
            // Runs on both success and failure, so the client is released even when parsing
            // throws.
            ParseXmlService.closeHttpClinet(client);
            ParseXmlService.closeInputStream(inputStream);
        }

        return map;
    }
}
