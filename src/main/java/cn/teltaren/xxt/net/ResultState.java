/*
 * Byte status codes from the server. IMService compares against SUCCESS for school messages and
 * stops its heartbeat when an exception carries SESSION_OVER_TIME.
 */
package cn.teltaren.xxt.net;

/**
 * 
 * @FileName:cn.teltaren.xxt.net.ResultState.java
 * @Description: 服务端返回状态码
 */
public final class ResultState {
	// 未知错误(包括超时、服务器无响应)
	public static final byte UNKNOW_ERROR = 0;

	public static final byte SUCCESS = 1;// 成功

	public static final byte ACCOUNTOR_PASSWORD_ERROR = 2;// 用户名或密码错误

	public static final byte LOGIN_TOO_OFTEN = 3;// 登陆频繁

	/**
	 * IMService clears the session key and stops polling when an AppException carries this code.
	 */
	public static final byte SESSION_OVER_TIME = 4;// session过期

	public static final byte SERVER_READ_DATA_ERROR = 5;// 服务器过忙、拒绝服务

	public static final byte UNKNOW_CMD = 6;// 未知命令

	public static final byte SERVER_PARER_ERROR = 7;   // 服务器解析错误
	public static final byte VERSION_OVER_TIME = 8;// 版本过期
	public static final byte MSG_SUCCESS_BUT_SMS_FAILED = 9;// 消息发送成功但是短信发送不成功

}
