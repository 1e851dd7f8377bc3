/*
 * Maps each kind of cached data (images, audio, downloaded files and temporary files) to its own
 * subfolder under one cache root, and clears those subfolders on request. Every path getter goes
 * through getCacheRoot, which prefers the app's external cache when storage is mounted and
 * otherwise uses the internal cache. It then goes through getCachePath, which creates the folder
 * if it is missing. The clear methods rebuild the same path and delete what is inside it, keeping
 * the folder itself.
 */
package cn.teltaren.xxt.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件缓存目录管理
 * Every path returned ends with a separator and its directory exists, so callers may either
 * append a file name directly or use it as a parent directory.
 */
public class FileManager {

	/** 图片缓存目录 **/
	private static final String IMAGE_CACHE_DIR = "imageCache";

	/** 语音缓存目录 **/
	private static final String AUDIO_CACHE_DIR = "audioCache";

	/** 文件缓存目录 **/
	private static final String FILE_CACHE_DIR = "fileCache";

	/** 临时文件目录 **/
	private static final String TEMP_DIR = "temp";

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard() {
		// Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
		// absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 缓存根目录：有SD卡时为应用的外部缓存目录，否则为内部缓存目录
	 */
	private static File getCacheRoot(Context context) {
		File root = null;
		if (hasSDCard()) {
			root = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage reports mounted, so the internal
		// cache is the fallback in that case too.
		if (root == null) {
			root = context.getCacheDir();
		}
		return root;
	}

	private static String getCachePath(Context context, String dirName) {
		File dir = new File(getCacheRoot(context), dirName);
		// The folder is made again whenever it is missing, so a cache cleared by the system gets
		// its subfolder back on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 图片缓存目录
	 */
	public static String getImageCachePath(Context context) {
		return getCachePath(context, IMAGE_CACHE_DIR);
	}

	/**
	 * 语音缓存目录
	 */
	public static String getAudioCachePath(Context context) {
		return getCachePath(context, AUDIO_CACHE_DIR);
	}

	/**
	 * 文件缓存目录（如下载的安装包）
	 */
	public static String getFileCachePath(Context context) {
		return getCachePath(context, FILE_CACHE_DIR);
	}

	/**
	 * 临时文件目录
	 */
	public static String getTempPath(Context context) {
		return getCachePath(context, TEMP_DIR);
	}

	/**
	 * 清除图片缓存
	 */
	public static boolean clearImageCache(Context context) {
		return deleteContents(new File(getImageCachePath(context)));
	}

	/**
	 * 清除语音缓存
	 */
	public static boolean clearAudioCache(Context context) {
		return deleteContents(new File(getAudioCachePath(context)));
	}

	/**
	 * 清除文件缓存
	 */
	public static boolean clearFileCache(Context context) {
		return deleteContents(new File(getFileCachePath(context)));
	}

	/**
	 * 清除临时文件
	 */
	public static void clearTempCache(Context context) {
		deleteContents(new File(getTempPath(context)));
	}

	/**
	 * 清除所有缓存
	 */
	public static boolean clearAllCache(Context context) {
		boolean image = clearImageCache(context);
		boolean audio = clearAudioCache(context);
		boolean file = clearFileCache(context);
		// Temp is cleared through deleteContents directly so that its success flag is kept,
		// because clearTempCache returns nothing.
		boolean temp = deleteContents(new File(getTempPath(context)));
		// All four clears run before the results are combined, so one failure does not stop the
		// other folders from being cleared.
		return image && audio && file && temp;
	}

	/**
	 * 删除目录下的所有文件，目录本身保留；全部删除成功时返回true
	 */
	private static boolean deleteContents(File dir) {
		boolean success = true;
		File[] files = dir.listFiles();
		// listFiles returns null when the path is missing, is not a directory or cannot be read.
		// That case counts as success with nothing deleted.
		if (files == null) {
			return success;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subfolder is emptied first because File.delete fails on a non-empty directory.
				// Using &= rather than && keeps the loop going after a failure, so everything that
				// can be deleted still is.
				success &= deleteContents(file);
			}
			success &= file.delete();
		}
		return success;
	}
}
