/*
 * Records microphone audio to temporary files in the audio cache directory and plays files from
 * there with the speakerphone on in voice-call mode. A recording starts with recordAudioBegin and
 * ends with recordAudioEnd; mStatus and isStopRecord carry the state between them, and the end
 * step measures the file's length to report it, reject it as too short, or report an error.
 * Playback mirrors a toggle: the instance player in mMediaPlayer stops when the same name is asked
 * for again and is replaced for a different one, while the static playAudio makes a self-releasing
 * player per call. OpenSpeaker and CloseSpeaker use the static audioManager, which only the
 * constructor sets, so an instance must exist before the static playAudio is used.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import cn.teltaren.xxt.manager.FileManager;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放封装类
 * 
 */
@SuppressWarnings("deprecation")
public class AudioUtility {

	private static final String TAG = AudioUtility.class.getSimpleName();

	private AudioStatusListener mStatusListener;

	/**
	 * ePrepare while the recorder is being set up, eStart once it is running, eStop after
	 * recordAudioEnd; recordAudioBegin checks it to know whether setup was cancelled.
	 */
	private RecordAudioStatus mStatus = RecordAudioStatus.eStop;
	private File mRecAudioFile;

	private final static String TEMP_FILE_PREFIX = "xxtTemp_";
	private final static String TEMP_FILE_SUFFIX = ".amr";

	public static enum RecordAudioStatus {
		ePrepare, eStart, eStop
	};

	public static interface AudioStatusListener {
		void onRecordStop(String audioFileName, int duration);

		void onRecordError();

		void onRecordTooShort();

		void onRecordPrepare();

		void onRecordStart();

		void onPlayStart();

		void onPlayCompletion();
	}

	private MediaPlayer mMediaPlayer;
	private MediaRecorder mMediaRecorder;
	private Context mContext;
	/** 播放时传进来的文件名 */
	private String mAudioOnPlay = null;
	/** 是否停止录制 */
	private boolean isStopRecord = true;
	/** 音频bit率 */
	private final static int BIT_RATE = 10240;
	/**
	 * Static and overwritten by each constructor, so every instance and the static methods share
	 * the last one assigned.
	 */
	private static AudioManager audioManager = null;

	public AudioUtility(Context context, AudioStatusListener l) {
		mContext = context;
		mStatusListener = l;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	public String getAudioOnPlay() {
		return mAudioOnPlay;
	}

	/**
	 * 录音
	 */
	public void recordAudioBegin() {
		Log.e(TAG, "开始录音");
		// Both flags showing an active recording means a second begin is refused with
		// onRecordError and the existing recorder is left alone.
		if (!isStopRecord && mStatus != RecordAudioStatus.eStop) {
			if (mStatusListener != null) {
				mStatusListener.onRecordError();
			}
			return;
		}
		try {
			String dirPath = FileManager.getAudioCachePath(mContext);
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// createTempFile makes a name unique within the directory, made of the prefix,
			// generated characters and ".amr"; this name is what onRecordStop later reports.
			mRecAudioFile = File.createTempFile(TEMP_FILE_PREFIX,
					TEMP_FILE_SUFFIX, dirFile);
			Log.e(TAG, "创建临时文件:" + mRecAudioFile.getAbsolutePath());

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// Set before prepare so that recordAudioEnd, if it runs during setup, for example from
			// onRecordPrepare, can move the state to eStop and cancel the start below.
			mStatus = RecordAudioStatus.ePrepare;
			mMediaRecorder.prepare();
			if (mStatusListener != null) {
				mStatusListener.onRecordPrepare();
			}
			// 录音在此才开始
			if (mStatus == RecordAudioStatus.ePrepare) {
				mStatus = RecordAudioStatus.eStart;
				mMediaRecorder.start();
				Log.e(TAG, "开始录音...");
			}
			if (mStatusListener != null) {
				// If the state is no longer eStart, the recording was ended during setup and is
				// reported as too short.
				if (mStatus == RecordAudioStatus.eStart) {
					mStatusListener.onRecordStart();
					isStopRecord = false;
				} else {
					mStatusListener.onRecordTooShort();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mStatusListener != null) {
				mStatusListener.onRecordError();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (mStatusListener != null) {
				mStatusListener.onRecordError();
			}
		}
	}

	public void recordAudioEnd() {
		// Set first so that a recordAudioBegin still in setup sees eStop and does not start.
		mStatus = RecordAudioStatus.eStop;
		if (!isStopRecord && mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when almost nothing was recorded;
				// it is caught so the recorder is still released.
				mMediaRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			Log.e(TAG, "结束录音...");
			isStopRecord = true;
			if (mStatusListener != null) {
				if (mRecAudioFile == null) {
					mStatusListener.onRecordError();
				} else {
					// The length is read by preparing a player on the finished file; getDuration
					// is in milliseconds and integer division truncates, so 1999 ms gives 1 second
					// while 999 ms gives 0, which deletes the file and reports onRecordTooShort.
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(mContext,
								Uri.fromFile(mRecAudioFile));
						mediaPlayer.prepare();

						int duration = mediaPlayer.getDuration() / 1000;
						if (duration < 1) {
							if (mRecAudioFile.exists()) {
								mRecAudioFile.delete();
							}
							mStatusListener.onRecordTooShort();
						} else {
							mStatusListener.onRecordStop(mRecAudioFile.getName(),
									duration);
						}
						mediaPlayer.release();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if (mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (SecurityException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if (mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if (mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if (mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					}
				}

			}

		}
	}

	/**
	 * 播放音频文件
	 * 
	 * @param audioFileName
	 */
	public void playAudio(String audioFileName) {
		String dirPath = FileManager.getAudioCachePath(mContext);
		File audioFile = new File(dirPath + File.separator + audioFileName);
		// The File is never null; a missing file returns with no callback and leaves any current
		// playback untouched.
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		if (mMediaPlayer != null) {
			if (mAudioOnPlay != null && mAudioOnPlay.equals(audioFileName)) {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
				CloseSpeaker();
				return;
			} else {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		mMediaPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			// Speaker routing is set before the data source. Completion, a failed prepare or a stop
			// calls CloseSpeaker; replacing playback does not, as this call opens it again.
			OpenSpeaker();
			// reset puts the new player back in the idle state before setDataSource.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, Uri.fromFile(audioFile));
			mMediaPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any caught exception during setup leaves prepared false, so the speaker is turned off
		// and the player released before returning without onPlayStart.
		if (!prepared) {
			CloseSpeaker();
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		mMediaPlayer.start();
		if (mStatusListener != null) {
			mStatusListener.onPlayStart();
		}
		mAudioOnPlay = audioFileName;
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				// The speaker is turned off on natural completion, restoring the normal audio
				// mode.
				CloseSpeaker();
				mAudioOnPlay = null;
				mp.stop();
				mp.release();
			}
		});
	}

	/**
	 * 播放指定文件名音频文件
	 * 
	 * @param context
	 * @param audioFileName
	 * @param statusListener
	 */
	public static void playAudio(final Context context, String audioFileName,
			final AudioStatusListener statusListener) {
		String dirPath = FileManager.getAudioCachePath(context);
		File audioFile = new File(dirPath + File.separator + audioFileName);
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			// OpenSpeaker relies on the static audioManager set by a constructor; its exceptions
			// are caught inside it.
			OpenSpeaker();
			mediaPlayer.setDataSource(context, Uri.fromFile(audioFile));
			mediaPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!prepared) {
			CloseSpeaker();
			mediaPlayer.release();
			return;
		}
		mediaPlayer.start();
		if (statusListener != null) {
			statusListener.onPlayStart();
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (statusListener != null) {
					statusListener.onPlayCompletion();
				}
				CloseSpeaker();
				mp.stop();
				mp.release();
			}
		});
	}

	/**
	 * 根据文件名删除文件
	 * 
	 * @param context
	 * @param audioFileName
	 */
	public static void deleteAudio(Context context, String audioFileName) {
		if (audioFileName == null || audioFileName.equals("")) {
			return;
		}
		String dirPath = FileManager.getAudioCachePath(context);
		File file = new File(dirPath + File.separator + audioFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 结束播放音频
	 */
	public void stopPlayAudio() {
		if (mStatusListener != null) {
			mStatusListener.onPlayCompletion();
		}
		mAudioOnPlay = null;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mMediaPlayer.release();
			}
			CloseSpeaker();
		}
		mMediaPlayer = null;
	}

	/**
	 * 打开扬声器
	 */
	private static void OpenSpeaker() {
		try {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭扬声器
	 */
	private static void CloseSpeaker() {
		try {
			int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
