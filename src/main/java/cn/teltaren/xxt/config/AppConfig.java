/*
 * Holds fixed network settings and other string constants used across the app. Because they are
 * static final constants, Java copies their values into compiled callers, so changing one means
 * rebuilding those callers.
 */
package cn.teltaren.xxt.config;

/**
 * 目的: 封装系统需要的常量及参数
 */
public final class AppConfig {
	
	public static final String IP_ADDRESS = "203.0.113.29";
	
	/**
	 * PORT
	 */
	public static final int PORT = 3005;

	
	
	public static final String SQLITE_SECRET_KEY = "secret_key";
	public static final String APP_OAUTH_URL="http://www.portal.example/v2t/parent/busi/customer.do?action=app_access_req";
	
	/**
	 * Unlike the three URLs below it, this one writes host and port out literally, as
	 * ROOT_URL_GUIDE does, so editing IP_ADDRESS or PORT changes neither.
	 */
	public static final String ROOT_URL = "http://203.0.113.29:3005/mobile/pull/combineV2";
	public static final String ROOT_URL_UPLOAD = "http://"+IP_ADDRESS+":"+PORT+"/mobile/pull/V2";
	public static final String ROOT_URL_THIRDPARTY = "http://"+IP_ADDRESS+":"+PORT+"/mobile/pull/web/thirdparty/detail";
	public static final String HOMEWORK_SUBJECT_ICON_URL = "http://"+IP_ADDRESS+":"+PORT+"/mobile/html5/resources/images/";
	public static final String ROOT_URL_GUIDE = "http://203.0.113.29:3005/mobile/pull/web/version/introduce?terminal=android";
	public static final String ENCODING = "UTF-8";
	public static final String HAHAHAHA = "REPLACE_WITH_SECRET";
}
