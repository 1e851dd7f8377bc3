/*
 * Shares a five-thread pool for database work and hands results back through one static Handler.
 */
package cn.teltaren.xxt.net;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步更新数据库的工具
 *
 */
public class AsyncDatabaseUpdater {
	protected static final ExecutorService pool = Executors
			.newFixedThreadPool(5);
	/**
	 * Created at class load, so it posts to the looper of whichever thread first loads this class.
	 */
	protected static Handler mHandler = new Handler();

	/**
	 * 数据库更新结果的回调
	 *
	 */
	public static interface DatabaseUpadterCallback {
		public void onResult(String result);
	}

	/**
	 * 通过Handler回调结果
	 * @param callback : 需要实现的接口{@link DatabaseUpadterCallback}
	 * @param result : 回调的数据，格式为String
	 */
	public static void runCallBack(final DatabaseUpadterCallback callback,
			final String result) {
		// A null callback is skipped and nothing is posted.
		if (callback != null) {
			mHandler.post(new Runnable() {
				public void run() {
					callback.onResult(result);
				}
			});
		}
	}
}
