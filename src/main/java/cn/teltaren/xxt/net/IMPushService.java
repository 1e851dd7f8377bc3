/*
 * Runs a background Android service that keeps a push-client connection open for the signed-in
 * role and turns each pushed payload into database writes, broadcasts and a status-bar
 * notification. setRoleInfo saves the role and push endpoint to default shared preferences and to
 * static fields, and onStartCommand reads them back, builds the DAOs and, on the first valid
 * start, launches one IMPUshThread. That thread creates the push client, starts it on a second
 * thread, then sleeps in a loop until isAlive is cleared or pushThread points at another thread.
 * Each received payload is parsed and stored, and then school messages are requested; an
 * AppException with code 4 ends the session and stops the service.
 */
package cn.teltaren.xxt.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.PublicMessage;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.bean.UserSetting;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.db.dao.UserSettingDao;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.response.MessageListResponse;
import cn.teltaren.xxt.net.response.SchoolMessageResponse;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.ui.message.GroupChatActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import com.ks.gopush.cli.GoPushCli;
import com.ks.gopush.cli.Listener;
import com.ks.gopush.cli.PushMessage;
import com.elvivik.school.demo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * im推送服务
 */

public class IMPushService extends Service {

	/**
	 * Only the push thread sets and reads this, so each IMPUshThread keeps its own client.
	 */
	private ThreadLocal<GoPushCli> localCli = new ThreadLocal<GoPushCli>();

	private static final String TAG = "IMPushService";
	public static final int NOTIFICATION_NEW_MESSAGE = 0x1111;

	/**
	 * Static so setRoleInfo can fill them before any service instance exists; onStartCommand
	 * overwrites them from preferences on every start.
	 */
	private static int userId;
	private static int userType;
	private static String pushServer;
	private static int pushServerPort;
	private static String userPushToken;
	/**
	 * Volatile because the service callbacks and the push thread both write it, while the
	 * heartbeat loop reads it after every sleep.
	 */
	public static volatile boolean isAlive;
	/**
	 * Only a start that raises this to exactly 1 spawns a thread. onDestroy resets it to 0 so the
	 * next start spawns a new one.
	 */
	private static int startCount;
	/**
	 * A heartbeat loop keeps running only while this still refers to its own thread, so assigning
	 * a new thread retires the old one after its current sleep.
	 */
	private static volatile IMPUshThread pushThread;
	
    public static final String IM_NEW_MESSAGE_ACTION = "cn.teltaren.xxt.new.message";
    public static final String RE_LOGIN_ACTION = "cn.teltaren.xxt.reLogin";
    public static final String GROUP_DELETE_ACTION = "cn.teltaren.xxt.group";
    public static final String SCHOOL_MSG_ACTION = "cn.teltaren.xxt.all.message";
	public static final String MAIL_BOX_ACTION = "cn.teltaren.xxt.ui.mailbox";
	public static final String PERMISSION_UPDATE_ACTION = "cn.teltaren.xxt.permission.update";
	public static final String GROUPIDS = "groupIds";
	public static final String MAIL_BOX_NUM = "mail_box_num";
	
	
	//心跳速率调整
	public static int SLOW_RATE = 30 * 60 * 1000;//慢速率
	/**
	 * Milliseconds. reSetHeadRate replaces any of the three rates with a nonzero value sent by the
	 * server.
	 */
	public static int NOMAL_RATE = 1 * 60 * 1000;//普通速率
	public static int QUICK_RATE = 20 * 1000;//快速率
	//默认初始心跳频率
	private static int headCount = 1;
	//默认睡眠时间
	private static  int SLEEP_TIME = 20 * 1000;
	//后台是否改过频率
	private static boolean hasChangeHeadRate;
	
	
	/**
	 * Assigned in onStartCommand before the push thread is started, so processDetailData always
	 * finds them set.
	 */
	private ChatMessageDao chatMessagedao;
	private GroupDao groupDao;
	private PublicMessageDao publicMessagedao;
	private UserSettingDao usersettingdao;
	private Context mContext;

	class IMPUshThread extends Thread {
		public IMPUshThread() {
			setName("IMPUshThread");
		}

		@Override
		public void run() {

			isAlive = true; 

			// The endpoint and token come from the static fields set in onStartCommand. Both
			// online and offline deliveries end in processDetailData.
			localCli.set(new GoPushCli(pushServer, pushServerPort,
					userPushToken, 30, 0, 0, new Listener() {

						@Override
						public void onOpen() {
							System.out.println("服务器已成功   连接 ");
						}

						@Override
						public void onOnlineMessage(PushMessage m) {
							appendMessage("接收到的【在线消息】:", m.getMsg(),
									" messageId:" + m.getMid());
						}

						@Override
						public void onOfflineMessage(ArrayList<PushMessage> data) {
							// An offline batch may be null. Otherwise each message is handled in
							// arrival order.
							if (data != null) {
								for (PushMessage m : data) {
									appendMessage("接收到的【离线消息】: ", m.getMsg(),
											" messageId:" + m.getMid());

								}
							}
						}

						@Override
						public void onError(Throwable e, String msg) {
							e.printStackTrace();
							System.out.println("接收到的【异常信息】:" + msg);
						}

						@Override
						public void onClose() {
							System.out.println("connection  Close");
						}

					}));

			final GoPushCli cli = localCli.get();

			// start runs on its own thread so this thread goes on to the wait loop however long
			// start takes.
			new Thread() {
				@Override
				public void run() {
					cli.start(true);
				}
			}.start();

			cli.isGetNode();
			cli.isHandshake();
			// 心跳
			do {
				Log.i(TAG, "~~~ 心跳 ~~~~");

				try {
					// Each pass waits SLEEP_TIME (20 s by default). A stop request is therefore
					// noticed only after up to one full sleep.
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (!DateUtil.isWorkingTime()) {
				}				
			} while (isAlive && pushThread == this);
			// The client is torn down by the thread that built it, once the loop exits.
			cli.destory();
		}

		/**
		 * All three overloads pass only the payload on; titles and ids are used just for the
		 * calling code's text.
		 */
		protected void appendMessage(String msg) {
			processDetailData(msg);
		}

		protected void appendMessage(String title, String msg) {
			processDetailData(msg);
		}

		protected void appendMessage(String title, String msg, String message) {
			processDetailData(msg);
		}

		/**
		 * Handles one push payload in a fixed order: rates, chat messages, public messages, group
		 * removals, then a school-message request. An exception at any step skips all later steps.
		 */
		public void processDetailData(String responseBody){
			
			try {
            	SchoolMessageResponse schoolMsgResponse = null;
            	
				MessageListResponse response = HttpManager.jsonParse(responseBody, MessageListResponse.class);
				// Fields H, M and L feed the quick, normal and slow rates in that order.
				reSetHeadRate(response.getH(), response.getM(), response.getL());
				
				// 存最新消息的时间
				SharedPreferencesUtil.saveString(mContext, "sp_newmessage", response.getoperationTime());
				
				// New chat messages are stored, reported as read and announced. A notification
				// follows only when neither the main screen nor the chat screen is visible and the
				// user settings allow it.
				List<ChatMessage> chatMessagelist = response.getItems();
				if (null != chatMessagelist && chatMessagelist.size() > 0) {
					Log.i(TAG, "检测到新消息，消息条数为：" + chatMessagelist.size());
					// 信息入库
					InstanceMessageHelper.insertReceiverMessage(mContext, chatMessagelist, userId, userType);
					// 反馈消息阅读
					InstanceMessageHelper.feedbackMessageReaded(mContext, chatMessagelist);
					// 发送新消息广播
					Intent intent = new Intent(IM_NEW_MESSAGE_ACTION);
					mContext.sendOrderedBroadcast(intent, null);
					
					if (!MainFrameworkActivity.isVisible && !ChatActivity.isVisible) {
						int unreadCount = InstanceMessageHelper.queryAllUnreadMessageCount(mContext,userId,userType);
						// 显示通知
						if (IsNotification()) {
							sendNotification(mContext, unreadCount,false);
						}
					}
				}
				if (null !=  response.getpublicItems() && response.getpublicItems().size() > 0) {
					List<PublicMessage> publicMessagelist = response.getpublicItems();
					for (int i = 0; i < publicMessagelist.size(); i++) {
						// Unread counts accumulate: with 3 unread already stored for this pid and
						// 2 in the payload, 5 is saved.
						int unReadSum = publicMessagedao.queryPublicMessageUnreadsum(publicMessagelist.get(i).getPid(), userId, userType);
						publicMessagelist.get(i).setUnReadSum(publicMessagelist.get(i).getUnReadSum() + unReadSum);
						publicMessagedao.insertPublicMessage(publicMessagelist.get(i), userId, userType);
					}
					
					// 发送广播，刷新UI
					Intent intent = new Intent(IM_NEW_MESSAGE_ACTION);
					mContext.sendOrderedBroadcast(intent, null);
				}
				
				if (null != response.getGroupIdStrRemore() && !"".equals(response.getGroupIdStrRemore())) {
					// For "12,,34", the split gives "12", "" and "34". The empty piece is dropped.
					// A piece that is not a number makes parseInt throw, and the generic catch
					// then skips everything after this point.
					String[] IdStr = response.getGroupIdStrRemore().split(",");
					
					List<String> idList = new ArrayList<String>();
					for (int i = 0; i < IdStr.length; i++) {
						if (null != IdStr[i] && !"".equals(IdStr[i])) {
							idList.add(IdStr[i]);
						}
					}
					for (String groupId : idList) {
						int groupid = Integer.parseInt(groupId);
						groupDao.deleteGroup(groupid, userId, userType);
						// A group conversation's messages are keyed as "groupId" followed by the
						// id.
						chatMessagedao.deleteMessage("groupId" +groupId, userId, userType);
					}

					Intent intent;
					// While the group chat screen is visible it gets the deletion action;
					// otherwise the general refresh action is sent.
					if(GroupChatActivity.isVisible){
						intent = new Intent(GROUP_DELETE_ACTION);
					}else{
						intent = new Intent(IM_NEW_MESSAGE_ACTION);
					}
					
					mContext.sendOrderedBroadcast(intent, null);				
				}
				
				//拉取校园信息
				String schoolMsgResponseBody = ApiClient.schoolMessageRequest(mContext,ParentHelper.getSchoolMessageDateTime(mContext));
				schoolMsgResponse = HttpManager.jsonParse(schoolMsgResponseBody, SchoolMessageResponse.class);
				//处理校园消息
				if (schoolMsgResponse != null) {
					if(schoolMsgResponse.getResultState() == ResultState.SUCCESS){
						if(schoolMsgResponse.getItems() != null){
							ArrayList<SchoolMessageResponse.MessageItem> items = schoolMsgResponse.getItems();
							//获取当前登录的角色信息
							RoleDao roleDao = new RoleDao(mContext);
							Role currentRole = roleDao.queryById(userId, userType);
							//判断是否权限更新
							String roleCodes = schoolMsgResponse.getRoleCode();
							
							// Both code lists are split and sorted, so "b,a" equals "a,b". If both
							// are null or empty, both arrays stay null and Arrays.equals returns
							// true, so nothing updates. If only one side is empty, the codes count
							// as changed.
							String currentRoleCodes = currentRole.getRoleCode();
							String[] currentRoleCodesArray = null;
							if(currentRoleCodes != null && !"".equals(currentRoleCodes)){
								currentRoleCodesArray = currentRole.getRoleCode().split(",");
								Arrays.sort(currentRoleCodesArray);
							}
							 String[] roleCodesArray = null;
							 if(roleCodes != null && !"".equals(roleCodes)){
									
									roleCodesArray = roleCodes.split(",");
								 Arrays.sort(roleCodesArray);
							 }
							 
							 boolean permissionUpdate = !Arrays.equals(currentRoleCodesArray, roleCodesArray);
							
							//判断未读消息数是否大于0，存在则发送广播更新校园信息
							boolean hasNewSchoolMessage = false;
							// The scan stops at the first item whose new count is nonzero.
							for (SchoolMessageResponse.MessageItem schoolMessage : items) {
								 if(schoolMessage.getNewCount() != 0){
									 hasNewSchoolMessage = true;
									 break;
								 }
							}
								if(hasNewSchoolMessage){
									//发送广播
									Intent intent = new Intent(SCHOOL_MSG_ACTION);
									// Restricts delivery to receivers in this app's own package.
									intent.setPackage(mContext.getPackageName());
									intent.putExtra("items", items);
									intent.putExtra("dateTime", schoolMsgResponse.getDateTime());
									mContext.sendOrderedBroadcast(intent, null);
								}
								//如果权限更新
								if(permissionUpdate){
									// The new codes are stored before the broadcast, so receivers
									// reading the role see the updated value.
									roleDao.updateRoleCode(roleCodes,currentRole.getUserType(),currentRole.getUserId());
									Intent intent = new Intent(PERMISSION_UPDATE_ACTION);
									intent.putExtra("permissionUpdate", permissionUpdate);
									mContext.sendOrderedBroadcast(intent, null);
								}
							}
						}
					}
				
				
				
			} catch (AppException e) {
				e.printStackTrace();
				// Code 4 marks an expired session. The session key is removed, isAlive is cleared
				// so the loop ends after its sleep, re-login is requested only if the main screen
				// is visible, and the service stops. Other codes are only logged.
				int resultState = e.getCode();
				if (resultState == 4) {
					Log.e(TAG, "session过期，停止心跳");
					((AppContext) mContext.getApplicationContext()).removeSessionKey();
					isAlive = false;
					if (MainFrameworkActivity.isVisible) {
						Intent intent = new Intent(RE_LOGIN_ACTION);
						String resultMsg = e.getMessage();
						intent.putExtra("resultMsg", resultMsg);
						mContext.sendBroadcast(intent);
					}
					IMPushService.this.stopSelf();
				}
			} catch (Exception e) {
				// Any other failure is logged, and the remaining steps for this payload are
				// skipped.
				e.printStackTrace();
			}	
			
			return;
		}
	

	}

	@Override
	public void onCreate() {
		super.onCreate();
		isAlive = true; 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(TAG, "IMPushService onStartCommand");
		// The count is raised before validation. onDestroy resets it.
		startCount++;
		mContext = this ;
		chatMessagedao = new ChatMessageDao(this);
		groupDao = new GroupDao(this);
		publicMessagedao = new PublicMessageDao(this);
		usersettingdao = new UserSettingDao(this);
		// 这时候如果角色切换后，我们需要把改变后的值设置到这里，然后改变相应的值
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing preferences read as 0 or "", so they fall into the stop branches below through
		// userId, userType or port being 0.
		userId = preference.getInt("userId", 0);
		userType = preference.getInt("userType", 0);
		pushServer = preference.getString("pushServer", "");  
		pushServerPort = preference.getInt("pushServerPort", 0);
		userPushToken = preference.getString("userPushToken", "");
		
		if (userId == 0 || userType == 0) {
			isAlive = false;
			stopSelf(startId); 
		} else if(pushServerPort == 0 || userPushToken == null ){
			isAlive = false;
			stopSelf(startId);
		}else {
			// Only the first start spawns the push thread. Later starts undo their count and leave
			// the running thread in place.
			if(startCount > 1){
				startCount--;
			}else {
				IMPUshThread imt = new IMPUshThread();
				pushThread = imt;
				imt.start();
			}
			super.onStartCommand(intent, flags, startId);
			// Valid starts ask to have the intent redelivered after a kill. Stopped starts return
			// START_NOT_STICKY below.
			return START_REDELIVER_INTENT;
		}
		return START_NOT_STICKY;
	}

	
	public static void setRoleInfo(Context context,int userId,int userType){
		// 推送服务器，经服务器设置（HttpManager.toServer）指向
		java.net.URI push = java.net.URI.create(HttpManager.toServer("http://192.168.4.229:8090"));
		pushServer = push.getHost();
		pushServerPort = push.getPort();
		// For example, user 1024 with type 2 gets the token "1024_2".
		userPushToken = userId + "_" + userType;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("userId", userId);
		editor.putInt("userType", userType);
		editor.putInt("pushServerPort", pushServerPort);
		editor.putString("pushServer", pushServer);
		editor.putString("userPushToken", userPushToken);
		// commit writes synchronously, so a start issued right after this call reads the new
		// values.
		editor.commit();
		
		IMPushService.userId = userId;
		IMPushService.userType = userType;
	}
	
	/**
	 * 发送通知
	 * 
	 * @param context
	 * @param unreadCount
	 * @param isMailBox
	 */
	private void sendNotification(Context context, int unreadCount,boolean isMailBox) {
		// One fixed notification id is used, so each new notification replaces the previous one.
		// Tapping it opens MainFrameworkActivity.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.has_unread_message),System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent;
		intent = new Intent(context, MainFrameworkActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, 0);
		// The "?" in the title string is replaced by the count, e.g. 5.
		String contentTitle = getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.has_n_unread_message).replace("?", unreadCount + "");
		String contentText = getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.click_to_open_application);
		notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
		notificationManager.notify(NOTIFICATION_NEW_MESSAGE,notification);
	}
	
	/**
	 * 根据用户状态判断是否要修改通知状态
	 * 
	 * @return
	 */
	public boolean IsNotification() {
		// Times are compared as minutes since midnight, and the start–end span is the quiet
		// period. Example: start 22:00 (1320) and end 07:00 (420) give start > end, so notifying
		// is allowed from 07:00 to 21:59. With 12:00 (720) to 14:00 (840), it is allowed before
		// 12:00 or from 14:00 on.
		UserSetting object = usersettingdao.queryUserSetting(userId,userType);
		int pushChatmessage = object.getpushChatmessage();
		int pushDisturb = object.getpushDisturb();
		int starttimehour = object.getpushStarttimehour();
		int starttimeminute = object.getpushStarttimeminute();
		int endtimehour = object.getpushEndtimehour();
		int endtimeminute = object.getpushEndtimeminute();
		boolean notificationState = false;
		if (pushChatmessage == 0) {// 没有通知
			notificationState = false;
		} else {
			if (pushDisturb == 0) {// 有新消息通知
				notificationState = true;
			} else {
				int hours = new Date().getHours();
				int minute = new Date().getMinutes();
				if (starttimehour * 60 + starttimeminute > endtimehour * 60+ endtimeminute) {
					notificationState = ((hours * 60 + minute) < (starttimehour * 60 + starttimeminute) && (hours * 60 + minute) >= (endtimehour * 60 + endtimeminute));
				} else {
					notificationState = ((hours * 60 + minute) < (starttimehour * 60 + starttimeminute) || (hours * 60 + minute) >= (endtimehour * 60 + endtimeminute));
				}
			}
		}
		return notificationState;
	}
	
    /**
     * 根据服务器返回的心跳速率，进行设定
     * @param currentRate  current  : serverRate
     */
    public static void setCurrentHeadRat(int currentRate){
    	// headCount becomes the chosen rate divided by SLEEP_TIME, using integer division. With
    	// the defaults: slow 1,800,000/20,000 = 90, normal 60,000/20,000 = 3, quick 20,000/20,000
    	// = 1.
    	hasChangeHeadRate = true;
		if(currentRate >= SLOW_RATE){
			headCount = SLOW_RATE/SLEEP_TIME;
		}else if(currentRate >= NOMAL_RATE){
			headCount = NOMAL_RATE/SLEEP_TIME;
		}else{
			headCount = QUICK_RATE/SLEEP_TIME;
		}
    }
    
    
    public static void reSetHeadRate(int quickR,int nomalR,int slowR){
    	// A zero from the server keeps the current rate.
    	if(quickR != 0){
    		QUICK_RATE = quickR;
    	}
    	if(nomalR != 0){
    		NOMAL_RATE = nomalR;
    	}
    	if(slowR != 0){
    		SLOW_RATE = slowR;
    	}
    	
    }
    
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// The heartbeat loop sees this after its current sleep and destroys its client.
		isAlive = false;
		startCount = 0;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only when started.
		return null;
	}
}
