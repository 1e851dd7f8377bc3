/*
 * Saves and reads int, boolean and string values, and removes keys, all in one private
 * SharedPreferences file named PREFRENCES_NAME. Every caller shares a single key space, so the
 * same key must not be reused with a different type.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用通用的SharedPreferences存取（所有键保存在同一个文件中）
 */
public class SharedPreferencesUtil {

	/** SharedPreferences文件名 **/
	public static final String PREFRENCES_NAME = "xxtSharedPrefrences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFRENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void saveInt(Context context, String key, int value) {
		// commit writes to disk synchronously before returning, so a read right after sees the
		// value. On the main thread, the call blocks for the write.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		// Reading a key that was saved with a different type throws ClassCastException, and a
		// missing key gives defValue.
		return getPreferences(context).getInt(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
