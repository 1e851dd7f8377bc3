package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.MessageParentAdapter;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageList;
import cn.teltaren.xxt.db.bean.NewMessage;
import cn.teltaren.xxt.db.bean.PublicMessage;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.db.dao.PublicMessageReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.InstanceMessageHelper;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageListResponse;
import cn.teltaren.xxt.net.response.SchoolMessageResponse;
import cn.teltaren.xxt.net.response.SchoolMessageResponse.MessageItem;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.contacts.CTDActivity;
import cn.teltaren.xxt.ui.ctd.ZJOpenCTDPhoneActivity;
import cn.teltaren.xxt.ui.mailbox.MailBoxActivity;
import cn.teltaren.xxt.ui.nav.exam.ExamListActivity;
import cn.teltaren.xxt.ui.nav.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.nav.notice.NoticeListAcitivity;
import cn.teltaren.xxt.ui.nav.studentcomment.HistoryActivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.SendMsgPopupJZ;
import cn.teltaren.xxt.ui.study.AppDetailActivity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.GestureHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * 新消息页面
 * */
public class MessageParentActivity extends BaseActivity{
	private static final String TAG = "MessageParent";
	private Class<?>[] clazzs = { HomeworkListActivity.class,
			NoticeListAcitivity.class, HistoryActivity.class,
			MessageParentMoreActivity.class };
	
	public static final int CLEAR_HINT_REQUESTCODE=100;
	private BroadcastReceiver newMessageReceiver;
	private MessageListAdapter messageListAdapter;
	private IntentFilter intentFilter;
	private ChatMessageDao chatMessagedao;
	private ContactsDao contactsDao;

	private GroupDao groupDao; // 群信息数据库
	private PublicMessageDao publicMessagedao;
	private PublicMessageReplyDao replyDao;
	private int schoolMessageCount;
	private GridView gridView;
	private MessageParentAdapter adapter;


	public static final String FILE_NAME = "new_message.json";

	private PullToRefreshListView pullListView;
	private ListView listView;
	
	private View headerView;
	private ImageView imgLoadEmpty;
	
	private List<NewMessage> allMsgs;
	private ArrayList<NewMessage> adapterMsg;
	
	private int posIndex;
	
	private ImageView imgAddIcon;
	private FrameLayout newMsgLayout;
	private TextView tvNewMsgCount;

	private AsyncTask refreshAsyncTask;

	/**
	 * 拉取新消息结束后刷新列表
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pullListView.onRefreshComplete();
			if (msg.what == 1) {
				queryAllMessage();
			} else {
				UIUtil.showToast(aContext, "暂无新消息");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_parent_activity);
		initView();
		initGridView();//初始化消息中心导航栏
		loadNavNewMessage();
		initListview();
		intentFilter = new IntentFilter("cn.teltaren.xxt.new.message");
		//注册收邮件消息监听事件
		intentFilter.addAction("cn.teltaren.xxt.ui.mailbox");
		//注册收全部消息监听事件
		intentFilter.addAction("cn.teltaren.xxt.all.message");
		intentFilter.setPriority(1);
		//注册广播接收处理新消息的几种情况
		registerReceiver(newMessageReceiver, intentFilter);
		//拉去最新信息
		getNewMessageFromNet();
		schoolMessageRequest();
		
		AppManager.startGuideActivity(this,GuidePagePopup.MESSAGE_LIST_PARENT,userId,userType);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		newMessageReceiver = new MessageReceiver();
		chatMessagedao = new ChatMessageDao(aContext);
		publicMessagedao = new PublicMessageDao(aContext);
		groupDao = new GroupDao(aContext); // 群信息数据库
		contactsDao = new ContactsDao(aContext);
		replyDao=new PublicMessageReplyDao(aContext);
		headerView = getLayoutInflater().inflate(R.layout.message_parent_heand, null);
		imgLoadEmpty = (ImageView) headerView.findViewById(R.id.img_load_empty);
		imgAddIcon = (ImageView) findViewById(R.id.img_add_icon);
		imgAddIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(aContext, SendMsgPopupJZ.class));
			}
		});
		
		tvNewMsgCount = (TextView) headerView.findViewById(R.id.tv_new_msg_count);
		newMsgLayout = (FrameLayout) headerView.findViewById(R.id.new_msg_layout);
		newMsgLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					//跳转到消息管理
					Intent intent = new Intent(aContext,MessageParentSetActivity.class);
					startActivityForResult(intent, 1);//1为请求码。作用（接收返回的Activity的数据）
					aContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		/**
		 * 刷新回调接口
		 */
		AppDetailActivity.setOrderPublicListener(new AppDetailActivity.OrderPublicListener() {
			@Override
			public void orderPublicMessage() {
				LogUtil.showLog("MessageParentActivity", "---orderPublicMessage---", 0);
				queryAllMessage();
			}
		});
	}

	/**
	 * requestCode为request码 ， resultCode为返回码 ， data为返回的Activity数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult");
		this.tvNewMsgCount.setText("0");
		this.newMsgLayout.setVisibility(View.GONE);

		if(requestCode == MessageParentMoreActivity.MORE_REQUEST_CODE && resultCode == MessageParentMoreActivity.MORE_RESULT_CODE){
			String json = (String) FileUtil.objectFromFilePath(this,currentRole.getUserId()+"_"+FILE_NAME);
			initNavData(json);
		}else if(requestCode==CLEAR_HINT_REQUESTCODE){
			//初始化数据，回调之前关闭红点
			initNavData((String) FileUtil.objectFromFilePath(this,currentRole.getUserId()+"_"+FILE_NAME));
		}
	}

	/**
	 * 初始化Listview
	 */
	private void initListview() {
		pullListView = (PullToRefreshListView) findViewById(R.id.parent_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewMessageFromNet();
		}

		});

		listView = pullListView.getRefreshableView();
		listView.addHeaderView(headerView);
		listView.setDividerHeight(0);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		messageListAdapter = new MessageListAdapter(aContext, currentRole);
		messageListAdapter.setOnControlListener(new MessageListAdapter.onControlListener() {
			
			@Override
			public void onDelete(int pos) {
				deleteDialog(pos);
			}
			
			@Override
			public void onCTD(int pos, MessageList ml) {
				
				if(!TextUtils.isEmpty(currentRole.getRoleCode()) && currentRole.getRoleCode().contains("QunLiaoCtdV2")){
					if(currentRole.getCtdEnable()==0){
						IntentUtil.startActivity(MessageParentActivity.this, ZJOpenCTDPhoneActivity.class);
					}else{
						Contact c = contactsDao.queryById(ml.getContactId(), ml.getContactType(), userId, userType);
						Bundle bundle = new Bundle();
						bundle.putParcelable("object", c);
						IntentUtil.startActivity(MessageParentActivity.this, CTDActivity.class,bundle);
					}
				}else{
					UIUtil.showToast(aContext, aContext.getString(R.string.role_permission_hint_txt));
				}
			}
		});
		listView.setAdapter(messageListAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageList msg = messageListAdapter.getItem(position - 2);
				if (msg != null) {
					if (msg.getMsgType()==1) {
						int ContactId = msg.getContactId();
						int ContactType = msg.getContactType();
						String ContactName = msg.getContactName();
						String ContactAvatar = msg.getContactAvatarThumb();
						int groupId = msg.getgroupId();
						int chatType = msg.getchatType();
						IntentUtil.gotoChatActivity(aContext, ContactId, ContactType, ContactName, ContactAvatar,groupId,chatType);
					}else{
						Bundle b = new Bundle();
						b.putInt("pid", msg.getPid());
						b.putInt("unReadSum", msg.getUnReadSum());
						b.putString("name", msg.getContactName());
						b.putString("avatar", msg.getContactAvatarThumb());
						IntentUtil.startActivity(aContext, PublicMessageListAcitivity.class, b);
					}
				}
			}

		});
		// 实例化滑动类
		GestureHelper gh = new GestureHelper(this);
		// 滑动的监听回调
		gh.setOnFlingListener(new GestureHelper.OnFlingListener() {
			@Override
			public void OnFlingRight() {
				// 右滑显示一个删除
				messageListAdapter.setPosRightSlide(posIndex - 2);
				messageListAdapter.notifyDataSetChanged();
			}

			@Override
			public void OnFlingLeft() {
				// 滑动隐藏该删除控件
				messageListAdapter.setPosLeftSlide(posIndex - 2);
				messageListAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int downX = (int) event.getX();
					int downY = (int) event.getY();
					posIndex = listView.pointToPosition(downX, downY);
					break;

				default:
					break;
				}
				if (posIndex == 0 || posIndex == 1) {
					return false;
				}
				return gh.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * 初始化消息中心导航栏数据
	 */
	private void loadNavNewMessage()
	{
		String json = "";
		boolean isFirst = SharedPreferencesUtil.getBoolean(this, "new_message_is_frist" + currentRole.getUserId(), false);
		if (!isFirst)
		{
			try
			{
				InputStream input = getResources().getAssets().open(FILE_NAME);
				byte[] buf = new byte[1024];
				int len;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = input.read(buf)) != -1)
				{
					bos.write(buf, 0, len);
				}
				json = bos.toString();
				input.close();
				boolean success = FileUtil.saveFileByPath(this, currentRole.getUserId()+"_"+FILE_NAME, json);
				if (success && json != null)
				{
					SharedPreferencesUtil.saveBoolean(this, "new_message_is_frist" + currentRole.getUserId(), true);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} else
		{
			json = (String) FileUtil.objectFromFilePath(this,currentRole.getUserId()+"_"+ FILE_NAME);
		}
		initNavData(json);
	}

	/**
	 * 初始化消息中心导航栏的图标
	 */
	private void initNavData(String json) {
		if(adapterMsg==null)
		{
			adapterMsg = new ArrayList<NewMessage>();
		}else
		{
			adapterMsg.clear();
		}
		int totalMoreCount = 0;
		Gson gson = new GsonBuilder().registerTypeAdapter(Class.class,new MessageParentMoreActivity.ClassDeserializer()).create();
		allMsgs = gson.fromJson(json, new TypeToken<List<NewMessage>>() {
		}.getType());
		for ( NewMessage message : allMsgs)
		{
			if(message.isChecked())
			{
				message.setMsgResId(BitmapUtil.getDrawableIndentifier(this, message.getIconName()));
				if(message.getCmd()!= null && !message.getCmd().equals(""))
				{
					int unReadCount = ParentHelper.getMsgUnReadNumByCmd(aContext, message.getCmd());
					message.setNewCount(unReadCount);
				}
				adapterMsg.add(message);
			}else
			{
				if(message.getCmd() != null && !message.getCmd().equals("") )
				{
				int unReadCount = ParentHelper.getMsgUnReadNumByCmd(aContext, message.getCmd());
				totalMoreCount += unReadCount;
				}
			}
		}
		
		NewMessage more = new NewMessage("更多", R.drawable.more, MessageParentMoreActivity.class,false);
		more.setNewCount(totalMoreCount);
		adapterMsg.add(more);
		adapter.clear();
		adapter.appendToList(adapterMsg);
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		queryAllMessage();
	}

	
	
	
	
	/**
	 * 查询所有消息
	 */
	private void queryAllMessage() {
		List<MessageList> list = chatMessagedao.queryAllMessage(groupDao, userId, userType);// 查询所有消息
		List<MessageList> publicList = publicMessagedao.queryAllMessage(userId, userType);
		list.addAll(publicList);

		if (publicList != null && publicList.size() != 0) {
			Collections.sort(list, new Comparator<MessageList>() {
				public int compare(MessageList arg0, MessageList arg1) {
					return arg1.getDateTime().compareTo(arg0.getDateTime());
				}
			});
		}

		messageListAdapter.clear();
		messageListAdapter.appendToList(list);
		messageListAdapter.notifyDataSetChanged();

		// 判断是否为空
		if (messageListAdapter.getCount() == 0) {
			imgLoadEmpty.setVisibility(View.VISIBLE);
		} else {
			imgLoadEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新邮箱未读数
	 */
	private void setMailBoxNum(int mailBoxNum) {
		
		String mailBoxCmd = "10026";
		NewMessage mailMsg =null;
		for(NewMessage newMessage : allMsgs)
		{
			if(mailBoxCmd.equals(newMessage.getCmd()))
			{
				mailMsg = newMessage;
				break;
			}
		}
		
		int unRead = mailBoxNum;
		mailMsg.setNewCount(unRead);
		if(!mailMsg.isChecked())
		{
			NewMessage moreNewMessage = adapter.getItem(3);
			int more = moreNewMessage.getNewCount() + mailBoxNum -ParentHelper.getMsgUnReadNumByCmd(aContext, "10026");
			moreNewMessage.setNewCount(more);
		}
		adapter.notifyDataSetChanged();
		ParentHelper.setMsgUnReadNumByCmd(aContext, mailBoxCmd, unRead);
	}

	/**
	 * 从网络拉取最新消息并存入数据库
	 */
	private void getNewMessageFromNet() {
		refreshAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String newMessageDt = SharedPreferencesUtil.getString(aContext, "sp_newmessage", "");
					String responseBody = MessageApi.getSMSListRequest(aContext, newMessageDt);
					MessageListResponse response = HttpManager.jsonParse(responseBody, MessageListResponse.class);
					IMService.reSetHeadRate(response.getH(), response.getM(), response.getL());
					//聊天消息
					List<ChatMessage> chatMessagelist = response.getItems();
					if (chatMessagelist != null && chatMessagelist.size() != 0) {
						InstanceMessageHelper.insertReceiverMessage(aContext, chatMessagelist, userId, userType);
						InstanceMessageHelper.feedbackMessageReaded(aContext, chatMessagelist);
					}
					//公众号消息，未读数累加后入库
					List<PublicMessage> publicMessagelist = response.getpublicItems();
					if (publicMessagelist != null && publicMessagelist.size() != 0) {
						for (int i = 0; i < publicMessagelist.size(); i++) {
							int unReadSum = publicMessagedao.queryPublicMessageUnreadsum(publicMessagelist.get(i).getPid(), userId, userType);
							publicMessagelist.get(i).setUnReadSum(publicMessagelist.get(i).getUnReadSum() + unReadSum);
							publicMessagedao.insertPublicMessage(publicMessagelist.get(i), userId, userType);
						}
						SharedPreferencesUtil.saveString(aContext, "sp_newmessage", response.getoperationTime());
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		refreshAsyncTask.execute();
	}

	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "收都新消息广播--->" + intent.getAction());
			String action = intent.getAction();
			Activity act = getParent();//MainFrameworkActivity.this 最主要的窗口
			
			//自己发的新消息广播
			if (action.equals("cn.teltaren.xxt.new.message")) {
				if(act instanceof MainFrameworkActivity){
					((MainFrameworkActivity)act).setMsgListUnreadDotVisible();
				}
				queryAllMessage();
			}
			//收邮件的广播
			else if (action.equals("cn.teltaren.xxt.ui.mailbox")) {
				setMailBoxNum(intent.getIntExtra(IMService.MAIL_BOX_NUM, 0));
			} 
			//收新消息（全部）
			else if(action.equals("cn.teltaren.xxt.all.message"))
			{
					String dateTime = intent.getStringExtra("dateTime");
					ArrayList<MessageItem> items = (ArrayList<MessageItem>) intent.getSerializableExtra("items");
					handleSchoolMsg(items, dateTime);
					for (MessageItem messageItem : items) {
						if (messageItem.getCmd().equals("10026")) {
							if (messageItem.getNewCount() > 0) {
								int unReadSum = ParentHelper.getMsgUnReadNumByCmd(aContext, messageItem.getCmd());
								sendNotification(aContext,unReadSum);
							}
							break;
						}
					}				
			}
		}
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		gridView = (GridView) headerView.findViewById(R.id.teacher_gridView1);
		adapter = new MessageParentAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewMessage msg = adapter.getItem(position);
				if(msg.getCls().getName().equals((MessageParentMoreActivity.class).getName())){
					Intent intent = new Intent(getApplicationContext(),msg.getCls());
					startActivityForResult(intent,MessageParentMoreActivity.MORE_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(!TextUtils.isEmpty(currentRole.getRoleCode()) && currentRole.getRoleCode().contains("YingYongV2")){
					if(msg.getCls().equals(ExamListActivity.class)){
						IntentUtil.startActivity(aContext, ExamListActivity.class, new Bundle());
					}else{
						Intent intent = new Intent(getApplicationContext(),msg.getCls());
						adapter.getList().get(position).setNewCount(0);
						ParentHelper.setMsgUnReadNumByCmd(aContext, msg.getCmd(), 0);
						adapter.notifyDataSetChanged();
						if("10026".equals(msg.getCmd())){
							startActivityForResult(intent, CLEAR_HINT_REQUESTCODE);//作用（返回Activity的数据）
						}else{
							startActivity(intent);
						}
					}
					
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					UIUtil.showToast(aContext, aContext.getString(R.string.role_permission_hint_txt));
				}
				
			}
		});
	}

	protected Intent intentForPosition(int position) {
		return new Intent(this, clazzs[position]);
	}
	
	
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!GroupChatActivity.isVisible || PublicMessageListAcitivity.pidAlreadyDelete) {
			queryAllMessage();
		}
	}
	
	

	/**
	 * 处理新消息
	 */
	private void handleSchoolMsg(ArrayList<MessageItem> items, String dateTime) {
		schoolMessageCount = 0;
		int size = items.size();
		int moreCount = 0;
		for (int i = 0; i < size; i++) {
			MessageItem item = items.get(i);
			int newCount = item.getNewCount();
			for (int j = 0; j < allMsgs.size(); j++) {
				NewMessage nitem = allMsgs.get(j);
				int unReadCount = ParentHelper.getMsgUnReadNumByCmd(aContext, nitem.getCmd());
				if (nitem.getCmd() != null) {
					if(nitem.getCmd().endsWith(item.getCmd()))
					{
						if(nitem.isChecked())
						{
							int count = unReadCount + newCount;
							allMsgs.get(j).setNewCount(count);
							ParentHelper.setMsgUnReadNumByCmd(aContext, item.getCmd(), count);
						}else
						{
							int count = unReadCount + item.getNewCount();
							ParentHelper.setMsgUnReadNumByCmd(aContext, item.getCmd(), count);
							moreCount += count;
						}
						
					}
				}
			
			}
		}

		adapter.getItem(3).setNewCount(moreCount);
		
		
		LogUtil.showLog(TAG, "moreCount = "+moreCount, 0);
		
		ParentHelper.setSchoolMessageDateTime(appContext, dateTime);
		
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * 学校消息请求
	 */
	private void schoolMessageRequest() {
		Log.v(TAG, "schoolMessageRequest");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					SchoolMessageResponse response = (SchoolMessageResponse) msg.obj;
					if (response.getItems() == null) {
						newMsgLayout.setVisibility(View.GONE);
					} else {
						handleSchoolMsg(response.getItems(), response.getDateTime());
					}
					break;
				}
			}
		};

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody = ApiClient.schoolMessageRequest(aContext, ParentHelper.getSchoolMessageDateTime(aContext));
					SchoolMessageResponse response = HttpManager.jsonParse(responseBody, SchoolMessageResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 删除聊天提示框
	 * 
	 * @param position
	 */
	private void deleteDialog(final int position) {
		final MessageList msg = messageListAdapter.getItem(position);
		if (msg != null) {
			String content="";
			switch (msg.getMsgType()) {
			case 1:
				if(msg.getchatType() == 3){
					
					content="删除该群组聊天";
				}else{
					
					content="删除该聊天";
				}
				break;
			case 2:
				content="删除该公众号";
				break;
			}
			AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(new String[] { content },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	switch (msg.getMsgType()) {
                            case 1:
                            	
                            	if(msg.getchatType() == 3){
                            		//群聊
                            		chatMessagedao.deleteMessage("groupId" + msg.getgroupId(), userId, userType); // 删除数据库消息
                            	}else{
                            		//个人聊天
                            		chatMessagedao.deleteMessage("" + msg.getContactId() + msg.getContactType(), userId, userType); // 删除数据库消息
                            	}
                            	
                                break;
                            case 2:
                            	replyDao.deleteReply(msg.getPid(), userId, userType);
                            	publicMessagedao.deletePublicMessage(msg.getPid()+"", userId, userType);
                            	break;
                            }
                        	messageListAdapter.getList().remove(position);
        					messageListAdapter.notifyDataSetChanged();
                        }
                    }).create();
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMessageReceiver);
		super.onDestroy();
	}
	
	private void sendNotification(Context context,int unreadCount) {
		// 通知栏的管理的类
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知实例
		Notification notification = new Notification(com.elvivik.school.demo.R.drawable.ic_launcher, this
				.getResources().getString(R.string.has_unread_message), System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
	
		// 跳转的Intent
		Intent intent = new Intent();
		intent.setClass(this, MailBoxActivity.class);
		// pendingIntent
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	
		// 参数
		String contentTitle = this.getResources().getString(R.string.has_n_unread_mail_box_message);
		contentTitle = contentTitle.replace("?", String.valueOf(unreadCount));
		String contentText = this.getResources().getString(R.string.click_to_open_application);
		notification.setLatestEventInfo(this, contentTitle, contentText, pendingIntent);
		// 加载到通知栏
		notificationManager.notify(IMService.NOTIFICATION_NEW_MESSAGE, notification);
	}
	
	
	
	
	
	public interface onSlideListener {
		void onLeft();

		void onRight();
	}

}
