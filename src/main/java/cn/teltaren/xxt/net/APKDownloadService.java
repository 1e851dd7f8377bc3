/*
 * Downloads an APK named in the start intent on a background task, shows its progress in a
 * status-bar notification, and opens the system installer when the bytes on disk match the length
 * the server reported. onStartCommand turns away a URL already held in taskRecord; otherwise it
 * records the URL under its startId and runs a DownloadAPKTask. The task opens the output file and
 * notification in onPreExecute, streams bytes in doInBackground and redraws the notification
 * through publishProgress. In onPostExecute it installs the file, drops its taskRecord entry,
 * schedules deletion of the file and calls stopSelf with the same id.
 */
package cn.teltaren.xxt.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APK下载的服务类
 */
public class APKDownloadService extends Service {
	private String downloadUrl;
	private String apkName;
	private Context mContext;
	/**
	 * Maps each start id to the URL it is downloading; it is only touched in onStartCommand and
	 * onPostExecute, both on the main thread.
	 */
	private HashMap<Integer, String> taskRecord = new HashMap<Integer, String>(); 

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(APKDownloadService.class.getSimpleName(), "APKDownloadService 服务已启动");
		mContext = this;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		downloadUrl = intent.getStringExtra("downloadUrl");
		apkName = intent.getStringExtra("apkName");

		//判断下载的任务列表里是否有相同的任务(判断依据是下载的链接)，有则不能再次下载
		Set<Integer> keySet = taskRecord.keySet();
		for(Integer key:keySet){
			if(taskRecord.get(key).equals(downloadUrl)){
				UIUtil.showToast(mContext, "正在下载"+ apkName +"请稍候");
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		//未重复任务
		taskRecord.put(startId, downloadUrl);
		DownloadAPKTask downloadAPKTask = new APKDownloadService.DownloadAPKTask(
				downloadUrl, apkName, startId);
		downloadAPKTask.execute();
		// If the process is killed, the system restarts the service with this same intent, so the
		// extras are read again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(APKDownloadService.class.getSimpleName(), "APKDownloadService 服务已关闭");
	}

	/**
	 * Keeps its own copies of the URL and name because the service fields are overwritten by every
	 * later start command.
	 */
	private class DownloadAPKTask extends AsyncTask<Void, Integer, Boolean> {
		private static final String TAG = "DownloadAPKTask";

		private File apkFile;
		private long apkSize;
		/**
		 * Running count of bytes written, used for the progress bar, the percentage and the Range
		 * header.
		 */
		private int downloadSize;
		private String downloadUrl;
		/**
		 * doInBackground does nothing and reports failure unless onPreExecute reached the end of
		 * its try block.
		 */
		private boolean initialize = false;
		private FileOutputStream outputStream;
		private int taskId;
		private String apkName;
		private String savePath;
		private NotificationManager notificationManager;
		private Notification notification;
		private PendingIntent pendingIntent;
		private RemoteViews remoteViews;
		private Intent intent;

		public DownloadAPKTask(String downloadUrl, String apkName, int taskId) {
			this.downloadUrl = downloadUrl;
			this.apkName = apkName;
			this.taskId = taskId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (FileManager.hasSDCard()) {
					// 保存到文件缓存目录
					savePath = (FileManager.getFileCachePath(mContext) + apkName + ".apk");
					apkFile = new File(savePath);
					// 删除旧文件
					if (apkFile.exists()) {
						apkFile.delete();
					}
					outputStream = new FileOutputStream(apkFile);
				} else {
					apkFile = mContext.getFileStreamPath(apkName + ".apk");
					savePath = apkFile.getPath();
					// 删除旧文件
					if (apkFile.exists()) {
						apkFile.delete();
					}
					outputStream = openFileOutput(apkName + ".apk",
							Context.MODE_WORLD_READABLE);
				}
				if (outputStream == null) {
					Log.e(TAG, "outputStream == null");
					initialize = false;
				}

				// Must run before any publishProgress, because onProgressUpdate uses the manager,
				// notification and views created there.
				prepareNotification(taskId);
				UIUtil.showToast(mContext, "正在下载" + apkName);
				initialize = true;
			} catch (Exception e) {
				initialize = false;
				Log.e(TAG, "下载" + apkName + "初始化错误");
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;
			if (!initialize) {
				return isSuccess;
			} else {
				Log.i(TAG, "开始下载  " + apkName + "应用");
				try {
					long loadedSize = downloadAPK();
					// The notification is cancelled on both outcomes; a -1 from downloadAPK never
					// equals apkSize, which is non-negative by then, so it counts as failure.
					notificationManager.cancel(taskId);// 删除通知
					isSuccess = (loadedSize == apkSize);
				} catch (Exception e) {
					Log.e(TAG, "下载出现" + apkName + "出现异常 ");
					isSuccess = false;
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				UIUtil.showToast(mContext, apkName + "下载完毕");
				installApk(apkFile);
			} else {
				UIUtil.showToast(mContext, apkName + "下载失败，请检查网络连接后重试");
			}
			// Removing the entry lets the same URL be requested again.
			taskRecord.remove(taskId);
			//下载的apk文件保留，15分钟后自动删除
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					if(null != apkFile && apkFile.exists()){
						apkFile.delete();
					}
				}
			};
			
			// 15*60*1000 = 900,000 ms; every finished task creates its own Timer for this.
			new Timer().schedule(task, 15*60*1000);
			
			// stopSelf with an id stops the service only if it is the latest start id, so an
			// earlier task finishing does not stop a later one still running.
			APKDownloadService.this.stopSelf(taskId);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(TAG, "onProgressUpdate() 当前进度 = " + values[0] + "%");
			// The bar runs in bytes (max apkSize, position downloadSize), while values[0] is a
			// percentage, with -1 marking failure.
			remoteViews.setProgressBar(R.id.progress_download,
					(int) (apkSize), downloadSize, false);
			if (values[0] == -1) {
				remoteViews.setTextViewText(R.id.progress_info, "网络异常,"
						+ apkName + " 下载失败");
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			} else {
				remoteViews.setTextViewText(R.id.progress_info, "正在下载 ："
						+ apkName + "，当前进度：" + values[0] + "%");
			}
			notification.contentView = remoteViews;
			if (values[0] == 100) {
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
			}
			notificationManager.notify(taskId, notification);
		}

		/**
		 * 下载APK文件
		 * 
		 * @return 下载成功返回文件大小，失败返回-1
		 * @throws Exception
		 */
		private long downloadAPK() throws Exception {

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			try {
				// The stored URL goes through HttpManager.toServer before the connection opens.
				URL url = new URL(cn.teltaren.xxt.manager.HttpManager.toServer(downloadUrl));
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				if (downloadSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ downloadSize + "-");
				}
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				// getContentLength gives -1 when the length is unknown; then no progress is
				// published and apkSize is set after the loop.
				apkSize = httpConnection.getContentLength();
				if (httpConnection.getResponseCode() == 404) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();

				byte[] buffer = new byte[1024 * 5];
				int length = 0;
				int nextPublishPercent = 0;
				int percent = 0;
				while ((length = is.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
					downloadSize += length;

					// The 100L makes the product a long so large files do not overflow int; e.g.
					// 61,440 of 2,000,000 bytes gives 6,144,000 / 2,000,000 = 3.
					percent = apkSize > 0 ? (int) (downloadSize * 100L / apkSize) : 0;
					if (apkSize > 0 && (percent >= nextPublishPercent || percent == 100)) {
						// The threshold rises by only 3 per publish, so a chunk that jumps several
						// steps triggers publishes on the following reads until it catches up.
						nextPublishPercent += 3;
						publishProgress(percent);// 当前下载进度
					}
				}
				if (apkSize < 0) {
					apkSize = downloadSize;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(-1);
				throw e;
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				// Nulling the stream after closing keeps a second pass through this block from
				// closing it twice.
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
					outputStream = null;
				}
			}
			long loadSize = 0;
			// 检测是否下载完毕
			if (apkFile.exists() && apkFile.length() == apkSize) {
				Log.i(TAG, apkName + "下载完毕");
				loadSize = apkSize;
			} else {
				loadSize = -1;
				publishProgress(-1);
			}
			return loadSize;
		}

		// 启动安装
		public void installApk(File apkFile) {
			Log.i(TAG, "启动安装");
			if (null != apkFile && apkFile.exists()) {
				Uri uri = Uri.fromFile(apkFile);
				Intent installAPKIntent = IntentUtil.getInstallAPKIntent(uri);
				APKDownloadService.this.startActivity(installAPKIntent);
			} else {
				Log.e(TAG, "安装文件不存在");
			}
		}

		private void prepareNotification(int notification_id) {
			Log.i(TAG, "prepareNotification()");
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.download_icon, "正在下载 ："
					+ apkName, System.currentTimeMillis());
			remoteViews = new RemoteViews(APKDownloadService.this.getPackageName(),
					R.layout.download_apk);
			// Starts at 0 of 100; onProgressUpdate later switches the bar to byte counts.
			remoteViews.setProgressBar(R.id.progress_download, 100, 0, false);
			remoteViews.setTextViewText(R.id.progress_info, "正在下载 ：" + apkName
					+ "，进度：" + 0 + "%");
			notification.contentView = remoteViews;
			// Tapping the notification opens MainFrameworkActivity.
			intent = new Intent(APKDownloadService.this, MainFrameworkActivity.class);
			pendingIntent = PendingIntent.getActivity(APKDownloadService.this,
					0, intent, 0);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(notification_id, notification);
		}
	}
}
