/*
 * Feeds one list with four kinds of rows (homework, notices, student comments and group text
 * messages), recording a row type in typeList each time a bean is handed to appendToList. getView
 * reads that type, casts the bean to match, and passes it to one of four handlers. Each handler
 * inflates a row layout or reuses a recycled one through a holder kept in the view tag, then binds
 * the bean's fields. For a message with audio, tapping the icon plays the clip from the audio
 * cache, or first downloads it to a temp path and copies it into the cache. The adapter is its own
 * AudioUtility listener: playback callbacks animate the icon stored in playView, which is set on
 * each tap.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.db.dao.SubjectDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.ui.nav.studentcomment.TESTDATA;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Of the AudioStatusListener callbacks, only the two playback ones have bodies; the recording ones
 * are left empty.
 */
public class MessageParentSetAdapter extends WrapBaseAdapter<BaseBean> implements AudioUtility.AudioStatusListener{
	
	//设置列表显示类型
	public static final int HOME_WORK_TYPE = 0;
	public static final int NOTICE_TYPE = 1;
	public static final int COMMENT_TYPE = 2;//评语
	public static final int MASS_SMS_TYPE = 3;//短信
	
	/**
	 * Row type for each appended bean, indexed by adapter position. It is filled only by the add
	 * methods and emptied only in clear, so it stays in step with the items as long as
	 * appendToList adds exactly one item per call.
	 */
	private ArrayList<Integer> typeList = new ArrayList<Integer>();
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions mOptions;
	private int userId;
	private int userType;
	/**
	 * Icon of the most recent audio tap; it stays null until the first tap, and the play callbacks
	 * draw on whichever icon it holds.
	 */
	private ImageView playView;
	  //录音相关
    private AudioUtility mAudioUtility;
    /**
     * A single animation drawable is shared by every row, so only the last tapped icon shows it.
     */
    private AnimationDrawable mAudioBtnAnimLeft;  //语音播放按钮动画
	private Drawable oldDrawable;
	private AnimationDrawable playAnim;
	/**
	 * Queried on every homework bind to find the subject icon.
	 */
	SubjectDao subjectDao;
	public MessageParentSetAdapter(Context context,int userId,int userType){
		mContext = context;
		inflater = LayoutInflater.from(context);
		mOptions = ImageUtil.getDisplayImageOptions();
		subjectDao = new SubjectDao(context);
		this.userId = userId;
		this.userType = userType;
		
		// The adapter passes itself as the listener so playback events reach onPlayStart and
		// onPlayCompletion.
		mAudioUtility = new AudioUtility(mContext,this);
        mAudioBtnAnimLeft = (AnimationDrawable) context.getResources().getDrawable(R.anim.public_voice_playing_left_anim);
	}
	
	/**
	 * A null or empty list is ignored. Types are pushed in call order, so rows of different kinds
	 * interleave in the order callers invoke the add methods.
	 */
	public void addNoticeList(List<Notice> noticeList) {
		if (noticeList == null || noticeList.size() == 0) {
			return;
		}
		for (Notice notice : noticeList) {
			appendToList(notice);
			typeList.add(NOTICE_TYPE);
		}
	}

	public void addHomeworkList(List<HomeWork> homeworkList) {
		if (homeworkList == null || homeworkList.size() == 0) {
			return;
		}
		for (HomeWork homeWork : homeworkList) {
			appendToList(homeWork);
			typeList.add(HOME_WORK_TYPE);
		}
	}
	public void addStudentCommentList(List<StudentCommentHistoryItem> studentCommentHistoryList) {
		if (studentCommentHistoryList == null || studentCommentHistoryList.size() == 0) {
			return;
		}
		for (StudentCommentHistoryItem student : studentCommentHistoryList) {
			appendToList(student);
			typeList.add(COMMENT_TYPE);
		}
	}
	public void addChatResponse(List<ChatMessage> msgList) {
		if (msgList == null || msgList.size() == 0) {
			return;
		}
		for (ChatMessage chatMessage : msgList) {
			appendToList(chatMessage);
			typeList.add(MASS_SMS_TYPE);
		}
	}

	// 根据类型区分
	public int getItemViewType(int position) {
		// A position with no recorded type throws IndexOutOfBoundsException, since ArrayList.get
		// checks bounds.
		return typeList.get(position);

	}

	/**
	 * Android requires every view type to lie in 0 to count-1; the types run 0 to 3, so the count
	 * is 4 and must grow if a type is added.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public void clear() {
		// Both lists are emptied together so that later additions start aligned again.
		super.clear();
		typeList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The list recycles convertView only between rows of the same view type, so each handler's
		// cast of the holder in the tag matches its own layout.
		BaseBean baseBean  = getItem(position);
		int type = getItemViewType(position);
		
		switch (type) {
		case HOME_WORK_TYPE:
			convertView = handleHomeWork(convertView , (HomeWork)baseBean);
			break;
		case NOTICE_TYPE:
			convertView = handleNotice(convertView,(Notice)baseBean);
			break;
		case COMMENT_TYPE:
			convertView = handleStudentComment(convertView,(StudentCommentHistoryItem)baseBean);
			break;
		case MASS_SMS_TYPE:
			convertView = handleSMSMess(convertView,(ChatMessage)baseBean);
			break;
		default:
			break;
		}
		return convertView;
	}

	private View handleSMSMess(View convertView, ChatMessage chatMessage) {
		MessSMSHolder messSMSHolder = null;
		if (convertView == null) {
			messSMSHolder = new MessSMSHolder();
			convertView = inflater.inflate(R.layout.chatting_item_mess, null);
			messSMSHolder.tvDateTime = (TextView) convertView.findViewById(R.id.chat_date_time);
            messSMSHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
            messSMSHolder.tvContent = (TextView) convertView.findViewById(R.id.chat_content);
            
            messSMSHolder.audioLayout =(LinearLayout) convertView.findViewById(R.id.chat_audio_layout);
			messSMSHolder.audioIcon = (ImageView) convertView.findViewById(R.id.chat_audio_icon);
			messSMSHolder.audioDuration = (TextView) convertView.findViewById(R.id.chat_audio_duration);
			messSMSHolder.mLine =convertView.findViewById(R.id.chat_mass_line);
			messSMSHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_mess_image_layout);
			messSMSHolder.pbLoading =(ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
			
            convertView.setTag(messSMSHolder);
		} else {
			messSMSHolder = (MessSMSHolder) convertView.getTag();
		}
		
		String content = chatMessage.getContent();
		
		// Empty content hides the text view; a recycled row must be set back to visible
		// explicitly, as done here.
		if(StringUtil.isEmpty(content)){
			messSMSHolder.tvContent.setVisibility(View.GONE);
		}else{
			messSMSHolder.tvContent.setVisibility(View.VISIBLE);
			messSMSHolder.tvContent.setText(content);
		}
		
		// Only the first audio clip is shown. The duration gets a trailing double quote, so a
		// duration of 12 is shown as 12".
		if(chatMessage.getAudios() !=null && chatMessage.getAudios().size()>0 ){
			Audio audio = chatMessage.getAudios().get(0);
			messSMSHolder.audioDuration.setText(audio.getDuration() + "\"");
			
			final String audioFileUrl = audio.getUrl();
			    // 生成文件名
	      final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/") + 1);
	      // The name is the text after the last '/': ".../a/voice.amr" gives "voice.amr", a URL
	      // with no '/' is used whole because lastIndexOf returns -1, and a URL ending in '/'
	      // gives an empty name, which hides the audio row.
	      if (!StringUtil.isEmpty(audioFileName)) {
	    	  messSMSHolder.audioLayout.setVisibility(View.VISIBLE);
	    	  // A recycled row may still show another row's loading state, so the progress bar,
	    	  // duration and icon are reset here.
	    	  messSMSHolder.pbLoading.setVisibility(View.GONE);
	    	  messSMSHolder.audioDuration.setVisibility(View.VISIBLE);
	    	  messSMSHolder.audioIcon.setVisibility(View.VISIBLE);
	    	  // setOnClickListener below makes the icon clickable again, because Android does that
	    	  // when a listener is attached.
	    	  messSMSHolder.audioIcon.setClickable(false);
	    	  final MessSMSHolder holder = messSMSHolder;
	    	  
	    	  messSMSHolder.audioIcon.setOnClickListener(new View.OnClickListener() {
	    		  public void onClick(View v) {
	    			  // The tapped icon is stored first so the play callbacks animate this icon
	    			  // and not an earlier one.
	    			  playView = (ImageView) v;
	    			  // 语音缓存目录中的文件路径
	    			  String audioFilePath = FileManager.getAudioCachePath(mContext) + File.separator + audioFileName;
	    			  File audioFile = new File(audioFilePath);
	    			  // A cached clip is played only when getAudioOnPlay is null, so a tap made
	    			  // while another clip is playing does nothing. playAudio is given the file
	    			  // name, not the full path.
	    			  if (audioFile.exists()) {
	    				  Log.d("chatAdapter", "messSMSHolder 语音已经在缓存中，直接播放");
	    				  //调用播放语音方法
	    				  if (mAudioUtility.getAudioOnPlay() == null) {
	    					  mAudioUtility.playAudio(audioFileName);
	    				  }
	    			  } else {
	    				  // 如果目标文件不存在 直接下载语音
	    				  Log.d("chatAdapter", "messSMSHolder 语音不存，开始下载语音");
	    				  // While the download runs, the icon and duration are hidden and the
	    				  // progress bar shown in their place.
	    				  holder.audioIcon.setClickable(false);
	    				  holder.pbLoading.setVisibility(View.VISIBLE);
	    				  holder.audioDuration.setVisibility(View.GONE);
	    				  holder.audioIcon.setVisibility(View.GONE);
	    				  // The clip is downloaded to the temp directory and copied into the audio
	    				  // cache only in the success callback, so the cache check above sees a
	    				  // file only after a download has reported success.
	    				  String audioFileTempPath = FileManager.getTempPath(mContext) + File.separator + audioFileName; // 缓存目录
	    				  AsyncFileLoader.downloadFile(mContext , audioFileUrl , audioFileTempPath , new AsyncFileLoader.FileDownloadCallBack() {
	    					  @Override
	    					  public void downloadSuccess(File file) {
	    						  //直接拷贝文件到新建的文件中以待播放
	    						  try {
	    							  // The icon is re-enabled before the copy, so it is tappable
	    							  // again even if the copy throws.
	    							  holder.audioIcon.setClickable(true);
	    							  FileUtil.copyFile(audioFileTempPath, audioFilePath);
	    							  Log.d("chatAdapter", "messSMSHolder 语音下载成功");
	    							  holder.pbLoading.setVisibility(View.GONE);
	    							  holder.audioDuration.setVisibility(View.VISIBLE);
	    							  holder.audioIcon.setVisibility(View.VISIBLE);
	    							  if (mAudioUtility.getAudioOnPlay() == null) {
	    								  mAudioUtility.playAudio(audioFileName);
	    							  }
	    						  } catch (IOException e) {
	    							  // A failed copy restores the same views and shows the same
	    							  // toast as a failed download.
	    							  Log.e("chatAdapter", "messSMSHolder copyFile error");
	    							  e.printStackTrace();
	    							  holder.pbLoading.setVisibility(View.GONE);
	    							  holder.audioDuration.setVisibility(View.VISIBLE);
	    							  holder.audioIcon.setVisibility(View.VISIBLE);
	    							  UIUtil.showToast(mContext, "语音获取失败，请检查网络连接后重试");
	    						  }
	    					  }

	    					  @Override
	    					  public void downloadFiled(Throwable e) {
	    						  // Download failure restores the icon and duration, hides the
	    						  // progress bar and asks the user to check the network.
	    						  Log.d("chatAdapter", "messSMSHolder 语音下载失败");
	    						  holder.audioIcon.setClickable(true);
	    						  holder.pbLoading.setVisibility(View.GONE);
	    						  holder.audioDuration.setVisibility(View.VISIBLE);
	    						  holder.audioIcon.setVisibility(View.VISIBLE);
	    						  UIUtil.showToast(mContext,"语音获取失败，请检查网络连接后重试");
	    					  }
	    				  });
	    			  }
	    		  }
	    	  });
	      } else {
	    	  messSMSHolder.audioLayout.setVisibility(View.GONE);
	      }
		}else{
			 messSMSHolder.audioLayout.setVisibility(View.GONE);
		}
		
		
		// With no images, both the divider line and the image strip are hidden.
		if (chatMessage.getImages() == null || chatMessage.getImages().size() == 0) {
			messSMSHolder.mLine.setVisibility(View.GONE);
			messSMSHolder.imageLayout.setVisibility(View.GONE);
		} else {
			messSMSHolder.mLine.setVisibility(View.VISIBLE);
			messSMSHolder.imageLayout.setVisibility(View.VISIBLE);
			List<Image> images = chatMessage.getImages();
			int len = images.size();
			// The image strip is read as four ImageView children. Slots past the image count are
			// reset and hidden, so with 2 images slots 0 and 1 show and 2 and 3 are hidden; images
			// past the fourth are not shown.
			for (int i = 0; i < 4; i++) {
				ImageView imageView = (ImageView) messSMSHolder.imageLayout.getChildAt(i);
				if (i >= len) {
					imageView.setImageResource(R.drawable.default_image);
					imageView.setVisibility(View.GONE);
				}else {
					// 复用的视图中可能已被隐藏
					imageView.setVisibility(View.VISIBLE);
					final Image image = images.get(i);
					String imageUrl = image.getThumb();
					if (!StringUtil.isEmpty(imageUrl)) {
						imageLoader.displayImage(imageUrl, imageView, mOptions, null);
					}
					// The original image URL is stored in the content description, so the click
					// listener reads it back from the clicked view.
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
		}
		
		
		return convertView;
	}
	
	/**
	 * Binds the comment text, two formats of its date, and the rank icon.
	 */
	private View handleStudentComment(View convertView, StudentCommentHistoryItem item) {
		StudentCommentHolder commentHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.student_comment_history_item, null);
			commentHolder = new StudentCommentHolder();
			commentHolder.stu_comments_history_datetime = (TextView) convertView.findViewById(R.id.stu_comments_history_datetime);
			commentHolder.stu_comments_history_time = (TextView) convertView.findViewById(R.id.stu_comments_history_time);
			commentHolder.stu_comments_history_content = (TextView) convertView.findViewById(R.id.stu_comments_history_content);
			commentHolder.stu_comments_history_rankico = (ImageView) convertView.findViewById(R.id.stu_comments_history_rankico);
			convertView.setTag(commentHolder);
		}else{
			commentHolder = (StudentCommentHolder) convertView.getTag();
		}
		
		commentHolder.stu_comments_history_content.setText(item.getContent());
		// An empty date gives empty text instead of being formatted.
		commentHolder.stu_comments_history_time.setText(StringUtil.isEmpty(item.getDateTime()) ? "" : StringUtil.friendly_time(item.getDateTime()));
		commentHolder.stu_comments_history_datetime.setText(StringUtil.isEmpty(item.getDateTime()) ? "" : StringUtil.friendly_time2(item.getDateTime()));
		
		TESTDATA.setRankIco(commentHolder.stu_comments_history_rankico , item.getRank());
		
		return convertView;
	}
	
	/**
	 * Binds a notice the same way NoticeListAdapter does. A ParseException is caught with no
	 * handling, so the time text and badge keep whatever a recycled row last showed.
	 */
	private View handleNotice(View convertView, Notice notice) {
		NoticeListHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice_list_item, null);
			holder = new NoticeListHolder();

			holder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_list_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.notice_list_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.notice_list_item_content);
			holder.noticeValid = (ImageView) convertView.findViewById(R.id.notice_list_item_valid);

			convertView.setTag(holder);
		} else {
			holder = (NoticeListHolder) convertView.getTag();
		}
		holder.noticeTitle.setText(notice.getTitle());
		holder.content.setText(notice.getContent());
		String dateTime = notice.getEndDate();
		// The end date is treated as valid through the end of that day: an end date D is compared
		// as "D 23:59:59".
		String compareTime = dateTime+" 23:59:59";
		long nowTime = DateUtil.getCurrentTime();
		// 将毫秒转换为日期
		Date nowDate = DateUtil.getDate(nowTime);
		// The current time is formatted as a string so both values go to DateUtil.compare. A
		// positive result means the end is later than now, and the notice counts as valid.
		String nowTimeStr = DateUtil.getStandardFormatTime12(nowDate);
		
		try {
			if (DateUtil.compare( compareTime,nowTimeStr)>0) {//有效期内
				holder.time.setText("有效期至:" + dateTime);
				holder.noticeValid.setVisibility(View.VISIBLE);
			}else {//过期
				holder.time.setText("已过期");
				holder.noticeValid.setVisibility(View.INVISIBLE);
			}
		} catch (ParseException e) {
		}
		
		return convertView;
	}

	private View handleHomeWork(View convertView, final HomeWork homeWork) {

		HomeworkListHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homework_list_item, null);
			holder = new HomeworkListHolder();
			holder.logo_ico = (ImageView) convertView.findViewById(R.id.homework_item_logo);
			holder.subject_name = (TextView) convertView.findViewById(R.id.homework_item_subject_name);
			holder.title = (TextView) convertView.findViewById(R.id.homework_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.homework_item_content);
			holder.content_image = (ImageView) convertView.findViewById(R.id.homework_item_image);
			holder.time = (TextView) convertView.findViewById(R.id.homework_item_time);
			holder.timeSubject_layout = (LinearLayout) convertView.findViewById(R.id.homework_item_timesub_layout);
			convertView.setTag(holder);
		} else {
			holder = (HomeworkListHolder) convertView.getTag();
		}

		holder.title.setText(homeWork.getTitle());
		holder.content.setText(homeWork.getContent());
		String dateTime = homeWork.getDateTime();
		// The raw date string is replaced with its friendly_time3 form before display.
		dateTime = StringUtil.friendly_time3(dateTime);
		holder.time.setText(dateTime);

		// The subject is looked up by user id, user type and the homework's subject name, so one
		// DAO query runs for each bind.
		Subject subject = subjectDao.querySubjectByName(userId, userType, homeWork.getSubject());
		// The default icon is set whenever there is no subject or no icon URL, which overwrites an
		// icon left on a recycled row.
		if (subject != null) {
			String logoUrl = subject.getIconUrl();
			if (!StringUtil.isEmpty(logoUrl)) {
				imageLoader.displayImage(logoUrl, holder.logo_ico, mOptions);
			} else {
				holder.logo_ico.setImageResource(R.drawable.subject_ico_default);
			}
		}else{
			holder.logo_ico.setImageResource(R.drawable.subject_ico_default);
		}
		
		
		String thumbUrl = homeWork.getThumb();
		// With a thumbnail, the image is shown and a click opens the original URL of the captured
		// homework. Without one, the image view is hidden.
		if (!StringUtil.isEmpty(thumbUrl)) {
			holder.content_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(thumbUrl, holder.content_image, mOptions);
			holder.content_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtil.showPicByUrl(mContext, homeWork.getOriginal());
				}
			});
		} else {
			holder.content_image.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class NoticeListHolder {
		TextView noticeTitle;
		TextView time;
		TextView content;
		ImageView noticeValid;
	}

	static class HomeworkListHolder {
		ImageView logo_ico;
		TextView subject_name;
		TextView title;
		TextView content;
		ImageView content_image;
		TextView time;
		LinearLayout timeSubject_layout;
	}
	static class MessSMSHolder {
		protected TextView tvDateTime;
		protected ImageView imgAvatar;
		private TextView tvContent;
		private ImageView audioIcon;
		private TextView audioDuration;
		private View mLine;
		private LinearLayout imageLayout;
		private ProgressBar pbLoading;
		private LinearLayout audioLayout;
	}
	static class StudentCommentHolder{
		public TextView stu_comments_history_datetime;
		public TextView stu_comments_history_time;
		public TextView stu_comments_history_content;
		public ImageView stu_comments_history_rankico;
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
	/**
	 * Puts the shared animation on the last tapped icon and starts it.
	 */
	@Override
	public void onPlayStart() {
		playView.setImageDrawable(mAudioBtnAnimLeft);
		mAudioBtnAnimLeft.start();
	}
	@Override
	public void onPlayCompletion() {
		playView.setImageResource(R.drawable.chat_item_audio_icon);
		mAudioBtnAnimLeft.stop();
	}
}
