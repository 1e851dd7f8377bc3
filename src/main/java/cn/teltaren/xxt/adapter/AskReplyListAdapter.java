/*
 * Binds question-and-answer items to recycled list rows. Each row shows the asker's avatar, name,
 * formatted time, grade, subject text and content, and four helpers then fill in the subject icon,
 * status icon, first image thumbnail and voice clip. Subject icons come from a subject-name map
 * read once from SubjectDao in the constructor. Tapping a voice icon plays the clip from the audio
 * cache; if it is not cached yet, the clip is first downloaded to a temp path and copied into the
 * cache. One shared AudioStatusListenerImpl remembers which icon is playing, so playAudio can
 * toggle or switch playback and stopPlayAudio can halt it.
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
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.db.dao.SubjectDao;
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
import java.util.Map;

public class AskReplyListAdapter extends WrapBaseAdapter<AskReplyListItem> {

    /**
     * Log tag used by the audio cache and download messages in handleAudio.
     */
    private static final String TAG = AskReplyListAdapter.class
            .getSimpleName();
    private Context mContext;
    private SubjectDao mSubjectDao;
    private LayoutInflater inflater;
    private DisplayImageOptions avatarOptions, pictureOptions, subjectIcoOptions;
    private Map<String,Subject> subjectKeyBook;
    /**
     * Shared by every row; it holds the icon of the clip now playing, so playAudio can tell a
     * second tap on the same icon from a tap on another row.
     */
    private AudioStatusListenerImpl audioStatusListener;
    private int userId, userType;

    /**
     * Builds the inflater, the three sets of display options, the subject map and the audio
     * listener once, so getView does no setup per row.
     */
    public AskReplyListAdapter(Context context, int userId, int userType) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        avatarOptions = ImageUtil.getAvatarDisplayImageOptions();
        pictureOptions = ImageUtil.getDisplayImageOptions();
        subjectIcoOptions = ImageUtil.getDisplaySubjectIcoOptions();
        this.userId = userId;
        this.userType = userType;
        //获取Dao实例
        mSubjectDao = new SubjectDao(mContext);
        // Loaded once here and keyed by subject text. handleSubjectIco looks rows up in this map,
        // so subjects stored after the adapter is built get no icon until a new adapter is
        // created.
        subjectKeyBook = mSubjectDao.querySubjectListToMap(userId, userType);
        audioStatusListener = new AudioStatusListenerImpl(mContext);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final AskReplyListAdapter.Holder holder;
        if (convertView == null) {
            holder = new AskReplyListAdapter.Holder();
            // Inflated with a null parent; the holder caches every child lookup so that recycled
            // rows skip findViewById.
            convertView = inflater.inflate(R.layout.ask_reply_list_item, null);
            holder.ask_reply_list_item_subject_ico = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_subject_ico);
            holder.ask_reply_list_item_head = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_head);
            holder.ask_reply_list_item_name = (TextView) convertView.findViewById(R.id.ask_reply_list_item_name);
            holder.ask_reply_list_item_status = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_status);
            holder.ask_reply_list_item_datetime = (TextView) convertView.findViewById(R.id.ask_reply_list_item_datetime);
            holder.ask_reply_list_item_tv_grade = (TextView) convertView.findViewById(R.id.ask_reply_list_item_tv_grade);
            holder.ask_reply_list_item_tv_subject = (TextView) convertView.findViewById(R.id.ask_reply_list_item_tv_subject);
            holder.ask_reply_list_item_content = (TextView) convertView.findViewById(R.id.ask_reply_list_item_content);
            holder.ask_reply_list_item_thumb = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_thumb);
            holder.ask_reply_list_item_audio = (LinearLayout) convertView.findViewById(R.id.ask_reply_list_item_audio);
            holder.ask_reply_list_item_audio_icon = (ImageView) convertView.findViewById(R.id.ask_reply_list_item_audio_icon);
            holder.ask_reply_list_item_audio_duration = (TextView) convertView.findViewById(R.id.ask_reply_list_item_audio_duration);
            holder.ask_reply_list_item_audio_progressBar = (ProgressBar) convertView.findViewById(R.id.ask_reply_list_item_audio_progressBar);
            convertView.setTag(holder);
        } else {
            holder = (AskReplyListAdapter.Holder) convertView
                    .getTag();
            // A recycled row still shows the previous item's images. The avatar and subject icon
            // load asynchronously, and handleSubjectIco sets an icon only for a known subject, so
            // these three views are reset to their defaults first.
            holder.ask_reply_list_item_head.setImageResource(R.drawable.public_user_head_nomal);
            holder.ask_reply_list_item_status.setImageResource(R.drawable.ask_reply_status_1);
            holder.ask_reply_list_item_subject_ico.setImageResource(R.drawable.subject_ico_default);
        }

        AskReplyListItem item = getItem(position);

        //加载头像
        imageLoader.displayImage(item.getAvatarThumb(), holder.ask_reply_list_item_head, avatarOptions);
        //设置名称
        holder.ask_reply_list_item_name.setText(item.getQuestioner());
        //设置日期时间
        holder.ask_reply_list_item_datetime.setText(DateUtil.getDynamicFormateDate(item.getDateTime()));
        //设置年级
        holder.ask_reply_list_item_tv_grade.setText(item.getGrade());
        //设置科目标记
        holder.ask_reply_list_item_tv_subject.setText(item.getSubject());
        //设置内容
        holder.ask_reply_list_item_content.setText(item.getContent());

        // These helpers run on every bind so that the icon, status, thumbnail and audio parts are
        // rebuilt for the current item rather than left over from a recycled row.
        handleSubjectIco(position, convertView, holder, item);
        handleStatus(position, convertView, holder, item);
        handleThumb(position, convertView, holder, item);
        handleAudio(position,convertView,holder,item);

        return convertView;
    }

    /**
     * 处理状态
     *
     * @param position
     * @param convertView
     * @param holder
     * @param item
     */
    private void handleStatus(final int position, View convertView, Holder holder, AskReplyListItem item) {
        // A null status and status 1 both show ask_reply_status_1. Any value other than 1 or 2
        // leaves the image the view already had, which getView resets to status_1 for recycled
        // rows.
        if (item.getStatus() == null) {
            holder.ask_reply_list_item_status.setImageResource(R.drawable.ask_reply_status_1);
        } else {
            switch (item.getStatus()) {
                case 1:
                    holder.ask_reply_list_item_status.setImageResource(R.drawable.ask_reply_status_1);
                    break;
                case 2:
                    holder.ask_reply_list_item_status.setImageResource(R.drawable.ask_reply_status_2);
                    break;
            }
        }
    }

    /**
     * 处理图标
     *
     * @param position
     * @param convertView
     * @param holder
     * @param item
     */
    private void handleSubjectIco(final int position, View convertView, Holder holder, AskReplyListItem item) {
        // An empty subject, or one missing from subjectKeyBook, keeps the default icon that
        // getView sets on recycled rows.
        if (!StringUtil.isEmpty(item.getSubject())) {
            Subject subject = subjectKeyBook.get(item.getSubject());
            if(subject != null){
                imageLoader.displayImage(subject.getIconUrl(), holder.ask_reply_list_item_subject_ico, subjectIcoOptions);
            }
        }
    }

    /**
     * 处理照片
     *
     * @param position
     * @param convertView
     * @param holder
     * @param item
     */
    private void handleThumb(final int position, View convertView, Holder holder, AskReplyListItem item) {
        //设置图片
        if (item.getImages() != null && item.getImages().size() > 0) {
            // Only the first image becomes the row thumbnail; later images are not shown here.
            Image image = item.getImages().get(0);
            //显示图片
            if (!StringUtil.isEmpty(image.getThumb())) {
                //加载图片
                holder.ask_reply_list_item_thumb.setVisibility(View.VISIBLE);
                // The click listener reads the URL back from this description, so a tap opens the
                // image this row is currently bound to.
                holder.ask_reply_list_item_thumb.setContentDescription(image.getThumb());
                imageLoader.displayImage(image.getThumb(), holder.ask_reply_list_item_thumb,
                        pictureOptions);

                //设置点击事件
                holder.ask_reply_list_item_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = view.getContentDescription().toString();
                        ImageUtil.showPicByUrl(mContext, url);
                    }
                });
            } else {
                // An image entry without a thumb URL hides the thumbnail, just as an item with no
                // images does.
                holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
            }
        } else {
            holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
        }
    }

    /**
     * 处理语音
     */
    private void handleAudio(int position, View convertView, final Holder audioHolder, AskReplyListItem item){
        // Items without audio hide the whole audio row in the else branch.
        if(item.getAudio() != null){
            final Audio audio = item.getAudio();
            // The duration is shown with a trailing double quote; for example, a duration of 12
            // displays as 12".
            audioHolder.ask_reply_list_item_audio_duration.setText(audio.getDuration()+"\"");
            final String audioFileUrl = audio.getUrl();
            // The cache file name is the part after the last slash, so a/b/c.amr gives c.amr. A
            // URL with no slash gives the whole URL because lastIndexOf returns -1, and a URL
            // ending in a slash gives an empty name, which skips the setup below.
            final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/")+1);
            if(!StringUtil.isEmpty(audioFileName)){
                // Restores the idle state (progress bar hidden, duration and icon shown) in case a
                // recycled row was left mid-download.
                audioHolder.ask_reply_list_item_audio.setVisibility(View.VISIBLE);
                audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
                audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
                audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
                audioHolder.ask_reply_list_item_audio_icon.setClickable(false);
                audioHolder.ask_reply_list_item_audio_icon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ImageView playView = (ImageView) view;
                        // The cached copy lives in the audio cache directory under the same file
                        // name, so a clip downloaded once is played from disk on later taps.
                        final String audioFilePath = FileManager.getAudioCachePath(mContext) + File.separator + audioFileName;
                        File audioFile = new File(audioFilePath);
                        if (audioFile.exists()) {
                            //已经在缓存中，直接播放
                            Log.d(TAG, "audioHolder 语音已经在缓存中，直接播放");
                            playAudio(playView,audioFileName);
                        } else {
                            Log.d(TAG, "audioHolder 语音不存，开始下载语音");
                            // While the download runs, the icon is hidden and the progress bar
                            // replaces the duration, so the clip cannot be tapped again until a
                            // callback restores the icon.
                            audioHolder.ask_reply_list_item_audio_icon.setClickable(false);
                            audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.VISIBLE);
                            audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.GONE);
                            audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.GONE);

                            //下载
                            final String audioFileTempPath = FileManager.getTempPath(mContext) + File.separator+audioFileName;
                            AsyncFileLoader.downloadFile(mContext, audioFileUrl, audioFileTempPath, new AsyncFileLoader.FileDownloadCallBack() {
                                @Override
                                public void downloadSuccess(File file) {
                                    //下载成功
                                    try {
                                        audioHolder.ask_reply_list_item_audio_icon.setClickable(true);
                                        // If the copy throws, the IOException branch restores the
                                        // idle icons and shows the same network toast as a failed
                                        // download.
                                        FileUtil.copyFile(audioFileTempPath, audioFilePath);
                                        audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
                                        audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
                                        audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
                                        // Playback starts right after the copy, so the tap that
                                        // triggered the download also plays the clip.
                                        playAudio(playView,audioFileName);
                                        Log.d(TAG, "audioHolder 语音下载成功");
                                    }catch(IOException e){
                                        Log.e(TAG, "audioHolder copyFile error");
                                        e.printStackTrace();
                                        audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
                                        audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
                                        audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
                                        UIUtil.showToast(mContext,"语音获取失败，请检查网络连接后重试");
                                    }
                                }

                                @Override
                                public void downloadFiled(Throwable e) {
                                    //下载失败
                                    Log.d(TAG, "audioHolder 语音下载失败");
                                    audioHolder.ask_reply_list_item_audio_icon.setClickable(true);
                                    audioHolder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
                                    audioHolder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
                                    audioHolder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
                                    UIUtil.showToast(mContext,"语音获取失败，请检查网络连接后重试");
                                }
                            });
                        }
                    }
                });
            }
        }else{
            audioHolder.ask_reply_list_item_audio.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three cases. If nothing is playing, this clip starts and its icon is recorded. A tap
     * on the recorded icon stops playback. A tap on another icon stops the current clip, records
     * the new icon and starts the new clip. Icons are compared by reference, so only the same
     * ImageView counts as the same clip.
     */
    private void playAudio(ImageView playView,String audioFileName){
        if(audioStatusListener.getAudioUtility().getAudioOnPlay() == null) {
            audioStatusListener.setPlayView(playView);
            audioStatusListener.getAudioUtility().playAudio(audioFileName);
        }else{
            if(playView == audioStatusListener.getPlayView()) {
                audioStatusListener.getAudioUtility().stopPlayAudio();
            }else{
                audioStatusListener.getAudioUtility().stopPlayAudio();
                audioStatusListener.setPlayView(playView);
                audioStatusListener.getAudioUtility().playAudio(audioFileName);
            }
        }
    }

    /**
     * Stops the clip that is currently playing; does nothing when no clip is playing.
     */
    public void stopPlayAudio(){
        if(audioStatusListener.getAudioUtility().getAudioOnPlay() != null) {
            audioStatusListener.getAudioUtility().stopPlayAudio();
        }
    }

    /**
     * View references for one row, created once per inflated view and kept in that view's tag.
     */
    public static final class Holder {
        public ImageView ask_reply_list_item_subject_ico;
        public ImageView ask_reply_list_item_head;
        public ImageView ask_reply_list_item_status;
        public TextView ask_reply_list_item_name;
        public TextView ask_reply_list_item_datetime;
        public TextView ask_reply_list_item_tv_grade;
        public TextView ask_reply_list_item_tv_subject;
        public TextView ask_reply_list_item_content;
        public ImageView ask_reply_list_item_thumb;
        public LinearLayout ask_reply_list_item_audio;
        public ImageView ask_reply_list_item_audio_icon;
        public TextView ask_reply_list_item_audio_duration;
        public ProgressBar ask_reply_list_item_audio_progressBar;
    }
}
