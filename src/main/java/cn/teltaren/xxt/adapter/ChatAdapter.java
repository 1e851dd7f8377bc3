/*
 * Shows a chat conversation's messages in a list, and drives sending and audio playback from the
 * rows themselves. getItemViewType sorts each ChatMessage into one of eight layouts. getView
 * inflates or recycles a holder for it, then handleCommon fills in the time and avatar before one
 * type-specific handler fills the rest. Outgoing rows keep their sending state on the message
 * itself: a row drawn in the not-sent state starts an upload and/or sendMessage, and their
 * callbacks flip the flags and call notifyDataSetChanged so the row is redrawn as sent or failed.
 * Audio rows download clips into a cache on first tap and play them through one AudioUtility whose
 * listener animates the tapped icon.
 */
package cn.teltaren.xxt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.ChatResponse;
import cn.teltaren.xxt.net.response.UploadAudioResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信会话（一对一、群发）消息适配器
 */
public class ChatAdapter extends WrapBaseAdapter<ChatMessage> {

	/**
	 * View type codes returned by getItemViewType. They must stay within 0..7 (getViewTypeCount()
	 * - 1), because ListView sorts recycled views by them. FROM_ means the message was received,
	 * TO_ means this user sent it.
	 */
	private static final int FROM_MASS_SMS_TYPE = 0;
	private static final int FROM_TXT_TYPE = 1;
	private static final int FROM_IMAGE_TYPE = 2;
	private static final int FROM_AUDIO_TYPE = 3;
	private static final int TO_TXT_TYPE = 4;
	private static final int TO_IMAGE_TYPE = 5;
	private static final int TO_AUDIO_TYPE = 6;
	private static final int FROM_SHARE_TYPE = 7;

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions mOptions, userAvatarOptions;
	private String beforeDateTime;

	// 自己的userId
	private int userId;
	private int userType;
	private String areaAbb;

	/**
	 * A single listener shared by every audio row; it remembers which icon is animating, so only
	 * one row shows playback at a time.
	 */
	private ChatAudioStatusListener chatAudioStatusListener;

	private AudioUtility mAudioUtility;
	/**
	 * Loaded once and shared by all rows: the left animation for received clips, the right one for
	 * sent clips.
	 */
	private AnimationDrawable mAudioBtnAnimLeft;
	private AnimationDrawable mAudioBtnAnimRight;
	private AnimationDrawable playAnim;
	/**
	 * Icon of the last tapped audio row. Download callbacks read this field when they finish, so a
	 * later tap on another row changes which icon they animate.
	 */
	private ImageView playView;
	private Drawable oldDrawable;
	private ChatActivity chat;
	/**
	 * When true, received text, image and audio rows show the sender's name above the bubble.
	 */
	private boolean isgroupchat = false;

	/**
	 * userId and userType together identify this user: both must match a message's sender for it
	 * to count as sent, and both go into the upload URLs and the database insert.
	 */
	public ChatAdapter(ChatActivity chat, Context mContext, int userId, int userType, String areaAbb) {
		this.chat = chat;
		this.mContext = mContext;
		this.userId = userId;
		this.userType = userType;
		this.areaAbb = areaAbb;
		// The listener must exist before AudioUtility is built, because it is passed to
		// AudioUtility's constructor.
		chatAudioStatusListener = new ChatAudioStatusListener();
		mAudioUtility = new AudioUtility(this.mContext, chatAudioStatusListener);

		inflater = LayoutInflater.from(mContext);
		mOptions = ImageUtil.getDisplayImageOptions();
		userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		mAudioBtnAnimLeft = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.public_voice_playing_left_anim);
		mAudioBtnAnimRight = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.public_voice_playing_right_anim);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so a row's id changes whenever messages are inserted before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct view type codes above, or ListView could hand a view
		// of one layout to a row of another.
		return 8;
	}

	/**
	 * Holds the most recent send response; the background send task writes it, and the handler
	 * writes it again.
	 */
	private ChatResponse chatResponse = null;

	@Override
	public int getItemViewType(int position) {
		// messageType 1 and 2 are sorted out before any sender check, so those rows use their own
		// layouts whoever sent them. For other messages a row counts as sent only when both sender
		// id and sender type equal this user's. Images win over audios, so a message with both
		// shows as an image row. Example: sender 42 with type 2, against user 42 with type 1, is
		// treated as received.
		ChatMessage msgInfo = getItem(position);
		// senderId 是发送该消息的人的id

		if (msgInfo.getmessageType() == 1) {
			// 群发短信类型
			return FROM_MASS_SMS_TYPE;

		}

		else if (msgInfo.getmessageType() == 2) {
			return FROM_SHARE_TYPE;
		}

		else {

			if ((msgInfo.getSenderId() == userId) && (msgInfo.getSenderType() == userType)) {
				// 发出
				if ((msgInfo.getImages() != null) && (msgInfo.getImages().size() > 0)) {
					return TO_IMAGE_TYPE;
				} else if ((msgInfo.getAudios() != null) && (msgInfo.getAudios().size() > 0)) {
					return TO_AUDIO_TYPE;
				} else {
					return TO_TXT_TYPE;
				}
			} else {
				// 接收
				if ((msgInfo.getImages() != null) && (msgInfo.getImages().size() > 0)) {
					return FROM_IMAGE_TYPE;
				} else if ((msgInfo.getAudios() != null) && (msgInfo.getAudios().size() > 0)) {
					return FROM_AUDIO_TYPE;
				} else {
					return FROM_TXT_TYPE;
				}
			}
		}
	}

	/**
	 * Affects only received rows, and only when they are next bound.
	 */
	public void setIsgroupchat(boolean isgroupchat) {

		this.isgroupchat = isgroupchat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holders are created only when no recycled view is offered. ListView offers only a
		// convertView built for the same view type, so the holder taken from getTag matches the
		// layout.
		int type = getItemViewType(position);
		final ChatMessage msg = getItem(position);
		BaseHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case FROM_MASS_SMS_TYPE:// 群发消息
				MessSMSHolder messSMSHolder = new MessSMSHolder();
				convertView = inflater.inflate(R.layout.chatting_item_mess, null);

				messSMSHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				messSMSHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);

				messSMSHolder.tvContent = (TextView) convertView.findViewById(R.id.chat_content);
				messSMSHolder.audioLayout = (LinearLayout) convertView.findViewById(R.id.chat_audio_layout);
				messSMSHolder.audioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
				// The tag tells the click code which play animation to use; mass messages reuse
				// the received (left) style.
				messSMSHolder.audioIcon.setTag(FROM_AUDIO_TYPE);
				messSMSHolder.audioDuration = (TextView) convertView.findViewById(R.id.chat_audio_duration);
				messSMSHolder.mLine = convertView.findViewById(R.id.chat_mass_line);
				messSMSHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_mess_image_layout);
				messSMSHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);

				holder = messSMSHolder;
				break;

			case FROM_TXT_TYPE:
				TxtHolder txtFromHolder = new TxtHolder();

				convertView = inflater.inflate(R.layout.chatting_item_from_txt, null);
				txtFromHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				txtFromHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				// Only received layouts assign chat_name. TxtHolder is shared with sent rows,
				// where chat_name stays null.
				txtFromHolder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);

				txtFromHolder.tvContent = (TextView) convertView.findViewById(R.id.chat_content);
				holder = txtFromHolder;
				break;

			case FROM_IMAGE_TYPE:
				ImageHolder imgeFromHolder = new ImageHolder();
				convertView = inflater.inflate(R.layout.chatting_item_from_img, null);
				imgeFromHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				imgeFromHolder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);

				imgeFromHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				imgeFromHolder.imageContent = (ImageView) convertView.findViewById(R.id.chat_image_content);

				imgeFromHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				holder = imgeFromHolder;
				break;

			case FROM_AUDIO_TYPE:
				AudioHolder audioFromHolder = new AudioHolder();
				convertView = inflater.inflate(R.layout.chatting_item_from_audio, null);
				audioFromHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				audioFromHolder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);

				audioFromHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				audioFromHolder.audioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
				audioFromHolder.audioIcon.setTag(FROM_AUDIO_TYPE);
				audioFromHolder.audioDuration = (TextView) convertView.findViewById(R.id.chat_audio_duration);
				audioFromHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				holder = audioFromHolder;
				break;

			case TO_TXT_TYPE:
				TxtHolder txtToHolder = new TxtHolder();
				convertView = inflater.inflate(R.layout.chatting_item_to_txt, null);
				txtToHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				txtToHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				txtToHolder.tvContent = (TextView) convertView.findViewById(R.id.chat_content);
				txtToHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				// Only sent layouts have the progress and failure views; the handlers check
				// viewType before touching them.
				txtToHolder.btnSendFailed = (ImageView) convertView.findViewById(R.id.send_failed);

				holder = txtToHolder;
				break;

			case TO_IMAGE_TYPE:
				ImageHolder imgeToHolder = new ImageHolder();
				convertView = inflater.inflate(R.layout.chatting_item_to_img, null);
				imgeToHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);

				imgeToHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);

				imgeToHolder.imageContent = (ImageView) convertView.findViewById(R.id.chat_image_content);
				imgeToHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				imgeToHolder.btnSendFailed = (ImageView) convertView.findViewById(R.id.send_failed);

				holder = imgeToHolder;
				break;

			case TO_AUDIO_TYPE:
				AudioHolder audioToHolder = new AudioHolder();
				convertView = inflater.inflate(R.layout.chatting_item_to_audio, null);
				audioToHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);

				audioToHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				audioToHolder.audioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
				audioToHolder.audioIcon.setTag(TO_AUDIO_TYPE);
				audioToHolder.audioDuration = (TextView) convertView.findViewById(R.id.chat_audio_duration);

				audioToHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				audioToHolder.btnSendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
				holder = audioToHolder;
				break;
			case FROM_SHARE_TYPE:
				ShareHolder shareHolder = new ShareHolder();
				convertView = inflater.inflate(R.layout.chatting_item_from_share, null);
				shareHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
				shareHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				shareHolder.image = (ImageView) convertView.findViewById(R.id.chat_share_image);
				shareHolder.title = (TextView) convertView.findViewById(R.id.chat_share_title);
				shareHolder.url = (TextView) convertView.findViewById(R.id.chat_share_url);
				shareHolder.layout = (LinearLayout) convertView.findViewById(R.id.chat_share_layout);
				holder = shareHolder;
				break;
			default:
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}

		// Set on every bind, because TxtHolder, ImageHolder and AudioHolder each serve both a sent
		// and a received layout, and the handlers branch on this value.
		holder.viewType = type;

		// 公用处理
		handleCommon(position, holder, msg);

		// 各种会话类型消息体自定义处理
		if (holder instanceof TxtHolder) {
			handleTxt(position, holder, msg);
		} else if (holder instanceof ImageHolder) {
			handleImage(position, holder, msg);
		} else if (holder instanceof AudioHolder) {
			handleAudio(position, holder, msg);
		} else if (holder instanceof MessSMSHolder) {
			handleMessSMS(convertView, holder, msg);
		} else if (holder instanceof ShareHolder) {
			handleShare(position, holder, msg);
		}
		return convertView;

	}

	/**
	 * 处理公共的组件
	 */
	private void handleCommon(int position, BaseHolder holder, ChatMessage msg) {
		// 自己是否不显示时间
		boolean isIntervalTwoMinute = false;
		// 处理会话时间
		if (position > 0) {
			// Only the previous row is compared; the first row always tries to show its timestamp.
			ChatMessage beforeMsg = getItem(position - 1);
			isIntervalTwoMinute = DateUtil.isIntervalTwoMinute(beforeMsg.getDateTime(), msg.getDateTime());
		}
		if (isIntervalTwoMinute) {
			// INVISIBLE keeps the header's space, so rows take the same height whether or not the
			// time is shown.
			holder.tvDateTime.setVisibility(View.INVISIBLE);
		} else {
			String friendlyTime = StringUtil.friendly_time(msg.getDateTime());
			if (StringUtil.isEmpty(friendlyTime)) {
				// When friendly_time yields nothing, the header is hidden the same way.
				holder.tvDateTime.setVisibility(View.INVISIBLE);
			} else {
				holder.tvDateTime.setVisibility(View.VISIBLE);
				holder.tvDateTime.setText(friendlyTime);
			}
		}

		String avatarUrl = msg.getAvatarThumb();
		// Called whatever the URL holds, so the avatar view is rebound each time the row is
		// reused.
		imageLoader.displayImage(avatarUrl, holder.imgAvatar, userAvatarOptions);
		if (!StringUtil.isEmpty(avatarUrl)) {
		}
	}

	/**
	 * 处理分享消息
	 */
	private void handleShare(int position, BaseHolder holder, final ChatMessage msg) {
		ShareHolder shareHolder = (ShareHolder) holder;
		// All share fields come from the message's pubMsg, which is read here with no null check.
		shareHolder.title.setText(msg.getpubMsg().gettitle());
		shareHolder.url.setText(msg.getpubMsg().geturl());
		shareHolder.title.setText(msg.getpubMsg().gettitle());

		String imageUrl = msg.getpubMsg().getimage();
		if (!StringUtil.isEmpty(imageUrl)) {

			imageLoader.displayImage(imageUrl, shareHolder.image, mOptions);
		}
		// A new listener is set on each bind, so a click opens the URL of the message the recycled
		// row currently shows.
		shareHolder.layout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.gotoBrowserActivity(mContext, msg.getpubMsg().geturl(), msg.getpubMsg().gettitle());

					}
				}

				);

	}

	/**
	 * 处理文本消息
	 */
	private void handleTxt(int position, BaseHolder holder, final ChatMessage msg) {

		TxtHolder txtHolder = (TxtHolder) holder;

		// Links are marked on a spannable copy of the content. The text view gets the spans plus
		// LinkMovementMethod, without which the spans would not respond to taps.
		SpannableString sps = new SpannableString(msg.getContent());
		Pattern pattern = Pattern.compile(
				"(www\\.\\w+\\.(com|cn))|(https?://[0-9A-Za-z:/\\-_#?=.&%]*)", Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(msg.getContent());

		int startPoint = 0;
		int endPoint = 0;
		while (m.find(startPoint)) {
			endPoint = m.end();
			String hit = m.group();
			ClickableSpan clickSpan = new NoLineClickSpan(hit);
			sps.setSpan(clickSpan, endPoint - hit.length(), endPoint, 33);
			startPoint = endPoint;
		}
		txtHolder.tvContent.setText(sps);
		txtHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		// 判断本地消息类型：正在发送、发送失败、发送成功
		if (holder.viewType == TO_TXT_TYPE) {
			// 消息不在发送中时处理其状态
			if (!msg.isSending()) {
				// 文本消息
				if (msg.isNotSend()) {
					// 发送消息
					txtHolder.pbLoading.setVisibility(View.VISIBLE);
					txtHolder.btnSendFailed.setVisibility(View.GONE);
					// sendMessage marks the message as sending at once, so the redraw it triggers
					// does not start a second send. While the message is sending, no branch here
					// runs and the row keeps its current indicators.
					sendMessage(msg, position);
				} else if (msg.isSendFailed()) {
					// 得到发送失败的消息
					txtHolder.pbLoading.setVisibility(View.GONE);
					txtHolder.btnSendFailed.setVisibility(View.VISIBLE);
					// The listener captures the message at this position. Confirming the dialog
					// sets it back to not-sent, and the next bind sends it again.
					txtHolder.btnSendFailed.setOnClickListener(new TryReSendListener(mContext, position));
				} else {
					// 消息发送成功
					txtHolder.pbLoading.setVisibility(View.GONE);
					txtHolder.btnSendFailed.setVisibility(View.GONE);
				}
			}
		} else {

			// Received rows show the sender's name only in group chats.
			if (isgroupchat) {
				txtHolder.chat_name.setVisibility(View.VISIBLE);
			} else {
				txtHolder.chat_name.setVisibility(View.GONE);
			}
			txtHolder.chat_name.setText(msg.getSenderName() + ":");
		}
	}

	/**
	 * 处理群发消息
	 */
	private void handleMessSMS(View v, BaseHolder holder, final ChatMessage msg) {
		final MessSMSHolder messSMSHolder = (MessSMSHolder) holder;

		// A mass message can mix text, one audio clip and up to four images in one bubble. Each
		// part is hidden when absent, so recycled rows do not keep old content.
		String content = msg.getContent();
		// 添加文字
		if (StringUtil.isEmpty(content)) {
			messSMSHolder.tvContent.setVisibility(View.GONE);
		} else {
			messSMSHolder.tvContent.setVisibility(View.VISIBLE);
			messSMSHolder.tvContent.setText(content);
		}
		// 判断有无音频
		if (msg.getAudios() != null && msg.getAudios().size() > 0) {
			// 点击时判断本地是否存在音频文件，若存在直接播放，否则去下载音频文件并播放
			final Audio audio = msg.getAudios().get(0);
			// Only the first audio is shown; its duration gets a trailing double-quote character.
			messSMSHolder.audioDuration.setText(audio.getDuration() + "\"");
			final String audioFileUrl = audio.getUrl();
			// The cache file name is the URL's last path segment, e.g. .../voice/a1.amr gives
			// a1.amr. A URL ending in '/' gives an empty name, and the audio block is hidden.
			final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/") + 1);
			if (!StringUtil.isEmpty(audioFileName)) {
				messSMSHolder.audioLayout.setVisibility(View.VISIBLE);
				messSMSHolder.pbLoading.setVisibility(View.GONE);
				messSMSHolder.audioDuration.setVisibility(View.VISIBLE);
				messSMSHolder.audioIcon.setVisibility(View.VISIBLE);
				messSMSHolder.audioIcon.setClickable(false);
				// On tap, the cached copy under the audio cache path plays if it exists. Otherwise
				// the clip is downloaded, copied into the cache and then played, with the progress
				// bar in place of the icon meanwhile.
				messSMSHolder.audioIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored in the adapter field so that the download callback and playAudio
						// know which icon to animate.
						playView = (ImageView) v;
						final String audioFilePath = FileManager.getAudioCachePath(mContext) + File.separator
								+ audioFileName;
						File audioFile = new File(audioFilePath);
						if (audioFile.exists()) {
							Log.d("chatAdapter", "messSMSHolder 语音已经在缓存中，直接播放");
							playAudio(playView, mAudioBtnAnimLeft, audioFileName);
						} else {
							Log.d("chatAdapter", "messSMSHolder 语音不存，开始下载语音");
							messSMSHolder.audioIcon.setClickable(false);

							messSMSHolder.pbLoading.setVisibility(View.VISIBLE);
							messSMSHolder.audioDuration.setVisibility(View.GONE);
							messSMSHolder.audioIcon.setVisibility(View.GONE);

							// 下载音频文件并播放
							final String audioFileTempPath = FileManager.getTempPath(mContext) + File.separator
									+ audioFileName;

							// The download goes to a temp path, and the cache file is written only
							// in the success callback. The existence check above therefore sees a
							// file only after a reported success.
							AsyncFileLoader.downloadFile(mContext, audioFileUrl, audioFileTempPath,
									new AsyncFileLoader.FileDownloadCallBack() {

								@Override
								public void downloadSuccess(File file) {
									try {
										messSMSHolder.audioIcon.setClickable(true);

										// Copying into the cache before playing lets later taps
										// find the file and skip the download. A copy error
										// restores the icon and reports failure without playing.
										FileUtil.copyFile(audioFileTempPath, audioFilePath);
										Log.d("chatAdapter", "messSMSHolder 语音下载成功");
										messSMSHolder.pbLoading.setVisibility(View.GONE);
										messSMSHolder.audioDuration.setVisibility(View.VISIBLE);
										messSMSHolder.audioIcon.setVisibility(View.VISIBLE);

										playAudio(playView, mAudioBtnAnimLeft, audioFileName);
									} catch (IOException e) {
										Log.e("chatAdapter", "messSMSHolder copyFile error");
										e.printStackTrace();
										messSMSHolder.pbLoading.setVisibility(View.GONE);
										messSMSHolder.audioDuration.setVisibility(View.VISIBLE);
										messSMSHolder.audioIcon.setVisibility(View.VISIBLE);
										UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
									}
								}

								@Override
								public void downloadFiled(Throwable error) {
									// On download failure the row returns to its idle look, so the
									// user can tap again.
									Log.d("chatAdapter", "messSMSHolder 语音下载失败");
									messSMSHolder.audioIcon.setClickable(true);
									messSMSHolder.pbLoading.setVisibility(View.GONE);
									messSMSHolder.audioDuration.setVisibility(View.VISIBLE);
									messSMSHolder.audioIcon.setVisibility(View.VISIBLE);
									UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
								}
							});
						}
					}
				});
			} else {
				messSMSHolder.audioLayout.setVisibility(View.GONE);
			}
		} else {
			messSMSHolder.audioLayout.setVisibility(View.GONE);
		}

		// 填充图片数据
		if (msg.getImages() != null && msg.getImages().size() != 0) {
			messSMSHolder.mLine.setVisibility(View.VISIBLE);

			messSMSHolder.imageLayout.setVisibility(View.VISIBLE);
			List<Image> images = msg.getImages();
			int size = images.size();
			// Always walks four slots, so imageLayout must hold at least four ImageView children.
			// Images beyond the fourth are not shown, and unused slots get the default picture and
			// are hidden. Example: 2 images fill slots 0 and 1 and hide 2 and 3.
			for (int i = 0; i < 4; i++) {
				final ImageView imageView = (ImageView) messSMSHolder.imageLayout.getChildAt(i);
				if (i >= size) {
					imageView.setImageResource(R.drawable.default_image);
					imageView.setVisibility(View.GONE);
					continue;
				} else {
					Image image = images.get(i);
					String imageUrl = image.getThumb();
					if (!StringUtil.isEmpty(imageUrl)) {
						imageLoader.displayImage(imageUrl, imageView, mOptions, null);
					}
					// The original-size URL is kept in the content description; the click handler
					// reads it back from the clicked view instead of capturing the Image.
					imageView.setContentDescription(image.getOriginal());
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = v.getContentDescription().toString();
							ImageUtil.showPicByUrl(mContext, url);
						}
					});
				}
			}

		} else {
			messSMSHolder.mLine.setVisibility(View.GONE);
			messSMSHolder.imageLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 处理图片消息
	 */
	private void handleImage(final int position, BaseHolder holder, final ChatMessage msg) {
		ImageHolder imageHolder = (ImageHolder) holder;
		// The progress bar is stored as the image view's tag, pairing the two views of this row.
		imageHolder.imageContent.setTag(imageHolder.pbLoading);
		// Reset first, so a recycled row does not show the previous message's picture while the
		// new thumbnail loads.
		imageHolder.imageContent.setImageResource(R.drawable.default_image);

		// Only the first image is shown; this view type is chosen only when the image list is
		// non-empty.
		final Image image = msg.getImages().get(0);
		if (holder.viewType == TO_IMAGE_TYPE) {
			// 判断本地消息类型：处于正在发送、发送失败、发送成功等状态
			if (msg.isSending()) {
				// 消息正在发送,显示loading图片
				imageHolder.pbLoading.setVisibility(View.VISIBLE);
				imageHolder.imageContent.setVisibility(View.GONE);
				return;
			} else if (msg.isNotSend()) {
				// 上传图片等待发送
				msg.setSending(true);
				// The message was marked as sending just before this, so redraws during the upload
				// take the early-return branch above instead of uploading again.
				imageHolder.pbLoading.setVisibility(View.VISIBLE);
				imageHolder.imageContent.setVisibility(View.GONE);

				String filePath = image.getOriginal();
				// An original that is already an http URL was uploaded earlier, for example before
				// a send that then failed, so only the message itself is sent again.
				if (filePath.startsWith("http")) {
					sendMessage(msg, position);
					return;
				}
				File imageFile = new File(filePath);

				// The upload endpoint is scoped by area, user id and user type.
				String url = "http://203.0.113.29:3005/mobile/pull/V2/upload//msg/" + areaAbb + "/" + userId
						+ "/" + userType;

				AsyncFileLoader.uploadFile(mContext, url, imageFile, new AsyncFileLoader.FileUploaderCallBack() {

					@Override
					public void uploadSuccess(File file, String response) {
						try {
							Log.d("uploadSuccess", "uploadSuccess");
							UploadImageResponse uploadImageResponse = HttpManager.jsonParse(response, UploadImageResponse.class);
							// The local path is replaced with the server URLs before sending, so
							// the request carries the uploaded image and a later resend skips the
							// upload.
							image.setOriginal(uploadImageResponse.getOriginal());
							image.setThumb(uploadImageResponse.getThumb());

							sendMessage(msg, position);

						} catch (AppException e) {
							// An unparsable response is handled like a failed upload: the flags
							// move to failed, and the redraw shows the resend button.
							e.printStackTrace();
							UIUtil.showToast(mContext, "图片发送失败，请重试");
							msg.setSending(false);
							msg.setNotSend(false);
							msg.setSendFailed(true);
							notifyDataSetChanged();
						}
					}

					@Override
					public void uploadFailed(File file) {
						UIUtil.showToast(mContext, "图片发送失败，请重试");
						msg.setSending(false);
						msg.setNotSend(false);
						msg.setSendFailed(true);
						notifyDataSetChanged();
					}
				});
				return;
			} else if (msg.isSendFailed()) {
				// 得到发送失败的消息
				imageHolder.pbLoading.setVisibility(View.GONE);
				// Failed rows hide the image entirely and show only the resend button.
				imageHolder.btnSendFailed.setVisibility(View.VISIBLE);
				imageHolder.imageContent.setVisibility(View.GONE);
				imageHolder.btnSendFailed.setOnClickListener(new TryReSendListener(mContext, position));
				return;
			} else {
				// 消息已成功发出
				imageHolder.pbLoading.setVisibility(View.GONE);
				// Sent successfully, so the code falls through to the shared display code below.
				imageHolder.btnSendFailed.setVisibility(View.GONE);
			}
		} else {
			imageHolder.chat_name.setText(msg.getSenderName() + ":");
			if (isgroupchat) {
				imageHolder.chat_name.setVisibility(View.VISIBLE);
			} else {
				imageHolder.chat_name.setVisibility(View.GONE);
			}

		}

		// Reached only by received rows and successfully sent rows; every other state returns
		// before this point.
		imageHolder.pbLoading.setVisibility(View.GONE);
		imageHolder.imageContent.setVisibility(View.VISIBLE);
		imageHolder.imageContent.setContentDescription(image.getOriginal());
		imageHolder.imageContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = v.getContentDescription().toString();
				ImageUtil.showPicByUrl(mContext, url);
			}
		});

		String imageUrl = image.getThumb();
		if (!StringUtil.isEmpty(imageUrl)) {
			imageLoader.displayImage(imageUrl, imageHolder.imageContent, mOptions);
		}
	}

	/**
	 * 处理语音消息
	 */
	private void handleAudio(final int position, BaseHolder holder, final ChatMessage msg) {
		final AudioHolder audioHolder = (AudioHolder) holder;

		// Holds for every row that reaches this method, since getItemViewType gives the audio
		// types only when audios is non-empty and images is empty.
		if (msg.getAudios() != null && msg.getAudios().size() > 0) {

			final Audio audio = msg.getAudios().get(0);
			audioHolder.audioDuration.setText(audio.getDuration() + "\"");

			if (holder.viewType == TO_AUDIO_TYPE) {

				// 判断本地消息类型：处于正在发送、发送失败、发送成功等状态
				if (msg.isSending()) {
					// 消息正在发送,显示loading图片
					audioHolder.pbLoading.setVisibility(View.VISIBLE);
					audioHolder.btnSendFailed.setVisibility(View.GONE);
					audioHolder.audioDuration.setVisibility(View.GONE);
					audioHolder.audioIcon.setVisibility(View.GONE);

					return;
				} else if (msg.isNotSend()) {
					// 上传语音等待发送
					audioHolder.pbLoading.setVisibility(View.VISIBLE);
					audioHolder.btnSendFailed.setVisibility(View.GONE);
					audioHolder.audioDuration.setVisibility(View.GONE);
					audioHolder.audioIcon.setVisibility(View.GONE);

					msg.setSending(true);

					// As in the image flow, sending was flagged just before this, and a clip whose
					// path is already an http URL skips the upload and is sent directly.
					String audioPath = audio.getUrl();
					if (audioPath.startsWith("http")) {
						sendMessage(msg, position);
						return;
					}
					File audioFile = new File(audioPath);

					String url = "http://203.0.113.29:3005/mobile/pull/V2/upload/audio/" + areaAbb
							+ "/" + userId + "/" + userType;
					AsyncFileLoader.uploadFile(mContext, url, audioFile, new AsyncFileLoader.FileUploaderCallBack() {

						@Override
						public void uploadSuccess(File file, String response) {
							if (file != null) {
								// The uploaded local file is deleted as soon as the upload reports
								// success, before the response is parsed.
								file.delete();
							}
							try {
								UploadAudioResponse uploadAudioResponse = HttpManager.jsonParse(response,
										UploadAudioResponse.class);
								String url = uploadAudioResponse.getAudio();
								// The message's audio now points at the server copy, so the send
								// request includes it and a resend goes straight to sendMessage.
								audio.setUrl(url);

								// 发送音频文件
								sendMessage(msg, position);
							} catch (AppException e) {
								e.printStackTrace();
								UIUtil.showToast(mContext, "语音上传失败，请重试");
								msg.setSending(false);
								msg.setNotSend(false);
								msg.setSendFailed(true);
								notifyDataSetChanged();
							}
						}

						@Override
						public void uploadFailed(File file) {
							Log.d("AsyncFileLoader", "uploadFailed");
							UIUtil.showToast(mContext, "语音上传失败，请重试");

							msg.setSending(false);
							msg.setNotSend(false);
							msg.setSendFailed(true);
							notifyDataSetChanged();
						}
					});
					return;
				} else if (msg.isSendFailed()) {
					// 得到发送失败的消息
					audioHolder.pbLoading.setVisibility(View.GONE);
					audioHolder.btnSendFailed.setVisibility(View.VISIBLE);
					audioHolder.btnSendFailed.setOnClickListener(new TryReSendListener(mContext, position));
					return;
				} else {
					// 消息已成功发出
					audioHolder.pbLoading.setVisibility(View.GONE);
					audioHolder.btnSendFailed.setVisibility(View.GONE);

					audioHolder.audioDuration.setVisibility(View.VISIBLE);
					audioHolder.audioIcon.setVisibility(View.VISIBLE);
				}
			} else {
				audioHolder.chat_name.setText(msg.getSenderName() + ":");
				if (isgroupchat) {
					audioHolder.chat_name.setVisibility(View.VISIBLE);
				} else {
					audioHolder.chat_name.setVisibility(View.GONE);
				}

			}

			// 判断是否存在音频文件
			final String audioFileUrl = audio.getUrl();
			// Shared tail for received and sent audio rows: it takes the cache file name from the
			// last URL segment and wires up the play-or-download tap. An empty name skips the
			// wiring.
			final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/") + 1);
			if (!StringUtil.isEmpty(audioFileName)) {

				audioHolder.pbLoading.setVisibility(View.GONE);
				// Received audio layouts never assign btnSendFailed, hence the null check.
				if (audioHolder.btnSendFailed != null) {
					audioHolder.btnSendFailed.setVisibility(View.GONE);
				}
				audioHolder.audioDuration.setVisibility(View.VISIBLE);
				audioHolder.audioIcon.setVisibility(View.VISIBLE);
				audioHolder.audioIcon.setClickable(false);
				audioHolder.audioIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playView = (ImageView) v;
						final String audioFilePath = FileManager.getAudioCachePath(mContext) + File.separator + audioFileName;
						File audioFile = new File(audioFilePath);
						if (audioFile.exists()) {
							Log.d("chatAdapter", "audioHolder 语音已经在缓存中，直接播放");
							// The tag set at inflation picks the animation: received clips use the
							// left one and sent clips the right one; any other tag plays nothing.
							int type = Integer.valueOf(playView.getTag().toString());
							switch (type) {
							case FROM_AUDIO_TYPE:
								playAudio(playView, mAudioBtnAnimLeft, audioFileName);
								break;
							case TO_AUDIO_TYPE:
								playAudio(playView, mAudioBtnAnimRight, audioFileName);
								break;
							}

						} else {
							Log.d("chatAdapter", "audioHolder 语音不存，开始下载语音");
							audioHolder.audioIcon.setClickable(false);

							audioHolder.pbLoading.setVisibility(View.VISIBLE);
							audioHolder.audioDuration.setVisibility(View.GONE);
							audioHolder.audioIcon.setVisibility(View.GONE);

							// 下载音频文件并播放
							final String audioFileTempPath = FileManager.getTempPath(mContext) + File.separator + audioFileName;
							AsyncFileLoader.downloadFile(mContext, audioFileUrl, audioFileTempPath,
									new AsyncFileLoader.FileDownloadCallBack() {

								@Override
								public void downloadSuccess(File file) {
									try {
										audioHolder.audioIcon.setClickable(true);

										FileUtil.copyFile(audioFileTempPath, audioFilePath);
										Log.d("chatAdapter", "audioHolder 语音下载成功");
										audioHolder.pbLoading.setVisibility(View.GONE);
										audioHolder.audioDuration.setVisibility(View.VISIBLE);
										audioHolder.audioIcon.setVisibility(View.VISIBLE);

										// playView is read again when the download completes, so
										// the animation follows the most recently tapped icon.
										int type = Integer.valueOf(playView.getTag().toString());
										switch (type) {
										case FROM_AUDIO_TYPE:
											playAudio(playView, mAudioBtnAnimLeft, audioFileName);
											break;
										case TO_AUDIO_TYPE:
											playAudio(playView, mAudioBtnAnimRight, audioFileName);
											break;
										}
									} catch (IOException e) {
										Log.e("chatAdapter", "audioHolder copyFile error");
										e.printStackTrace();
										audioHolder.pbLoading.setVisibility(View.GONE);
										audioHolder.audioDuration.setVisibility(View.VISIBLE);
										audioHolder.audioIcon.setVisibility(View.VISIBLE);
										UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
									}
								}

								@Override
								public void downloadFiled(Throwable error) {
									Log.d("chatAdapter", "audioHolder 语音下载失败");
									audioHolder.audioIcon.setClickable(true);
									audioHolder.pbLoading.setVisibility(View.GONE);
									audioHolder.audioDuration.setVisibility(View.VISIBLE);
									audioHolder.audioIcon.setVisibility(View.VISIBLE);
									UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
								}
							});
						}
					}
				});
			}
		}

	}

	/**
	 * 发送消息
	 */
	public void sendMessage(final ChatMessage chatMsg, final int position) {
		{
			// 表明消息正在发送
			chatMsg.setSending(true);
			// The message has just been flagged as sending, so redraws meanwhile do not trigger
			// another send. This Handler is bound to the calling thread's Looper, so handleMessage
			// runs on that thread while the network call runs in the AsyncTask below.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {

						// what == 1 carries a parsed ChatResponse. The message takes the server id
						// and, when one is given, the server date time; its sort key becomes the
						// current time in milliseconds.
						chatResponse = (ChatResponse) msg.obj;
						String msgId = chatResponse.getMsgId();
						chatMsg.setMsgId(msgId);

						String dateTime = chatResponse.getDateTime();
						if (!StringUtil.isEmpty(dateTime)) {
							chatMsg.setDateTime(dateTime);
						}

						// 保存排序字段
						chatMsg.setSortGist(new Date().getTime());
						chatMsg.setSending(false);
						chatMsg.setNotSend(false);
						chatMsg.setSendFailed(false);
						notifyDataSetChanged();

						// A resultState of 9 shows the server's message and closes the chat
						// screen; in that case the message is not stored locally.
						if (chatResponse.getResultState() == 9) {
							UIUtil.showToast(mContext, chatResponse.getResultMsg());
							chat.exitActivity();
						} else {
							// 将消息入库
							ChatMessageDao msgDao = new ChatMessageDao(mContext);
							// Only messages sent successfully are inserted, under this user's id
							// and type.
							msgDao.insert(chatMsg, userId, userType);
						}

					} else {
						// 表明消息发送失败
						chatMsg.setSending(false);
						// Failure path: the row is redrawn with the resend button, and the
						// AppException carried in msg.obj is shown as well.
						chatMsg.setSendFailed(true);
						chatMsg.setNotSend(false);
						notifyDataSetChanged();
						UIUtil.showToast(mContext, "消息发送失败，请重试");
						AppException.makeToast(mContext, (AppException) msg.obj);
					}
				};
			};

			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					Message msg = handler.obtainMessage();
					try {
						// 发送消息
						Map<String, Object> params2 = new HashMap<String, Object>();
						// Request fields: id is the message's group id, the contact fields
						// describe the receiver, and userName is the sender's name. images and
						// audios go in as the bean lists, which hold the server URLs for media
						// uploaded first.
						params2.put("id", chatMsg.getgroupId());
						params2.put("messageType", chatMsg.getmessageType());
						params2.put("contactId", chatMsg.getReceiverId());
						params2.put("contactName", chatMsg.getReceiverName());
						params2.put("contactType", chatMsg.getReceiverType());
						params2.put("userName", chatMsg.getSenderName());
						params2.put("content", chatMsg.getContent());
						params2.put("images", chatMsg.getImages());
						params2.put("audios", chatMsg.getAudios());

						String responsebody = MessageApi.sendChatSMSRequest(mContext, params2);
						chatResponse = HttpManager.jsonParse(responsebody, ChatResponse.class);

						msg.what = 1;
						msg.obj = chatResponse;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;

					} finally {
						// Sending from finally gives the handler one message per attempt; what is
						// set to 1 only after a successful parse.
						handler.sendMessage(msg);
					}
					return null;
				}
			}.execute();
		}
	}

	private void playAudio(ImageView playView, AnimationDrawable animationDrawable, String audioFileName) {
		// Works as a toggle. With nothing playing it starts this clip. Tapping the icon that is
		// playing stops it. Tapping another icon stops the current clip inside init and starts the
		// new one.
		if (mAudioUtility.getAudioOnPlay() == null) {
			chatAudioStatusListener.init(playView, animationDrawable);
			mAudioUtility.playAudio(audioFileName);
		} else {
			// 如果当前播放的是同一条语音，则停止播放
			if (playView == chatAudioStatusListener.getPlayView()) {
				mAudioUtility.stopPlayAudio();
			} else {
				chatAudioStatusListener.init(playView, animationDrawable);
				mAudioUtility.playAudio(audioFileName);
			}
		}
	}

	public void stopPlayAudio() {
		// Stops only when something is playing, so it can be called at any time.
		if (mAudioUtility.getAudioOnPlay() != null) {
			mAudioUtility.stopPlayAudio();
		}
	}

	/**
	 * Passes AudioUtility playback events to the row icons. It holds the icon and animation of the
	 * clip being played and switches between the static icon and the animation. The recording
	 * callbacks are empty because this adapter only plays audio.
	 */
	class ChatAudioStatusListener implements AudioUtility.AudioStatusListener {
		ImageView mplayView;

		AnimationDrawable animationDrawable;

		public ImageView getPlayView() {
			return mplayView;
		}

		public void setMplayView(ImageView mplayView) {
			this.mplayView = mplayView;
		}

		/**
		 * Stops the current playback before replacing the fields, so the clip that ends is still
		 * paired with its own icon and animation while it stops.
		 */
		public void init(ImageView playView, AnimationDrawable animationDrawable) {
			if ((playView != null) && (animationDrawable != null)) {
				stopPlayAudio();
			}
			mplayView = playView;
			this.animationDrawable = animationDrawable;
		}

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
			// One AnimationDrawable is shared by all rows of a direction, which works because only
			// one clip plays at a time.
			if ((mplayView != null) && (animationDrawable != null)) {

				mplayView.setImageDrawable(animationDrawable);
				animationDrawable.start();
			}
		}

		@Override
		public void onPlayCompletion() {
			if ((mplayView != null) && (animationDrawable != null)) {
				// Restores the static icon before stopping the shared animation.
				mplayView.setImageResource(R.drawable.chat_item_audio_icon);
				animationDrawable.stop();
			}
		}
	}

	// 重新发送点击事件
	private class TryReSendListener implements View.OnClickListener {
		private ChatMessage msg;
		private Context context;

		/**
		 * Captures the message object at construction; confirming the dialog does not look up the
		 * position again.
		 */
		public TryReSendListener(Context context, int position) {
			msg = getItem(position);
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// 设置消息提示框
			builder.setMessage("消息发送失败，是否重新发送？");
			builder.setTitle("提示");

			// 设置确定按钮
			builder.setPositiveButton("重新发送", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resetting to not-sent and redrawing makes the row's handler start the send
					// again. Text rows call sendMessage; image and audio rows upload first unless
					// they already hold an http URL.
					msg.setSending(false);
					msg.setSendFailed(false);
					msg.setNotSend(true);
					notifyDataSetChanged();
				}
			});

			// 设置取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			// 创建提示框对象，并显示
			builder.create().show();
		}
	}

	/**
	 * Fields filled for every layout. viewType is rewritten on each bind and tells the handlers
	 * whether the row is sent or received.
	 */
	private static class BaseHolder {
		protected TextView tvDateTime;
		protected ImageView imgAvatar;
		protected int viewType;
	}

	/**
	 * Holds the text, the single audio clip and the image strip of a mass message row.
	 */
	private class MessSMSHolder extends BaseHolder {
		private TextView tvContent;
		private LinearLayout audioLayout;
		private ImageView audioIcon;
		private TextView audioDuration;
		private View mLine;
		private LinearLayout imageLayout;
		private ProgressBar pbLoading;

	}

	/**
	 * Used by both text layouts: received rows fill chat_name, sent rows fill pbLoading and
	 * btnSendFailed, and the rest stay null.
	 */
	private static class TxtHolder extends BaseHolder {
		private TextView tvContent;
		private ImageView btnSendFailed;
		private ProgressBar pbLoading;
		private TextView chat_name;

	}

	/**
	 * btnSendFailed is filled only for sent rows and chat_name only for received rows.
	 */
	private static class ImageHolder extends BaseHolder {
		private ProgressBar pbLoading;
		private ImageView imageContent;
		private ImageView btnSendFailed;
		private TextView chat_name;
	}

	/**
	 * As with images, btnSendFailed exists only in sent rows and chat_name only in received rows.
	 */
	private static class AudioHolder extends BaseHolder {
		private ImageView audioIcon;
		private TextView audioDuration;
		private ProgressBar pbLoading;
		private ImageView btnSendFailed;
		private TextView chat_name;
	}

	private static class ShareHolder extends BaseHolder {
		private ImageView image;
		private TextView title;
		private TextView url;
		private LinearLayout layout;
	}

	/**
	 * A link span drawn in blue without an underline; tapping it opens the link with a VIEW
	 * intent.
	 */
	class NoLineClickSpan extends ClickableSpan {
		String text;
		Uri url;

		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#0000ff"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			if (text.startsWith("http://") || text.startsWith("https://")) {
				url = Uri.parse(text);
				intent.setData(url);
			} else {
				String html = "http://" + text;
				url = Uri.parse(html);
				intent.setData(url);
			}
			mContext.startActivity(intent);

		}

	}

}
