/*
 * Fetches a message list and a message's detail, and marks a message read, by posting form
 * parameters to remote services and parsing the XML replies with dom4j. The list and detail calls
 * Base64-encode every parameter they send and Base64-decode every value they read. The read call
 * sends its two values unencoded to a separate address built from Constants.SERVICE_IP. Every
 * fetch goes through ParseXmlService.getXmlByPost, whose null result each method treats as a
 * failed fetch, and all methods are static with no state kept between calls.
 */
package com.lanbenex.lvshitong.http;

import com.lanbenex.lvshitong.entity.MsgNtf;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Get message notification(消息通知-闪讯)
 */
public class MessageNotificationService {

    static final String TAG = MessageNotificationService.class.getSimpleName();

    /**
     * Used only by readMsg; the list and detail calls build their addresses from
     * Constants.SERVICE_URL instead.
     */
    private static String URL = Constants.SERVICE_IP + "/mmp/msg/service/readMsg";


    /**
     * 闪讯列表
     */
    public static List<MsgNtf> getMessageList(String fydm,String lb,String bt, int position) {

        String url = Constants.SERVICE_URL + "CourtInfoList_Ls";
        // Stays null when no XML arrives, when parsing throws DocumentException or when the
        // document is null; an empty list instead means the reply held no xh entries, so callers
        // can tell a failure from an empty page.
        List<MsgNtf> list = null;
        String xml = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Every parameter is Base64-encoded, including the page position, which is first turned
        // into its decimal string.
        params.add(new BasicNameValuePair("fydm", Base64Helper.encode(fydm)));
        params.add(new BasicNameValuePair("lb", Base64Helper.encode(lb)));
        params.add(new BasicNameValuePair("bt", Base64Helper.encode(bt)));
        params.add(new BasicNameValuePair("position", Base64Helper.encode(String.valueOf(position))));
        xml = ParseXmlService.getXmlByPost(url, params);
        if (xml == null) {//URL获取流失败
        } else {
            try {
                Document doc = DocumentHelper.parseText(xml);//在字符串中创建一个文档并解析它
                if (doc != null) {
                    // Each matching xh element becomes one MsgNtf, added in document order.
                    List<Node> nl = doc.selectNodes("//countinfo_list/xh");
                    Node code = doc.selectSingleNode("/result/code");
                    Node amount = null;
                    if(code !=null) {
                        amount = doc.selectSingleNode("/result/amount");
                    }
                    if (nl != null && !nl.isEmpty()) {//不为空
                        list = new ArrayList<MsgNtf>();
                        Iterator it = nl.iterator();
                        MsgNtf msg;
                        String tmpString;
                        while (it.hasNext()) {
                            // Each xh must hold lsh, lb, fy, bt and fbrq children; if one is
                            // missing, selectSingleNode returns null, getText throws
                            // NullPointerException, and it leaves the method because only
                            // DocumentException is caught.
                            Node elm = (Node) it.next();
                            msg = new MsgNtf();
                            tmpString = ParseXmlService.trim(elm.selectSingleNode("lsh").getText());
                            msg.setLsh(Base64Helper.decode(tmpString));
                            tmpString = ParseXmlService.trim(elm.selectSingleNode("lb").getText());
                            msg.setLb(Base64Helper.decode(tmpString));
                            tmpString = ParseXmlService.trim(elm.selectSingleNode("fy").getText());
                            msg.setFy(Base64Helper.decode(tmpString));
                            tmpString = ParseXmlService.trim(elm.selectSingleNode("bt").getText());
                            msg.setBt(Base64Helper.decode(tmpString));
                            tmpString = ParseXmlService.trim(elm.selectSingleNode("fbrq").getText());
                            tmpString = Base64Helper.decode(tmpString);
                            // Only the first 10 characters of the decoded fbrq are kept: a
                            // 19-character value is cut to characters 0 through 9, and a value of
                            // 10 or fewer is stored unchanged.
                            if (tmpString.length() > 10) {
                                tmpString = tmpString.substring(0, 10);
                            }
                            msg.setFbrq(tmpString);
                            list.add(msg);
                        }
                    } else if (nl != null && nl.size()==0) {//长度为0
                        list = new ArrayList<MsgNtf>();
                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * 闪讯详情
     */
    public static MsgNtf getMessageInfo(String lsh) {

        String url = Constants.SERVICE_URL + "CourtInfoDetail_Ls";
        // Stays null unless the reply parses and holds both /result/bt and /result/nr; the
        // returned MsgNtf has only bt and nr filled, and the other fields keep their defaults.
        MsgNtf msg = null;
        String xml = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lsh", Base64Helper.encode(lsh)));
        
        xml = ParseXmlService.getXmlByPost(url, params);
        if (xml == null) {//URL获取流失败
        } else {
            try {
                Document doc = DocumentHelper.parseText(xml);//在字符串中创建一个文档并解析它
                if (doc != null) {
                    Node selectSingleNode = doc.selectSingleNode("/result/bt");
                    Node selectSingleNode1 = doc.selectSingleNode("/result/nr");
                    if (selectSingleNode != null && selectSingleNode1 != null) {
                        msg = new MsgNtf();
                        String tmpString;
                        tmpString = selectSingleNode.getText();
                        msg.setBt(Base64Helper.decode(tmpString));
                        tmpString = selectSingleNode1.getText();
                        msg.setNr(Base64Helper.decode(tmpString));
                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }


    /**
     * 读取消息
     * @param msgid 消息ID
     * @param receiver 接收人
     * @return map 其中key为【code】的标识返回状态(true | false)；
     *                  key为【msg】的标识返回状态信息；
     */
    public static Map<String, String> readMsg(String msgid, String receiver) {
        // The map gets code and msg on every path except one: a reply that parses but holds
        // neither /result/success nor /result/error comes back as an empty map.
        Map<String, String> map = new HashMap<String, String>();
        if (msgid == null || "".equals(msgid) || receiver == null || "".equals(receiver)) {
            map.put("code", "false");
            String result = "请求发送失败";
            // The two checks run independently, so when both values are null or empty the message
            // gets both suffixes, msgid's first.
            if (msgid == null || "".equals(msgid)) {
                result += ";消息ID为空";
            }
            if (receiver == null || "".equals(receiver)) {
                result += ";接收人为空";
            }
            map.put("msg", result);
        } else {
            String xml = null;
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // Unlike the list and detail calls, msgid and receiver go out as plain text without
            // Base64 encoding.
            params.add(new BasicNameValuePair("msgid", msgid));
            params.add(new BasicNameValuePair("receiver", receiver));
            xml = ParseXmlService.getXmlByPost(URL, params);
            if (xml == null) {//URL获取流失败
                map.put("code", "false");
                String result = "未获取到接口返回的信息";
                map.put("msg", result);
            } else {
                try {
                    Document doc = DocumentHelper.parseText(xml);//在字符串中创建一个文档并解析它
                    if (doc != null) {
                        Node selectSingleNode = doc.selectSingleNode("/result/success");
                        if (selectSingleNode != null) {
                            String text = selectSingleNode.getText();
                            // Only the exact text "1" counts as success; any other text, including
                            // "1" with surrounding whitespace, gives code false.
                            if (text != null && "1".equals(text)) {
                                map.put("code", "true");
                                String result = "操作成功";
                                map.put("msg", result);
                            } else {
                                map.put("code", "false");
                                String result = "操作失败";
                                map.put("msg", result);
                            }

                        } else {
                            Node selectSingleNode2 = doc.selectSingleNode("/result/error");
                            if (selectSingleNode2 != null) {
                                // The error node is cast to Element to read its code and msg
                                // attributes, which are copied unchanged, so code may be any
                                // server-supplied string, or null when the attribute is absent.
                                Element el = (Element) selectSingleNode2;
                                String code = el.attributeValue("code");
                                String result = el.attributeValue("msg");
                                map.put("code", code);
                                map.put("msg", result);
                            }
                        }

                    } else {
                        map.put("code", "false");
                        String result = "解析接口信息失失败";
                        map.put("msg", result);
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                    // Reached when the reply is not well-formed XML.
                    map.put("code", "false");
                    String result = "接口格式有误";
                    map.put("msg", result);
                }
            }
        }
        return map;
    }

}
