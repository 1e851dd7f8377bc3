/*
 * Runs a single download, a single upload or a sequential list upload on a new thread, and hands
 * the outcome back through a Handler built on the calling thread, so every callback runs there.
 * Each worker fills one Message in try/catch and sends it from finally, with what 1 for success
 * and -1 for failure.
 */
package cn.teltaren.xxt.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.utils.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncFileLoader {

	private AsyncFileLoader() {

	}

	private static final String TAG = AsyncFileLoader.class.getSimpleName();

	public static void downloadFile(final Context context, final String url,
			final String filePath, final FileDownloadCallBack callBack) {
		// new Handler() binds to the caller's Looper, so these methods must be called from a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callBack.downloadSuccess((File) msg.obj);
				} else {
					callBack.downloadFiled((Throwable) msg.obj);
				}
			};
		};
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					HttpUtil.downloadFile(url, filePath);

					msg.what = 1;
					// On success the callback receives a File for the same path that was written.
					msg.obj = new File(filePath);

				} catch (Throwable e) {

					e.printStackTrace();

					msg.what = -1;
					msg.obj = e;

					// The return still runs the finally block, so the failure message with the
					// exception is sent.
					return;
				} finally {

					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	public static final void uploadFile(final Context context,
			final String uploadUrl, final File file,
			final FileUploaderCallBack callBack) {
		// A null or missing file fails at once on the calling thread and starts no worker.
		if (file == null || !file.exists()) {

			callBack.uploadFailed(file);
		} else {

			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// msg.obj holds the server's response string from HttpManager.uploadFile.
						callBack.uploadSuccess(file, (String) msg.obj);
					} else {
						callBack.uploadFailed(file);
					}
				};
			};
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					try {
						String responseStr = HttpManager.uploadFile(uploadUrl,
								file);
						msg.obj = responseStr;
						msg.what = 1;
					} catch (Throwable e) {

						e.printStackTrace();

						msg.what = -1;

						return;
					} finally {

						handler.sendMessage(msg);
					}

				};
			}.start();
		}

	}

	public static final void uploadFileList(final Context context,
			final String uploadUrl, final List<File> files,
			final FileListUploaderCallBack callBack) {

		// A null or empty list fails at once without starting a thread.
		if (files == null) {
			callBack.uploadFailed(files, null);
		} else if (files.size() == 0) {
			callBack.uploadFailed(files, null);
		} else {
			// Filled on the worker thread and read in handleMessage, which runs after the message
			// is sent at the end of the loop.
			final Map<File, String> responseMap = new HashMap<File, String>();
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						callBack.uploadSuccess(files, responseMap);
					} else {
						callBack.uploadFailed(files, null);
					}
				};
			};
			new Thread() {
				public void run() {
					Message message = Message.obtain();
					try {
						// Files go one after another; the first exception ends the loop and the
						// whole list is reported as failed, even if earlier files were uploaded.
						for (File file : files) {
							String responseStr = HttpManager.uploadFile(
									uploadUrl, file);

							responseMap.put(file, responseStr);
						}
						message.obj = responseMap;
						message.what = 1;

					} catch (Throwable e) {
						e.printStackTrace();
						message.what = -1;

						return;
					} finally {
						handler.sendMessage(message);
					}

				};
			}.start();
		}
	}

	public static interface FileDownloadCallBack {
		public void downloadSuccess(File file);

		public void downloadFiled(Throwable e);
	}

	public static interface FileUploaderCallBack {
		public void uploadSuccess(File fileItem, String response);

		public void uploadFailed(File fileItem);
	}

	public static interface FileListUploaderCallBack {

		public void uploadSuccess(List<File> files,
				Map<File, String> responseMap);

		/**
		 * Every call shown here passes null for failedMap.
		 */
		public void uploadFailed(List<File> files, Map<File, String> failedMap);
	}

}
