/*
 * Composes and sends a mass message to chosen contacts or whole groups, with up to 250 characters
 * of text, up to four images and one voice recording. Receivers come back from
 * ChooseReceiverActivity through AppContext.appBundle, and template text comes back from
 * SMSTemplateActivity. Images come from SelectPicPopup and then PreviewPopup and are recompressed
 * into the image cache. Audio is recorded while the voice button is held, with AudioUtility
 * callbacks driving a window overlay. On send, uploadAudio, uploadImage and sendContent run as a
 * chain that fills one shared params map, while isSending blocks a second send until a step ends
 * it. The overlay added in initRecord is removed in onDestroy.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.SendMassSMSResponse;
import cn.teltaren.xxt.net.response.UploadAudioResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.AudioPopup;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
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
 *  群发短信
 */
public class MassSMSActivity extends BaseActivity implements View.OnClickListener,SelectPicPopup.OnSelectPicClickCallBack,AudioUtility.AudioStatusListener{
	private static final String TAG = "MassSMSActivity";
	/**
	 * Passed to setResult once the server has answered, so the calling screen receives result code
	 * 3.
	 */
	private static int SEND_MESSAGE_RETURN = 3;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * returning screens apart.
	 */
	private final static byte CHOOSE_RECEIVER = 0x1;
	private final static byte OPEN_SMS_TEMPLATE = 0x2;
	private final static byte OPEN_ALBUM = 0x3;
	private final static byte OPEN_CAMERA = 0x4;
	private final static byte PHOTO_CAPTURE = 0x5;
	
	/**
	 * Enforced in afterTextChanged by putting back the text from before the change.
	 */
	private static final int MAX_WORD_NUM = 250;//最大允许输入字数
	/**
	 * Compared with the number of thumbnails in layoutAddPics, not with the size of
	 * mImageFileList.
	 */
	private static final int MAX_PIC_NUM = 4;//最大允许添加图片数量
	
	private ImageView btnBack;//返回按钮
	private Button btnSend;//发送按钮
	private TextView tvReceiverPersons;//接收人姓名
	private EditText etContent;//短信内容输入编辑框
	private TextView tvWordCount;//短语字数
	private Button btnAddPic;//增加图片
	private Button btnAddAudio;//增加语音
	private Button btnAddTemplate;//增加模板
	private LinearLayout layoutAddPics;//添加图片布局
	private LinearLayout layoutAddAudios;//添加语音布局
	
	/**
	 * One entry per contact group, holding either the whole group or some of its contacts. It
	 * stays null until the receiver chooser first returns, and sendMessage refuses to send while
	 * it is null or empty.
	 */
	private List<ContactSelecter> mGroupSelecterList;
	/**
	 * Inflated once and added straight to the WindowManager in initRecord. It is shown only while
	 * recording and must be removed in onDestroy.
	 */
	private View mRecAudioDialog;//录制语音弹出框
	private ImageView mRecAudioDialogImg;//录制语音弹出框图像
	private TextView mRecAudioDialogTxt;//录制语音弹出框文本
	private Toast mRecAudioShortToast;//录制语音时间太短弹出框
	private AnimationDrawable mRecAudioImgAnim;//录制语音时图像自播放动画效果
	private AnimationDrawable mAudioBtnAnim;//语音按钮动画，播放时显示
	/**
	 * Stops a repeated ACTION_DOWN from starting a second recording before ACTION_UP has ended the
	 * first.
	 */
	private boolean isAudioBtnTouch = false;
	private AudioUtility mAudioUtility;
	private AudioClickListener mAudioClickListener;
	
	private ProgressDialog mSendingDialog;
	/**
	 * Holds at most one file in practice, because the voice button refuses to record while an
	 * audio item is already shown; uploadAudio sends index 0.
	 */
	private ArrayList<File> mAudioFileList = new ArrayList<File>();//语音附件
	private ArrayList<File> mImageFileList = new ArrayList<File>();//图片附件
	
	private Uri imageUri;//拍照图片保存路径
	/**
	 * Set from the image path returned by PreviewPopup and checked for existence before decoding.
	 */
	private File mPicFile;// 临时文件
	/**
	 * Set at the start of sendMessage and cleared on every end of the send chain: failed
	 * validation, failed upload or parse, or the handler receiving the server result.
	 */
	private boolean isSending;//是否正在发送标志位
	/**
	 * Duration of the latest recording, copied into the Audio object after the upload succeeds.
	 */
	private int audioDuration;//语音时长

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_mass_sms_activity);
		// initView must run first because initRecord attaches its touch listener to btnAddAudio,
		// which initView looks up.
		initView();
		initRecord();
		
		AppManager.startGuideActivity(this, GuidePagePopup.MASS_SMS,userId,userType);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the three visible texts are saved. The receiver selection and the attachment lists
		// live in fields and are not written into the bundle.
		super.onSaveInstanceState(outState);
		String receiverPersons = tvReceiverPersons.getText().toString();
		String content = etContent.getText().toString();
		String count = tvWordCount.getText().toString();
		
		outState.putString("receiverPersons", receiverPersons);
		outState.putString("content", content);
		outState.putString("count", count);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		String receiverPersons = savedInstanceState.getString("receiverPersons");
		String content = savedInstanceState.getString("content");
		String count = savedInstanceState.getString("count");
		
		tvReceiverPersons.setText(receiverPersons);
		etContent.setText(content);
		tvWordCount.setText(count);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		tvReceiverPersons = (TextView) findViewById(R.id.tv_receiver_persons);
		etContent = (EditText) findViewById(R.id.message_ed_content);
		
		// Switches the skin on press and release. Returning false lets the EditText still handle
		// the touch for focus and cursor placement.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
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
		
		tvWordCount = (TextView) findViewById(R.id.message_word_count);
		btnAddPic = (Button) findViewById(R.id.btn_add_pic);
		btnAddAudio = (Button) findViewById(R.id.btn_add_voice);
		btnAddTemplate = (Button) findViewById(R.id.btn_add_template);
		layoutAddPics = (LinearLayout) findViewById(R.id.add_image_layout);
		layoutAddAudios = (LinearLayout) findViewById(R.id.add_audio_layout);
		
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		tvReceiverPersons.setOnClickListener(this);
		btnAddPic.setOnClickListener(this);
		btnAddTemplate.setOnClickListener(this);
	
		SelectPicPopup.setClickCallBack(this);
		
		etContent.addTextChangedListener(new TextWatcher() {
			
			// Snapshot of the text taken just before each edit, used to undo an edit that goes
			// past the limit.
			String oldContent = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldContent = s.toString();
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with 250 characters typed, a paste that reaches 260 causes
				// setText(oldContent) to restore the 250-character text. That setText fires this
				// watcher again with length 250, which updates the counter normally.
				int count = s.length();
				if(count <= MAX_WORD_NUM){
					tvWordCount.setText(count + "");
				}else{
					//如果超出规定字符数，则用老的字符填充输入框并进行提示
					etContent.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "消息不可超过" + MAX_WORD_NUM + "字符");
				}
			}
		});
		
	}
	
	/**
	 * 录音相关初始化
	 */
	private void initRecord() {
		//初始化录制语音弹出框及其点击事件监听
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_record_audio_dialog_anim);
		// The overlay uses WRAP_CONTENT, is not focusable and is not touch-modal, so touches
		// outside it still reach the activity. This lets the ACTION_UP on the voice button arrive
		// while the overlay is visible.
		mAudioBtnAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_left_anim);
		mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);//初始化聊天界面时即初始化录音弹出框布局
		mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
		//设置唯独等属性
		mRecAudioDialog.setVisibility(View.INVISIBLE);//初始化完成后隐藏，录音时再显示
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mRecAudioDialog, params);
		
		// The activity is passed as the AudioStatusListener, so the onRecord and onPlay callbacks
		// below are how recording and playback report back.
		mAudioUtility = new AudioUtility(this,this);
		mAudioClickListener = new AudioClickListener();
		//设置语音按钮触摸事件监听，录音开始事件监听放此处
			btnAddAudio.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While an audio item is already in the layout, every touch only shows the
					// toast and no recording starts.
					if(layoutAddAudios.getChildCount() >= 1){
						UIUtil.showToast(aContext, "一次只可发送一条语音");
					}else{
						// Masking with ACTION_MASK removes the pointer index, so only the base
						// action is compared. Press starts recording and release ends it, and the
						// listener returns false so the button still gets the event.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							if (!isAudioBtnTouch) {
								Log.i(TAG, "开始录音");
								mAudioUtility.recordAudioBegin();
								isAudioBtnTouch = true;
							}
							break;
						case MotionEvent.ACTION_UP:
							Log.i(TAG, "录音结束");
							mAudioUtility.recordAudioEnd();
							isAudioBtnTouch = false;
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
	}
	
	/**
	 * 界面组件点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			onBackPressed();
			break;
		case R.id.btn_send://发送消息按钮
			sendMessage();
			break;
		case R.id.tv_receiver_persons://接收人姓名
			// The chooser's result is not read from the Intent; onActivityResult picks it up from
			// AppContext.appBundle.
			Intent intent = new Intent(aContext,ChooseReceiverActivity.class);
			startActivityForResult(intent, CHOOSE_RECEIVER);
			break;
		case R.id.btn_add_pic://添加图片按钮
			// The count of thumbnails already shown decides whether another image may be added.
			if(layoutAddPics.getChildCount() < MAX_PIC_NUM){
				// Started without a result code. The user's choice comes back through the static
				// callback registered in initView, and onSelectPicClickListener then launches
				// PreviewPopup for a result.
				Intent popupIntent = new Intent(aContext,SelectPicPopup.class);
				startActivity(popupIntent);
			}else{
				UIUtil.showToast(aContext, "一次最多只可发送四张图片");
			}			
			break;
		case R.id.btn_add_template://添加模板按钮
			Intent smsIntent = new Intent(aContext,SMSTemplateActivity.class);
			startActivityForResult(smsIntent, OPEN_SMS_TEMPLATE);
			break;
		default:
			break;
		}
	}

	private void sendMessage() {
		if(isSending){
			UIUtil.showToast(aContext, "正在发送，请稍候");
		}else{
			// The flag is raised before validation, so each rejecting branch below must clear it
			// again.
			isSending = true;
			//如果没有选择接收人，不能发送
			if(mGroupSelecterList != null && !mGroupSelecterList.isEmpty()){
				String smsContent = etContent.getText().toString();
				boolean hasAudio = !mAudioFileList.isEmpty()?true:false;
				boolean hasImage = !mImageFileList.isEmpty()?true:false;
				//如果没有文字内容、也没有附件，则不能发送
				if(!StringUtil.isEmpty(smsContent) || hasAudio || hasImage){	
					mSendingDialog = ProgressDialog.show(MassSMSActivity.this, null, "消息发送中",true,false);
					
					//参数封装
					ArrayList<ContactGroup> groupList = new ArrayList<ContactGroup>();
					ArrayList<Contact> contactList = new ArrayList<Contact>();
					
					// A fully selected group is sent only as a group id and type, while a partly
					// selected group sends each chosen contact's id and type. Example: group A
					// fully chosen plus two contacts from group B gives one groupList entry and
					// two contactList entries.
					for (ContactSelecter selecter : mGroupSelecterList) {
						if(selecter.isSelectedAll()){
							ContactGroup cg = new ContactGroup();
							cg.setGroupId(selecter.getGroup().getGroupId());
							cg.setGroupType(selecter.getGroup().getGroupType());
							groupList.add(cg);
						}else if(selecter.getSelectedContacts() != null){
							for (Contact contactItem : selecter.getSelectedContacts()) {
								Contact contact = new Contact();
								contact.setContactId(contactItem.getContactId());
								contact.setContactType(contactItem.getContactType());
								contactList.add(contact);
							}
						}
					}					
					
					// The upload steps add "audios" and "images" to this same map before
					// sendContent passes it to MessageApi.sendMassSMSRequest.
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("content", smsContent);
					params.put("userName", currentRole.getUserName());
					params.put("groupIdsItem", groupList);
					params.put("receiverIdsItem", contactList);
					
					// The fixed order is audio, then images, then the text request; each step
					// calls the next one from its success callback.
					if(hasAudio){
						uploadAudio(params,hasImage);
					}else if(hasImage){
						uploadImage(params);
					}else{
						sendContent(params);
					}
				}else{
					UIUtil.showToast(aContext, "短信内容不能为空");
					isSending = false;
				}
			}else{
				UIUtil.showToast(aContext, "请选择接收人");
				isSending = false;
			}
		}
	}
	
	/**
	 * 上传音频附件
	 * @param params
	 * @param hasImage
	 */
	private void uploadAudio(final Map<String, Object> params,final boolean hasImage) {
		Log.d(TAG, "上传语音");
		File audioFile = mAudioFileList.get(0);
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload/audio/"+currentRole.getAreaAbb()+"/"+userId+"/"+userType;
		// On success the response is parsed into UploadAudioResponse and wrapped in a single Audio
		// with the recorded duration and the returned URL.
		AsyncFileLoader.uploadFile(aContext, url, audioFile, new AsyncFileLoader.FileUploaderCallBack() {
			
			@Override
			public void uploadSuccess(File file, String response) {
				Log.d(TAG, "uploadSuccess");
				try {
					UploadAudioResponse uploadAudioResponse = HttpManager.jsonParse(response, UploadAudioResponse.class);
					Audio audio = new Audio();
					audio.setDuration(audioDuration);
					audio.setUrl(uploadAudioResponse.getAudio());
					List<Audio> audios = new ArrayList<Audio>(1);
					audios.add(audio);
					
					params.put("audios", audios);
					
					// hasImage was captured when sending began and decides whether the image
					// upload follows or the text is sent directly.
					if(hasImage){
						uploadImage(params);
					}else{
						sendContent(params);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mSendingDialog.dismiss();
					isSending = false;
					UIUtil.showToast(aContext, "语音上传失败，请检查网络连接后重试");
				}
			}
			
			@Override
			public void uploadFailed(File file) {
				Log.d(TAG, "uploadFailed");
				mSendingDialog.dismiss();
				isSending = false;
				UIUtil.showToast(aContext, "语音上传失败，请检查网络连接后重试");
			}
		});
	}

	/**
	 * 上传图片
	 * @param params
	 */
	private void uploadImage(final Map<String, Object> params) {
		Log.d(TAG, "图片语音");
		String url = "http://203.0.113.29:3005/mobile/pull/V2/upload//msg/"+currentRole.getAreaAbb()+"/"+userId+"/"+userType;
		// All image files are uploaded together. On success the callback maps each file to its
		// response body.
		AsyncFileLoader.uploadFileList(aContext, url, mImageFileList, new AsyncFileLoader.FileListUploaderCallBack() {

			@Override
			public void uploadSuccess(List<File> files, Map<File, String> responseMap) {
				
				// Images are added in the iteration order of the key set of responseMap, each with
				// its original and thumbnail URLs.
				Set<File> fileSet = responseMap.keySet();
				List<Image> images = new ArrayList<Image>();
				
				try {
					for (File f : fileSet) {
						String jsonString = responseMap.get(f);
						UploadImageResponse uploadImageResponse = HttpManager.jsonParse(jsonString, UploadImageResponse.class);
						Image img = new Image();
						img.setOriginal(uploadImageResponse.getOriginal());
						img.setThumb(uploadImageResponse.getThumb());
						images.add(img);
					}
					
					params.put("images", images);
					sendContent(params);
				} catch (AppException e) {
					e.printStackTrace();
					mSendingDialog.dismiss();
					isSending = false;
					UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
				}
			}

			@Override
			public void uploadFailed(List<File> files, Map<File, String> responseMap) {
				mSendingDialog.dismiss();
				isSending = false;
				UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
			}			
		});
	}

	/**
	 * 发送短信，文本
	 * @param params
	 */
	private void sendContent(final Map<String, Object> params) {
		Log.d(TAG, "发送文本参数");
		// A Handler made without a Looper binds to the Looper of the thread running sendContent.
		// The background task posts its result there, and the dialog and views are updated from
		// that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				isSending = false;
				// what 1 carries the parsed response and -1 carries the AppException. On a
				// response the form is cleared and the activity finishes, whether or not the
				// server reported SUCCESS; a non-success result only changes the message shown.
				if(msg.what == 1){
					SendMassSMSResponse sendMassSMSResponse = (SendMassSMSResponse) msg.obj;
					if(sendMassSMSResponse.getResultState() == ResultState.SUCCESS){
						UIUtil.showToast(aContext, "发送成功");
					}else{
						String msgInfo = sendMassSMSResponse.getResultMsg();
						Toast.makeText(aContext, msgInfo, Toast.LENGTH_LONG).show();
					}
					
					etContent.setText(null);
					tvReceiverPersons.setText(null);
					KeyboardUtility.closeKeyboard(aContext);
					
					setResult(SEND_MESSAGE_RETURN);
					finish();
				}else{
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}			
		};
		
		AsyncTask<Object, Void, Object> sendContentTask = new AsyncTask<Object, Void, Object>() {
			
			@Override
			protected Object doInBackground(Object... args) {
				// The finally block sends the message, so the handler runs on both the success
				// path and the AppException path.
				Message msg = handler.obtainMessage();
				try {
					String responeBody = MessageApi.sendMassSMSRequest(aContext, params);
					SendMassSMSResponse sendMassSMSResponse = HttpManager.jsonParse(responeBody, SendMassSMSResponse.class);
					msg.what = 1;
					msg.obj = sendMassSMSResponse;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally{
					handler.sendMessage(msg);
				}
				
				return null;
			}
		};
		
		// Started without arguments; doInBackground reads params from the enclosing method
		// instead.
		sendContentTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK, including a cancel, leaves the current state unchanged.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
			return;
		}
		
		switch (requestCode) {
		case CHOOSE_RECEIVER://选择接收人
			// The selection is passed through the static AppContext.appBundle under
			// "groupSelecterList" and removed right after it is read, so the shared bundle does
			// not keep holding it.
			mGroupSelecterList = (List<ContactSelecter>) AppContext.appBundle.get("groupSelecterList");
			AppContext.appBundle.remove("groupSelecterList");
			parseReceiver(mGroupSelecterList);
			break;
		case OPEN_SMS_TEMPLATE://选择短信模板
			if(data!=null){
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String smsTemplate = bundle.getString("smsTemplate");
					bundle.getInt("smsTemplateId");
					// The template replaces the current text and goes through the TextWatcher. If
					// the template is longer than 250 characters, the previous text is restored
					// instead.
					etContent.setText(smsTemplate);
				}
			}
			break;
		case OPEN_ALBUM://打开相册
		// Both album and camera return from PreviewPopup with the chosen file's path in the
		// "imagePath" extra.
		case OPEN_CAMERA://打开相机
			String imagePath = null;
			if(data != null){
				imagePath = data.getStringExtra("imagePath");
				mPicFile = new File(imagePath);
			}
			
			if (mPicFile != null && mPicFile.exists()) {
				// The file is decoded down-sampled for bounds of 400 by 600 before being
				// recompressed and shown as a thumbnail.
				Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(imagePath, 400, 600);  
				if(bitmap != null){
					addImageToLayout(bitmap);
				}else{
					Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case PHOTO_CAPTURE://拍照
			if (mPicFile.exists()) {
				String picPath = imageUri.getPath();
				Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(picPath, 400, 600);
				if(temp == null){
					Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 分析封装接收人姓名
	 * @param mGroupSelecterList
	 */
	private void parseReceiver(List<ContactSelecter> mGroupSelecterList) {
		StringBuffer stringBuffer = new StringBuffer();
		// Builds the label as the prefix plus names, each followed by "；". A fully selected group
		// shows its group name, and any other group shows its chosen contacts' names.
		stringBuffer.append("接收人：");
	
		for (ContactSelecter selecter : mGroupSelecterList) {
			if(selecter.getSelectedCount() > 0){
				if(selecter.isSelectedAll()){
					stringBuffer.append(selecter.getGroup().getGroupName()+"；");
				}else{
					for (Contact contact : selecter.getSelectedContacts()) {
						stringBuffer.append(contact.getContactName()+"；");
					}
				}
			}
			
			// The length is checked only after a whole group has been appended, so the label can
			// go past 100. Example: 95 characters followed by a group adding 20 gives 115, and
			// then the loop stops.
			if(stringBuffer.length() > 100){//显示字符超出最大长度则停止读取
				break;
			}
		}
		
		// If no name was appended, only the prefix remains and the label is cleared instead.
		if(!stringBuffer.toString().equals("接收人：")){
			tvReceiverPersons.setText(stringBuffer);
		}else{
			tvReceiverPersons.setText(null);
		}
		
	}

	/**
	 * 压缩保存图片并添加缩略图到图片布局
	 * @param bitmap
	 */
	private void addImageToLayout(Bitmap bitmap){
		int size = 0;
		try {
			
			//查看大小
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			// Integer division into kilobytes, so a 900-byte result is shown as 0k.
			size = baos.toByteArray().length/1024;
			baos.close();
			
			// The file name comes from the current time and the file is placed in the image cache
			// directory, creating that directory if needed.
			String fileName = DateUtil.getCurrentTime() + ".jpg";
			
			//保存文件
			File file = new File(FileManager.getImageCachePath(aContext),fileName);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file); 
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			
			if (mImageFileList == null)
				mImageFileList = new ArrayList<File>();
			mImageFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
		} 
		
		View layout = LayoutInflater.from(this).inflate(R.layout.message_add_pic_item, null);
		
		ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
		// The 100 by 100 fit-center thumbnail is made before recycle, because recycle frees the
		// source bitmap's pixels.
		img.setImageBitmap(ImageUtil.zoomBitmapByFitCenter(bitmap, 100, 100));
		bitmap.recycle();
		
		TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(size+"k");
		// Stores this thumbnail's position at the time it was added, from 0 to 3. A click passes
		// the whole mImageFileList as the view's tag to ImageUtil.showMessagePicByDrawable.
		layout.setContentDescription(layoutAddPics.getChildCount()+"");
		
		layoutAddPics.addView(layout);
		
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setTag(mImageFileList);
				ImageUtil.showMessagePicByDrawable(aContext, v);
			}
		});
		
	}
	
	/**
	 * 添加录音到语音布局并记录语音文件
	 * @param recAudioFileName
	 * @param recAudioDuration
	 */
	private void addAudioToLayout(String recAudioFileName, int recAudioDuration){
		View layout = LayoutInflater.from(this).inflate(R.layout.message_add_audio_item, null);
		
		ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_audio_btn);
		// The play button carries the recording's file name. AudioClickListener uses it both to
		// play the file and to find it for deletion.
		img.setContentDescription(recAudioFileName);
		img.setOnClickListener(mAudioClickListener);
		
		audioDuration = recAudioDuration;
		
		TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(recAudioDuration+"\"");
		
		layoutAddAudios.addView(layout);
		
		// The File is built from the audio cache directory and the recorded name, matching what
		// clearTempFile and the delete action remove later.
		File audio = new File(FileManager.getAudioCachePath(aContext), recAudioFileName);
		
		if(mAudioFileList == null){
			mAudioFileList = new ArrayList<File>();
		}
		
		mAudioFileList.add(audio);
	}

	/**
	 * 图片添加方式选择，相机拍照或从相册选取
	 */
	@Override
	public void onSelectPicClickListener(View v) {
		// Reached through the static SelectPicPopup callback. Both buttons open PreviewPopup, with
		// a mode extra and a request code that onActivityResult handles the same way.
		switch (v.getId()) {
		case R.id.alert_dialog_btn_capture:
			Intent intentCapture = new Intent(this,PreviewPopup.class);
			intentCapture.putExtra("openMethod", "camera");
			startActivityForResult(intentCapture, OPEN_CAMERA);
			break;
		case R.id.alert_dialog_btn_pick:
			Intent intentPick = new Intent(this,PreviewPopup.class);
			intentPick.putExtra("openMethod", "album");
			startActivityForResult(intentPick, OPEN_ALBUM);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecordPrepare() {
		// During preparation the overlay shows a still first frame; onRecordStart then swaps in
		// the running animation.
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();//录音开始，播放动画
	}

	@Override
	public void onRecordStop(String recAudioFileName, int duration) {
		// The animation is stopped and the overlay hidden before the recording is added as an
		// attachment item.
		mRecAudioImgAnim.stop();//停止播放动画
		mRecAudioDialog.setVisibility(View.INVISIBLE);//录音结束，隐藏
		addAudioToLayout(recAudioFileName, duration);
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();//停止播放动画
		mRecAudioDialog.setVisibility(View.INVISIBLE);//录音结束，隐藏
		// The toast is rebuilt with the matching message each time before it is shown.
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();//停止播放动画
		mRecAudioDialog.setVisibility(View.INVISIBLE);//录音结束，隐藏
		intiRecToast(R.string.record_audio_dialog_too_short);
		mRecAudioShortToast.show();
	}

	@Override
	public void onPlayStart() {
		// Uses the button stored by the last AudioClickListener click, which is the button whose
		// file is playing.
		mAudioClickListener.getImageView().setImageDrawable(mAudioBtnAnim);
		mAudioBtnAnim.start();
	}

	@Override
	public void onPlayCompletion() {
		mAudioClickListener.getImageView().setImageResource(R.drawable.chat_item_audio_icon);
		// Clears isPlaying so the next click on the button opens the popup again instead of
		// stopping playback.
		mAudioClickListener.playCompletion();//播放结束，改变状态为false
		mAudioBtnAnim.stop();
	}
	
	/**
	 * 录音时间不够等情况的吐司
	 */
	private void intiRecToast(int resid) {
		// Reuses the recording overlay layout but always shows the too-short image, with only the
		// text changing between error cases.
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
		KeyboardUtility.closeKeyboard(aContext);
		//如果有未发送的内容则提示尚未发送
		if (layoutAddPics.getChildCount() > 0 || layoutAddAudios.getChildCount() > 0 || !StringUtil.isEmpty(etContent.getText().toString())) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.message_add_back_alert_context)
			.setTitle(R.string.prompt)
			.setNegativeButton(R.string.message_add_cancel, null)
			.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearTempFile();	
					finish();
				}
			}).show();
		}else{
			clearTempFile();
			super.onBackPressed();
		}
	}
	
	/**
	 * 清理临时文件
	 */
	private void clearTempFile() {
		//如果有录音则按时退出时删除
		if(mAudioFileList != null && !mAudioFileList.isEmpty()){
			// Called only from the two back paths. The successful send path finishes without
			// deleting these files.
			for (File file : mAudioFileList) {
				if(file.exists()){
					file.delete();
				}
			}
		}
		//如果有图片压缩文件，则按时退出时删除
		if(mImageFileList !=null && !mImageFileList.isEmpty()){
			for (File file : mImageFileList) {
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Pairs with addView in initRecord; without it the overlay view would stay attached to the
		// window manager after the activity ends.
		windowManager.removeView(mRecAudioDialog);
		super.onDestroy();
	}
	
	
	/**
	 * One shared instance serves every audio button. imageView remembers the button last clicked,
	 * and isPlaying decides whether a click stops playback or opens the popup.
	 */
	private class AudioClickListener implements View.OnClickListener ,AudioPopup.OnAudioPopupClickCallBack{
		
		private ImageView imageView;
		boolean isPlaying = false;//播放状态标志位
		
		public ImageView getImageView() {
			return imageView;
		}
		//播放结束后调用，改变isPlaying的值为false
		public void playCompletion(){		
			isPlaying = false;
		}
		
		@Override
		public void onClick(View v) {
			//如果正在播放，停止播放
			if(isPlaying){		
				// While playing, a click only stops playback. isPlaying is cleared later by
				// onPlayCompletion through playCompletion.
				mAudioUtility.stopPlayAudio();
				return;
			}
			imageView = (ImageView)v;

			
			// The listener registers itself as the static AudioPopup callback before starting it,
			// so the popup's buttons reach onClickListener.
			AudioPopup.setClickCallBack(this);
			startActivity(new Intent(aContext,AudioPopup.class));
		}
	
		@Override
		public void onClickListener(View v) {
			switch (v.getId()) {
				case R.id.alert_dialog_btn_play:
					if(mAudioUtility != null){
						// The file name comes from the content description set in
						// addAudioToLayout.
						isPlaying = true;
						mAudioUtility.playAudio(imageView.getContentDescription()
								.toString());
					}
						
					break;
				case R.id.alert_dialog_btn_delete:					
					//移除当前文件并删除
					Iterator<File> iterator = mAudioFileList.iterator();
					while (iterator.hasNext()) {
						File file = iterator.next();
						if(file.getName().equals(imageView.getContentDescription())){
							iterator.remove();
							file.delete();
						}
					}
					
					//清理录音
					AudioUtility.deleteAudio(aContext,imageView.getContentDescription().toString());

					//清空语音布局
					layoutAddAudios.removeAllViews();
					break;
				default:
					break;
			}
		}	

	}
	
}
