/*
 * Checks whether external storage is mounted and builds paths under its root; the image cache path
 * has no trailing slash, so callers append "/" before a file name.
 */
package cn.teltaren.xxt.utils;

import android.os.Environment;

/**
 * 存储卡工具类
 */
public class StoreUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 图片缓存目录，AsyncBitmapLoader 按 getSDCardPath() + "/imageCache/" + 文件名 读取 */
	public static String getImageCachePath() {
		return getSDCardPath() + "/imageCache";
	}
}
