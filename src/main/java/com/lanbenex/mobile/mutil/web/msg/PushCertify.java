/*
 * Maps certification codes to publisher names and creates a code as the SHA-1 hex digest of a
 * name; main reads a name from standard input and prints its code.
 */
package com.lanbenex.mobile.mutil.web.msg;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 推送消息发布认证工具
 * 
 */
public class PushCertify
{
	/**
	 * Built on the first certify call; certify is synchronized, so only one thread fills the map.
	 */
	private static Map<String, String> cert=null;

	private static void initData()
	{
		cert=new HashMap<String, String>();
		cert.put("YOUR_CERT_CODE","平台管理员");
	}

	public static String createCert(String name)
	{
		// Yields 40 lowercase hex characters.
		return DigestUtils.sha1Hex(name);
	}

	public static synchronized String certify(String code)
	{
		if (cert == null) {
			initData();
		}
		// An unknown code returns null.
		return cert.get(code);
	}
	
	public static void main(String[] args)
	{
		System.out.print("输入需要生成验证码的用户名称：");
		Scanner scanner=new Scanner(System.in);
		String name=scanner.nextLine();
		System.out.println("正在对“"+name+"”用户名生成验证码……");
		System.out.println("“"+name+"”用户名的验证码是："+createCert(name));
	}
}
