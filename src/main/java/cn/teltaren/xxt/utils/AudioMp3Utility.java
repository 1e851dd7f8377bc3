/*
 * Plays audio files held in the directory given by FileManager.getAudioCachePath and deletes files
 * there by name. The instance playAudio keeps one MediaPlayer in mMediaPlayer and works as a
 * toggle: asking for the file already playing stops it, asking for another stops the current one
 * and starts the new one. The static playAudio makes an independent player per call that releases
 * itself on completion. Of the listener methods, only onPlayStart and onPlayCompletion are called
 * here.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.teltaren.xxt.manager.FileManager;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放封装类
 *
 */
public class AudioMp3Utility {
	private static final String TAG = AudioMp3Utility.class.getSimpleName();
	
	/**
	 * Optional; every call site checks for null before using it.
	 */
	private AudioStatusListener mStatusListener;
	
	private RecordAudioStatus mStatus = RecordAudioStatus.eStop;
	private File mRecAudioFile;
	
	private final static String TEMP_FILE_PREFIX = "xxtTemp_";
	private final static String TEMP_FILE_SUFFIX = ".mp3";
	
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
	private Context mContext;
	/**播放时传进来的文件名*/
	private String mAudioOnPlay = null;
	/** 是否停止录制 */
	private boolean isStopRecord = true;
	/** 音频bit率 */
	private final static  int BIT_RATE = 10240;
	
	public AudioMp3Utility(Context context, AudioStatusListener l){
		mContext = context;
		mStatusListener = l;
	}
	
	public String getAudioOnPlay() {
		return mAudioOnPlay;
	}

	/**
	 * Stops and releases the current player without notifying the listener or clearing
	 * mAudioOnPlay; with no player the resulting exception is caught and printed.
	 */
	public void stopAudio(){
		try {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放音频文件
	 * @param audioFileName
	 */
	public void playAudio(String audioFileName){
		String dirPath = FileManager.getAudioCachePath(mContext);
		File audioFile = new File(dirPath + File.separator + audioFileName);
		// The File is never null; a missing file returns quietly with no callback and leaves any
		// current playback running.
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		if (mMediaPlayer != null) {
			// Same file name as the one playing means stop only, which makes repeated taps on one
			// item start and stop it.
			if (mAudioOnPlay != null && mAudioOnPlay.equals(audioFileName)) {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				try {
					// stop can throw IllegalStateException in some player states; it is caught so
					// release still runs.
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			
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
		// prepared stays false if any of the caught exceptions occurs, and the new player is then
		// released and the method returns without calling onPlayStart.
		boolean prepared = false;
		try {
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
		if (!prepared) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		mMediaPlayer.start();
		if (mStatusListener != null) {
			mStatusListener.onPlayStart();
		}
		// Recorded after a successful start so the next call can tell whether it is toggling the
		// same file.
		mAudioOnPlay = audioFileName;
		// On natural completion the listener is told, the name cleared and the player released by
		// the callback itself.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				mp.stop();
				mp.release();
			}
		});
	}
	
	/**
	 * Its player is not stored anywhere, so it cannot be stopped through this class and may
	 * overlap other playback; it only ends by reaching completion.
	 */
	public static void playAudio(final Context context, String audioFileName, final AudioStatusListener statusListener){
		String dirPath = FileManager.getAudioCachePath(context);
		File audioFile = new File(dirPath + File.separator + audioFileName);
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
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
				mp.stop();
				mp.release();
			}
		});
	}

	/**
	 * 根据文件名删除文件
	 * @param context
	 * @param audioFileName
	 */
	public static void deleteAudio(Context context, String audioFileName){
		// Null or empty names are ignored; for others the file is deleted if present and the
		// result of delete is not checked.
		if (audioFileName == null || audioFileName.equals("")) {
			return;
		}
		String dirPath = FileManager.getAudioCachePath(context);
		File file = new File(dirPath + File.separator + audioFileName);
		if (file.exists()) {
			file.delete();
		}
	}
}
