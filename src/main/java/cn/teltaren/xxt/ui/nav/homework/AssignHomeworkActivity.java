/*
 * Builds a screen for publishing a homework item: it loads class and subject lists into two
 * spinners, lets the user attach one picture, then validates and sends the item. Picture picking
 * goes through PreviewPopup, and the returned path ends up in addPicToLayout, which stores a
 * compressed copy in mImageFileList. On send, sendTxtContent fills a parameter map. uploadImage
 * adds the uploaded picture's addresses to that map when a picture exists, and assignHomework then
 * posts the map on a background task and reports back through a Handler. The back and send buttons
 * are made unclickable while a send is in flight and re-enabled on each ending path.
 */
package cn.teltaren.xxt.ui.nav.homework;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.HomeWorkApi;
import cn.teltaren.xxt.net.response.HomeworkAssignResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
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

public class AssignHomeworkActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = AssignHomeworkActivity.class.getSimpleName();
	private static final int MAX_WORD_NUM = 250;
	/**
	 * onClick refuses to open the picker once layoutAddPics already holds this many child views,
	 * so with 1 a second picture is rejected.
	 */
	private static final int MAX_PIC_NUM = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; OPEN_ALBUM
	 * and OPEN_CAMERA share one branch.
	 */
	private static final byte OPEN_ALBUM = 0x03;
	private static final byte OPEN_CAMERA = 0x04;
	
	private static final byte PHOTO_CAPTURE = 0x05;
	
	/**
	 * Result code handed to the caller whenever the server replied and the screen closes.
	 */
	private static final int ASSIGN_SUCCESS = 3;	
	
	private ImageView back_btn;
	private Button btnSend;
	private LinearLayout btnAddPic;
	private LinearLayout layoutAddPics;
	private EditText Homework_content;
	/**
	 * Last picture file returned by the picker; onDestroy deletes it if it still exists.
	 */
	private File mPicFile;
	private Uri imageUri;
	
	/**
	 * Written on the background thread in doInBackground and read in handleMessage only after a
	 * what == 1 message, so the message hand-off orders the write before the read.
	 */
	private HomeworkAssignResponse response;
	private ProgressDialog mSendingDialog;
	
	private Spinner classSpinner;
	private Spinner subjectSpinner;
	/**
	 * Positions into classlist and subjectlist, or -1 while the matching spinner has reported no
	 * selection; sendTxtContent refuses to send on -1.
	 */
	int classIndex;
	int subjectIndex;
	
	List<Subject> subjectlist;
	List<String> subjectStr;
	
	List<ClassItem> classlist;
	List<String> classStr;
	
	private ArrayList<File>      mAudioFileList       = new ArrayList<File>();
	/**
	 * Holds the JPEG copies written by addPicToLayout; whether it is empty decides if sending
	 * uploads a picture first.
	 */
	private ArrayList<File> mImageFileList = new ArrayList<File>();
	
	private AsyncTask assignHomeworkAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_homework_activity);
		
		initView();
		loadData();
	}
	
	private void initView(){
		back_btn = (ImageView) this.findViewById(R.id.assign_homework_btn_back);
		back_btn.setOnClickListener(this);
		btnSend = (Button)this.findViewById(R.id.assign_homework_btn_new);	
		btnSend.setOnClickListener(this);
		
		Homework_content = (EditText)this.findViewById(R.id.assign_homework_edit_content);
		// Returns false so the EditText still handles the touch itself; only the skin is switched
		// on press and release.
		Homework_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
					
				default:
					break;
				}
				return false;
			}
		});
		
		btnAddPic = (LinearLayout)this.findViewById(R.id.assign_homework_add_pic_button);
		btnAddPic.setOnClickListener(this);
		
		layoutAddPics = (LinearLayout)this.findViewById(R.id.add_image_layout);	
		
		classIndex = -1;
		subjectIndex = -1;
		subjectlist = new ArrayList<Subject>();
		subjectStr = new ArrayList<String>();
		classlist = new ArrayList<ClassItem>();
		classStr = new ArrayList<String>();
		classSpinner = (Spinner) this.findViewById(R.id.assign_homework_spinner_class);
		subjectSpinner = (Spinner) this.findViewById(R.id.assign_homework_spinner_subject);

	}
	
	/**
	 * Issues two independent requests; each success appends names in the same order as the items,
	 * so a spinner position indexes classlist or subjectlist directly.
	 */
	void loadData(){
		
		// 获取班级列表
		TeacherHelper.getClassList(aContext,userId, userType,
						new TeacherHelper.AjaxHttpRequestListener<ClassItem>() {

							@Override
							public void requestSuccess(List<ClassItem> classList) {

								classlist.addAll(classList);
								for (ClassItem c : classlist) 
									classStr.add(c.getName());

								// The adapter is built only after the data arrives; if the request
								// fails the spinner stays empty and classIndex stays -1.
								setClassSpinner();

							}

							@Override
							public void requestFailed(String errorMessage) {
								UIUtil.showToast(aContext, "班级列表加载失败，请稍后再试");
							}
						});
		

		// 获取科目列表
		TeacherHelper.getSubjectList(aContext,userId, userType,
						new TeacherHelper.AjaxHttpRequestListener<Subject>() {

							@Override
							public void requestSuccess(List<Subject> subList) {
								subjectlist.addAll(subList);
								for (Subject c : subjectlist) 
									subjectStr.add(c.getName());

								setSubjectSpinner();

							}

							@Override
							public void requestFailed(String errorMessage) {
								UIUtil.showToast(aContext, "课程列表加载失败，请稍后再试");
							}
						});
	}
	
	/**
	 * Binds classStr to the class spinner and records the chosen position; with an empty list no
	 * selection is reported and sending stays blocked.
	 */
	void setClassSpinner() {
		final ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(
				this,
				R.layout.public_spinner_item, 
				classStr); 

		
		classAdapter.setDropDownViewResource(R.layout.public_spinner_item);

		classSpinner.setAdapter(classAdapter);
			
		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					classIndex = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}
	
	/**
	 * Same wiring as setClassSpinner, but for subjectStr and subjectIndex.
	 */
	void setSubjectSpinner() {

		final ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(
				this, 
				R.layout.public_spinner_item,
				this.subjectStr); 

		// 设置样式
		classAdapter.setDropDownViewResource(R.layout.public_spinner_item);

		// 开始时，显示列表中的第一项
		subjectSpinner.setAdapter(classAdapter);

		subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					subjectIndex = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.assign_homework_btn_back){
			KeyboardUtility.closeKeyboard(this);
			finish();
		}else if(v.getId()==R.id.assign_homework_add_pic_button){
			// Each attached picture adds exactly one child view, so the child count is the picture
			// count.
			if (layoutAddPics.getChildCount() >= MAX_PIC_NUM) {
				
					UIUtil.showToast(aContext, "一次只可发一张图片");
			
				
			} else {
				KeyboardUtility.closeKeyboard(this);
				Intent intentCapture = new Intent(this, PreviewPopup.class);
				// The popup reports the chosen picture back through the "imagePath" extra, read in
				// onActivityResult.
				intentCapture.putExtra("openMethod", "camera");
				startActivityForResult(intentCapture, OPEN_CAMERA);
			}
		}else if(v.getId()==R.id.assign_homework_btn_new){
			// The back button is disabled before validation; sendTxtContent re-enables it on every
			// early return, and the upload and assign paths re-enable it when they finish.
			back_btn.setClickable(false);
			sendTxtContent();
		}
		
	}
	
	/**
	 * Uploads mImageFileList, parses each file's JSON reply into an Image, copies the first
	 * image's original and thumb addresses into params, and continues with assignHomework, so the
	 * final request carries both the text and the picture.
	 */
	private void uploadImage(final Map<String, Object> params) {
		Log.d(TAG, "图片语音");
		// The path ends with the current role's area abbreviation, the user id and the user type.
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload/homework/" + this.currentRole.getAreaAbb() + "/" + userId + "/" +userType;
		AsyncFileLoader.uploadFileList(aContext, url, mImageFileList,
				new AsyncFileLoader.FileListUploaderCallBack() {

					@Override
					public void uploadSuccess(List<File> fileList,Map<File, String> responseMap) {
						Set<File> fileSet = responseMap.keySet();
						List<Image> images = new ArrayList<Image>();
						try {
							for (File f : fileSet) {
								String jsonString = responseMap.get(f);
								UploadImageResponse uploadImageResponse = HttpManager.jsonParse(jsonString,	UploadImageResponse.class);
								Image img = new Image();
								img.setOriginal(uploadImageResponse.getOriginal());
								img.setThumb(uploadImageResponse.getThumb());
								images.add(img);
							}
							params.put("original", images.get(0).getOriginal());
							params.put("thumb", images.get(0).getThumb());
							
							assignHomework(params);

						} catch (AppException e) {
							e.printStackTrace();
							back_btn.setClickable(true);
							btnSend.setClickable(true);
							mSendingDialog.dismiss();
							UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
						}
					}

					@Override
					public void uploadFailed(List<File> fileList,Map<File, String> responseMap) {
						back_btn.setClickable(true);
						btnSend.setClickable(true);
						mSendingDialog.dismiss();
						UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
					}
				});

	}

	
	/**
	 * The Handler binds to the Looper of the thread that calls this method, and handleMessage runs
	 * the UI work there.
	 */
	private void assignHomework(final Map<String, Object> params){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				back_btn.setClickable(true);
				btnSend.setClickable(true);
				mSendingDialog.cancel();
				// what == 1 means a reply was received and parsed; the screen then closes whatever
				// the result state is. On -1 the AppException travels in msg.obj, and the screen
				// stays open for a retry.
				if (msg.what == 1) {
					if (response.getResultState() == ResultState.SUCCESS) {						
						UIUtil.showToast(aContext, "作业发布成功，短信已发送" );
					} else {
						String msgInfo = response.getResultMsg();
						Toast.makeText(aContext, msgInfo, Toast.LENGTH_LONG)
								.show();
					}
					setResult(ASSIGN_SUCCESS);
					finish();											
				} else {
					AppException e = (AppException) msg.obj;
					AppException.makeToast(AssignHomeworkActivity.this.aContext,
							e);
				}
			}
		};
		assignHomeworkAsyncTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... args) {
				// The message is taken from this handler, so sendMessage delivers it to
				// handleMessage above.
				Message msg = handler.obtainMessage();
				try {
					String responseBody = HomeWorkApi.assignHomeworkRequest(aContext,params);
					response = HttpManager.jsonParse(responseBody, HomeworkAssignResponse.class);
					msg.what = 1;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
				return null;
			}
		};
		assignHomeworkAsyncTask.execute();
	}
	
	
	/**
	 * Checks run in order (class, subject, then content) before any network work starts; each
	 * failure shows a toast and re-enables the back button.
	 */
	private void sendTxtContent() {
		Map<String,Object> params = new HashMap<String, Object>();
		if (classIndex == -1) {
			UIUtil.showToast(aContext, "请选择班级");
			back_btn.setClickable(true);
			return;
		}
		
		if (subjectIndex == -1) {
			UIUtil.showToast(aContext, "请选择课程");
			back_btn.setClickable(true);
			return;
		}
		
		// Both spinners list names in list order, so a position maps straight to its item's id.
		int classId = classlist.get(classIndex).getId();
		int subjectId = subjectlist.get(subjectIndex).getId();
		
		params.put("classId", classId);
		params.put("subjectId", subjectId);
		
		boolean haspic = false;
		if (mImageFileList != null && !mImageFileList.isEmpty()) {
			haspic = true;
		}
		
		String content = Homework_content.getText().toString();
		
		// Blank text is allowed only with a picture attached; for example, an empty box plus one
		// picture passes, and an empty box alone stops here.
		if (StringUtil.isEmpty(content) && !haspic) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			back_btn.setClickable(true);
			return;
		}

		String contentStr = content;
		
		params.put("content", contentStr);
		btnSend.setClickable(false);
		// The last two arguments make the dialog indeterminate and cancelable; the upload and
		// assign paths close it.
		mSendingDialog = ProgressDialog.show(this, null, "作业发布中", true, true);			
		
		if (haspic)
			uploadImage(params);
		else 
			assignHomework(params);		
	}
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, only logs and adds nothing.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
		} else
			switch (requestCode) {
			case OPEN_ALBUM:
			case OPEN_CAMERA: {
				String imagePath = null;
				if (data != null) {
					imagePath = data.getStringExtra("imagePath");
					mPicFile = new File(imagePath);
				}
				if (mPicFile != null && mPicFile.exists()) {
					// The file is decoded with 400 and 600 as the target size; a null bitmap shows
					// a toast instead of adding a preview.
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(imagePath, 400, 600);
					if (bitmap != null) {
						addPicToLayout(bitmap);
					} else {
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
				break;
			case PHOTO_CAPTURE: {
				if (mPicFile.exists()) {
					String picPath = imageUri.getPath();
					Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(picPath, 400, 600);
					if (temp != null) {
					} else {
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
				break;
			default:
				break;
			}
		
	}
	
	/**
	 * Compresses the bitmap as JPEG at quality 75 twice: once in memory to measure its size in KB
	 * (integer division, so 153600 bytes shows as 150k), and once into a cache file named from the
	 * current time, which is added to mImageFileList.
	 */
	private void addPicToLayout(Bitmap bitmap) {
		int size = 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			size = baos.toByteArray().length / 1024;
			baos.close();
			String fileName = DateUtil.getCurrentTime() + ".jpg";
			File file = new File(FileManager.getImageCachePath(aContext),fileName);
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			if (mImageFileList == null) {
				mImageFileList = new ArrayList<File>();
			}
			mImageFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
		}

		// The preview is added even when the file write above failed; in that case no file reaches
		// mImageFileList.
		View layout = LayoutInflater.from(this).inflate(R.layout.message_add_pic_item, null);

		ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
		img.setImageBitmap(ImageUtil.zoomBitmapByFitCenter(bitmap, 100, 100));
		// The bitmap is recycled once the 100x100 thumbnail exists, so the caller must not use it
		// after this call.
		bitmap.recycle();

		TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(size + "k");

		// The content description holds the child's index, starting at 0 for the first preview.
		layout.setContentDescription(layoutAddPics.getChildCount() + "");

		layoutAddPics.addView(layout);

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file list rides on the tapped view's tag so showMessagePicByDrawable can
				// reach it.
				v.setTag(AssignHomeworkActivity.this.mImageFileList);
				ImageUtil.showMessagePicByDrawable(aContext, v);
			}

		});

	}
	

	/**
	 * Deletes any existing files in the audio and image lists; the lists themselves are left
	 * unchanged.
	 */
	private void clearTempFile() {
		if (mAudioFileList != null && !mAudioFileList.isEmpty()) {
			for (File file : mAudioFileList) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		if (mImageFileList != null && !mImageFileList.isEmpty()) {
			for (File file : mImageFileList) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		if (mPicFile != null && mPicFile.exists()) {
			mPicFile.delete();
		}
		super.onDestroy();
	}
	
}
