/*
 * Loads bitmaps for URLs through three tiers: a per-instance map of soft references in memory, a
 * static set of URLs whose images have been written to the image cache directory, and a download
 * on a new thread. When memory or disk can supply the image, loadBitmap returns it at once;
 * otherwise it returns null and later hands the decoded bitmap to ImageCallBack on the calling
 * thread's Handler, storing it in memory as well. The download thread adds the URL to the shared
 * set and saves a PNG named after the URL's last path segment. clearImageCache drops the memory
 * tier, and clearUrlCache makes later loads skip the disk tier.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader {

	private static String TAG = "AsyncBitmapLoader";
	/**
	 * Static, so it is shared by every instance and thread; each access is wrapped in synchronized
	 * on the set itself. A URL is added before its file is written, so a load can find the URL
	 * here but no file yet, and it then falls through to a fresh download.
	 */
	private static HashSet<String> urlCache = new HashSet<String>();
	private static final int THREAD_POOL_SIZE = 10;
	private static final Executor exec = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	/**
	 * Keyed by the full URL. Soft references let the collector reclaim bitmaps under memory
	 * pressure, which is why every read must cope with a cleared entry.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private Context mContext;
	private int type;

	public AsyncBitmapLoader(Context context) {
		this.mContext = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public Bitmap loadBitmap(final ImageView imageView,
			final String url,  final ImageCallBack imageCallBack) {
		return loadBitmap(true, imageView, url, imageCallBack);
	}

	/**
	 * With useCacheImage false only this first memory lookup is skipped; the branch for URLs in
	 * urlCache still checks memory before reading the disk.
	 */
	public Bitmap loadBitmap(boolean useCacheImage, final ImageView imageView,
			final String url, final ImageCallBack imageCallBack) {

		Bitmap bitmap = null;
		if(useCacheImage){
			if (imageCache.containsKey(url)) {
				bitmap = getBitmapFromCache(url);
				if(bitmap != null){
					return bitmap;
				}else {
					//当获取到的bitmap是null时，表明这张图片被释放了，需要在右面的代码中处理,重新加载。
					imageCache.remove(url);
				}
			}
		}

		final String imageUrl = url;
		// For "a/b/c.png" the name is "c.png"; with no slash, lastIndexOf gives -1 and the whole
		// URL is used. Two URLs ending in the same segment share one file.
		final String imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
		boolean cached;
		synchronized (urlCache) {
			cached = urlCache.contains(url);
		}
		if (cached) {
			if (imageCache.containsKey(url)) {
				bitmap = getBitmapFromCache(url);
				if(bitmap != null){
					return bitmap;
				}else {
					//当获取到的bitmap是null时，表明这张图片被释放了，需要在右面的代码中处理,重新加载（获取存在sd卡中的图片）。
					imageCache.remove(url);
				}
			} 
			
			bitmap = loadImageFromSDCard(imageName);
			if(bitmap != null){
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		} 

		// A Handler built without a Looper binds to the calling thread's Looper, so loadBitmap
		// must run on a thread that has one, usually the UI thread; handleMessage and the callback
		// run there.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.v(TAG, "handleMessage url =" + url);
				imageCache.put(url, new SoftReference<Bitmap>((Bitmap) msg.obj));
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);

			}
		};
		new Thread() {
			public void run() {

				Log.d("AsyncBitmapLoader ", "下载图片：" + imageUrl);
				InputStream is = HttpUtil.getInputStreamFromURl(imageUrl);

				Bitmap bitmap = null;
				try {
					// A null decode or any Throwable, including OutOfMemoryError, ends the thread
					// with no message, so the callback only ever fires on success.
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap == null) {
						return;
					}
				} catch (Throwable e) {
					Log.e("AsyncBitmapLoader","加载的图片太太，内存溢出了，555",e);
					return;
				}
				

				// The message is posted before the disk write, so the view gets the image without
				// waiting for PNG compression.
				Message msg = mHandler.obtainMessage(0, bitmap);
				mHandler.sendMessage(msg);

				boolean added;
				synchronized (urlCache) {
					// add returns false when another download already recorded this URL, so only
					// the first thread to finish writes the file.
					added = urlCache.add(url);
				}
				if (added) {
					if (StoreUtil.hasSDCard()) {
						File file = new File(StoreUtil.getImageCachePath());
						if (!file.exists()) {
							file.mkdirs();
						}

						File imageFile = new File(file, imageName);
						if (!imageFile.exists()) {
							try {
								imageFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(imageFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

			}
		}.start();
		// Null tells the caller the image will arrive later through imageCallBack.
		return null;
	}
	private Bitmap getBitmapFromCache(String url) {
		SoftReference<Bitmap> softReference = imageCache.get(url);
		// Callers check containsKey first, because a missing key would leave softReference null
		// here.
		Bitmap bitmap = softReference.get();
		// A cleared or recycled bitmap counts as absent; callers then remove the entry so the next
		// lookup does not hit it again.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = null;
			//当获取到的bitmap是null时，表明这张图片被释放了，需要在右面的代码中处理,重新加载。
			return null;
		} else {
			Log.v(TAG, "getBitmapFromCache url =" + url);
		} 
		return bitmap;
	}

	// 从内存卡中读取图片
	private Bitmap loadImageFromSDCard(String bitmapName) {
		Bitmap bitmap = null;
		// A null or blank name returns null without touching storage.
		if (null != bitmapName && !"".equals(bitmapName.trim()) ) {
			File file = new File(StoreUtil.getImageCachePath());
			if (!file.exists()) {
				file.mkdirs();
			}
			File imageFile = new File(file, bitmapName);

			if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
				Log.d("AsyncBitmapLoader ", "重SD卡中获取缓存图片：" + bitmapName);
				bitmap = BitmapFactory.decodeFile(StoreUtil.getSDCardPath()
						+ "/imageCache/" + bitmapName);
			}
		}
		return bitmap;
	}
	public void clearImageCache(){
		// Every bitmap still referenced goes to BitmapUtil.recycleBitmap before the map is
		// emptied, so views must no longer be drawing them.
		Set<String> keys = imageCache.keySet();
		for(String key : keys){
			SoftReference<Bitmap> softReference = imageCache.get(key);
			Bitmap bitmap = softReference.get();
			BitmapUtil.recycleBitmap(bitmap);
		}
		imageCache.clear();
		System.gc();
	}
	/**
	 * Affects all instances; afterwards URLs go to the network again even if their files remain,
	 * since loadBitmap reads the disk only for URLs in this set.
	 */
	public static void clearUrlCache(){
		Log.v("AsyncBitmapLoader", "clearUrlCache");
		synchronized (urlCache) {
			urlCache.clear();
		}
		System.gc();
	}
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

}
