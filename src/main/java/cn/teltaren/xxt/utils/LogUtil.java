/*
 * Writes a message to the Android log at error level for LEVEL_ERROR, and at debug level for any
 * other value.
 */
package cn.teltaren.xxt.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	/** 调试日志 **/
	public static final int LEVEL_DEBUG = 0;

	/** 错误日志 **/
	public static final int LEVEL_ERROR = 1;

	/**
	 * 输出日志
	 * 
	 * @param level 0 调试，1 错误
	 */
	public static void showLog(String tag, String msg, int level) {
		if (level == LEVEL_ERROR) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.e(tag, String.valueOf(msg));
		} else {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
