/*
 * Lets the user get one photo from the camera, the gallery or a shared URI, preview it, rotate it
 * and return its file path to the caller. onCreate prepares an empty, timestamped JPEG file in the
 * temp directory, then after a short delay launches the source named by the "openMethod" extra.
 * onActivityResult or dealUriData fills that file and shows a downsampled bitmap of it. The file
 * path is the shared state: camera output, gallery copies and rotations all land in it, Confirm
 * returns it as the "imagePath" extra with RESULT_OK, and Cancel deletes it.
 */
package cn.teltaren.xxt.ui.popup;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 从相机或相册选择照片
 * */
public class PreviewPopup extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PreviewPopup";
	private static final int SELECT_FROM_CAMERA = 999;
	private static final int  SELECT_FROM_ALBUM = 888;
	private static final int CROP_IMAGE = 777;
	/**
	 * Bounds passed to decodeSampledBitmapFromFile for the preview bitmap held in the bitmap
	 * field.
	 */
	private static final int imageMaxWidth = 480;
	private static final int imageMaxHeight = 600;
	public static final String OPEN_CAMERA = "camera";
	public static final String OPEN_ALBUM = "album";
	public static final String OPEN_SHARE = "share";
	private ImageView imgBack;		//返回按钮
	private ImageView selectedImage;//显示已选择的图片
	private ImageView cancel;		//取消选择
	private ImageView confirm;		//确定选择
	private ImageView rotateLeft;	//图片向左旋转
	private ImageView rotateRight;	//图片向右旋转
	/**
	 * Stays hidden until an image has been loaded, so the rotate and confirm controls are not
	 * usable before then.
	 */
	private RelativeLayout rlContent;//包裹imageview的布局，操作时确定吧按钮隐藏
	private Uri imageUri;			//选择图片的URI
	private String imagePath;			//选择图片的在手机中的绝对路径
    private Bitmap bitmap;			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_popup);
		initView();
		// Must run before the delayed launch, because the camera intent needs imageUri and a
		// gallery or shared image is copied to imagePath.
		setImageUri();
		final Intent intent = getIntent();
		final String openMethod = intent.getStringExtra("openMethod");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A missing extra defaults to the camera; any other unrecognised string launches
				// nothing and leaves the preview hidden.
				if(openMethod == null){
					Log.i(TAG, "operate == null 默认打开相机");
					getImageFromCamera();
				}else if(OPEN_CAMERA.equals(openMethod)){
					getImageFromCamera();
				}else if(OPEN_ALBUM.equals(openMethod)){
					getImageFromAlbum();
				}else if(OPEN_SHARE.equals(openMethod)){
					// For a share, the image URI arrives as the launching intent's data rather
					// than through onActivityResult.
					dealUriData(intent.getData());
				}
			}
		}, 50);
		
	}
	/**初始化界面元素
	 * */
	public void initView(){
		rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		rlContent.setVisibility(View.GONE);
		imgBack = (ImageView) findViewById(R.id.btn_back);
		selectedImage = (ImageView) findViewById(R.id.sendimage_selected_image);
		cancel = (ImageView) findViewById(R.id.sendimage_canel);
		confirm = (ImageView) findViewById(R.id.sendimage_confirm);
		rotateLeft = (ImageView) findViewById(R.id.rotate_left);
		rotateRight = (ImageView) findViewById(R.id.rotate_right);
		imgBack.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);
	}
	/**通过相机拍照
	 * */
	private void getImageFromCamera() {
		Log.i(TAG,"启动照相机拍照");
		// The intent is built from imageUri, while onActivityResult decodes imagePath; setImageUri
		// derives both from the same File, so they must stay in step.
		Intent cameraIntent = IntentUtil.getOpenCameraIntent(imageUri);
		startActivityForResult(cameraIntent, SELECT_FROM_CAMERA);
	}
	
	/**选择相册图片
	 * */
	private void getImageFromAlbum(){
		Log.i(TAG,"打开相册选择照片");
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_FROM_ALBUM);
	}
	/**初始化URI
	 * */
	private void setImageUri(){
		imagePath = FileManager.getTempPath(aContext);
		// The name is 14 digits from the yyyyMMddHHmmss pattern plus ".jpg"; two calls within the
		// same second name the same file, which is then deleted and recreated empty.
		String imageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";
		File file = new File(imagePath,imageName);
		imagePath =imagePath+File.separator+imageName;
		if(file.exists()){	
			file.delete();
		}	
		try {
		    if (!file.getParentFile().exists()){
		    	file.getParentFile().mkdirs();
		    }
			// Creation failures are only logged; imagePath and imageUri are still assigned.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "imagePath = " + imagePath);

		imageUri = Uri.fromFile(file);
	}
	/**操作结果返回处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled or failed pick closes without setResult, so the caller receives the default
	    // RESULT_CANCELED.
	    if(resultCode != RESULT_OK){
	    	Log.i(TAG, "resultCode != RESULT_OK resultCode = "+resultCode);
	    	finish();
	    }else{
	    	rlContent.setVisibility(View.VISIBLE);
    		if(requestCode == SELECT_FROM_CAMERA){
    			Log.i(TAG, "requestCode == SELECT_FROM_CAMERA");
    			// The camera's output is read back from imagePath and decoded within the 480 by
    			// 600 bounds.
    			bitmap = ImageUtil.decodeSampledBitmapFromFile(imagePath, imageMaxWidth, imageMaxHeight);
    			selectedImage.setImageBitmap(bitmap);
    		}else if(requestCode == SELECT_FROM_ALBUM){
    			dealUriData(data.getData());
    		}
	    }
	}
	/**把URI对应的图片复制到imagePath并显示
	 * */
	private void dealUriData(Uri uri){
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			
			//android多媒体数据库的封装接口
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			
			if(cursor == null){
				UIUtil.showToast(aContext, "照片获取失败");
				finish();
				return;
			}
			//按DATA索引取
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			
			//把游标移动到首位，因为这里的uri对应的只有一张图片
			cursor.moveToFirst();
			String picPath = cursor.getString(column_index);
			// The picture is copied into the temp file, so later rotations and Cancel's delete act
			// on the copy and not the gallery original.
			FileUtil.copyFile(picPath, imagePath);
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.showToast(aContext, "照片获取失败");
			finish();
			return;
		}
		bitmap = ImageUtil.decodeSampledBitmapFromFile(imagePath, imageMaxWidth, imageMaxHeight);
		selectedImage.setImageBitmap(bitmap);
		// Also needed on the share path, which never passes through onActivityResult's show step.
		rlContent.setVisibility(View.VISIBLE);
		
	}
	/**压缩图片分辨率
	 * */
	private void CropCompress() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop",			"true");	//调用系统进行剪切显示框
		intent.putExtra("scale",		true);		//是否保持原始比例
		intent.putExtra("output",		imageUri);
		intent.putExtra("return-data", 	false);
		intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());//输出格式
		intent.putExtra("noFaceDetection", true);					//不采用人脸识别方式
		startActivityForResult(intent, CROP_IMAGE);
	}
	public void onClick(View v){
		if(v.getId() == R.id.btn_back){
			finish();
		}else if(v.getId() == R.id.sendimage_canel){
			// Cancel removes the prepared or copied file; a failed delete is only logged before
			// closing.
			if(imagePath != null){
				try {
					FileUtil.deleteFile(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}else if(v.getId() == R.id.sendimage_confirm){
			if(imagePath == null){
				UIUtil.showToast(this, "未找到对应的图片");
			}else{
				// The launching intent is reused as the result, so its original extras, such as
				// openMethod, come back alongside "imagePath".
				Intent intent = getIntent();
				intent.putExtra("imagePath", imagePath);
				setResult(RESULT_OK, intent);
				finish();
				Log.i(TAG, "正常返回imagePath = "+imagePath);
			}
		}else if(v.getId() == rotateLeft.getId()){
			// Rotates the current preview, shows it, and writes it over imagePath; the saved file
			// therefore holds the rotated preview bitmap, which also becomes the base for the next
			// press.
			Bitmap rotateleft = ImageUtil.rotateImage(bitmap, -90);
			selectedImage.setImageBitmap(rotateleft);
			try {
				ImageUtil.saveBitmapToFile(rotateleft, imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap = rotateleft;
		}else if(v.getId() == rotateRight.getId()){
			Bitmap rotateRight = ImageUtil.rotateImage(bitmap, 90);
			selectedImage.setImageBitmap(rotateRight);
			try {
				ImageUtil.saveBitmapToFile(rotateRight, imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap = rotateRight;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles whichever preview bitmap was last shown or rotated.
		ImageUtil.recycleBitmap(bitmap);
	}
}
