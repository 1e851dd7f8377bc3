/*
 * Binds AskReplyListItem answers into rows with avatar, answerer name, formatted time, text, an
 * optional thumbnail of the first image and an optional audio clip. getView fills the plain
 * fields, then handleThumb and handleAudio decide whether each attachment is shown and attach its
 * click behaviour. Tapping an audio icon plays the file from the audio cache directory if it is
 * there. Otherwise it downloads the file to the temp directory, copies it into the cache and plays
 * it. One AudioStatusListenerImpl per adapter holds the player and the icon currently playing, so
 * playAudio and stopPlayAudio act on the same state for all rows.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.ui.nav.askreply.AudioStatusListenerImpl;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;

public class AskReplyDetailAdapter extends WrapBaseAdapter<AskReplyListItem> {

	private final static String TAG = AskReplyDetailAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions avatarOptions, pictureOptions;
	/**
	 * Shared by all rows: remembers which play icon is active and gives access to the audio
	 * utility that playAudio and stopPlayAudio drive.
	 */
	private AudioStatusListenerImpl audioStatusListener;
	private int userId, userType;

	public AskReplyDetailAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		avatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		pictureOptions = ImageUtil.getDisplayImageOptions();
		userId = userId;
		userType = userType;
		audioStatusListener = new AudioStatusListenerImpl(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.ask_reply_detail_item, null);

			holder.ask_reply_list_item_head = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_head);
			holder.ask_reply_list_item_name = (TextView) convertView.findViewById(R.id.ask_reply_list_item_name);
			holder.ask_reply_list_item_datetime = (TextView) convertView.findViewById(R.id.ask_reply_list_item_datetime);
			holder.ask_reply_list_item_content = (TextView) convertView.findViewById(R.id.ask_reply_list_item_content);
			holder.ask_reply_list_item_thumb = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_thumb);

			holder.ask_reply_list_item_audio = (LinearLayout) convertView.findViewById(R.id.ask_reply_list_item_audio);
			holder.ask_reply_list_item_audio_icon = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_audio_icon);
			holder.ask_reply_list_item_audio_duration = (TextView) convertView.findViewById(R.id.ask_reply_list_item_audio_duration);
			holder.ask_reply_list_item_audio_progressBar = (ProgressBar) convertView.findViewById(R.id.ask_reply_list_item_audio_progressBar);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AskReplyListItem item = getItem(position);
		imageLoader.displayImage(item.getAvatarThumb(), holder.ask_reply_list_item_head, avatarOptions);
		holder.ask_reply_list_item_name.setText(item.getAnswerer());
		holder.ask_reply_list_item_content.setText(item.getContent());
		holder.ask_reply_list_item_datetime.setText(DateUtil.getDynamicFormateDate(item.getDateTime()));

		handleThumb(position, convertView, holder, item);
		handleAudio(position, convertView, holder, item);

		return convertView;
	}

	/**
	 * 处理图片附件
	 */
	private void handleThumb(int position, View convertView, Holder holder, AskReplyListItem item) {
		// The thumbnail is made visible first because a recycled row may have hidden it for an
		// earlier item; the branches below hide it again when there is nothing to show.
		holder.ask_reply_list_item_thumb.setVisibility(View.VISIBLE);
		if (item.getImages() != null && item.getImages().size() > 0) {
			// Only the first image of the list is shown, however many the item has.
			Image image = item.getImages().get(0);
			if (!StringUtil.isEmpty(image.getThumb())) {
				// The URL is stored as the view's content description so the click listener reads
				// it from the clicked view itself. That keeps it correct after the row is rebound
				// to another item, and it is then opened through showPicByUrl.
				holder.ask_reply_list_item_thumb.setContentDescription(image.getThumb());
				imageLoader.displayImage(image.getThumb(), holder.ask_reply_list_item_thumb, pictureOptions);
				holder.ask_reply_list_item_thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String url = view.getContentDescription().toString();
						ImageUtil.showPicByUrl(mContext, url);
					}
				});
			} else {
				holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
			}
		} else {
			holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理语音附件
	 */
	private void handleAudio(int position, View convertView, final Holder audioHolder, AskReplyListItem item) {
		// Reset to visible for the same recycling reason as the thumbnail; the else branch hides
		// it when the item has no audio.
		audioHolder.ask_reply_list_item_audio.setVisibility(View.VISIBLE);
		if (item.getAudio() != null) {
			Audio audio = item.getAudio();
			// The duration gets a trailing double quote, so a duration of 15 shows as 15".
			audioHolder.ask_reply_list_item_audio_duration.setText(audio.getDuration() + "\"");
			final String audioFileUrl = audio.getUrl();
			// The name is the text after the last slash, so a URL ending in /a/b.amr gives b.amr,
			// and a URL without a slash gives the whole URL since the index becomes 0. getUrl must
			// not return null here. A URL ending in a slash gives an empty name, and then no
			// listener is attached.
			final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/") + 1);
			if (!StringUtil.isEmpty(audioFileName)) {
				audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
				audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
				audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
				audioHolder.ask_reply_list_item_audio_icon.setClickable(false);
				audioHolder.ask_reply_list_item_audio_icon.setOnClickListener(new View.OnClickListener() {
					// 处理语音播放事件
					@Override
					public void onClick(View view) {
						final ImageView playView = (ImageView) view;
						// 判断当前语音是否已经缓存请求过了
						final String audioFilePath = FileManager.getAudioCachePath(mContext) + File.separator + audioFileName;
						final File audioFile = new File(audioFilePath);
						if (audioFile.exists()) {
							// 已经缓存下载到本地了，直接播放
							Log.d(TAG, "audioHolder 语音已经在缓存中，直接播放");
							playAudio(playView, audioFileName);
						} else {
							// 尚未缓存，请求并处理语音播放
							Log.d(TAG, "audioHolder 语音不存，开始下载语音");
							// During the download the progress bar replaces the duration text and
							// the icon; every outcome below switches them back.
							audioHolder.ask_reply_list_item_audio_icon.setClickable(false);
							audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.VISIBLE);
							audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.GONE);
							audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.GONE);
							// 异步下载音频
							final String audioFileTempPath = FileManager.getTempPath(mContext) + File.separator + audioFileName;
							AsyncFileLoader.downloadFile(mContext, audioFileUrl, audioFileTempPath, new AsyncFileLoader.FileDownloadCallBack() {
								@Override
								public void downloadSuccess(File file) {
									try {
										// 音频下载成功，先将音频保存到指定位置
										audioHolder.ask_reply_list_item_audio_icon.setClickable(true);
										// If the copy throws, playback is skipped, the row's
										// widgets are restored and the network error toast is
										// shown.
										FileUtil.copyFile(audioFileTempPath, audioFilePath);
										audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
										audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
										audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
										// 再播放音频
										playAudio(playView, audioFileName);
										Log.d(TAG, "audioHolder 语音下载成功");
									} catch (IOException e) {
										Log.e(TAG, "audioHolder copyFile error");
										e.printStackTrace();
										audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
										audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
										audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
										UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
									}
								}

								@Override
								public void downloadFiled(Throwable e) {
									Log.d(TAG, "audioHolder 语音下载失败");
									// On failure the widgets are restored and made clickable
									// again, so a further tap retries the download from scratch.
									audioHolder.ask_reply_list_item_audio_icon.setClickable(true);
									audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
									audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
									audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
									UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
								}
							});
						}
					}
				});
			}
		} else {
			audioHolder.ask_reply_list_item_audio.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles playback. With nothing playing it plays this file. A tap on the icon that is
	 * currently playing stops it. A tap on any other icon stops the current clip and starts the
	 * new one. The icons are compared by object identity, so a recycled icon view counts as the
	 * same one.
	 */
	private void playAudio(ImageView playView, String audioFileName) {
		if (audioStatusListener.getAudioUtility().getAudioOnPlay() == null) {
			// 没有播放任何一条语音，播放此条语音
			audioStatusListener.setPlayView(playView);
			audioStatusListener.getAudioUtility().playAudio(audioFileName);
		} else {
			// 检查是否点击的是当前播放的那条语音
			// 如果是，则停止播放；否则切换播放
			if (playView == audioStatusListener.getPlayView()) {
				// 点击的是当前播放语音，停止播放
				audioStatusListener.getAudioUtility().stopPlayAudio();
			} else {
				// 点击的不是当前播放语音
				audioStatusListener.getAudioUtility().stopPlayAudio();
				audioStatusListener.setPlayView(playView);
				audioStatusListener.getAudioUtility().playAudio(audioFileName);
			}
		}
	}

	public void stopPlayAudio() {
		Log.e(TAG, "stopPlayAudio");
		// Does nothing when no clip is playing, so it can be called at any time without a check by
		// the caller.
		if (audioStatusListener.getAudioUtility().getAudioOnPlay() != null) {
			audioStatusListener.getAudioUtility().stopPlayAudio();
		}
	}

	/**
	 * Holds every child view of a detail row, found once at inflation and reused through the view
	 * tag.
	 */
	public final static class Holder {
		public ImageView ask_reply_list_item_head, ask_reply_list_item_thumb, ask_reply_list_item_audio_icon;
		public TextView ask_reply_list_item_name, ask_reply_list_item_datetime, ask_reply_list_item_content, ask_reply_list_item_audio_duration;
		public LinearLayout ask_reply_list_item_audio;
		public ProgressBar ask_reply_list_item_audio_progressBar;
	}

	/**
	 * Every position returns id 0, so rows are identified only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
