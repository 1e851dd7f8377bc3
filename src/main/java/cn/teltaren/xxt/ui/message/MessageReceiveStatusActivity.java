/*
 * Shows the details of one stored message history entry: its text, thumbnails and a first audio
 * clip, plus the receiver list fetched from the server. onCreate reads the message id and type
 * from the Intent, then initView binds views and loadData fills them. Text and media come from the
 * local MessageHistoryDao, and receivers come from MessageApi on an AsyncTask whose result reaches
 * the UI thread through handler. Audio playback goes through AudioUtility, which calls back into
 * onPlayStart and onPlayCompletion to animate whichever icon playView last held; onStop halts any
 * clip still playing.
 */
package cn.teltaren.xxt.ui.message;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.db.dao.MessageHistoryDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.AsyncFileLoader.FileDownloadCallBack;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageHistoryReceiveResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.AudioUtility.AudioStatusListener;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 短信接收状态
 */
public class MessageReceiveStatusActivity extends BaseActivity implements OnClickListener,
		AudioStatusListener {

	private ImageView backBtn;
	private TextView tvContent;
	// 音频
	private AudioUtility mAudioUtility;
	private LinearLayout audioLayout;
	private ImageView audioIcon;
	private TextView audioDuration;

	private DisplayImageOptions mOptions;
	private MessageHistroy message;
	private MessageHistoryReceiveResponse response;
	private MessageHistoryDao historyDao;

	private AsyncTask asyncTask;

	private View mLine;

	private LinearLayout imageLayout;

	// 加载等待
	private ProgressBar pbLoading;
	// 播放动画
	private AnimationDrawable mAudioBtnAnimLeft;
	private ImageView playView;

	private TextView receiverTxt;

	private int messageId;
	private int messageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_receive_status_activity);
		// Both extras default to -1, but only a missing messageId aborts the screen; a missing
		// messageType passes through to the DAO query as -1.
		messageId = getIntent().getIntExtra("messageId", -1);
		messageType = getIntent().getIntExtra("messageType", -1);
		if (messageId == -1) {
			UIUtil.showToast(aContext, "数据获取失败，请检查网络连接后重试");
			finish();
			return;
		}
		initView();
		loadData();
	}

	private void initView() {
		mAudioUtility = new AudioUtility(aContext, this);
		backBtn = (ImageView) findViewById(R.id.message_receive_status_btn_back);
		backBtn.setOnClickListener(this);
		tvContent = (TextView) findViewById(R.id.message_receive_status_content_txt);
		audioLayout = (LinearLayout) findViewById(R.id.message_audio_layout);
		audioIcon = (ImageView) findViewById(R.id.message_audio_icon);
		audioIcon.setTag(3);
		audioDuration = (TextView) findViewById(R.id.message_audio_duration);
		mLine = findViewById(R.id.message_mass_line);
		imageLayout = (LinearLayout) findViewById(R.id.message_item_mess_image_layout);
		pbLoading = (ProgressBar) findViewById(R.id.message_item_progressBar);
		mAudioBtnAnimLeft = (AnimationDrawable) aContext.getResources().getDrawable(
				R.anim.public_voice_playing_left_anim);

		receiverTxt = (TextView) findViewById(R.id.message_receive_status_receiver_txt);
		mOptions = ImageUtil.getDisplayImageOptions();

		historyDao = new MessageHistoryDao(aContext);

		// Type 2 only hides the receiver row; loadReceiver still requests and fills receiverTxt.
		if (messageType == 2) {
			// 隐藏底部接收者
			((LinearLayout)findViewById(R.id.message_receive_status_receiver_layout)).setVisibility(View.GONE);
		}

	}

	private void loadData() {
		// userId and userType come from BaseActivity. When no row matches, text and media stay in
		// their layout defaults, but receivers are still loaded.
		message = historyDao.queryById(messageId, messageType, userId, userType);
		if (message != null) {
			tvContent.setText(message.getContent());
			initImage();
			initAudio();
		}
		loadReceiver();
	}

	/**
	 * 初始化音频消息
	 * */
	private void initAudio() {
		if (message.getAudios() != null && message.getAudios().size() > 0) {
			// Only the first audio is shown, even when the message holds several.
			Audio audio = message.getAudios().get(0);
			audioDuration.setText(audio.getDuration() + "\"");
			final String audioFileUrl = audio.getUrl();
			// The cache file name is the URL after its last slash. With no slash, lastIndexOf
			// gives -1, so the whole URL is used. A URL ending in "/" gives an empty name, which
			// hides the audio row.
			final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/") + 1);
			if (!StringUtil.isEmpty(audioFileName)) {
				audioLayout.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
				audioDuration.setVisibility(View.VISIBLE);
				audioIcon.setVisibility(View.VISIBLE);
				// setOnClickListener below sets the view clickable again, so this call does not
				// block taps.
				audioIcon.setClickable(false);
				audioIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Kept in a field so onPlayStart and onPlayCompletion animate the icon
						// that was tapped.
						playView = (ImageView) v;
						final String audioFilePath = FileManager.getAudioCachePath(aContext)
								+ File.separator + audioFileName;
						File audioFile = new File(audioFilePath);
						if (audioFile.exists()) {
							Log.d("chatAdapter", "messSMSHolder 语音已经在缓存中，直接播放");
							// A tap while another clip is playing does nothing; it neither queues
							// nor restarts the clip.
							if (mAudioUtility.getAudioOnPlay() == null) {
								// playAudio receives the bare file name, not audioFilePath.
								mAudioUtility.playAudio(audioFileName);
							}

						} else {
							Log.d("chatAdapter", "messSMSHolder 语音不存，开始下载语音");
							audioIcon.setClickable(false);
							pbLoading.setVisibility(View.VISIBLE);
							audioDuration.setVisibility(View.GONE);
							audioIcon.setVisibility(View.GONE);

							// The download goes to the temp directory first and is copied into the
							// audio cache only on success. So the exists() check above sees only
							// completed files.
							final String audioFileTempPath = FileManager.getTempPath(aContext)
									+ File.separator + audioFileName;
							AsyncFileLoader.downloadFile(aContext, audioFileUrl, audioFileTempPath,
									new FileDownloadCallBack() {

										@Override
										public void downloadSuccess(File file) {
											try {
												audioIcon.setClickable(true);
												// If the copy fails, the catch below only logs and
												// toasts, so the spinner stays visible and the icon
												// stays hidden.
												FileUtil.copyFile(audioFileTempPath, audioFilePath);
												Log.d("chatAdapter", "messSMSHolder 语音下载成功");
												pbLoading.setVisibility(View.GONE);
												audioDuration.setVisibility(View.VISIBLE);
												audioIcon.setVisibility(View.VISIBLE);
												if (mAudioUtility.getAudioOnPlay() == null) {
													mAudioUtility.playAudio(audioFileName);
												}
											} catch (IOException e) {
												Log.e("chatAdapter", "messSMSHolder copyFile error");
												e.printStackTrace();
												UIUtil.showToast(aContext, "语音获取失败，请检查网络连接后重试");
											}
										}

										@Override
										public void downloadFiled(Throwable e) {
											Log.d("chatAdapter", "messSMSHolder 语音下载失败");
											audioIcon.setClickable(true);
											pbLoading.setVisibility(View.GONE);
											audioDuration.setVisibility(View.VISIBLE);
											audioIcon.setVisibility(View.VISIBLE);
											UIUtil.showToast(aContext, "数据获取失败，请检查网络连接后重试");
										}
									});
						}

					}
				});
			} else {
				audioLayout.setVisibility(View.GONE);
			}

		} else {
			audioLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化图片消息
	 * */
	private void initImage() {
		// Each image adds a new row to imageLayout. Calling this twice would duplicate them,
		// because nothing clears the layout first.
		if (message.getImages() != null && message.getImages().size() != 0) {
			mLine.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.VISIBLE);
			List<Image> images = message.getImages();
			for (Image image : images) {
				View view = LayoutInflater.from(aContext)
						.inflate(R.layout.chatting_item_mess_pic, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.chat_mass_item_image);
				String imageUrl = image.getThumb();
				if (!StringUtil.isEmpty(imageUrl)) {
					// The list shows the thumbnail URL; the full-size URL is kept separately for
					// the click handler.
					imageLoader.displayImage(imageUrl, imageView, mOptions, null);
				}
				// The original URL is parked in the content description and read back in onClick,
				// so each listener needs no captured per-image state.
				imageView.setContentDescription(image.getOriginal());
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String url = v.getContentDescription().toString();
						ImageUtil.showPicByUrl(aContext, url);
					}
				});
				imageLayout.addView(view);
			}
		} else {
			mLine.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载接收者列表
	 * */
	private void loadReceiver() {
		// doInBackground runs off the UI thread, so it touches no views; the result travels to
		// handler as a Message.
		asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... obj) {

				// what stays 0 unless a branch sets it, and handleMessage ignores 0.
				Message msg = handler.obtainMessage();
				try {
					String responseBody = MessageApi.messageHistoryReceiveRequest(aContext,
							messageId);
					response = HttpManager.jsonParse(responseBody,
							MessageHistoryReceiveResponse.class);
					msg.what = 1;
					// On success, obj is the item list, which handleMessage casts to List<String>.
					msg.obj = response.getItems();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Sending in finally means the handler also receives the AppException case,
					// with what -1 and the exception as obj.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();

	}

	/**
	 * Created on the main thread, so handleMessage runs there and can update receiverTxt.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<String> receiverList = (List<String>) msg.obj;
				String receiveStr = "";
				if (receiverList != null && receiverList.size() != 0) {
					for (String str : receiverList) {
						// Each name is followed by one space, so ["A", "B"] becomes "A B " with a
						// trailing space. A null or empty list leaves the text blank.
						receiveStr += str + " ";
					}
				}
				receiverTxt.setText(receiveStr);
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_receive_status_btn_back:
			finish();
			break;
		}

	}

	public void stopPlayAudio() {
		// Stops only when AudioUtility reports an active clip.
		if (mAudioUtility.getAudioOnPlay() != null) {
			mAudioUtility.stopPlayAudio();
		}
	}

	/**
	 * The recording callbacks come with AudioStatusListener and are left empty because this screen
	 * only plays audio.
	 */
	@Override
	public void onRecordPrepare() {

	}

	@Override
	public void onRecordStart() {

	}

	@Override
	public void onRecordStop(String recAudioFileName, int duration) {

	}

	@Override
	public void onRecordError() {

	}

	@Override
	public void onRecordTooShort() {

	}

	@Override
	public void onPlayStart() {
		// playView is set in the audio icon's click handler, which runs before playAudio, so it is
		// assigned by the time playback starts.
		playView.setImageDrawable(mAudioBtnAnimLeft);
		mAudioBtnAnimLeft.start();

	}

	@Override
	public void onPlayCompletion() {
		// Restores the static icon and stops the shared animation drawable. The same drawable is
		// reused for every playback.
		playView.setImageResource(R.drawable.chat_item_audio_icon);
		mAudioBtnAnimLeft.stop();

	}

	@Override
	protected void onStop() {
		// Stopping before super.onStop ends playback once the screen is no longer visible, rather
		// than letting it continue in the background.
		stopPlayAudio();
		super.onStop();
	}

}
