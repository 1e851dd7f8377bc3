/*
 * Exception carrying a byte category and an int code. Static factories sort caught exceptions into
 * categories, checking the more specific exception classes first. makeToast then maps the category
 * to a toast, a log line or, for server state 4, a re-login dialog. For TYPE_SERVER_ERROR the code
 * holds the server's result state rather than an HTTP status.
 */
package cn.teltaren.xxt;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class AppException extends Exception {

	private static final boolean Debug = false;

	/**
	 * Category values are compared in the makeToast switch; 0x10 is 16, so it does not clash with
	 * the lower values.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_JSON_PARSE_ERROR = 0x05;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;
	public final static byte TYPE_SQL = 0x08;

	public final static byte TYPE_SERVER_ERROR = 0x09;// 服务器异常消息类型
	public final static byte TYPE_NO_NETWORK = 0x10;// 没有网络连接异常，网络未连接

	/**
	 * Stays 0 when the no-argument or message-only constructor is used, and 0 reaches the default
	 * branch of makeToast.
	 */
	private byte type;
	/**
	 * HTTP status for TYPE_HTTP_CODE, server result state for TYPE_SERVER_ERROR, otherwise 0.
	 */
	private int code;
	
	public AppException() {

	}

	public AppException(String errorMessage) {
		super(errorMessage);
	}
	
	public AppException(String errorMessage, byte type, int code) {
		super(errorMessage);
		this.type = type;
		this.code = code;
	}

	public AppException(String errorMessage, byte type) {
		super(errorMessage);
		this.type = type;
	}

	private AppException(byte type, int code, Exception excp) {
		// Wrapping the cause makes getMessage return the cause's toString, or null when the cause
		// is null.
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * http请求状态码不为200时异常
	 * 
	 * @param code
	 * @return
	 */
	public static AppException httpException(int code) {
		// No cause is attached, so the message is null and makeToast formats the status code
		// instead.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	private static AppException httpException(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	/**
	 * json解析异常
	 * 
	 * @param e
	 * @return
	 */
	public static AppException jsonException(Exception e) {
		return new AppException(TYPE_JSON_PARSE_ERROR, 0, e);
	}

	/**
	 * socket异常
	 * 
	 * @param e
	 * @return
	 */
	private static AppException socketException(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	/**
	 * io异常
	 * 
	 * @param e
	 * @return
	 */
	public static AppException ioException(Exception e) {
		// UnknownHostException and ConnectException are subclasses of IOException, so they must be
		// tested before the general IOException check or they would become TYPE_IO.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		if (e instanceof IOException) {
			return new AppException(TYPE_IO, 0, e);
		}
		// Anything that is not an IOException is reported as a runtime error.
		return runException(e);
	}

	/**
	 * 网络异常
	 * 
	 * @param e
	 * @return
	 */
	public static AppException networkException(Exception e) {
		// HttpHostConnectException extends ConnectException, so it must be tested before the
		// ConnectException check below to be reported as an HTTP error.
		if (e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException)
			return httpException(e);
		if (e instanceof UnknownHostException || e instanceof ConnectException)
			return new AppException(TYPE_NETWORK, 0, e);
		// ConnectException extends SocketException, so this check must stay after the
		// ConnectException check above.
		if (e instanceof SocketException)
			return socketException(e);
		// Any other exception is still reported as a network failure.
		return new AppException(TYPE_NETWORK, 0, e);
	}

	/**
	 * 运行异常
	 * 
	 * @param e
	 * @return
	 */
	public static AppException runException(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
	
	/**
	 * sql异常
	 * @param e
	 * @return
	 */
	public static AppException sqlException(Exception e) {
		return new AppException(TYPE_SQL, 0, e);
	}
	
	/**
	 * 服务器返回状态异常
	 * @param state
	 * @param errorMsg
	 * @return
	 */
	public static AppException serverException(int state,String errorMsg){
		// The server state goes into code; the message is shown only for state 8 or an unknown
		// state.
		return new  AppException(errorMsg, TYPE_SERVER_ERROR, state);
	}

	/**
	 * 异常信息的描述
	 * 
	 * @param ctx
	 * @param appExcpetion
	 */
	public static void makeToast(Context ctx, AppException appExcpetion) {
		// A null exception is ignored; otherwise the stack trace is printed before the message is
		// chosen.
		if (appExcpetion != null) {
			appExcpetion.printStackTrace();
			switch (appExcpetion.getType()) {
			case TYPE_NETWORK:
				Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SOCKET:
				Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_HTTP_CODE:
				// For example, code 404 is formatted into the HTTP status string resource as its
				// argument.
				String err = ctx.getString(R.string.http_status_code_error, Integer.valueOf(appExcpetion.getCode()));
				Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_HTTP_ERROR:
				Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_JSON_PARSE_ERROR:
				Toast.makeText(ctx, R.string.json_parser_failed, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_IO:
				Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_RUN:
				Toast.makeText(ctx, R.string.app_run_code_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SQL:
				// SQL errors are only logged and show no toast.
				Log.e("AppException", "sql Exception");
				break;
			case TYPE_SERVER_ERROR:// 服务器异常
				handleServerStateError(ctx, appExcpetion.getCode(), appExcpetion.getMessage());
				break;
			case TYPE_NO_NETWORK:// 没有网络连接异常
				Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				break;
			default:
				// Reached for type 0, which comes from the message-only constructors: a non-empty
				// message is shown as given.
				String msg = appExcpetion.getMessage();
				if (!StringUtil.isEmpty(msg)) {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ctx, R.string.unkonw_error, Toast.LENGTH_SHORT).show();
					appExcpetion.printStackTrace();
				}
			}
		}
	}

	private static void handleServerStateError(Context ctx, int resultState, String errorMessage) {
		//0 : //标识操作未成功 ;1 : //标识操作成功;2 : //用户手机或密码错误;3 : //2分钟只能登录一次
		//4 : //session失效;5: // 读取数据错误
		//6 : //CMD未知错误;7: // 服务器读取数据错误
		//8 : //(超时)命令执行超时异常
		switch (resultState) {
		// State 1, success, has no case and would fall to the default branch.
		case 0:
			Toast.makeText(ctx, R.string.unkonw_error, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(ctx, R.string.username_or_password_error, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(ctx, R.string.login_too_often, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			// An expired session opens a re-login dialog instead of a toast.
			String msg = ctx.getString(R.string.session_over_time);
			UIUtil.reLoginDialog(ctx, msg);
			break;
		case 5:
			Toast.makeText(ctx, R.string.server_read_data_error, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(ctx, R.string.unkonw_cmd, Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(ctx, R.string.server_read_data_error, Toast.LENGTH_SHORT).show();
			break;
		case 8:
			// For a command timeout, the server's own text is preferred over the fixed string.
			if (StringUtil.isEmpty(errorMessage)) {
				Toast.makeText(ctx, R.string.cmd_over_time, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			if (StringUtil.isEmpty(errorMessage)) {
				Toast.makeText(ctx, R.string.server_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
