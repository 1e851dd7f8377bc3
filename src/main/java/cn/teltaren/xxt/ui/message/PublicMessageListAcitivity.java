/*
 * Shows one pid's public-message conversation: message groups fetched from the server and the
 * user's replies share one pull-to-refresh list, with a reply box below it. onCreate builds the
 * views and listeners, then starts a background fetch. The fetch stores each group and its items
 * through PublicMessageDao, marks the pid read, and posts the result to the handler. On the main
 * thread, the handler appends the groups and then the stored replies whose times fall inside the
 * batch's time window. Sending a reply stores and shows it at once, then posts it on a worker
 * thread; the server's answer is stored and shown as a second reply. A failure with code 5 deletes
 * all local data for the pid, notifies the static listener and closes the screen.
 */
package cn.teltaren.xxt.ui.message;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.PublicMessageListAdapter;
import cn.teltaren.xxt.db.bean.PublicMessageList;
import cn.teltaren.xxt.db.bean.PublicMessageListItem;
import cn.teltaren.xxt.db.bean.PublicMessageReply;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.db.dao.PublicMessageReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.PublicMsgApi;
import cn.teltaren.xxt.net.response.PublicMessageListResponse;
import cn.teltaren.xxt.net.response.ReplyResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublicMessageListAcitivity extends BaseActivity implements
		View.OnClickListener,AbsListView.OnScrollListener {

	/**
	 * Intent extra keys read in initView; a missing key leaves pid and unReadSum at 0 and name and
	 * avatar at null.
	 */
	public static final String PID = "pid";
	public static final String UNREADSUM = "unReadSum";
	public static final String NAME = "name";
	public static final String AVATAR = "avatar";
	
	private TextView title;
	private ListView listview;
	private PublicMessageDao dao;
	private PublicMessageReplyDao replyDao;
	private Bundle bundle;
	private PullToRefreshListView refreshListView;

	private int lastItem = 0;
	/**
	 * Set true before each fetch and cleared by the handler on success or failure; pull-to-refresh
	 * ignores pulls while it is true, so fetches never overlap.
	 */
	private boolean isloadingData = false;
	private PublicMessageListAdapter adapter;
	private ImageView dataEmpty;
	private LinearLayout footer_layout;
	private View refreshLoadingLayout;
	private View footer;

	private int pid;
	private int unReadSum;
	private String name;// pid的名称
	private String avatar;

	/**
	 * Handler message codes; the first two and PUBLIC_MESSAGE_DELETE share the branch that hides
	 * the loading view and ends the pull.
	 */
	private static final int PUBLIC_MESSAGE_LOAD_SUCCEED = 1;
	private static final int PUBLIC_MESSAGE_LOAD_FAILED = 2;
	private static final int REPLY_SUCCEED = 3;
	private static final int REPLY_FAILED = 4;
	private static final int PUBLIC_MESSAGE_DELETE = 5;
	
	private ImageView Back;
	
	/**
	 * Paging value sent with each list request; it starts empty and each response's dt replaces
	 * it, so every pull sends what the previous response returned.
	 */
	private String publicMessageDt = "";
	/**
	 * Group id of the last group in the newest batch; createNewRelay stamps it into every reply.
	 */
	private long lastGroupId = 0;
	/**
	 * Static flag set true when a fetch fails with code 5 and the pid's data is deleted; reset on
	 * every onCreate.
	 */
	public static boolean pidAlreadyDelete = false;
	
	// 删除对话状态的监听
	public interface DeletePidListener{
		public void deletePid();
	}

	/**
	 * Static, so it is shared by all instances and outlives any one screen; it is set through
	 * setDeletePidListener and called only on the code-5 path.
	 */
	private static DeletePidListener deletePidListener;
	/**
	 * 回复
	 */
	private EditText etText;
	private Button btnSend;
	/**
	 * Preferences key holding the last local reply id, which createNewRelay increments and saves.
	 */
	private static final String PUBLIC_MESSAGE_REPLY_ID = "public_message_reply_id";
	public static final String ACTION_DELETE_PID = "delete_pid";
	//记录加载的起始时间
	private String startTime = "";
	private String endTime = "";
	/**
	 * True until the first non-empty batch is shown; it decides how endTime is set and whether the
	 * list is repositioned.
	 */
	private boolean isFirst = true;

	/**
	 * Same pattern for reply createDt values and the first endTime bound, so both sides of the
	 * reply query share one format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicmessage_list_activity);
		// Cleared here because the static flag can still be set from an earlier screen whose pid
		// was deleted.
		pidAlreadyDelete = false;
		replyDao = new PublicMessageReplyDao(aContext);
		initView();
		initListener();
		// The first fetch sends an empty publicMessageDt; refreshLoadingLayout stays visible until
		// the handler gets a result.
		refreshNewMessageFromNet();
	}

	private void initView() {
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(PID)) {
			pid = bundle.getInt(PID);
		}
		if(bundle != null && bundle.containsKey(UNREADSUM)){
			unReadSum = bundle.getInt(UNREADSUM);
		}
		if(bundle != null && bundle.containsKey(NAME)){
			name = bundle.getString(NAME);
		}
		if(bundle != null && bundle.containsKey(AVATAR)){
			avatar = bundle.getString(AVATAR);
		}
		// 创建消息数据库对像
		dao = new PublicMessageDao(aContext);
		// 设置顶部标题
		title = (TextView) findViewById(R.id.publicMessage_list_title);
		title.setText(name);
		
		Back = (ImageView) findViewById(R.id.publicMessage_list_btn_back);
		Back.setOnClickListener(this);
		dataEmpty = (ImageView) findViewById(R.id.data_load_empty);
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
		// 设置foot属性
		footer = LayoutInflater.from(this).inflate(
				R.layout.publicmessage_list_footer, null);
		footer_layout = (LinearLayout) footer.findViewById(R.id.footer_layout);
		footer_layout.setVisibility(View.GONE);

		adapter = new PublicMessageListAdapter(aContext,this);
		
		etText = (EditText) findViewById(R.id.public_message_et_text);
		btnSend = (Button) findViewById(R.id.public_message_btn_send);
		btnSend.setOnClickListener(this);
		
		btnSend.clearFocus();
		// Send stays disabled until the text watcher sees a non-empty box.
		btnSend.setEnabled(false);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.publicMessagelistview);
		listview = refreshListView.getRefreshableView();
		listview.setSelector(new ColorDrawable(0));
		listview.setAdapter(adapter);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void initListener() {
		/**
		 * 刷新加载
		 */
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> arg0) {
						if (!isloadingData) {
							refreshNewMessageFromNet();
						}
					}
				});
		//重新获取焦点时，主动让listview滚动到末端
		etText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Always-scroll mode keeps the list pinned to its end while typing; the
					// handler switches back to normal after later batches.
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});
		//判断文本框是否为空
		etText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any character, even a space, enables Send; sendReply then trims the text and
				// rejects blank content.
				if(s.length() != 0){
					btnSend.setEnabled(true);
				}else{
					btnSend.setEnabled(false);
				}
			}
		});
		
	}

	//网络刷新
	private void refreshNewMessageFromNet() {
		isloadingData = true;
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				
				try {
					String responseBody = PublicMsgApi.getPublicMsgListRequest(
							aContext, pid, publicMessageDt);
					PublicMessageListResponse response = HttpManager
							.jsonParse(responseBody,
									PublicMessageListResponse.class);
					// Kept before the items are handled, so the next pull sends the newest value
					// returned.
					publicMessageDt = response.getdt();
					List<PublicMessageList> newlist = response.getItems();

					if ((response != null)
							&& (response.getItems().size() != 0)) {

						for (int i = 0; i < newlist.size(); i++) {
							//设置组所属的pid
							newlist.get(i).setPid(pid);
							dao.insertPublicMessageList(newlist.get(i),userId,userType);
							List<PublicMessageListItem> newlistitem = newlist
									.get(i).getItems();

							for(int j = 0; j< newlistitem.size(); j++ ){
								newlistitem.get(j).setGroupid(newlist.get(i).getGroupid());
								dao.insertPublicMessageListItem(newlistitem.get(j),userId,userType);
							}

						}
					}
					// 更新未读消息
					dao.updateIsReaded(0, pid,userId,userType);
					msg.what = PUBLIC_MESSAGE_LOAD_SUCCEED;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = PUBLIC_MESSAGE_LOAD_FAILED;
					msg.obj = e;
				} finally {
					// Sent from finally, so a response or an AppException always reaches the
					// handler, which then ends the pull.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publicMessage_list_btn_back:
			finish();
			break;
		case R.id.public_message_btn_send:
			sendReply();
			break;
		}
	}

	private PublicMessageReply createNewRelay(String content, int replyType) {
		// Reply ids are local: the last id is read from preferences (1000 if unset), incremented
		// and saved back. The first reply gets 1001, and ids keep rising across launches.
		int defReplyId = SharedPreferencesUtil.getInt(aContext, PUBLIC_MESSAGE_REPLY_ID,1000);
		PublicMessageReply reply = new PublicMessageReply();
		// replyType 1 is the user's own reply and uses the current role's avatar; type 2 is the
		// server's answer and uses the pid's avatar.
		if(replyType == 1){
			reply.setAvatar(currentRole.getAvatar());
		}else{
			reply.setAvatar(avatar);
		}
		
		reply.setContent(content);
		reply.setcreateDt(sdf.format(new Date()));
		reply.setLastGroupId(lastGroupId);
		reply.setPid(pid);
		reply.setReplyType(replyType);
		reply.setUserId(userId);
		reply.setUserType(userType);
		int replyId = ++defReplyId;
		reply.setReplyId(replyId);
		SharedPreferencesUtil.saveInt(aContext, PUBLIC_MESSAGE_REPLY_ID, replyId);
		return reply;
	}

	//回复
	private void sendReply(){
		final String content = etText.getText().toString().trim();
		if(StringUtil.isEmpty(content)){
			UIUtil.showToast(aContext, "分享内容不能为空");
			return;
		}
		// The reply is stored and shown before the network call, so it stays in the list and
		// database whatever the outcome; REPLY_FAILED only shows a toast.
		PublicMessageReply reply = createNewRelay(content,1);
		//插入数据库
		replyDao.insert(reply, userId, userType);
		ArrayList<PublicMessageReply> list = new ArrayList<PublicMessageReply>();
		list.add(reply);
		adapter.appendToListAll(list);
		adapter.notifyDataSetChanged();
		//发送网络请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String responseBody = PublicMsgApi.commentPublicMsgRequest(aContext, String.valueOf(pid), content, currentRole.getUserName());
					ReplyResponse response= HttpManager.jsonParse(responseBody, ReplyResponse.class);
					msg.what = REPLY_SUCCEED;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = REPLY_FAILED;
					msg.obj = e;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// All list-fetch results first hide the loading view and stop the pull animation.
			if (msg.what == PUBLIC_MESSAGE_LOAD_SUCCEED
					|| msg.what == PUBLIC_MESSAGE_LOAD_FAILED
					|| msg.what == PUBLIC_MESSAGE_DELETE) {
				refreshLoadingLayout.setVisibility(View.GONE);
				refreshListView.onRefreshComplete();
				if (msg.what == PUBLIC_MESSAGE_LOAD_FAILED) {
					AppException e = (AppException) msg.obj;
					// Code 5 is treated as the pid being gone: its contact, replies and messages
					// are deleted, the listener is told, and the screen closes after 2000 ms, once
					// the toast is already showing.
					if(e.getCode() == 5){
						UIUtil.showToast(aContext, e.getMessage());
						//删除pid并通知
						pidAlreadyDelete = true;
						ContactsDao contactsDao = new ContactsDao(aContext);
						contactsDao.deleteContactInfo(pid, userId, userType);
						if(deletePidListener != null){
							deletePidListener.deletePid();
						}
						replyDao.deleteReply(pid,userId,userType);
						
						dao.deletePublicMessage(String.valueOf(pid), userId, userType);
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 2000);
					}else{
						AppException.makeToast(aContext, e);
					}
					isloadingData = false;
				} else if (msg.what == PUBLIC_MESSAGE_LOAD_SUCCEED) {
					PublicMessageListResponse response = (PublicMessageListResponse) msg.obj;
					// An empty batch shows a toast and turns pull-to-refresh off for the rest of
					// this screen's life.
					if (response.getItems().size() == 0) {
						UIUtil.showToast(aContext, "没有数据了");
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						adapter.appendToListAll(response.getItems());
						List<PublicMessageList> messageList = response.getItems();
						// Example: for groups [A, B, C], lastGroupId and startTime come from C,
						// and after the first batch endTime comes from A, so the replies between C
						// and A are loaded.
						lastGroupId = messageList.get(messageList.size()-1).getGroupid();
						//记录开始时间
						startTime = messageList.get(messageList.size()-1).getcreateDt();
						if(isFirst){
							//记录结束时间
							endTime = sdf.format(new Date());
							isFirst = false;
						}else{
							endTime = messageList.get(0).getcreateDt();
							listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						}
						LogUtil.showLog("PublicMessageListAcitivity", "startTime = "+startTime+",endTime = "+endTime, 0);
						List<PublicMessageReply> replyList = replyDao.queryByTime(pid, startTime, endTime, userId, userType);
						adapter.appendToListAll(replyList);
						adapter.notifyDataSetChanged();
						//调整列表位置
						if(!isFirst){
							// After a later batch, selects the position equal to the rows just
							// added; for example, 3 groups plus 2 replies selects position 5.
							listview.setSelection(messageList.size()+replyList.size());
						}
					}
					isloadingData = false;
				}

			} else if (msg.what == REPLY_SUCCEED) {
				//清空文本框，发送按钮置为不可选，隐藏输入法，显示回复信息
				etText.setText("");
				btnSend.setEnabled(false);
				KeyboardUtility.closeKeyboard(aContext);
				//显示回复信息
				ReplyResponse relayResponse = (ReplyResponse) msg.obj; 
				// The server's content becomes a type-2 reply with a new local id, stored and
				// appended after the user's own reply.
				PublicMessageReply reply = PublicMessageListAcitivity.this.createNewRelay(relayResponse.getContent(),2);
				//回复插入数据库
				PublicMessageListAcitivity.this.replyDao.insert(reply, userId, userType);
				ArrayList<PublicMessageReply> list = new ArrayList<PublicMessageReply>();
				list.add(reply);
				adapter.appendToListAll(list);
				adapter.notifyDataSetChanged();
			}else if(msg.what == REPLY_FAILED){
				AppException e = (AppException) msg.obj;
				AppException.makeToast(aContext, e);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}


	/**
	 * Static setter; the listener is called only when a code-5 failure deletes the pid.
	 */
	public static void setDeletePidListener(DeletePidListener listener){
		deletePidListener = listener;
	}
}
