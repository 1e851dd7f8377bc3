package cn.teltaren.xxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片工具
 */
public class ImageUtil {

	/** 保存图片的JPEG质量 **/
	private static final int JPEG_QUALITY = 90;

	/**
	 * 一般图片的显示配置（内存和磁盘缓存，默认图default_image）
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return getDisplayImageOptions(R.drawable.default_image);
	}

	/**
	 * 指定默认图的显示配置：加载中、地址为空和加载失败时都显示该图
	 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultResId) {
		// Caching in memory and on disk lets a repeated address be shown without another download.
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	/**
	 * 头像的显示配置（默认头像public_user_head_nomal）
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptions() {
		return getDisplayImageOptions(R.drawable.public_user_head_nomal);
	}

	/**
	 * 科目图标的显示配置（默认图标subject_ico_default）
	 */
	public static DisplayImageOptions getDisplaySubjectIcoOptions() {
		return getDisplayImageOptions(R.drawable.subject_ico_default);
	}

	/**
	 * 按目标宽高采样解码图片，减少内存占用；解码失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// The factor doubles while half of each side, divided by it, still meets the request,
			// so the decoded image is never smaller than requested. For a 4000x3000 image and an
			// 800x600 request, the factor goes 1, 2, 4 and stops because 1500/4 = 375 < 600. The
			// image is then decoded at 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at the chosen factor. A missing or undecodable file
		// gives null.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 旋转图片，degree为正时顺时针
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Passing true for filter smooths the result. For 90 or 270 degrees, the width and height
		// swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片以JPEG格式保存到文件
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 90 of 100 is used, and any transparency is lost in JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 回收图片
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 裁成圆形图片（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clearing the new bitmap to fully transparent keeps everything outside the circle
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was already drawn. For a 300x200
		// bitmap, size is 200, left is 50 and top is 0, so the centre 200x200 square is masked to
		// a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 等比缩放到宽高之内（fitCenter）。Always a new bitmap, so the caller may recycle the source.
	 */
	public static Bitmap zoomBitmapByFitCenter(Bitmap bitmap, int width, int height) {
		// The smaller ratio wins so that both sides fit. 400x200 scaled into 100x100 gives
		// min(0.25, 0.5) = 0.25, which is 100x50.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Each side is kept at least 1 pixel, because createBitmap rejects a zero size.
		int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, newWidth, newHeight), paint);
		return output;
	}

	/**
	 * 全屏查看图片，点击关闭。url可以是网络地址，也可以是"file://"开头的本地文件
	 */
	public static void showPicByUrl(Context context, String url) {
		// The full-screen theme hides the title bar and the status bar, and the click listener
		// lets a tap anywhere on the image close the dialog.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptions());
		dialog.show();
	}

	/**
	 * 全屏查看待发送的图片：view的tag为图片文件列表(List<File>)，contentDescription为该图的序号
	 */
	@SuppressWarnings("unchecked")
	public static void showMessagePicByDrawable(Context context, View view) {
		List<File> files = (List<File>) view.getTag();
		if (files == null || files.isEmpty()) {
			return;
		}
		int index = StringUtil.toInt(String.valueOf(view.getContentDescription()));
		// An index outside the list, whether negative or too large, is replaced by the last file.
		if (index < 0 || index >= files.size()) {
			index = files.size() - 1;
		}
		showPicByUrl(context, "file://" + files.get(index).getAbsolutePath());
	}
}
