/*
 * Reads the screen width and density to convert sizes, and scales pixel values measured on a
 * 720-pixel-wide design to the real screen width. Also builds a device identifier from the
 * telephony device id or, when that is not available, from ANDROID_ID.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 屏幕与设备信息工具
 */
public class DisplayUtil {

	/** 设计稿的屏幕宽度(px) **/
	private static final int DESIGN_SCREEN_WIDTH = 720;

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 把按720px宽设计稿量出的像素换算为当前屏幕的像素
	 */
	public static int getCurrentPx(int px, int screenWidth) {
		// Multiplying before dividing keeps precision. 100 px on a 1080-wide screen gives 150, and
		// integer division truncates, so 7 px gives 10 rather than 10.5.
		return px * screenWidth / DESIGN_SCREEN_WIDTH;
	}

	/**
	 * 设备标识：IMEI，取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// Newer systems refuse the device id to ordinary apps.
			e.printStackTrace();
		}
		// This branch is also reached when the SecurityException left imei null. The result is
		// never null; at worst it is an empty string.
		if (StringUtil.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}
}
