/*
 * Lets a user compose a question or an answer from text of up to 250 characters, at most one
 * picture and one held-to-record voice clip, then sends it. Sending is a chain: sendMessage shows
 * a blocking dialog and fills a shared params map, uploadAudio and then uploadImage each add their
 * result and start the next step from their callback, and ask or answer posts the request on a
 * background task. The request result reaches the main thread through handler, which closes the
 * dialog and either finishes with RESULT_OK or shows the error. Recording runs through RecordUtil,
 * whose ticks reach mHandler, and a window overlay shows its progress.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.api.AskReplyApi;
import cn.teltaren.xxt.net.response.AskReplyAnswerQuestionResponse;
import cn.teltaren.xxt.net.response.AskReplyAskQuestionResponse;
import cn.teltaren.xxt.net.response.UploadAudioResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.AudioPopup;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.utils.AudioMp3Utility;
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

/**
 * Acts as its own click listener for the toolbar buttons and as the AudioStatusListener that
 * AudioMp3Utility reports recording and playback events to.
 */
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener,
		AudioMp3Utility.AudioStatusListener {
	private static final String TAG = AskQuestionActivity.class.getSimpleName();
	private TextView tvTitle;
	private ImageView btnBack;
	private Button btnSend;
	private EditText etContext;
	private TextView tvWordCount;
	private Button btnAddPic;
	private Button btnAddCamera;
	private Button btnAddAudio;
	private LinearLayout layoutAddPics;
	private LinearLayout layoutAddAudios;
	private ProgressDialog mSendingDialog;

	public static final int MODE_ASK = 1;
	public static final int MODE_ANSWER = 2;
	/**
	 * Read from the PARAM_MODE extra with 0 as default; it decides whether the send chain ends in
	 * ask (MODE_ASK) or answer (MODE_ANSWER), and any other value skips both.
	 */
	private int MODE = 1;

	/**
	 * Subject and grade are used only when asking, and PARAM_QUESTION only when answering, where
	 * its id goes into the request.
	 */
	private Subject PARAM_SUBJECT;
	private int PARAM_GRADE_ID;
	private AskReplyListItem PARAM_QUESTION;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final byte OPEN_SUBJECT = 2;
	private static final byte OPEN_ALBUM = 3;
	private static final byte OPEN_CAMERA = 4;
	private static final byte PHOTO_CAPTURE = 5;
	/**
	 * MAX_WORD_NUM counts characters of the text field, and MAX_PIC_NUM is checked against the
	 * number of picture views shown, not the file list.
	 */
	private static final int MAX_WORD_NUM = 250;
	private static final int MAX_PIC_NUM = 1;
	/**
	 * Every recording is written as prefix plus suffix, "xxtTemp_.mp3", so a new recording reuses
	 * the same file name.
	 */
	private static final String TEMP_FILE_PREFIX = "xxtTemp_";
	private static final String TEMP_FILE_SUFFIX = ".mp3";

	private Uri imageUri;
	private File mPicFile;
	private View mRecAudioDialog;
	private ImageView mRecAudioDialogImg;
	private TextView mRecAudioDialogTxt;
	private Toast mRecAudioShortToast;
	private AnimationDrawable mRecAudioImgAnim;
	private AnimationDrawable mAudioBtnAnim;
	private AudioMp3Utility mAudioUtility;
	private AudioClickListener mAudioClickListener;
	/**
	 * Set on the first ACTION_DOWN and cleared on ACTION_UP, so repeated down events while held do
	 * not start a second recording.
	 */
	private boolean isAudioBtnTouch = false;

	/**
	 * Seconds of the current recording; startRecord resets it to 1 and each tick from RecordUtil
	 * overwrites it, and uploadAudio sends its value at upload time.
	 */
	private int audioDuration;

	/**
	 * Files waiting to be uploaded; clearTempFile deletes everything listed here when the user
	 * leaves without sending.
	 */
	private ArrayList<File> mAudioFileList = new ArrayList<File>();
	private ArrayList<File> mImageFileList = new ArrayList<File>();

	private boolean isrecord = false;
	private RecordUtil recordutil;
	private String recordname = "";
	/**
	 * Receives the timer ticks RecordUtil posts while recording, each with the elapsed seconds
	 * under the "recordtime" key, so the last value is ready when the button is released.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				int time = bundle.getInt("recordtime");
				audioDuration = time;
				// Caps a recording at 30 seconds: the tick carrying 30 stops the recorder.
				if (time > 29) {
					stopRecord();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before the views are built; setUpForUserType needs the views from
		// initView, and initRecord attaches its touch listener to btnAddAudio, so the three calls
		// must stay in this order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_reply_ask_question_activity);
		MODE = getIntent().getIntExtra("PARAM_MODE", 0);
		PARAM_GRADE_ID = getIntent().getIntExtra("PARAM_GRADE_ID", 0);
		PARAM_SUBJECT = getIntent().getParcelableExtra("PARAM_SUBJECT");
		PARAM_QUESTION = getIntent().getParcelableExtra("PARAM_QUESTION");
		initView();
		setUpForUserType();
		initRecord();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		etContext = (EditText) findViewById(R.id.message_ed_content);
		// Switches the skin while the field is pressed and back on release; returning false leaves
		// the touch to the EditText so focus and cursor still work.
		etContext.setOnTouchListener(new View.OnTouchListener() // 发信息时 设置皮肤
				{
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
		tvWordCount = (TextView) findViewById(R.id.message_word_count);
		btnAddPic = (Button) findViewById(R.id.btn_add_pic);
		btnAddCamera = (Button) findViewById(R.id.btn_add_camera);
		btnAddAudio = (Button) findViewById(R.id.btn_add_voice);
		layoutAddPics = (LinearLayout) findViewById(R.id.add_image_layout);
		layoutAddAudios = (LinearLayout) findViewById(R.id.add_audio_layout);

		// listener
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnAddPic.setOnClickListener(this);
		btnAddCamera.setOnClickListener(this);
		btnAddAudio.setOnClickListener(this);
		// Keeps the text at or below MAX_WORD_NUM by snapshotting it before each change and
		// restoring the snapshot when the result is too long. With 248 characters and a
		// 5-character paste, the length becomes 253, the text is reset to the 248-character
		// snapshot, and that setText runs the watcher again, which then shows 248.
		etContext.addTextChangedListener(new TextWatcher() {
			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if (count <= MAX_WORD_NUM) {
					tvWordCount.setText(count + "");
				} else {
					etContext.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "消息不可超过"
							+ MAX_WORD_NUM + "字符");
				}
			}
		});
	}

	/**
	 * Title and hint follow userType, not MODE: type 1 gets the answer texts, types 2 and 3 the
	 * ask texts, and any other type keeps the layout defaults.
	 */
	private void setUpForUserType() {
		switch (userType) {
		case 1:
			tvTitle.setText(R.string.ask_reply_answer_a_question_title);
			etContext.setHint(R.string.ask_reply_answer_a_question_hint);
			break;
		case 2:
		case 3:
			tvTitle.setText(R.string.ask_reply_ask_a_question_title);
			etContext.setHint(R.string.ask_reply_ask_a_question_hint);
			break;
		default:
			break;
		}
	}

	// 初始化录音控件
	private void initRecord() {
		// 显示录音提示动画
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);
		// 播放录音动画
		mAudioBtnAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);

		// The overlay is added straight to the window manager, not to this layout, so it floats
		// over the screen; being not focusable and not touchable, it lets the press on the record
		// button continue underneath. It stays invisible until recording starts and must be
		// removed in onDestroy.
		mRecAudioDialog = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		mRecAudioDialogImg = (ImageView) mRecAudioDialog
				.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog
				.findViewById(R.id.record_audio_dialog_txt);
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(
				mRecAudioDialog, params);

		mAudioClickListener = new AudioClickListener();
		// mAudioUtility handles playback and reports back to this activity, while recordutil does
		// the actual recording and posts its ticks to mHandler.
		mAudioUtility = new AudioMp3Utility(this, this);
		recordutil = new RecordUtil(this, mHandler);

		// Once an audio item is shown, every touch only repeats the one-clip toast. Otherwise
		// press starts recording and release stops it and adds the clip with recordname and the
		// last tick's duration; returning false lets the button process the touch as usual.
		btnAddAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (layoutAddAudios.getChildCount() >= 1) {
					UIUtil.showToast(aContext, "一次只可发送一条语音");
				} else {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// 触屏按下时开始录音
					case MotionEvent.ACTION_DOWN:
						if (!isAudioBtnTouch) {
							Log.i(TAG, "开始录音");
							startRecord();
							onRecordStart();
							isAudioBtnTouch = true;
						}
						break;
					// 离开屏幕时结束录音
					case MotionEvent.ACTION_UP:
						Log.i(TAG, "录音结束");
						stopRecord();
						onRecordStop(recordname, audioDuration);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			onBackPressed();
			break;
		case R.id.btn_send:
			KeyboardUtility.closeKeyboard(aContext);
			sendMessage();
			break;
		case R.id.btn_add_pic:
			// Both picture buttons open PreviewPopup with an openMethod extra and wait for it to
			// return an image path in onActivityResult.
			if (layoutAddPics.getChildCount() < MAX_PIC_NUM) {
				Intent intentPick = new Intent(this, PreviewPopup.class);
				intentPick.putExtra("openMethod", "album");
				startActivityForResult(intentPick, OPEN_ALBUM);
			} else {
				UIUtil.showToast(aContext, "一次只可添加一张图片");
			}
			break;
		case R.id.btn_add_camera:
			if (layoutAddPics.getChildCount() < MAX_PIC_NUM) {
				// The fixed temp.jpg in the image cache is removed before capture so an earlier
				// capture cannot be taken for the new one.
				mPicFile = new File(FileManager.getImageCachePath(aContext),
						"temp.jpg");
				if (mPicFile.exists()) {
					mPicFile.delete();
				}
				Intent intentCapture = new Intent(this, PreviewPopup.class);
				intentCapture.putExtra("openMethod", "camera");
				startActivityForResult(intentCapture, OPEN_CAMERA);
			} else {
				UIUtil.showToast(aContext, "一次只可添加一张图片");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// 获取参数
		String qContent = etContext.getText().toString();
		// Text, audio and picture are each optional, but at least one is needed; a blank text with
		// no attachment stops here with a toast and no dialog.
		boolean hasAudio = mAudioFileList.isEmpty() ? false : true;
		boolean hasPic = mImageFileList.isEmpty() ? false : true;

		// 判断
		if (StringUtil.isEmpty(qContent) && (!hasAudio) && (!hasPic)) {
			UIUtil.showToast(aContext, "内容不能为空");
			return;
		}
		// The dialog cannot be cancelled by the user; every later path, whether success, upload
		// failure or request result, closes it.
		mSendingDialog = ProgressDialog.show(this, null, "消息发送中", true, false);

		// 创建参数
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", qContent);
		params.put("userName", currentRole.getUserName());

		// 异步上传文件
		if (hasAudio) {
			// Audio always goes first; its success callback starts the picture upload when there
			// is one, so the request is sent only after every attachment is uploaded.
			uploadAudio(params, hasPic);
		} else if (hasPic) {
			uploadImage(params);
		} else {
			switch (MODE) {
			case MODE_ASK:
				params.put("subjectId", PARAM_SUBJECT.getId());
				params.put("gradeId", PARAM_GRADE_ID);
				Log.i(TAG, "MODE -> MODE_ASK");
				ask(params);
				break;
			case MODE_ANSWER:
				params.put("id", PARAM_QUESTION.getId());
				Log.i(TAG, "MODE -> MODE_ANSWER");
				answer(params);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传录音
	 * 
	 * @param params
	 * @param hasImage
	 */
	private void uploadAudio(final Map<String, Object> params,
			final boolean hasImage) {
		Log.d(TAG, "上传语音 start");
		// Only the first recorded file is uploaded; the touch listener allows a single clip at a
		// time.
		File audioFile = mAudioFileList.get(0);
		String url = "http://203.0.113.10:3005/mobile/pull/V2/upload/audio/"
				+ currentRole.getAreaAbb() + "/" + userId + "/" + userType;
		AsyncFileLoader.uploadFile(aContext, url, audioFile,
				new AsyncFileLoader.FileUploaderCallBack() {
					@Override
					public void uploadSuccess(File file, String response) {
						Log.d(TAG, "uploadSuccess");
						try {
							UploadAudioResponse uploadAudioResponse = HttpManager
									.jsonParse(response,
											UploadAudioResponse.class);
							Audio audio = new Audio();
							audio.setDuration(audioDuration);
							audio.setUrl(uploadAudioResponse.getAudio());
							params.put("audio", audio);
							if (hasImage) {
								uploadImage(params);
							} else {
								switch (MODE) {
								case MODE_ASK:
									params.put("subjectId",
											PARAM_SUBJECT.getId());
									params.put("gradeId", PARAM_GRADE_ID);
									Log.i(TAG, "MODE -> MODE_ASK");
									ask(params);
									break;
								case MODE_ANSWER:
									params.put("id", PARAM_QUESTION.getId());
									Log.i(TAG, "MODE -> MODE_ANSWER");
									answer(params);
									break;
								default:
									break;
								}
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
		Log.d(TAG, "上传语音 end");
	}

	/**
	 * 上传图片
	 * 
	 * @param params
	 */
	private void uploadImage(final Map<String, Object> params) {
		Log.d(TAG, "上传图片 start");
		String url = "http://203.0.113.10:3005/mobile/pull/V2/upload//question/"
				+ currentRole.getAreaAbb() + "/" + userId + "/" + userType;
		AsyncFileLoader.uploadFileList(aContext, url, mImageFileList,
				new AsyncFileLoader.FileListUploaderCallBack() {
					@Override
					public void uploadSuccess(List<File> successList,
							Map<File, String> uploadResult) {
						// Each uploaded file's response is parsed into an Image, but only the
						// first one is put into params, which matches the one-picture limit.
						Set<File> fileSet = uploadResult.keySet();
						List<Image> images = new ArrayList<Image>();
						try {
							for (File f : fileSet) {
								String jsonString = uploadResult.get(f);
								UploadImageResponse uploadImageResponse = HttpManager
										.jsonParse(jsonString,
												UploadImageResponse.class);
								Image img = new Image();
								img.setOriginal(uploadImageResponse
										.getOriginal());
								img.setThumb(uploadImageResponse.getThumb());
								images.add(img);
							}
							if (images != null && images.size() > 0) {
								params.put("image", images.get(0));
							}
							switch (MODE) {
							case MODE_ASK:
								params.put("subjectId", PARAM_SUBJECT.getId());
								params.put("gradeId", PARAM_GRADE_ID);
								Log.i(TAG, "MODE -> MODE_ASK");
								ask(params);
								break;
							case MODE_ANSWER:
								params.put("id", PARAM_QUESTION.getId());
								Log.i(TAG, "MODE -> MODE_ANSWER");
								answer(params);
								break;
							default:
								break;
							}
						} catch (AppException e) {
							e.printStackTrace();
							mSendingDialog.dismiss();
							UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
						}
					}

					@Override
					public void uploadFailed(List<File> failedList,
							Map<File, String> result) {
						mSendingDialog.dismiss();
						UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
					}
				});
	}

	/**
	 * Runs on the main thread with what 1 for success and -1 for an AppException. Success sets
	 * RESULT_OK and closes the screen; failure shows the error and keeps the screen open with its
	 * input so the user can send again.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSendingDialog.dismiss();
			KeyboardUtility.closeKeyboard(aContext);
			if (msg.what == 1) {
				UIUtil.showToast(aContext, "发送成功");
				switch (MODE) {
				case MODE_ASK:
					Log.i(TAG, "MODE -> MODE_ASK");
					Intent data1 = new Intent(aContext,
							AskReplyListAcitivity.class);
					setResult(RESULT_OK, data1);
					break;
				case MODE_ANSWER:
					Log.i(TAG, "MODE -> MODE_ANSWER");
					Intent data2 = new Intent(aContext,
							AskReplyDetailAcitivity.class);
					setResult(RESULT_OK, data2);
					break;
				default:
					break;
				}
				finish();
			} else if (msg.what == -1) {
				AppException e = (AppException) msg.obj;
				AppException.makeToast(aContext, e);
			}
		}
	};

	/**
	 * 提问保存
	 */
	private void ask(final Map<String, Object> params) {
		// The request and JSON parsing run off the main thread; the finally block always posts the
		// message, and on an unchecked exception what stays at the obtained default 0, so the
		// handler only closes the dialog.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		AsyncTask askTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try {
					String responeBody = AskReplyApi.askQuestionRequest(
							aContext, params);
					AskReplyAskQuestionResponse response = HttpManager
							.jsonParse(responeBody,
									AskReplyAskQuestionResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		askTask.execute();
	}

	/**
	 * 回答提问
	 */
	private void answer(final Map<String, Object> params) {
		// Same pattern as ask, with the answer request and its response type; the question id was
		// already put into params by the caller.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		AsyncTask answerTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try {
					String responeBody = AskReplyApi.answerQuestionRequest(
							aContext, params);
					AskReplyAnswerQuestionResponse response = HttpManager
							.jsonParse(responeBody,
									AskReplyAnswerQuestionResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		answerTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored, leaving the attachments as they were.
		if (resultCode != this.RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
			return;
		}
		switch (requestCode) {
		case OPEN_SUBJECT:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String strResult = bundle.getString("subject");
				}
			}
			break;
		case OPEN_ALBUM:
		case OPEN_CAMERA:
			// PreviewPopup returns the chosen or captured image under "imagePath"; the image is
			// decoded down-sampled to about 400 by 600 before being shown, and a failed decode
			// only shows a long toast.
			String imagePath = null;
			if (data != null) {
				imagePath = data.getStringExtra("imagePath");
				mPicFile = new File(imagePath);
			}
			if (mPicFile != null && mPicFile.exists()) {
				Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(imagePath,
						400, 600);
				if (temp != null) {
					addPicToLayout(temp);
				} else {
					Toast.makeText(this, "添加图片失败，请重试", 1).show();
				}
			}
			break;
		case PHOTO_CAPTURE:
			if (mPicFile.exists()) {
				String picPath = imageUri.getPath();
				Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(picPath,
						400, 600);
				if (temp == null) {
					Toast.makeText(this, "添加图片失败，请重试", 1).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compresses the bitmap to JPEG at quality 75 twice: once in memory only to measure its size
	 * in whole kilobytes (153,600 bytes gives 150k), and once into a file named by the current
	 * time in the image cache, which joins the upload list. After the 100 by 100 thumbnail is made
	 * the bitmap is recycled and must not be used again.
	 */
	private void addPicToLayout(Bitmap bitmap) {
		int size = 0;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
			size = outputStream.toByteArray().length / 1024;
			outputStream.close();
			String fileName = DateUtil.getCurrentTime() + ".jpg";
			File file = new File(FileManager.getImageCachePath(aContext),
					fileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.flush();
			fos.close();
			if (mImageFileList == null) {
				mImageFileList = new ArrayList<File>();
			}
			mImageFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "添加图片失败，请重试", 0).show();
		}
		View layout = LayoutInflater.from(this).inflate(
				R.layout.message_add_pic_item, null);
		ImageView img = (ImageView) layout
				.findViewById(R.id.message_add_attachment_item_img);
		img.setImageBitmap(ImageUtil.zoomBitmapByFitCenter(bitmap, 100, 100));
		bitmap.recycle();
		TextView txt = (TextView) layout
				.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(size + "k");
		// The view's position, stored as text, is kept as its content description; the click
		// handler passes the whole file list as the tag for the picture viewer.
		layout.setContentDescription(layoutAddPics.getChildCount() + "");
		layoutAddPics.addView(layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(mImageFileList);
				ImageUtil.showMessagePicByDrawable(aContext, v);
			}
		});
	}

	private void addAudioToLayout(String recAudioFileName, int duration) {
		// The item's content description holds the file name with .amr turned into .mp3; playback
		// and delete both use it to find the clip.
		String recAudioFileNameTarget = recAudioFileName.replace(".amr", ".mp3");
		View layout = LayoutInflater.from(this).inflate(
				R.layout.message_add_audio_item, null);
		ImageView img = (ImageView) layout
				.findViewById(R.id.message_add_attachment_item_audio_btn);
		img.setContentDescription(recAudioFileNameTarget);
		img.setOnClickListener(mAudioClickListener);
		TextView txt = (TextView) layout
				.findViewById(R.id.message_add_attachment_item_txt);
		// Duration is shown in seconds with a trailing quote mark, as 12" for twelve seconds.
		txt.setText(duration + "\"");
		layoutAddAudios.addView(layout);
		File audio = new File(FileManager.getAudioCachePath(this),
				recAudioFileName);
		if (mAudioFileList == null) {
			mAudioFileList = new ArrayList<File>();
		}
		mAudioFileList.add(audio);
	}

	/**
	 * The following methods are AudioStatusListener callbacks; onRecordStart and onRecordStop are
	 * also called straight from the record button's touch listener.
	 */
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
		// Hides the overlay and adds the finished clip as an attachment under its file name and
		// duration.
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		addAudioToLayout(recAudioFileName, duration);
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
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
		// Swaps the play icon of the item last clicked, as held by AudioClickListener, for the
		// playing animation.
		mAudioClickListener.getImageView().setImageDrawable(mAudioBtnAnim);
		mAudioBtnAnim.start();
	}

	@Override
	public void onPlayCompletion() {
		// Restores the still icon and clears the listener's playing flag so another clip can be
		// opened.
		mAudioClickListener.getImageView().setImageResource(
				R.drawable.public_voice_playing_left_f1);
		mAudioClickListener.playCompletion();
		mAudioBtnAnim.stop();
	}

	/**
	 * Builds a fresh toast on each call, reusing the overlay layout with a fixed icon and the
	 * given message.
	 */
	private void intiRecToast(int resid) {
		View toastLayout = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		ImageView toastImg = (ImageView) toastLayout
				.findViewById(R.id.record_audio_dialog_img);
		TextView toastTxt = (TextView) toastLayout
				.findViewById(R.id.record_audio_dialog_txt);
		toastImg.setImageResource(R.drawable.record_audio_too_short);
		toastTxt.setText(resid);
		mRecAudioShortToast = new Toast(aContext);
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(toastLayout);
	}

	private void stopRecord() {
		try {
			// Waits half a second on the calling thread before stopping the recorder, then cancels
			// the timer so no more ticks reach mHandler.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recordutil.stopMediaRecorder();
		recordutil.cancelTime();
	}

	/**
	 * 开始录音，统一文件名
	 */
	private void startRecord() {
		// Creates the audio cache folder on first use, since the recorder writes into it.
		String dirPath = FileManager.getAudioCachePath(this);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordname = TEMP_FILE_PREFIX + TEMP_FILE_SUFFIX;
		// Reset to 1 so a release before the first tick still reports a one-second clip.
		audioDuration = 1;
		recordutil.startMediaRecorder(dirPath + "/", recordname, 0);
		recordutil.recordTime(1);
	}

	@Override
	public void onBackPressed() {
		// With no picture, no clip and no text, temp files are removed and the screen closes at
		// once; otherwise the user must confirm that the input will be discarded.
		if (layoutAddPics.getChildCount() <= 0
				&& layoutAddAudios.getChildCount() <= 0
				&& StringUtil.isEmpty(etContext.getText().toString())) {
			clearTempFile();
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(R.string.message_add_back_alert_context)
					.setTitle(R.string.prompt)
					.setNegativeButton(R.string.message_add_cancel, null)
					.setPositiveButton(R.string.action_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									clearTempFile();
									AskQuestionActivity.this.finish();
								}
							}).show();
		}
	}

	/**
	 * 清理文件临时文件
	 */
	private void clearTempFile() {
		// Deletes every listed attachment file from storage; the lists themselves are left
		// unchanged.
		if (mAudioFileList != null && !mAudioFileList.isEmpty()) {
			for (File file : mAudioFileList) {
				if (file.exists())
					file.delete();
			}
		}
		if (mImageFileList != null && !mImageFileList.isEmpty()) {
			for (File file : mImageFileList) {
				if (file.exists())
					file.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(WINDOW_SERVICE))
				.removeView(mRecAudioDialog);
		// 删除照相获取的临时文件
		if (mPicFile != null && mPicFile.exists())
			mPicFile.delete();
		if (mAudioUtility != null)
			mAudioUtility.stopAudio();
		super.onDestroy();
	}

	/**
	 * One instance is shared by all audio items; it remembers the icon last clicked so the
	 * playback callbacks know which view to animate, and isPlaying stops a new popup from opening
	 * during playback.
	 */
	private class AudioClickListener implements View.OnClickListener,
			AudioPopup.OnAudioPopupClickCallBack {

		private ImageView imageView;
		boolean isPlaying = false;

		public ImageView getImageView() {
			return imageView;
		}

		public void playCompletion() {
			isPlaying = false;
		}

		@Override
		public void onClick(View v) {
			if (!isPlaying) {
				imageView = (ImageView) v;
				// The callback is registered statically on AudioPopup before starting it, so its
				// play and delete buttons call back into this instance.
				AudioPopup.setClickCallBack(this);
				startActivity(new Intent(aContext, AudioPopup.class));
			}
		}

		@Override
		public void onClickListener(View v) {
			// Play uses the item's file name from its content description; delete removes the
			// matching file from the list and storage, asks AudioMp3Utility to delete it by name,
			// and clears the whole audio row, which holds only that one clip.
			switch (v.getId()) {
			case R.id.alert_dialog_btn_play:
				if (mAudioUtility != null) {
					isPlaying = true;
					mAudioUtility.playAudio(imageView.getContentDescription()
							.toString());
				}
				break;
			case R.id.alert_dialog_btn_delete:
				for (File file : mAudioFileList) {
					if (file.getName().equals(imageView.getContentDescription())) {
						mAudioFileList.remove(file);
						file.delete();
						// stop iterating after removal to avoid concurrent modification
						break;
					}
				}
				AudioMp3Utility
						.deleteAudio(aContext, imageView.getContentDescription()
								.toString());
				layoutAddAudios.removeAllViews();
				break;
			default:
				break;
			}
		}
	}
}
