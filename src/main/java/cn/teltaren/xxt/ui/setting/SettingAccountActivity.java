/*
 * Lets the signed-in user replace their avatar: a tap on the avatar row opens SelectPicPopup,
 * whose callback starts the camera or the gallery, and onActivityResult sends the chosen picture
 * through a crop step. The cropped bitmap is rounded, shown, and written to a JPEG in the image
 * cache held by mProfile. submit uploads that file, then sendConent sends the returned original
 * and thumbnail addresses to the account API. Only on success are the role and chat-message
 * tables, currentRole and the image caches updated and the screen closed. mProfile stays null
 * until a crop is saved, which is how submit knows nothing changed.
 */
package cn.teltaren.xxt.ui.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.SettingAccountResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SettingAccountActivity extends BaseActivity implements
		View.OnClickListener, SelectPicPopup.OnSelectPicClickCallBack {

	private static final String TAG = SettingAccountActivity.class
			.getSimpleName();

	// 定义组件
	private ImageView setting_account_btn_back;
	private Button setting_account_btn_submit;
	private LinearLayout setting_item_layout_01;

	private ProgressDialog mSendingDialog;

	private TextView setting_account_nick_name, setting_account_username,
			setting_account_usertype;

	private ImageView setting_account_profile;

	/**
	 * Request codes for startActivityForResult; both FROM_CAMERA and FROM_ALBUM lead on to a
	 * CROP_IMAGE request, and only the crop result produces a file.
	 */
	private static final int FROM_NONE = 100;
	private static final int FROM_CAMERA = 101;
	private static final int FROM_ALBUM = 102;
	private static final int CROP_IMAGE = 103;

	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String IMAGE_NAME = "temp.jpg";

	// 存储头像文件
	private File mProfile;
	/**
	 * Static, so it is shared across instances; initView points it at temp.jpg in the image cache,
	 * and the capture branch deletes any existing copy before opening the camera.
	 */
	private static File mPicFile;
	private Bitmap personBitmap;

	/**
	 * Written by the worker thread in sendConent; the Handler decides success from msg.what, not
	 * from this field.
	 */
	private SettingAccountResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_activity);
		initView();
	}

	/**
	 * 初始化数据
	 */
	public void initView() {
		mPicFile = new File(FileManager.getImageCachePath(aContext), IMAGE_NAME);

		setting_account_btn_back = (ImageView) findViewById(R.id.setting_account_btn_back);
		setting_account_btn_back.setOnClickListener(this);
		setting_account_btn_submit = (Button) findViewById(R.id.setting_account_btn_submit);
		setting_account_btn_submit.setOnClickListener(this);
		setting_item_layout_01 = (LinearLayout) findViewById(R.id.setting_item_layout_01);
		setting_item_layout_01.setOnClickListener(this);
		// Registers this activity as a static callback on SelectPicPopup, so the popup activity
		// started from onClick reports its button presses back here.
		SelectPicPopup.setClickCallBack(this);

		setting_account_profile = (ImageView) findViewById(R.id.setting_account_profile);

		setting_account_usertype = (TextView) findViewById(R.id.setting_account_usertype);
		// User types 1, 2 and 3 map to the teacher, parent and student labels; any other value
		// leaves the label as the layout set it.
		switch (currentRole.getUserType()) {
		case 1:
			setting_account_usertype.setText("教师用户");
			break;
		case 2:
			setting_account_usertype.setText("家长用户");
			break;
		case 3:
			setting_account_usertype.setText("学生用户");
			break;
		default:
			break;
		}

		setting_account_username = (TextView) findViewById(R.id.setting_account_username);
		setting_account_username.setText(currentRole.getAccount());

		setting_account_nick_name = (TextView) findViewById(R.id.setting_account_nick_name);
		setting_account_nick_name.setText(currentRole.getUserName());

		DisplayImageOptions options = ImageUtil
				.getAvatarDisplayImageOptions();
		imageLoader.displayImage(currentRole.getAvatarThumb(),
				setting_account_profile, options);

	}

	public void submit() {
		String userName = setting_account_nick_name.getText().toString();
		// The nickname is not part of the request built in sendConent; this check only stops the
		// submit when the displayed name is empty.
		if (StringUtil.isEmpty(userName)) {
			UIUtil.showToast(aContext, "请输入昵称");
			return;
		}

		// Null until addPic has saved a crop, so without a new picture nothing is sent.
		if (mProfile == null) {
			UIUtil.showToast(aContext, "个人信息未作修改");
			return;
		}

		// Dismissed by the upload failure callback, by a parse error of the upload reply, or later
		// by sendConent's Handler.
		mSendingDialog = ProgressDialog.show(aContext, null, "正在提交数据……");

		// The path ends with currentRole's area abbreviation, then userId and userType, each
		// separated by a slash.
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload//userpic/"
				+ currentRole.getAreaAbb() + "/" + userId + "/" + userType;

		
		AsyncFileLoader.uploadFile(aContext, url, mProfile,
				new AsyncFileLoader.FileUploaderCallBack() {

					@Override
					public void uploadSuccess(File file, String responseBody) {
						try {
							Log.d("uploadSuccess", "uploadSuccess");
							UploadImageResponse uploadImageResponse = HttpManager
									.jsonParse(responseBody,
											UploadImageResponse.class);
							String avatar = uploadImageResponse.getOriginal();
							String avatarThumb = uploadImageResponse.getThumb();
							// The account update starts only after the image server has returned
							// both addresses, so the profile is changed only after the upload has
							// succeeded.
							sendConent(avatar, avatarThumb);
						} catch (AppException e) {
							mSendingDialog.dismiss();
							e.printStackTrace();
							UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
						}
					}

					@Override
					public void uploadFailed(File file) {
						mSendingDialog.dismiss();
						UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
					}
				});

	}

	/**
	 * Sends only avatar and avatarThumb. On success the new addresses go to RoleDao first, then
	 * into currentRole, and only then to the chat-message table, because updateSelfAvatarThumb
	 * receives currentRole and so needs its fields already updated.
	 */
	private void sendConent(final String avatar, final String avatarThumb) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("avatar", avatar);
		params.put("avatarThumb", avatarThumb);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					Toast.makeText(aContext, "个人信息修改成功",
							Toast.LENGTH_SHORT).show();
					// 更新联系人数据库avatarThumb字段
					RoleDao roleDao = new RoleDao(aContext);
					roleDao.updateAvatarThumb(avatar, avatarThumb, userId,
							userType);
					currentRole.setAvatar(avatar);
					currentRole.setAvatarThumb(avatarThumb);

					// 更新消息数据库selfAvatarThumb字段
					ChatMessageDao chatMessageDao = new ChatMessageDao(aContext);
					chatMessageDao.updateSelfAvatarThumb(currentRole, userId,
							userType);

					// Both caches are cleared so that views showing the avatar load it again
					// rather than from memory or disk.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();

					finish();

				} else {
					AppException.makeToast(aContext,
							(AppException) msg.obj);
				}
			};
		};
		new AsyncTask<Object, Void, Object>() {            	
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody = LoginApi
							.settingAccountRequest(aContext, params);
					response = HttpManager.jsonParse(
							responseBody, SettingAccountResponse.class);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Sending in finally makes the Handler run after a reply or an AppException,
					// so the dialog is dismissed either way.
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_account_btn_back:
			finish();
			break;
		case R.id.setting_account_btn_submit: 
			submit();
			break;
		case R.id.setting_item_layout_01:
			startActivity(new Intent(aContext, SelectPicPopup.class));
			break;
		default:
			break;
		}

	}

	// 选择
	@Override
	public void onSelectPicClickListener(View v) {
		// Called through the static callback from SelectPicPopup with the pressed button; any
		// other id is ignored.
		switch (v.getId()) {
		// 拍照
		case R.id.alert_dialog_btn_capture:
			// 然后调用系统的拍照功能
			if (mPicFile.exists()) {
				mPicFile.delete(); // 如果存在拍照上一次产生的图片，删除掉
			}
			Intent intentCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			startActivityForResult(intentCapture, FROM_CAMERA);
			break;
		// 从相册中选取
		case R.id.alert_dialog_btn_pick:
			Intent intentPick = new Intent();
			intentPick.setAction(Intent.ACTION_PICK);
			intentPick.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(intentPick, FROM_ALBUM);
			break;
		}
	}

	// 选择成功后回传的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// 拍照回传
		case FROM_CAMERA:
			Intent intent;
			Uri u = null;
			// Some camera apps return a Uri and others only a small bitmap in the "data" extra;
			// both are passed to a crop intent. With null data the method returns before reaching
			// super.onActivityResult.
			if (data != null) {
				try {
					u = data.getData();
					if (u == null) {
						Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
						intent = IntentUtil.getCropImageIntent(bitmap);
						startActivityForResult(intent, CROP_IMAGE);
					}else {
						try {
							intent = IntentUtil.getCropImageIntent(u);
							startActivityForResult(intent, CROP_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					UIUtil.showToast(aContext,"您选中的图片太大，请使用较小的图片");
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.showToast(aContext,"获取头像失败");
				}
			} else {
				return;
			}

			break;
		// A cancelled pick yields null data; the resulting error is caught by the Throwable
		// handler and only logged.
		case FROM_ALBUM:
			Uri uri = null;
			try {
				uri = data.getData();
				intent = IntentUtil.getCropImageIntent(uri);
				startActivityForResult(intent, CROP_IMAGE);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case CROP_IMAGE:
			try {
				// When data is null, personBitmap still holds any earlier crop, and that bitmap is
				// processed again.
				if (data != null) {
					personBitmap = (Bitmap) data.getParcelableExtra("data");
				}
				if (personBitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					personBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					// The size in kilobytes comes from a quality-80 JPEG made before rounding,
					// using integer division: for example, 40960 compressed bytes gives 40.
					int size = stream.toByteArray().length / 1024;
					// Rounding comes after the measurement, so the preview and the saved file are
					// both the round version.
					personBitmap = ImageUtil.toRoundBitmap(personBitmap);

					addPic(personBitmap, size);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				UIUtil.showToast(aContext,"您选中的图片太大，请使用较小的图片");
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.showToast(aContext,"获取头像失败");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 显示头像并保存到缓存文件
	private void addPic(Bitmap bitmap, int size) {
		setting_account_profile.setImageBitmap(bitmap);
		// Named from the current time so each crop gets its own cache file; setting mProfile also
		// marks the avatar as changed for submit.
		String fileName = DateUtil.getCurrentTime() + ".jpg";
		mProfile = new File(FileManager.getImageCachePath(aContext) + fileName);
		try {
			mProfile.createNewFile();
			FileOutputStream out = new FileOutputStream(mProfile);
			// Saved at quality 100, unlike the quality-80 copy that was only used to measure the
			// size.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			UIUtil.showToast(aContext, "头像保存失败，请重试");
		}
	}

	@Override
	protected void onDestroy() {		
		// Removes the last saved crop file and frees the last cropped bitmap when the screen
		// closes, whether or not it was submitted.
		if(mProfile!=null&&mProfile.exists()){
			mProfile.delete();
		}
		if(personBitmap!=null&&!personBitmap.isRecycled()){
			personBitmap.recycle();
		}
		super.onDestroy();
	}

}
