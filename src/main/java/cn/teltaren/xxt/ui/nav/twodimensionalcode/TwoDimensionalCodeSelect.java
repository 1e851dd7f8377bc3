/*
 * Lets the user pick an image from the gallery and passes the code decoded from it on to
 * TwoDimensionalCode. onCreate opens the picker at once without setting a layout. onActivityResult
 * turns the returned content URI into a file path, decodes the image at that path, and starts the
 * result screen with the decoded text under the "code" extra before closing itself.
 */
package cn.teltaren.xxt.ui.nav.twodimensionalcode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import cn.teltaren.xxt.ui.nav.twodimensionalcode.decoding.DecodeFromResult;

/**
 * 从相册选择二维码的界面
 */
public class TwoDimensionalCodeSelect extends Activity {
	
	
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int FROM_ALBUM = 102;
	private static final String TAG = "decode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentPick = new Intent(Intent.ACTION_PICK, null);
		intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intentPick, FROM_ALBUM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		
		case FROM_ALBUM:
			try {
				// 解析从相册返回的二维码信息，并获取返回结果（加密后的字符串）
				if (data == null || data.getData() == null) {
					finish();
					return;
				}
				Uri uri = data.getData();
				// 查询数据库以获取图片信息
				String[] proj = { MediaStore.Images.Media.DATA };
				// Only the file path column is requested; the first row holds the chosen image.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				// 获得用户选择的图片的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移动至开头
				cursor.moveToFirst();
				// 最后根据索引值获取信息
				String path = cursor.getString(column_index);
				//解析二维码
				String resultStrEncode = DecodeFromResult.decode(path);
				//获取加密后的字符串，启动result结果显示界面
				Intent intent = new Intent(TwoDimensionalCodeSelect.this, TwoDimensionalCode.class);
				intent.putExtra("code", resultStrEncode);
				Log.d(TAG, "正在启用新Activity显示");
				startActivity(intent);
				finish();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, "请重新选择...", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请重新选择...", Toast.LENGTH_LONG).show();
			}
			break;
		
		// Any other request code just closes the screen.
		default:
			try {
				finish();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, "请重新选择...", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请重新选择...", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
}
