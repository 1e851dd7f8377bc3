/*
 * Receives text or a single image shared into the app by another app and forwards it to receivers
 * picked in ChooseReceiverActivity. A text share goes straight to the receiver picker and then to
 * shareTXT. An image share first opens PreviewPopup, re-encodes the returned image into the image
 * cache, and then opens the picker. The chosen groups and contacts come back through the static
 * AppContext.appBundle and are posted either as text or, after uploadImage, as image links. The
 * mode field is what links the first intent to the later onActivityResult calls.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.api.ShareApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.ChooseReceiverActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AndroidShareActivity extends BaseActivity implements
		View.OnClickListener {

	
	private TextView title;
	private ImageView btn_back, data_load_empty;

	private Bundle bundle;

	/**
	 * Request code for the receiver picker; onActivityResult's CHOOSE_RECEIVER case routes on it.
	 */
	private static final byte CHOOSE_RECEIVER = 1;// 选择接收者
	/**
	 * Request code for the PreviewPopup step; it is used only for image shares.
	 */
	private static final byte OPEN_SHARE = 6;      //分享第三方
	private ProgressDialog mSendingDialog;
	/**
	 * Set once in initData and read after the receiver picker returns: 1 goes to shareTXT and any
	 * other value to uploadImage. It stays -1 when the intent is not an ACTION_SEND of text or an
	 * image.
	 */
	private int mode = -1;// 模式：1 文字分享，2 图片分享
	/**
	 * Filled from EXTRA_TEXT in text mode and sent later by shareTXT from its background task.
	 */
	String sharedText = "";
	private File mPicFile;
	/**
	 * Files queued for upload by uploadImage; each pass through the OPEN_SHARE result appends one
	 * re-encoded JPEG.
	 */
	private ArrayList<File> mImageFileList = new ArrayList<File>();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_share_activity);
		initClass();
		initView();
		initData();
	}

	/**
	 * Keeps the launching extras; the share payload itself is read from the intent in initData.
	 */
	private void initClass() {
		bundle = getIntent().getExtras();

	}

	private void initView() {
		title = (TextView) this.findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		data_load_empty = (ImageView) this.findViewById(R.id.data_load_empty);
		
		
		btn_back.setOnClickListener(this);

	}

	/**
	 * Chooses the mode from the intent's MIME type, for example "text/plain" gives 1 and
	 * "image/jpeg" gives 2. Any other action or type leaves the screen idle.
	 */
	private void initData() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// startsWith also accepts type parameters, so "text/plain; charset=utf-8" is taken as
			// text.
			if (type.startsWith("text/plain")) {
				mode = 1;
				sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
				Intent intentchoose = new Intent(aContext,ChooseReceiverActivity.class);
				AndroidShareActivity.this.startActivityForResult(intentchoose,CHOOSE_RECEIVER);
			} else if (type.startsWith("image/")) {
				mode = 2;
				Intent intentPick = new Intent(this,PreviewPopup.class);
				// Passes the shared content Uri through unchanged; PreviewPopup is expected to
				// return a file path as the "imagePath" extra.
				intentPick.setData((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
				intentPick.putExtra("openMethod", "share");
				startActivityForResult(intentPick,OPEN_SHARE);
				
				
			}

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	
	
	
	
	
	/**
	 * 页面跳转返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Results other than RESULT_OK, such as a cancelled picker, are ignored and leave the
		// activity open with nothing sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_RECEIVER:
				// The picker hands its selection over through a shared static bundle rather than
				// the result intent. It is removed right after reading so that a later picker run
				// cannot see stale entries.
				@SuppressWarnings("unchecked")
				List<ContactSelecter> mGroupSelecterList = (List<ContactSelecter>) AppContext.appBundle
						.get("groupSelecterList");
				AppContext.appBundle
						.remove("groupSelecterList");
				ArrayList<ContactGroup> groupList = new ArrayList<ContactGroup>();
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				for (ContactSelecter selecter : mGroupSelecterList) {
					// A fully selected group is sent as one group id and type instead of its
					// members. Partly selected groups send only the chosen contacts, copying just
					// id, name and type.
					if (selecter.isSelectedAll()) {
						ContactGroup cg = new ContactGroup();
						cg.setGroupId(selecter.getGroup().getGroupId());
						cg.setGroupType(selecter.getGroup().getGroupType());
						groupList.add(cg);
					} else {
						
						if (selecter.getSelectedContacts() != null) {
							for (Contact contactItem : selecter
									.getSelectedContacts()) {
								Contact contact = new Contact();
								contact.setContactId(contactItem
										.getContactId());
								contact.setContactName(contactItem
										.getContactName());
								contact.setContactType(contactItem
										.getContactType());
								
								contactList.add(contact);
							}
						}
					}
				}
				// The server request receives both lists under these keys; either list may be
				// empty.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("groupIdsItem", groupList);
				params.put("receiverIdsItem", contactList);
				if (mode == 1) {
					shareTXT(params);
				} else {
					uploadImage(params);
				}
				break;

			case OPEN_SHARE:
				
				String imagePath = null;
				if(data != null){
					imagePath = data.getStringExtra("imagePath");
					mPicFile = new File(imagePath);
				}
				if(mPicFile != null && mPicFile.exists()){
					// Decodes a downsampled copy, at most about 400x600 as requested, so large
					// photos do not have to be loaded at full size.
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(imagePath, 400,600);
					if (bitmap != null) {
						int size = 0;
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
							size = baos.toByteArray().length / 1024;
							baos.close();
							// The cache file is named from the current time, so two images
							// re-encoded within the same time unit would map to the same file.
							String mPicName = DateUtil.getCurrentTime() + ".jpg";
							File mPicFile = new File(FileManager.getImageCachePath(aContext), mPicName);
							// The cached copy is a JPEG re-encoded at quality 75, and that copy,
							// not the source file, is what gets uploaded.
							mPicFile.createNewFile();
							
							FileOutputStream fos = new FileOutputStream(mPicFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
							fos.flush();
							fos.close();
							
							if (mImageFileList == null) {
								mImageFileList = new ArrayList<File>();
							}
							mImageFileList.add(mPicFile);
							
							// The receiver picker is opened only after the image has been cached.
							// An IOException shows a toast and never reaches the picker.
							Intent intentchoose = new Intent(aContext,ChooseReceiverActivity.class);
							AndroidShareActivity.this.startActivityForResult(intentchoose,CHOOSE_RECEIVER);
							
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(this, "图片获取失败，请检查网络连接后重试", Toast.LENGTH_LONG).show();
					}
					
				}
				
				break;
			default:
				break;
			}
		}
	}

	
	// 上传图片
		private void uploadImage(final Map<String,Object> params) {
			// Uploads every queued file to a URL built from the role's area, userId and userType.
			// Each per-file server reply is parsed into an Image holding the original and
			// thumbnail addresses, and shareImage is called only when at least one reply was
			// parsed.
			try {
				String url = "http://203.0.113.10:3005/mobile/pull/V2/upload//msg/"
						+ currentRole.getAreaAbb() + "/" + userId + "/" + userType;
				
				AsyncFileLoader.uploadFileList(aContext, url, mImageFileList,
						new AsyncFileLoader.FileListUploaderCallBack() {

							@Override
							public void uploadSuccess(List<File> fileList,
									Map<File, String> map) {

								// Iterates the reply map rather than fileList, so the order of
								// images follows the map. A single unparseable reply aborts the
								// whole share.
								Set<File> key = map.keySet();
								List<Image> images = new ArrayList<Image>();
								try {
									for (File f : key) {
										
										String result = map.get(f);
										UploadImageResponse uploadImageResponse = HttpManager
												.jsonParse(result,UploadImageResponse.class);
										Image img = new Image();
										img.setOriginal(uploadImageResponse
												.getOriginal());
										img.setThumb(uploadImageResponse
												.getThumb());
										images.add(img);
									}

									if (images.size() != 0) {
										shareImage(params, images);
									}
								} catch (AppException e) {
									e.printStackTrace();
									if (mSendingDialog != null) {
										mSendingDialog.dismiss();
									}
									UIUtil.showToast(
											aContext,
											"图片上传失败，请检查网络连接后重试");
								}

							}
						// On upload failure nothing is retried and the activity stays open after
						// the toast.
						@Override
							public void uploadFailed(List<File> fileList,
									Map<File, String> map) {
								if (mSendingDialog != null) {
									mSendingDialog.dismiss();
								}
								UIUtil.showToast(
										aContext,
										"图片上传失败，请检查网络连接后重试");

							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		

	/**
	 * Shows a non-cancelable progress dialog and posts the text on an AsyncTask. The result comes
	 * back as a Message (what 1 for success, -1 for an AppException) to a Handler on the UI
	 * thread, which dismisses the dialog and finishes the activity in both cases.
	 */
	private void shareTXT(final Map<String, Object> params) {
		mSendingDialog = ProgressDialog.show(this, null, "正在分享...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse obj = (BaseResponse) msg.obj;
					UIUtil.showToast(aContext, "分享成功");
					finish();
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
					finish();
				}
			}
		};

		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				String responseBody;
				try {
					responseBody = ShareApi.androidShareTXTRequest(aContext,
							params, sharedText,currentRole.getUserName());
					BaseResponse response = HttpManager.jsonParse(responseBody,
							BaseResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					// Sending in finally means exactly one message goes out even though the catch
					// branch returns early.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	

	
	
	/**
	 * 分享图片
	 */
	private void shareImage(final Map<String, Object> params,
			final List<Image> image) {
		// Same flow as shareTXT, but it sends the uploaded Image list instead of sharedText; it is
		// called from the upload callback.
		mSendingDialog = ProgressDialog.show(this, null, "正在分享...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse obj = (BaseResponse) msg.obj;
					UIUtil.showToast(aContext, "分享成功");
					finish();
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
					finish();
				}
			}
		};

		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				String responseBody;
				try {
					responseBody = ShareApi.androidShareImageRequest(aContext,
							params, image,currentRole.getUserName());
					BaseResponse response = HttpManager.jsonParse(responseBody,
							BaseResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	
}
