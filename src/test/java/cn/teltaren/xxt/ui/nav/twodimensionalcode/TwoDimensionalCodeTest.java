/*
 * Checks that picking a gallery picture on the code screen decodes a QR code in it and opens the
 * decoded text in a web view. It also checks that a picture without a code keeps the screen open
 * with a prompt to pick again. picture renders a test image to a PNG file, and pick registers that
 * file in a fake media store and returns the picker result the screen asked for. Each test then
 * reads what the screen did next.
 */
package cn.teltaren.xxt.ui.nav.twodimensionalcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.classalbum.ClassAlbumListActivityTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics keep the pixels that setPixel writes and compress encodes, which the screen's
 * decoder reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoDimensionalCodeTest {

	static String picture(String name, String text) throws Exception {
		// A 240-pixel white square with the 200-pixel code drawn 20 pixels in from each edge,
		// leaving a white margin around it; with null text the image stays blank.
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					if (m.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK);
				}
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	static Activity pick(String path) {
		// The gallery's media store, as the picker's result is looked up: the picked picture's file.
		ClassAlbumListActivityTest.Media.rows.clear();
		ClassAlbumListActivityTest.Media.rows.add(new Object[] {7, path, "相册"});
		// Registered under the media authority, so the content URI ending in 7 below resolves to
		// the row with id 7 and its file path.
		Robolectric.buildContentProvider(ClassAlbumListActivityTest.Media.class).create(MediaStore.AUTHORITY);
		TwoDimensionalCodeSelect select = Robolectric.buildActivity(TwoDimensionalCodeSelect.class).setup().get();
		ShadowActivity shadow = shadowOf(select);
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Robolectric runs no picker, so the result a gallery would return is delivered here:
		// RESULT_OK and the image's content URI.
		shadow.receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		return select;
	}

	@Test
	public void aPickedQrCodeOpensInTheWebView() throws Exception {
		// The shadow WebView records the URL rather than fetching it, so the address only has to
		// come through encoding and decoding unchanged.
		String text = "http://127.0.0.1:1/qr/page?id=7";
		Activity select = pick(picture("qr.png", text));
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(TwoDimensionalCode.class.getName(), next.getComponent().getClassName());
		assertEquals(text, next.getStringExtra("code"));
		TwoDimensionalCode result = Robolectric.buildActivity(TwoDimensionalCode.class, next).setup().get();
		assertEquals(text, shadowOf((WebView) result.findViewById(R.id.two_dimensional_code_webview)).getLastLoadedUrl());
	}

	@Test
	public void aPictureWithoutACodeAsksToPickAgain() throws Exception {
		Activity select = pick(picture("blank.png", null));
		assertEquals(null, shadowOf(select).getNextStartedActivity());
		assertEquals("请重新选择...", ShadowToast.getTextOfLatestToast());
		assertTrue(!select.isFinishing());
	}
}
