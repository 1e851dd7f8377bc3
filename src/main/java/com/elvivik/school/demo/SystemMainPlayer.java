/*
 * Plays an attendance camera's video. onCreate reads the door, device id and time extras, shows
 * them as a caption and starts getDeviceInfo, which fetches the stream addresses in the background
 * and plays the main stream; a second stream adds a switch between the two. isPrepared is shared
 * by the player listeners, the progress task and the buttons: play clears it and onPrepared sets
 * it, so seeking, pausing and progress updates act only on a ready stream. progressTask repeats
 * once a second from the first prepare until onDestroy removes it.
 */
package com.elvivik.school.demo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;

import com.elvivik.school.demo.entity.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 考勤视频播放：按设备id向监控平台取得摄像头的视频地址，在VideoView中播放。
 * Extras: door（"入"/"出"）、deviceid、time（秒级时间戳）。
 */
public class SystemMainPlayer extends Activity implements View.OnClickListener {

	private VideoView video_view;
	private LinearLayout play_controller;
	private ImageView play_pause, playback;
	private SeekBar PlaybackProgressBar;
	private TextView mediacontroller_time_current, mediacontroller_time_total;
	private ProgressBar load_progress;
	private TextView loading_tip, bufpercent, action, hight_stream, low;

	/**
	 * Empty by default so the caption and the request URL never see null.
	 */
	private String door = "";
	private String deviceid = "";
	private String time = "";
	/**
	 * The camera's two streams from the device information; lowUrl may be empty.
	 */
	private String highUrl, lowUrl;
	private boolean isPrepared = false;

	private Handler handler = new Handler();
	/**
	 * Moves the progress bar and the elapsed time once a second while the video plays.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (isPrepared) {
				int position = video_view.getCurrentPosition();
				PlaybackProgressBar.setProgress(position);
				mediacontroller_time_current.setText(formatDuration(position));
			}
			// Reposts even while not prepared, so the loop keeps running between streams; only
			// removeCallbacks stops it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_player);
		door = getStringExtra(Constants.INTENT_ACTION);
		deviceid = getStringExtra(Constants.INTENT_DEVICEID);
		time = getStringExtra(Constants.INTENT_DATETIME);
		initView();
		getDeviceInfo();
	}

	private String getStringExtra(String key) {
		String value = getIntent().getStringExtra(key);
		// A missing extra becomes an empty string.
		return value == null ? "" : value;
	}

	private void initView() {
		video_view = (VideoView) findViewById(R.id.video_view);
		play_controller = (LinearLayout) findViewById(R.id.play_controller);
		play_pause = (ImageView) findViewById(R.id.play_pause);
		playback = (ImageView) findViewById(R.id.playback);
		PlaybackProgressBar = (SeekBar) findViewById(R.id.PlaybackProgressBar);
		mediacontroller_time_current = (TextView) findViewById(R.id.mediacontroller_time_current);
		mediacontroller_time_total = (TextView) findViewById(R.id.mediacontroller_time_total);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		loading_tip = (TextView) findViewById(R.id.loading_tip);
		bufpercent = (TextView) findViewById(R.id.bufpercent);
		action = (TextView) findViewById(R.id.action);
		hight_stream = (TextView) findViewById(R.id.hight_stream);
		low = (TextView) findViewById(R.id.low);

		// The caption joins the door value, "校" and the formatted time.
		action.setText(door + "校  " + formatTime(time));
		// Controls and quality switches stay hidden until a stream is ready or a second stream is
		// known.
		play_controller.setVisibility(View.GONE);
		hight_stream.setVisibility(View.GONE);
		low.setVisibility(View.GONE);
		play_pause.setOnClickListener(this);
		playback.setOnClickListener(this);
		hight_stream.setOnClickListener(this);
		low.setOnClickListener(this);

		PlaybackProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks once on release instead of on every drag step; progress is in milliseconds
				// because the max is the duration.
				if (isPrepared) {
					video_view.seekTo(seekBar.getProgress());
				}
			}
		});

		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				load_progress.setVisibility(View.GONE);
				loading_tip.setVisibility(View.GONE);
				play_controller.setVisibility(View.VISIBLE);
				int duration = video_view.getDuration();
				// A stream without a positive duration gets max 0 and a total of "00:00".
				PlaybackProgressBar.setMax(duration > 0 ? duration : 0);
				mediacontroller_time_total.setText(formatDuration(duration));
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						bufpercent.setText(percent + "%");
					}
				});
				video_view.start();
				play_pause.setImageResource(android.R.drawable.ic_media_pause);
				// Removing before posting keeps a single progress loop when a stream switch
				// prepares again.
				handler.removeCallbacks(progressTask);
				handler.post(progressTask);
			}
		});
		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play_pause.setImageResource(android.R.drawable.ic_media_play);
				showTip("播放结束", false);
			}
		});
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPrepared = false;
				handler.removeCallbacks(progressTask);
				showTip("视频播放失败", false);
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
	}

	/**
	 * Asks the camera platform for the device's streams. The reply is a JSON object with "status"
	 * (1 = found), "url" (the stream) and optionally "lowurl" (a lower-quality stream).
	 */
	private void getDeviceInfo() {
		showTip("正在获取视频地址...", true);
		// The result type is Object so either the parsed reply or an AppException reaches the UI
		// thread; a JSON parse failure is turned into an AppException as well.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					String result = HttpManager.httpGet(String.format(Constants.GET_DEVICEINFO, deviceid),
							new HashMap<String, Object>());
					return new JSONObject(result);
				} catch (AppException e) {
					return e;
				} catch (JSONException e) {
					e.printStackTrace();
					return AppException.jsonException(e);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The reply can arrive after the activity has started closing.
				if (isFinishing()) {
					return;
				}
				if (result instanceof AppException) {
					// Every AppException is shown as a network problem.
					showTip("网络不可用，请检查网络设置", false);
					return;
				}
				JSONObject info = (JSONObject) result;
				// optString gives "" for a missing key, so both fields are non-null after a reply.
				highUrl = info.optString("url");
				lowUrl = info.optString("lowurl");
				if (info.optInt("status") != 1 || highUrl.length() == 0) {
					showTip("视频播放失败", false);
					return;
				}
				// The quality switch appears only when the camera offers a second stream.
				if (lowUrl.length() > 0) {
					hight_stream.setVisibility(View.VISIBLE);
					low.setVisibility(View.VISIBLE);
				}
				play(highUrl);
			}
		}.execute();
	}

	private void play(String url) {
		// Cleared before the new URI so the buttons, seek bar and progress ignore the old stream
		// until onPrepared fires for the new one.
		isPrepared = false;
		handler.removeCallbacks(progressTask);
		showTip("视频加载中...", true);
		// Setting the URI starts preparation; playback itself starts in onPrepared.
		video_view.setVideoURI(Uri.parse(url));
		video_view.requestFocus();
	}

	private void showTip(String tip, boolean loading) {
		loading_tip.setText(tip);
		loading_tip.setVisibility(View.VISIBLE);
		load_progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.playback) {
			finish();
		} else if (id == R.id.play_pause) {
			if (!isPrepared) {
				return;
			}
			if (video_view.isPlaying()) {
				video_view.pause();
				play_pause.setImageResource(android.R.drawable.ic_media_play);
			} else {
				video_view.start();
				// Hides a leftover tip such as the end-of-playback message when playback restarts.
				loading_tip.setVisibility(View.GONE);
				play_pause.setImageResource(android.R.drawable.ic_media_pause);
			}
		} else if (id == R.id.hight_stream) {
			// Both switches reload through play, showing the loading tip until the chosen stream
			// is prepared.
			play(highUrl);
		} else if (id == R.id.low) {
			play(lowUrl);
		}
	}

	/**
	 * e.g. "1714545600" gives "2024-05-01 06:40:00" (local time); anything else is shown as it is.
	 */
	private String formatTime(String seconds) {
		try {
			// Seconds are multiplied by 1000 for Date; an empty or non-numeric value is returned
			// unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/**
	 * e.g. 125000 ms gives "02:05".
	 */
	private String formatDuration(int millis) {
		// Non-positive durations show as "00:00"; minutes do not roll into hours, so 3700000 ms
		// gives "61:40".
		int totalSeconds = millis > 0 ? millis / 1000 : 0;
		return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is not resumed on return; the user taps play again.
		if (video_view.isPlaying()) {
			video_view.pause();
			play_pause.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick is removed before the player is released, so it does not run against a stopped
		// view.
		handler.removeCallbacks(progressTask);
		video_view.stopPlayback();
	}
}
