package com.lanbenex.lvshitong.http;

public class Constants {
	public static final String SERVICE_IP = System.getProperty("service.ip", "http://app.gzcourt.gov.cn");//网络服务地址 (system property service.ip points it elsewhere)
	public static final String SERVICE_URL = SERVICE_IP+"/ssfw_app/app/";//网络服务路径
}
