/*
 * Composes and sends a post to a home-school circle: the user types up to 140 characters, picks a
 * circle in a spinner, and attaches images from an album or camera picker and recorded voice
 * clips. Sending runs as an asynchronous chain that fills one shared parameter map. The audio
 * upload, if any, adds "audios", the image upload adds "images", and sendContent adds the circle
 * "type" and posts the map on a background task. A Handler turns the result into UI work.
 * AudioUtility callbacks drive a recording overlay added to the window manager and the play
 * animation on the tapped clip. Text is restored from a saved draft on start and written back as a
 * draft in onDestroy.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleDraft;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.SendMassSMSResponse;
import cn.teltaren.xxt.net.response.UploadAudioResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.classalbum.LocalAlbumAcitvity;
import cn.teltaren.xxt.ui.popup.AudioPopup;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.utils.AudioUtility;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the top-level buttons and as the AudioUtility status listener,
 * so recording and playback events arrive through the callback methods further down.
 */
public class SendDynamicMessageActivity extends BaseActivity implements View.OnClickListener, AudioUtility.AudioStatusListener {

	private static final String TAG = SendDynamicMessageActivity.class.getSimpleName();

	/**
	 * Circle codes sent to the server as the "type" parameter; circleList maps spinner positions
	 * to these values.
	 */
	private static int CLASS_CIRCLE = 1;
	private static int TEACHER_CIRCLE = 2;
	private static int SCHOOL_CIRCLE = 3;
	/**
	 * Result code handed to the caller whenever a send response arrives, whether the server
	 * accepted the post or not.
	 */
	private static int SEND_DYNAMIC_RETURN = 3;
	
	private ImageView btnBack;
	private Spinner spinner; 
	private Button btnSend;
	private Button btnAddPic;
	private Button btnTakePhoto;
	private EditText etContext;
	private TextView tvWordCount;
	private LinearLayout layoutAddPics;
	private LinearLayout layoutAddAudios;
	
	/**
	 * Caps the number of attached images; checked both against picPaths and against the thumbnail
	 * count in layoutAddPics.
	 */
	private static final int MAX_PIC_NUM = 5;
	private static final int MAX_WORD_NUM = 140;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final byte PHOTO_CAPTURE = 5;
	private static final byte OPEN_CAMERA = 4;
	private static final byte OPEN_ALBUM = 3;
	private static final byte OPEN_SHARE = 6;
	private static final int OPEN_LOCAL_ALBUM = 7;
	private boolean isAudioBtnTouch = false;
	private Uri imageUri;
	private File mPicFile;
	/**
	 * Spinner position, not a circle code; it indexes rangeList and circleList and is read only
	 * when the request is built.
	 */
	private int typeIndex;
	/**
	 * Parallel lists: the label at position i corresponds to the circle code at position i.
	 */
	private List<String> rangeList;
	private List<Integer> circleList;
	
	private Toast mRecAudioShortToast;
	private ProgressDialog mSendingDialog;
	private View mRecAudioDialog;
	private ImageView mRecAudioDialogImg;
	private TextView mRecAudioDialogTxt;
	private AnimationDrawable mRecAudioImgAnim;
	private AnimationDrawable mAudioBtnAnim;
	
	/**
	 * Duration of the most recently recorded clip; it is sent with the uploaded audio.
	 */
	private int audioDuration;
	
	private HomeSchoolCircleDraft homeSchoolCircleDraft = null;
	private HomeSchoolCircleDao dao = new HomeSchoolCircleDao(this);
	private AudioUtility mAudioUtility;
	private AudioClickListener mAudioClickListener;
	/**
	 * Files queued for upload; mImageFileList is rebuilt from picPaths whenever the image
	 * selection changes.
	 */
	private ArrayList<File> mAudioFileList = new ArrayList<File>();
	private ArrayList<File> mImageFileList = new ArrayList<File>();
	
	/**
	 * Paths of the chosen images; passed to the local album picker as its current selection and
	 * replaced by the list it returns.
	 */
	private ArrayList<String> picPaths= new ArrayList<String>();
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_school_send_dynamic_msg_activity);
		// -1 means the caller passed no extra; the fallback 1 selects the second spinner entry,
		// whose code is SCHOOL_CIRCLE.
		typeIndex = getIntent().getIntExtra("typeIndex", -1);
		if (-1 == typeIndex) {
			typeIndex = 1;
		}
		// Order matters: initRange, called from initView, reads typeIndex, and initData writes
		// into etContext, so the views must exist first.
		initView();
		initRecord();
		initData();
	}
	
	private void initView(){
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		etContext = (EditText) findViewById(R.id.message_ed_content);
		// Switches the skin on press and release; returning false lets the EditText still handle
		// the touch for focus and cursor placement.
		etContext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});

		// The draft is looked up with userId as both id and owner, matching how onDestroy stores
		// it; the cursor is moved to the end of the restored text.
		homeSchoolCircleDraft = dao.queryDraftById(userId, userId, userType);
		if (null != homeSchoolCircleDraft) {
			etContext.setText(homeSchoolCircleDraft.gettext());
			etContext.setSelection(etContext.getEditableText().length());
		}
		tvWordCount = (TextView) findViewById(R.id.message_word_count);
		btnAddPic = (Button) findViewById(R.id.btn_add_pic);
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		layoutAddPics = (LinearLayout) findViewById(R.id.add_image_layout);
		layoutAddAudios = (LinearLayout) findViewById(R.id.add_audio_layout);
		
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnAddPic.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		
		// Enforces the length cap by snapshotting the text before each change and restoring the
		// snapshot when the result is too long. For example, pasting 5 characters into 139 gives
		// 144, which is over 140, so the text reverts to the 139 characters. setText fires the
		// watcher again, and the counter then updates.
		etContext.addTextChangedListener(new TextWatcher() {

			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if (count <= MAX_WORD_NUM) {
					tvWordCount.setText(count + "");
				} else {
					etContext.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "动态不可超过" + MAX_WORD_NUM + "字符");
				}
			}
		});
		initRange();
	}

	private void initRange() {
		spinner = (Spinner) this.findViewById(R.id.homeschool_send_spinner);
		rangeList = new ArrayList<String>();
		circleList = new ArrayList<Integer>();
		// User type 1 gets an extra teacher-circle entry at position 2; the order of additions
		// fixes which code each position sends.
		if (userType == 1) {
			rangeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			rangeList.add("学校圈");
			circleList.add(SCHOOL_CIRCLE);
			rangeList.add("教师圈");
			circleList.add(TEACHER_CIRCLE);
		} else {
			rangeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			rangeList.add("学校圈");
			circleList.add(SCHOOL_CIRCLE);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.public_spinner_item, rangeList);
		adapter.setDropDownViewResource(R.layout.public_spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is stored; it is turned into a circle code through circleList
				// in sendContent.
				typeIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Applies the preselected position; this also fires onItemSelected, which writes the same
		// value back to typeIndex.
		spinner.setSelection(typeIndex, true);
	}
	
	private void initRecord(){
		// Both animations are loaded once and reused for every recording and playback.
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_record_audio_dialog_anim);
		mAudioBtnAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_left_anim);
		mRecAudioDialog = LayoutInflater.from(SendDynamicMessageActivity.this).inflate(R.layout.chat_record_audio_dialog, null);
		mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
		// The overlay starts hidden and is made visible by onRecordPrepare.
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay never takes the touch that is driving
		// the recording; onDestroy removes it from the window manager.
		WindowManager.LayoutParams mRecAudioDialogParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mRecAudioDialog, mRecAudioDialogParams);
		
		// The activity itself is passed as the status listener, so AudioUtility reports back
		// through the onRecord and onPlay methods.
		mAudioUtility = new AudioUtility(SendDynamicMessageActivity.this, SendDynamicMessageActivity.this);
		mAudioClickListener = new AudioClickListener();
	}

	private void initData(){
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Only ACTION_SEND intents that carry a MIME type get past this check; a normal launch
		// returns here and keeps the draft text.
		if (action == null || type == null || !Intent.ACTION_SEND.equals(action) || type == null) {
			return;
		}
		// Handle text being sent
		String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			int count = sharedText.length();
			// Shared text is cut to MAX_WORD_NUM before it is set, so the TextWatcher does not
			// reject it; 200 shared characters become the first 140.
			if (count >= MAX_WORD_NUM) {
				sharedText = sharedText.substring(0, MAX_WORD_NUM);
			}
			etContext.setText(sharedText);
		}
		else if(type.startsWith("image/")){
			Intent imageIntent = new Intent(SendDynamicMessageActivity.this, PreviewPopup.class);
			imageIntent.setData((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
			imageIntent.putExtra("openMethod", "share");
			startActivityForResult(imageIntent, OPEN_SHARE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			finish();
			break;
		case R.id.btn_send:
			sendMessage();
			break;
		case R.id.btn_add_pic:
			// The album picker gets the current selection and returns the complete new list, which
			// replaces picPaths.
			Intent localAlbum = new Intent(SendDynamicMessageActivity.this,LocalAlbumAcitvity.class);
			localAlbum.putExtra("data", picPaths);
			startActivityForResult(localAlbum, OPEN_LOCAL_ALBUM);
			break;
		case R.id.btn_take_photo:
			// The camera path counts thumbnails already shown in layoutAddPics, not entries in
			// picPaths.
			if(layoutAddPics.getChildCount()>=MAX_PIC_NUM){
				UIUtil.showToast(aContext, "一次最多只能分享五张图片");
				return;
			}
			Intent albumIntent = new Intent(SendDynamicMessageActivity.this, PreviewPopup.class);
			albumIntent.putExtra("openMethod", "camera");
			startActivityForResult(albumIntent, OPEN_CAMERA);
			break;
		default:
			break;
		}
	}
	
	private void sendMessage(){
		String content = etContext.getText().toString();
		// Which attachments exist decides where the upload chain starts; empty text is still sent
		// when there is an attachment.
		boolean hasAudio = mAudioFileList.isEmpty()?false:true;
		boolean hasPic = mImageFileList.isEmpty()?false:true;
		
		// Only a post with no text, no audio and no images is refused.
		if(StringUtil.isEmpty(content)&&!hasAudio&&!hasPic){
			UIUtil.showToast(aContext, "分享内容不能为空");
		}else{
			// The dialog stays up until a failure callback or the Handler dismisses it.
			mSendingDialog = ProgressDialog.show(SendDynamicMessageActivity.this, null, "消息发送中", true, true);
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", content);
			// Each step calls the next one from its success callback, so the order is always
			// audio, then images, then content, and a failure stops the chain.
			if(hasAudio){
				uploadAudio(params,hasPic);
			}else if(hasPic){
				uploadImage(params);
			}else{
				sendContent(params);
			}
		}
	}
	
	private void uploadAudio(final Map<String, Object> params, final boolean hasImage){
		Log.d(TAG, "上传语音");
		// Uploads the first recorded clip only; its server URL goes into a single-element audios
		// list.
		File audioFile = mAudioFileList.get(0);
		// The upload path is built from the role's area abbreviation, the user id and the user
		// type.
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload/audio/" + currentRole.getAreaAbb() + "/" + userId + "/" + userType;
		AsyncFileLoader.uploadFile(aContext, url, audioFile, new AsyncFileLoader.FileUploaderCallBack() {

			@Override
			public void uploadSuccess(File file, String response) {
				Log.d(TAG, "uploadSuccess");
				try {
					// A response that cannot be parsed throws AppException, which ends the chain
					// just as a network failure does.
					UploadAudioResponse uploadAudioResponse = HttpManager.jsonParse(response, UploadAudioResponse.class);
					Audio audio = new Audio();
					audio.setDuration(audioDuration);
					audio.setUrl(uploadAudioResponse.getAudio());
					List<Audio> audios = new ArrayList<Audio>(1);
					audios.add(audio);
					params.put("audios", audios);
					// Continues to the image upload only if images were attached when sending
					// started; otherwise the post goes out with text and audio.
					if (hasImage) {
						uploadImage(params);
					} else {
						sendContent(params);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mSendingDialog.dismiss();
					UIUtil.showToast(aContext, "语音上传失败，请检查网络连接后重试");
				}
			}

			@Override
			public void uploadFailed(File file) {
				Log.d(TAG, "uploadFailed");
				mSendingDialog.dismiss();
				UIUtil.showToast(aContext, "语音上传失败，请检查网络连接后重试");
			}
		});
	}
	
	private void uploadImage(final Map<String, Object> params){
		Log.d(TAG, "图片语音");
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload/weibo/" + currentRole.getAreaAbb() + "/" + userId + "/" + userType;
		// Uploads every queued image and reports back with a map from each file to its JSON
		// response.
		AsyncFileLoader.uploadFileList(aContext, url, mImageFileList, new AsyncFileLoader.FileListUploaderCallBack() {
			@Override
			public void uploadSuccess(List<File> files, Map<File, String> responseMap) {
				Set<File> fileSet = responseMap.keySet();
				List<Image> images = new ArrayList<Image>();
				Image img;
				try {
					// Images are added in the map's iteration order; a response that cannot be
					// parsed aborts the whole send.
					for (File f : fileSet) {
						String jsonString = responseMap.get(f);
						UploadImageResponse uploadImageResponse = HttpManager.jsonParse(jsonString, UploadImageResponse.class);
						img = new Image();
						img.setOriginal(uploadImageResponse.getOriginal());
						img.setThumb(uploadImageResponse.getThumb());
						images.add(img);
					}
					params.put("images", images);
					sendContent(params);
				} catch (AppException e) {
					e.printStackTrace();
					mSendingDialog.dismiss();
					UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
				}
			}

			@Override
			public void uploadFailed(List<File> files, Map<File, String> responseMap) {
				mSendingDialog.dismiss();
				UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
			}
		});
	}
	
	private void sendContent(final Map<String, Object> params){
		// The Handler binds to the looper of the thread that calls sendContent. what 1 carries a
		// parsed response and -1 carries an AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				// Any parsed response counts as done: after a success toast or the server's
				// message, the clips are deleted, the text is cleared and the screen closes.
				if (msg.what == 1) {
					SendMassSMSResponse sendMassSMSResponse = (SendMassSMSResponse) msg.obj;
					if (sendMassSMSResponse.getResultState() == ResultState.SUCCESS) {
						UIUtil.showToast(aContext, "发送成功");
					}
					else
					{
						String msgInfo = sendMassSMSResponse.getResultMsg();
						Toast.makeText(aContext,msgInfo, Toast.LENGTH_LONG).show();
					}
					for (File f : mAudioFileList) {
						f.delete();
					}
					// Clearing the text before finish makes onDestroy save an empty draft over the
					// old one.
					etContext.setText(null);
					setResult(SEND_DYNAMIC_RETURN);
					KeyboardUtility.closeKeyboard(aContext);
					finish();
				}
				else {
					AppException.makeToast(aContext, (AppException)msg.obj);
				}
			};
		};

		AsyncTask<Object, Object, Object> sendContentTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... args) {
				// The message is obtained before the try block so that the finally clause always
				// posts it, even when the catch returns early.
				Message msg = handler.obtainMessage();
				try {
					// The spinner position is turned into its circle code only now, just before
					// the request is made.
					params.put("type", circleList.get(typeIndex));
					String responeBody = HomeSchoolCircleApi.sendDynamicRequest(aContext, params);
					SendMassSMSResponse sendMassSMSResponse = HttpManager.jsonParse(responeBody,
							SendMassSMSResponse.class);
					msg.what = 1;
					msg.obj = sendMassSMSResponse;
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
		sendContentTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed pickers are only logged; the attachments stay as they were.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
		} else {
			switch (requestCode) {
			case OPEN_ALBUM:
			case OPEN_CAMERA:
			case OPEN_SHARE:
				// Single-image pickers add one path, and the add is refused once MAX_PIC_NUM paths
				// are held.
				if(data != null){
					String imagePath = data.getStringExtra("imagePath");
					if(picPaths.size() >= MAX_PIC_NUM){
						UIUtil.showToast(aContext, "一次最多添加"+MAX_PIC_NUM+"张");
					}else{
						picPaths.add(imagePath);
						addPicsToLayout(picPaths);
					}
				}
				break;
			case OPEN_LOCAL_ALBUM:
				// The album result replaces the whole selection rather than appending to it.
				picPaths = data.getStringArrayListExtra("data");
				addPicsToLayout(picPaths);
				break;
			case PHOTO_CAPTURE:
				// Decodes the captured file at no more than 400x600 to check that it can be read,
				// and shows a toast on failure.
				if(mPicFile.exists()){
					Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(imageUri.getPath(),400,600);
					if(temp==null){
						Toast.makeText(this,"图片获取失败，请检查网络连接后重试", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}
	
	private void addPicsToLayout(final ArrayList<String> picPaths){
		// Views and files are rebuilt from scratch, so mImageFileList always matches picPaths in
		// count and order.
		layoutAddPics.removeAllViews();
		// the file list is rebuilt from the full path list
		if (null != mImageFileList) {
			mImageFileList.clear();
		}
		for (int i = 0; i < picPaths.size(); i++) {
			View layout = LayoutInflater.from(this).inflate(R.layout.message_add_pic_item, null);
			ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
			final String imagePath = picPaths.get(i);
			imageLoader.displayImage("file://" + imagePath, img, ImageUtil.getDisplayImageOptions());
			layoutAddPics.addView(layout);
			
			// Tapping a thumbnail opens that image full-size from the same local path.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageUtil.showPicByUrl(aContext, "file://" + imagePath);
				}
			});
			if (null == mImageFileList) {
				mImageFileList = new ArrayList<File>();
			}
			mImageFileList.add(new File(imagePath));
		}
	}
	
	/**
	 * 将拍摄的照片显示到界面上，并转换成File文件添加到集合中
	 * @param bitmap 拍摄或从相册选择的照片
	 */
	private void addPicToLayout(Bitmap bitmap) {
		// Compresses twice: once into memory to measure the size in KB, and once into the cache
		// file. For example, 150000 JPEG bytes / 1024 gives 146, shown as "146k".
		int size = 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			size = baos.toByteArray().length / 1024;
			baos.close();
			
			// The file name comes from the current time, inside the image cache directory.
			String fileName = DateUtil.getCurrentTime() + ".jpg";
			File file = new File(FileManager.getImageCachePath(aContext), fileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.flush();
			fos.close();
			
			if (null == mImageFileList) {
				mImageFileList = new ArrayList<File>();
			}
			mImageFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
		}

		View layout = LayoutInflater.from(this).inflate(R.layout.message_add_pic_item, null);
		ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
		img.setImageBitmap(ImageUtil.zoomBitmapByFitCenter(bitmap, 100, 100));
		// The full bitmap is recycled after the 100x100 thumbnail has been made from it and must
		// not be used after this.
		bitmap.recycle();
		TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(size + "k");
		
		// The thumbnail's position is stored in its content description.
		layout.setContentDescription(layoutAddPics.getChildCount() + "");
		layoutAddPics.addView(layout);
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview receives the whole image list through the view tag.
				v.setTag(mImageFileList);
				ImageUtil.showMessagePicByDrawable(aContext, v);
			}
		});
	}

	/**
	 * The clip's file name is stored as the play button's content description; AudioClickListener
	 * reads it back to play or delete that clip.
	 */
	private void addAudioToLayout(String recAudioFileName, int duration){
		View layout = LayoutInflater.from(this).inflate(R.layout.message_add_audio_item,
				null);
		ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_audio_btn);
		img.setContentDescription(recAudioFileName);
		img.setOnClickListener(mAudioClickListener);
		// Each new clip overwrites audioDuration, so the value always belongs to the latest
		// recording.
		audioDuration = duration;
		
		TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
		// Shows the length with a seconds mark, e.g. 7 becomes 7".
		txt.setText(duration + "\"");
		layoutAddAudios.addView(layout);
		
		File audio = new File(FileManager.getAudioCachePath(aContext), recAudioFileName);
		if (null == mAudioFileList) {
			mAudioFileList = new ArrayList<File>();
		}
		mAudioFileList.add(audio);
	}

	
	@Override
	public void onRecordPrepare() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}

	@Override
	public void onRecordStop(String recAudioFileName, int duration) {
		// The animation is stopped and the overlay hidden before the finished clip is attached.
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		addAudioToLayout(recAudioFileName, duration);
		
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// The toast is rebuilt on each error so that it shows the matching message.
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_too_short);
		mRecAudioShortToast.show();
	}

	@Override
	public void onPlayStart() {
		// Animates the button that AudioClickListener last remembered as tapped.
		mAudioClickListener.getImageView().setImageDrawable(mAudioBtnAnim);
		mAudioBtnAnim.start();
	}

	@Override
	public void onPlayCompletion() {
		// Resets the icon and clears isPlaying so clip buttons respond to taps again.
		mAudioClickListener.getImageView().setImageResource(R.drawable.public_voice_playing_left_f1);
		mAudioClickListener.playCompletion();
		mAudioBtnAnim.stop();
	}
	
	/**
	 * Builds a centred short toast from the recording-dialog layout, with a fixed icon and the
	 * given text.
	 */
	private void intiRecToast(int resid) {
		View toastLayout = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		ImageView toastImg = (ImageView) toastLayout.findViewById(R.id.record_audio_dialog_img);
		TextView toastTxt = (TextView) toastLayout.findViewById(R.id.record_audio_dialog_txt);
		toastImg.setImageResource(R.drawable.record_audio_too_short);
		toastTxt.setText(resid);
		mRecAudioShortToast = new Toast(aContext);
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(toastLayout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * One instance serves every clip button. It remembers the tapped button, opens AudioPopup
	 * through a static callback, and handles the popup's play and delete buttons in
	 * onClickListener.
	 */
	private class AudioClickListener implements View.OnClickListener,AudioPopup.OnAudioPopupClickCallBack{
		private ImageView imageView;
		
		public ImageView getImageView(){
			return imageView;
		}
		
		boolean isPlaying = false;
		
		public void playCompletion(){
			isPlaying = false;
		}
		
		@Override
		public void onClick(View v) {
			// Taps are ignored while a clip is playing, so the remembered button cannot change
			// mid-playback.
			if(!isPlaying){
				imageView = (ImageView)v;
				AudioPopup.setClickCallBack(AudioClickListener.this);
				startActivity(new Intent(aContext, AudioPopup.class));
			}
		}
		
		@Override
		public void onClickListener(View v) {
			switch(v.getId()){
			case R.id.alert_dialog_btn_play:
				if(mAudioUtility != null){
					isPlaying = true;
					// The file name for playback comes from the remembered button's content
					// description.
					mAudioUtility.playAudio(imageView.getContentDescription().toString());
				}
				break;
			case R.id.alert_dialog_btn_delete:
				// Removes every listed file whose name matches the tapped clip and deletes it,
				// then clears every clip row from the audio layout.
				Iterator<File> iterator = mAudioFileList.iterator();
				while(iterator.hasNext()){
					File file = iterator.next();
					if(file.getName().equals(imageView.getContentDescription())){
						iterator.remove();
						file.delete();
					}
				}
				AudioUtility.deleteAudio(aContext, imageView.getContentDescription().toString());
				layoutAddAudios.removeAllViews();
				break;
			}
		}
	}

	/**
	 * Deletes every existing file in both attachment lists; null or empty lists are skipped.
	 */
	private void clearTempFile() {
		if (mAudioFileList == null || mAudioFileList.isEmpty()) {
		} else {
			for (File file : mAudioFileList) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		if (mImageFileList == null || mImageFileList.isEmpty()) {
		} else {
			for (File file : mImageFileList) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Saves the current text as the user's draft, keyed by userId, so the next launch restores
		// it in initView.
		String content = etContext.getText().toString();
		HomeSchoolCircleDraft draft = new HomeSchoolCircleDraft();
		draft.setId(userId);
		draft.setcreated(DateUtil.getStandardFormatTimeTo24());
		draft.setmsgtype(1);
		draft.settext(content);
		draft.setUserId(userId);
		draft.setUserType(userType);
		dao.insert(draft, userId, userType);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mRecAudioDialog);
		if(mPicFile!=null && mPicFile.exists()){
			mPicFile.delete();
		}
		super.onDestroy();
	}
	
}
