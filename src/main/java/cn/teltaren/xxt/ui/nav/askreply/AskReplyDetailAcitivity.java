/*
 * Shows one question at the top of the screen and a pull-to-refresh list of its replies below it.
 * The question arrives as a Parcelable extra. Its avatar, name, date, content, first image
 * thumbnail and optional voice clip are bound to header views held in a borrowed adapter Holder.
 * GetAskReplyDetailTask runs the reply request off the main thread and posts either the parsed
 * response or an AppException to the handler, which fills the adapter and toggles the empty-state
 * layout. Voice clips are cached by file name: they are downloaded to a temp path, copied into the
 * cache, then played, and tapping the clip that is playing stops it.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.AskReplyDetailAdapter;
import cn.teltaren.xxt.adapter.AskReplyListAdapter;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.api.AskReplyApi;
import cn.teltaren.xxt.net.response.AskReplyListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 答疑详情
 */
public class AskReplyDetailAcitivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = AskReplyDetailAcitivity.class.getSimpleName();
	/**
	 * 回调码
	 */
	private static final int callBackCode = 10084;
	/**
	 * 获取当前问题的详情
	 */
	private AskReplyListItem PARAM_QUESTION;
	/**
	 * 控件
	 */
	ImageView ask_reply_detail_btn_back;
	Button ask_reply_detail_btn_answer;
	/**
	 * 下啦刷新
	 */
	private PullToRefreshListView mPullList;
	/**
	 * 回复列表
	 */
	private ListView mListView;
	/**
	 * 回复适配器
	 */
	private AskReplyDetailAdapter mAdapter;
	/**
	 * 暂无数据
	 */
	private RelativeLayout no_message_layout;
	/**
	 * 暂无数据文本
	 */
	private TextView no_message_txt;
	private AudioStatusListenerImpl audioStatusListener;
	/**
	 * 获取回复列表数据
	 */
	private AskReplyListResponse response;
	/**
	 * 数据模型
	 */
	private List<AskReplyListItem> mListData;
	/**
	 * 获取数据方式
	 */
	private Integer isPull = 1; //0为上啦，1.为下啦
	
	/**
	 * 头像显示配置
	 */
	private DisplayImageOptions avatarOptions;
	/**
	 * 图片显示配置
	 */
	private DisplayImageOptions pictureOptions;
	
	/**
	 * Holds header views, not list rows. It is filled in initView, so handleThumb, handleAudio and
	 * loadData must run after initView.
	 */
	private AskReplyListAdapter.Holder holder = null;
	
	
	/**
	 * 主页面消息管理
	 */
	final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Runs for success and failure alike, so the pull indicator never stays spinning after
			// a request ends.
			mPullList.onRefreshComplete();
			if(msg.what == 1){
				AskReplyListResponse mResponse = (AskReplyListResponse)msg.obj;
				List<AskReplyListItem> items = mResponse.getItems();
				//当前为下啦获取数据
				if(isPull == 1){
					// Clearing before appending makes a pull-down show exactly the items of the
					// latest response, with no duplicates from earlier loads.
					mAdapter.clear();
					mAdapter.appendToList(items);
				}
				mAdapter.notifyDataSetChanged();
			}else if(msg.what == -1){
				AppException.makeToast(aContext, (AppException)msg.obj);
			}
			// Checked after both branches, so a failed first load with an empty adapter still
			// shows the empty-state layout.
			no_message_txt.setText(mAdapter.getList().size() == 0 ? R.string.load_empty: R.string.load_full);
			no_message_layout.setVisibility(mAdapter.getList().size() == 0 ?View.VISIBLE : View.GONE);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_reply_detail_activity);
		PARAM_QUESTION = getIntent().getParcelableExtra("PARAM_QUESTION");
		// initView must come first because loadData writes into the holder views it creates.
		initView();
		loadData();
	}
	
	/**
	 * 初始化
	 */
	public void initView(){
		audioStatusListener = new AudioStatusListenerImpl(aContext);
		holder = new AskReplyListAdapter.Holder();
		holder.ask_reply_list_item_head = (ImageView)findViewById(R.id.ask_reply_detail_question_head);
		holder.ask_reply_list_item_name = (TextView)findViewById(R.id.ask_reply_detail_question_name);
		holder.ask_reply_list_item_datetime = (TextView)findViewById(R.id.ask_reply_detail_question_datetime);
		holder.ask_reply_list_item_content= (TextView)findViewById(R.id.ask_reply_detail_question_content);
		holder.ask_reply_list_item_thumb = (ImageView)findViewById(R.id.ask_reply_detail_question_thumb);
		holder.ask_reply_list_item_audio = (LinearLayout)findViewById(R.id.ask_reply_detail_question_audio);
		holder.ask_reply_list_item_audio_icon = (ImageView)findViewById(R.id.ask_reply_detail_question_audio_icon);
		holder.ask_reply_list_item_audio_duration= (TextView)findViewById(R.id.ask_reply_detail_question_audio_duration);
		holder.ask_reply_list_item_audio_progressBar = (ProgressBar)findViewById(R.id.ask_reply_detail_question_audio_progressBar);
		ask_reply_detail_btn_answer = (Button)findViewById(R.id.ask_reply_detail_btn_answer);
		ask_reply_detail_btn_answer.setOnClickListener(this);
		ask_reply_detail_btn_back = (ImageView)findViewById(R.id.ask_reply_detail_btn_back);
		ask_reply_detail_btn_back.setOnClickListener(this);
		no_message_layout = (RelativeLayout)findViewById(R.id.no_message_layout);
		no_message_txt = (TextView)findViewById(R.id.no_message_txt);
		mListData = new ArrayList<AskReplyListItem>();
		mPullList = (PullToRefreshListView)findViewById(R.id.ask_reply_detail_answer);
		mListView = mPullList.getRefreshableView();
		mAdapter = new AskReplyDetailAdapter(aContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		//拉动刷新监听
		mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 //加载数据
				isPull = 1;
				// A fresh task is created on each pull because an AsyncTask instance can execute
				// only once.
				new GetAskReplyDetailTask().execute();				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {	
				//加载数据
				isPull = 0;
				new GetAskReplyDetailTask().execute();			}

		});
		avatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		pictureOptions= ImageUtil.getDisplayImageOptions();
		// The answer button stays visible only when the current role's user type is 1.
		if(currentRole.getUserType()!=1){//如果不是老师
			ask_reply_detail_btn_answer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 缩略图显示问题
	 */
	private void handleThumb(){
		if(PARAM_QUESTION.getImages() != null && PARAM_QUESTION.getImages().size()> 0){
			Image image = PARAM_QUESTION.getImages().get(0);
			if(!StringUtil.isEmpty(image.getThumb())){
				holder.ask_reply_list_item_thumb.setVisibility(View.VISIBLE);
				// The URL is stored on the view so the click listener can read it back from the
				// clicked view instead of capturing it.
				holder.ask_reply_list_item_thumb.setContentDescription(image.getThumb());
				imageLoader.displayImage(image.getThumb(), holder.ask_reply_list_item_thumb, pictureOptions);
				holder.ask_reply_list_item_thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = v.getContentDescription().toString();
						ImageUtil.showPicByUrl(aContext, url);
					}
				});
			}else{
				holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
			}
		}else{
			holder.ask_reply_list_item_thumb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 语音处理
	 */
	private void handleAudio(){
		if(PARAM_QUESTION.getAudio()!=null){
			holder.ask_reply_list_item_audio.setVisibility(View.VISIBLE);
			Audio audio = PARAM_QUESTION.getAudio();
			holder.ask_reply_list_item_audio_duration.setText(audio.getDuration() + "\"");
			final String audioFileUrl = audio.getUrl();
			final String audioFileName = audioFileUrl.substring(audioFileUrl.lastIndexOf("/")+1);
			if (!StringUtil.isEmpty(audioFileName)) {
				holder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
				
				holder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
				holder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
				
				holder.ask_reply_list_item_audio_icon.setClickable(false);
				
				holder.ask_reply_list_item_audio_icon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final ImageView playView = (ImageView) v;

								// 向audioStatusListener添加播放状态改变时的显示View
								audioStatusListener.setPlayView(playView);

								// The cache file is the audio cache directory plus the file name,
								// so two URLs ending in the same name share one cached file.
								final String audioFilePath = new StringBuilder(
										String.valueOf(FileManager
												.getAudioCachePath(aContext)))
										.append(File.separator)
										.append(audioFileName).toString();

								File audioFile = new File(audioFilePath);
								// Any file already at the cache path counts as a finished download
								// and is played without a network call.
								if (audioFile.exists()) {// 如果缓存目录有
									Log.d(TAG, "holder 语音已经在缓存中，直接播放");
									playAudio(playView, audioFileName);
								} else {
									Log.d(TAG, "holder 语音不存，开始下载语音");
									// Swapping the icon for the progress bar during the download
									// hides the tap target, so the same clip cannot start a second
									// download.
									holder.ask_reply_list_item_audio_icon
											.setClickable(false);

									holder.ask_reply_list_item_audio_progressBar
											.setVisibility(View.VISIBLE);
									holder.ask_reply_list_item_audio_duration
											.setVisibility(View.GONE);
									holder.ask_reply_list_item_audio_icon
											.setVisibility(View.GONE);
									final String audioFileTempPath = new StringBuilder(
											String.valueOf(FileManager
													.getTempPath(aContext)))
											.append(File.separator)
											.append(audioFileName)
											.toString();
									// The download targets the temp path, and the cache path
									// receives the file only through the copy after success. A
									// failed download therefore leaves nothing that the exists()
									// check would later mistake for a cached clip.
									AsyncFileLoader.downloadFile(aContext,
											audioFileUrl, audioFileTempPath,
											new AsyncFileLoader.FileDownloadCallBack() {
												@Override
												public void downloadSuccess(
														File file) {
													try {
														holder
																.ask_reply_list_item_audio_icon
																.setClickable(true);

														FileUtil.copyFile(
																audioFileTempPath,
																audioFilePath);
														holder.ask_reply_list_item_audio_progressBar
																.setVisibility(View.GONE);
														holder.ask_reply_list_item_audio_duration
																.setVisibility(View.VISIBLE);
														holder.ask_reply_list_item_audio_icon
																.setVisibility(View.VISIBLE);

														// Only the file name is passed; the audio utility
														// resolves it to a file itself.
														playAudio(playView,
																audioFileName);

														Log.d(TAG,"holder 语音下载成功");
													} catch (IOException e) {
														Log.e(TAG,
																"holder copyFile error");
														e.printStackTrace();
														UIUtil.showToast(
																aContext,
																"语音获取失败，请检查网络连接后重试");
													}
												}

												@Override
												public void downloadFiled(
														Throwable error) {
													Log.d(TAG,"holder 语音下载失败");
													// Restores the icon and duration so the user can tap
													// again to retry the download.
													holder.ask_reply_list_item_audio_icon.setClickable(true);
													holder.ask_reply_list_item_audio_progressBar.setVisibility(View.GONE);
													holder.ask_reply_list_item_audio_duration.setVisibility(View.VISIBLE);
													holder.ask_reply_list_item_audio_icon.setVisibility(View.VISIBLE);
													UIUtil.showToast(aContext,"语音获取失败，请检查网络连接后重试");
												}
											});
								}
							}
						});
			}
		}else{
			holder.ask_reply_list_item_audio.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载用户信息
	 */
	public void loadData(){
		if(PARAM_QUESTION!=null){
			// Everything in this block depends on the question extra. When it is absent, the
			// header is left unbound but the reply request below still starts.
			imageLoader.displayImage(PARAM_QUESTION.getAvatarThumb(),holder.ask_reply_list_item_head, avatarOptions);
			holder.ask_reply_list_item_name.setText(PARAM_QUESTION.getQuestioner());
			holder.ask_reply_list_item_content.setText(PARAM_QUESTION.getContent());
			holder.ask_reply_list_item_datetime.setText(DateUtil.getDynamicFormateDate(PARAM_QUESTION.getDateTime()));
			handleThumb();
			handleAudio();
		}
		// isPull starts at 1, so the first result replaces the adapter contents.
		new GetAskReplyDetailTask().execute();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.ask_reply_detail_btn_back:
			finish();
			break;
		//回复
		case R.id.ask_reply_detail_btn_answer:
			Bundle extras = new Bundle();
			extras.putParcelable("PARAM_QUESTION", PARAM_QUESTION);
			// Mode 2 tells AskQuestionActivity that it is answering the question passed alongside
			// it.
			extras.putInt("PARAM_MODE", 2);
			Intent intent = new Intent(aContext, AskQuestionActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, callBackCode);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 回调事件处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed reply screen leaves the current list untouched.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
			return;
		} 
		switch (requestCode) {
		case callBackCode:
			// Reset to 1 so the reloaded list replaces the old one and shows the new reply.
			isPull = 1;
			new GetAskReplyDetailTask().execute();
			break;
		}
	}
	
	private class GetAskReplyDetailTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			// The message is obtained before the try, and the finally block sends it, so each run
			// posts exactly one message to the handler.
			Message msg = handler.obtainMessage();
			try {
				String responseBody = AskReplyApi.problemDetailRequest(aContext,PARAM_QUESTION.getId());
				// The parsed response is also kept in the activity field, written from this
				// background thread.
				response = HttpManager.jsonParse(responseBody,AskReplyListResponse.class);
				msg.what = 1;
				msg.obj = response;
			}  catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
				// Other exceptions are wrapped with AppException.runException, so the handler's
				// cast to AppException for what == -1 always holds.
				msg.obj = e instanceof AppException ? e : AppException.runException(e);
			} finally {
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	
	/**
	 * 播放语音视频
	 * @param playView
	 * @param audioFileName
	 */
	private void playAudio(ImageView playView,String audioFileName){
		// Acts as a toggle. When nothing is playing, the clip plays. When the tapped view is the
		// one playing, playback stops. When a different view is playing, this clip is played
		// through the same audio utility.
		if(audioStatusListener.getAudioUtility().getAudioOnPlay()==null){//没有声音正在播放
			audioStatusListener.getAudioUtility().playAudio(audioFileName);
		}else{// 有声音正在播放
			if(playView==audioStatusListener.getPlayView()){//是--停止正在播放（要播放的语音和当前播放的语音一致
				audioStatusListener.getAudioUtility().stopPlayAudio();
			}else{// 否--播放当前语音（要播放的语音和当前播放的不一致
				audioStatusListener.getAudioUtility().playAudio(audioFileName);
			}
		}
	}

	/**
	 * 停止播放语音
	 */
	public void stopPlayAudio(){
		Log.e(TAG, "stopPlayAudio");
		// Stops only when something is playing, so calling this with no active clip does nothing.
		if(audioStatusListener.getAudioUtility().getAudioOnPlay()!=null){
			audioStatusListener.getAudioUtility().stopPlayAudio();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops both the header clip and any clip started from the reply list before the activity
		// is torn down.
		stopPlayAudio();
		mAdapter.stopPlayAudio();
		super.onDestroy();
	}
}
