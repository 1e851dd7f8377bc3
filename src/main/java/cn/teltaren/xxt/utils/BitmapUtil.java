/*
 * Static Android helpers that convert dip values to pixels using the display density, look up a
 * drawable's resource id by name in the app's own package, and recycle a bitmap without failing on
 * null.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片尺寸与资源工具
 */
public class BitmapUtil {

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 9 dip at
		// density 1.5 gives 13.5 + 0.5 = 14.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 按名称取drawable资源id，没有时返回0
	 */
	public static int getDrawableIndentifier(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 回收图片
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
