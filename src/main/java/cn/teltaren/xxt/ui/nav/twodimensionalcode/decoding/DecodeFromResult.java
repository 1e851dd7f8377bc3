/*
 * Reads a QR code from a picture file on disk. decode gets a downscaled bitmap from loadBitmap,
 * copies its pixels into an RGB luminance source, frees the bitmap and asks a MultiFormatReader
 * limited to QR codes for the text. loadBitmap reads the file twice through decodeFile, first for
 * its size, then for the pixels.
 */
package cn.teltaren.xxt.ui.nav.twodimensionalcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 解析图片文件中的二维码
 */
public class DecodeFromResult {

	/**
	 * Pictures are scaled down on loading until their longer side is at most this many pixels.
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * Reads the QR code in the picture at imagePath and returns its text. A file that is no
	 * picture, or a picture without a readable code, throws NotFoundException.
	 */
	public static String decode(String imagePath) throws NotFoundException {
		Bitmap bitmap = loadBitmap(imagePath);
		if (bitmap == null) {
			// A missing or unreadable file is reported like a picture without a code, so callers
			// handle one exception.
			throw NotFoundException.getNotFoundInstance();
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are already copied out, so the bitmap's memory is released before the slower
		// decoding step.
		bitmap.recycle();

		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER makes ZXing search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Result result = new MultiFormatReader().decode(binaryBitmap, hints);
		return result.getText();
	}

	/**
	 * The sample size is the smallest power of two that brings the longer side to MAX_SIDE, e.g.
	 * 4000 px wide gives 4 (1000 px).
	 */
	private static Bitmap loadBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(imagePath, options);
		// If the file could not be measured the size is not positive, the loop is skipped and
		// sampleSize stays 1.
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// e.g. a 2048 px side: 2048 > 1024 doubles the size to 2, then 1024 is not above MAX_SIDE,
		// so the picture loads at exactly 1024 px.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return decodeFile(imagePath, options);
	}

	/**
	 * A file that cannot be read gives null, as BitmapFactory.decodeFile does.
	 */
	private static Bitmap decodeFile(String imagePath, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(imagePath);
			// decodeStream returns null for data that is not a picture; in the bounds-only pass it
			// also returns null but still fills outWidth and outHeight.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
