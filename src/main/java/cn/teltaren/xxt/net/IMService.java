/*
 * Runs a background polling loop that, on each heartbeat, fetches school-message updates and new
 * chat messages from the server, stores them locally and announces the changes through broadcasts.
 * onStartCommand reads the user id and type that setRoleInfo wrote to the default shared
 * preferences, then starts at most one IMThread. The thread and the static methods share the rate
 * fields, headCount, userId, userType and the isAlive flag. Each poll saves the timestamps the
 * server returns, so the next request asks only for newer data. The loop ends when the session
 * expires, when onDestroy clears isAlive, or when a newer thread takes over heartThread.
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
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageListResponse;
import cn.teltaren.xxt.net.response.SchoolMessageResponse;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.ui.message.GroupChatActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import com.elvivik.school.demo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * @FileName:cn.teltaren.xxt.net.IMService.java
 * @Description: 即时聊天服务
 */
public class IMService extends Service
{
	/**
	 * 控制心跳频率 lent:毫秒
	 */
	public static int SLOW_RATE = 1800000;
	/**
	 * Like SLOW_RATE these are milliseconds; reSetHeadRate may overwrite all three with server
	 * values, and setCurrentHeadRat maps a requested rate onto one of them.
	 */
	public static int NOMAL_RATE = 60000;
	public static int QUICK_RATE = 20000;


	private static final String TAG = "IMService";

	private static boolean hasChangeHeadRate = false;

	/**
	 * Sent after new chat or public messages are stored, and after a group deletion while the
	 * group chat screen is not showing.
	 */
	public static final String IM_NEW_MESSAGE_ACTION = "cn.teltaren.xxt.new.message";

	/**
	 * Carries the school message list under "items" and the server time under "dateTime", and is
	 * limited to this app's package.
	 */
	public static final String SCHOOL_MSG_ACTION = "cn.teltaren.xxt.all.message";

	/**
	 * Used instead of IM_NEW_MESSAGE_ACTION only while GroupChatActivity is visible.
	 */
	public static final String GROUP_DELETE_ACTION = "cn.teltaren.xxt.group";

	/**
	 * Sent only after the stored role code has been replaced with the server's.
	 */
	public static final String PERMISSION_UPDATE_ACTION = "cn.teltaren.xxt.permission.update";
	
	/**
	 * Sent only when the session expires while the main screen is visible.
	 */
	public static final String RE_LOGIN_ACTION = "cn.teltaren.xxt.reLogin";

	public static final String MAIL_BOX_ACTION = "cn.teltaren.xxt.ui.mailbox";

	/**
	 * Extra key for the mailbox count, which is broadcast only when it is above zero.
	 */
	public static final String MAIL_BOX_NUM = "mail_box_num";

	/**
	 * Every notification is posted under this one id, so a new one replaces the previous one.
	 */
	public static final int NOTIFICATION_NEW_MESSAGE = 0x1111;

	public static final String GROUPIDS = "groupIds";

	/**
	 * Set in onCreate and when the thread starts; cleared when no user is stored, when the session
	 * expires and in onDestroy. The loop checks it after each poll, so clearing it stops the
	 * thread at the end of the current cycle.
	 */
	public static volatile boolean isAlive = false;

	/**
	 * A value of 0 for either field means no stored user, and onStartCommand then stops the
	 * service.
	 */
	private static int userId;

	private static int userType;

	/**
	 * Counts onStartCommand calls; it stays at 1 while a thread is running and is reset to 0 in
	 * onDestroy.
	 */
	private static int startCount;
	/**
	 * Only the thread stored here keeps looping; any other IMThread exits at its next check.
	 */
	private static volatile IMThread heartThread;

	/**
	 * Multiplier on SLEEP_TIME: with headCount 3 the thread sleeps 20000 × 3 = 60000 ms between
	 * polls.
	 */
	private static int headCount = 1;

	private static int SLEEP_TIME = 20000;

	/**
	 * The context and DAOs are assigned on every onStartCommand, before any thread is started,
	 * because IMThread reads them.
	 */
	private Context mContext;

	private ChatMessageDao chatMessagedao;

	private GroupDao groupDao;

	private PublicMessageDao publicMessagedao;
	/**
	 * 用户设置
	 */
	private UserSettingDao usersettingdao;
	@Override
	public void onCreate()
	{
		super.onCreate();
		isAlive = true;
	}

	/**
	 * Rebuilds the context and DAOs, loads the stored user, and either stops the service or makes
	 * sure exactly one heartbeat thread exists.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(TAG, "onStartCommand");
		startCount++;
		int result = START_NOT_STICKY;
		mContext = IMService.this;

		chatMessagedao = new ChatMessageDao(IMService.this);
		groupDao = new GroupDao(IMService.this);
		
		publicMessagedao = new PublicMessageDao(mContext);
		usersettingdao = new UserSettingDao(mContext);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(IMService.this);
		userId = preference.getInt("userId", 0);
		userType = preference.getInt("userType", 0);

		// Without a stored user there is nothing to poll, so the service stops itself and asks not
		// to be restarted.
		if (userId == 0 || userType == 0)
		{

			isAlive = false;
			this.stopSelf(startId);
			result = START_NOT_STICKY;
		}
		else
		{
			
			// 只保留一个心跳线程，重复启动时不再创建新线程
			if (startCount > 1)
			{
				// Undoing the increment keeps startCount at 1, so later starts also skip thread
				// creation.
				startCount--;
			}
			else
			{
				IMThread imt = new IMThread();
				heartThread = imt;
				imt.start();
			}

			super.onStartCommand(intent, flags, startId);
			// If the process is killed, the system restarts the service and redelivers the intent,
			// so the stored-user check runs again.
			result = START_REDELIVER_INTENT;
		}

		return result;
	}

	class IMThread extends Thread
	{
		@Override
		public void run()
		{
			isAlive = true;
			while (true)
			{
				Log.i(TAG, "~~~ 心跳 ~~~~");
				try
				{
					// The thread sleeps before its first poll, so the first request goes out one
					// interval after start.
					Thread.sleep(SLEEP_TIME * headCount);

					// 仅在工作时间内请求
					if (DateUtil.isWorkingTime())
					{

						// Both requests run before either result is used; an exception in either
						// one skips the rest of this poll.
						String schoolMsgResponseBody = ApiClient.schoolMessageRequest(mContext, ParentHelper.getSchoolMessageDateTime(mContext));

						SchoolMessageResponse schoolMsgResponse = HttpManager.jsonParse(schoolMsgResponseBody, SchoolMessageResponse.class);

						// Holds the server's last operationTime, which is sent back as the
						// starting point; on the first poll it is empty.
						String newMessageDt = SharedPreferencesUtil.getString(mContext, "sp_newmessage", "");
						String responseBody = MessageApi.getSMSListRequest(mContext, newMessageDt);

						MessageListResponse response = HttpManager.jsonParse(responseBody, MessageListResponse.class);

						// The school timestamp is saved as soon as both responses are parsed, so
						// the next poll starts from here even if a later step throws.
						ParentHelper.setSchoolMessageDateTime(mContext, schoolMsgResponse.getDateTime());

						//设置心跳频率

						reSetHeadRate(response.getH(), response.getM(), response.getL());


						// 保存最后操作时间
						SharedPreferencesUtil.saveString(mContext, "sp_newmessage", response
								.getoperationTime());

						if (response.getMailboxNum() > 0)
						{
							Intent mailIntent = new Intent(MAIL_BOX_ACTION);
							mailIntent.setPackage(mContext.getPackageName());
							mailIntent.putExtra(MAIL_BOX_NUM, response.getMailboxNum());
							mContext.sendOrderedBroadcast(mailIntent, null);
						}

						// 保存新消息到ChatMessage表中
						List<ChatMessage> chatMessagelist = response.getItems();

						if (null != chatMessagelist && chatMessagelist.size() > 0)
						{
							Log.i(TAG, "检测到新消息，消息条数为：" + chatMessagelist.size());
							// Messages are stored first, then reported as read to the server, and
							// only then is the UI told to refresh.
							InstanceMessageHelper.insertReceiverMessage(mContext, chatMessagelist, userId, userType);

							InstanceMessageHelper.feedbackMessageReaded(mContext, chatMessagelist);
							Intent intent = new Intent(IM_NEW_MESSAGE_ACTION);
							mContext.sendOrderedBroadcast(intent, null);
							// Notifies only when neither the main nor the chat screen is showing.
							// The count covers every unread chat, not just this batch.
							if (!MainFrameworkActivity.isVisible && !ChatActivity.isVisible)
							{
								int unReadSum = InstanceMessageHelper.queryAllUnreadMessageCount(mContext, userId, userType);
								//发送通知
								if (IsNotification()) {//根据策略判断是否需要推送
									sendNotification(mContext, unReadSum,false);
								}
							}
						}
						
						if(response.getpublicItems()!=null &&response.getpublicItems().size()>0){
							List<PublicMessage> publicMessagelist = response.getpublicItems();
							for (int i = 0; i < publicMessagelist.size(); i++) {
								// The server's unread count is added to the one already stored;
								// for example, 2 new plus 3 stored unread gives 5.
								int unReadSum=publicMessagedao.queryPublicMessageUnreadsum(publicMessagelist.get(i).getPid(), userId, userType);
								int newReadSum=publicMessagelist.get(i).getUnReadSum() + unReadSum;
								publicMessagelist.get(i).setUnReadSum(newReadSum);
								publicMessagedao.insertPublicMessage(publicMessagelist.get(i),userId, userType);
							}
							Intent intent = new Intent(IM_NEW_MESSAGE_ACTION);
							mContext.sendOrderedBroadcast(intent, null);
						}

						// 删除聊天和群
						if (null != response.getGroupIdStrRemore() && !"".equals(response.getGroupIdStrRemore()))
						{

							Intent intent = null;

							// Empty pieces are dropped: "12,,15" splits into "12", "" and "15",
							// and only 12 and 15 are deleted.
							String[] groupIds = response.getGroupIdStrRemore().split(",");


							List<String> idList = new ArrayList<String>();

							for (int i = 0; i < groupIds.length; i++)
							{
								if (null != groupIds[i] && !"".equals(groupIds[i]))
								{
									idList.add(groupIds[i]);
								}
							}


							for (String groupId : idList)
							{

								// A piece that is not a number throws NumberFormatException, which
								// the generic handler catches, ending this poll. Chat rows are
								// removed by the "groupId" + id key that InstanceMessageHelper
								// assigns.
								groupDao.deleteGroup(Integer.parseInt(groupId), userId, userType);
								chatMessagedao.deleteMessage("groupId" + groupId, userId, userType);
							}
							if (GroupChatActivity.isVisible)
							{
								intent = new Intent(GROUP_DELETE_ACTION);
							}
							else
							{
								intent = new Intent(IM_NEW_MESSAGE_ACTION);
							}
							mContext.sendOrderedBroadcast(intent, null);

						}

						if (null != schoolMsgResponse)
						{
							if (schoolMsgResponse.getResultState() == ResultState.SUCCESS)
							{

								if (null != schoolMsgResponse.getItems())
								{
									// 新消息列表
									ArrayList<SchoolMessageResponse.MessageItem> items = schoolMsgResponse.getItems();
									// 本地角色信息
									RoleDao roleDao = new RoleDao(mContext);


									// The stored role for the current user, whose role code is
									// compared with the server's.
									Role currentRole = roleDao.queryById(userId, userType);
									// 最新角色信息
									String roleCode = schoolMsgResponse.getRoleCode();
									// 本地角色code
									String currentRoleCode = currentRole.getRoleCode();
									String currRoleCode[] = null;
									String msgRoleCode[] = null;
									// Both code lists are split and sorted, so a difference in
									// order alone does not count as a change.
									if (null != currentRoleCode && !"".equals(currentRoleCode))
									{
										currRoleCode = currentRole.getRoleCode().split(",");
										Arrays.sort(currRoleCode);
									}

									if (null != roleCode && !"".equals(roleCode))
									{
										msgRoleCode = roleCode.split(",");
										Arrays.sort(msgRoleCode);
									}

									// 权限是否改变
									boolean permissionUpdate = Arrays.equals(currRoleCode, msgRoleCode) ? false : true;

									// 判断校园消息列表是否有新消息
									boolean hasNewSchoolMessage = false;

									// One item with a nonzero newCount is enough to send the whole
									// list.
									for (SchoolMessageResponse.MessageItem schoolMessage : items)
									{
										if (0 != schoolMessage.getNewCount())
										{
											hasNewSchoolMessage = true;
											break;
										}
									}


									if (hasNewSchoolMessage)
									{
										Intent intent = new Intent(SCHOOL_MSG_ACTION);
										intent.setPackage(mContext.getPackageName());
										intent.putExtra("items", items);
										intent.putExtra("dateTime", schoolMsgResponse.getDateTime());
										mContext.sendOrderedBroadcast(intent, null);
									}
									if (permissionUpdate)
									{
										// Arguments are passed as role code, user type, then user
										// id.
										roleDao.updateRoleCode(roleCode, currentRole.getUserType(), currentRole.getUserId());
										Intent intent1 = new Intent(PERMISSION_UPDATE_ACTION);
										intent1.putExtra("permissionUpdate", permissionUpdate);
										mContext.sendOrderedBroadcast(intent1, null);
									}
								}
							}
						}
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					int resultState = e.getCode();
					// An expired session clears the stored session key, asks a visible main screen
					// to log in again, stops the service and leaves the loop.
					if (resultState == ResultState.SESSION_OVER_TIME)
					{
						Log.e(TAG, "session过期，停止心跳");
						((AppContext) mContext.getApplicationContext()).removeSessionKey();
						isAlive = false;
						if(MainFrameworkActivity.isVisible){
							Intent intent = new Intent(RE_LOGIN_ACTION);
							String resultMsg = e.getMessage();
							intent.putExtra("resultMsg", resultMsg);
							mContext.sendBroadcast(intent);
						}
						IMService.this.stopSelf();
						break;
					}

				}
				catch (Exception e)
				{
					// Any other failure is only logged; the loop goes on to the next sleep and
					// poll.
					e.printStackTrace();
				}
				// A cleared isAlive, or a newer thread in heartThread, ends this thread after the
				// current cycle.
				if (isAlive == false || heartThread != this)
				{
					break;
				}
			}


		}
	}

	/**
	 * 
	 * @Title:sendNotification
	 * @Description:发送通知
	 * @param context
	 * @param unReadSum 未读消息数
	 * @param isPublic
	 * @return:void
	 */
	private void sendNotification(Context context, int unReadSum,boolean isPublic)
	{	
	 
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the notification with the app icon and an unread-message ticker, timestamped now.
		Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.has_unread_message), System.currentTimeMillis());

		// Uses the device's default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		//单击通知后启动 intent指定的Activity
		Intent intent = new Intent(context, MainFrameworkActivity.class);
 
		PendingIntent contentIntent = PendingIntent.getActivity(IMService.this, 0, intent, 0);
		// The "?" in the string resource is replaced with the count; for example, 5 unread fills
		// in "5".
		String title=getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.has_n_unread_message).replace("?", String.valueOf(unReadSum));
		
		String tickerText_add=getResources().getString(cn.teltaren.xxt.jiezhangjz.R.string.click_to_open_application);
		
		notification.setLatestEventInfo(IMService.this, title, tickerText_add, contentIntent);      
		// 发送通知

		notificationManager.notify(NOTIFICATION_NEW_MESSAGE, notification);
	}

	/**
	 * @Title:IsNotification
	 * @Description:(判断是否需要通知)
	 * @return:boolean
	 */
	public boolean IsNotification() {
		// Returns false when chat push is off and true when do-not-disturb is off. Otherwise it
		// returns true only if the current minute of the day is outside the window from start to
		// end.
		UserSetting userSetting = usersettingdao.queryUserSetting(userId,userType);
		int pushChatmessage = userSetting.getpushChatmessage();
		int pushDisturb = userSetting.getpushDisturb();
		int starttimehour = userSetting.getpushStarttimehour();
		int starttimeminute = userSetting.getpushStarttimeminute();
		int endtimehour = userSetting.getpushEndtimehour();
		int endtimeminute = userSetting.getpushEndtimeminute();
		if (pushChatmessage == 0) {
			return false;
		} else {
			if (pushDisturb == 0) {
				return true;
			} else {
				int currenthour = new Date().getHours();
				int currentminute = new Date().getMinutes();
				// Window example: 22:00 to 07:00 gives start 1320 and end 420. At 12:00 (720) the
				// check passes, but at 23:00 (1380) it does not.
				if ((starttimehour * 60 + starttimeminute) > (endtimehour * 60 + endtimeminute)) {
					// 免打扰时段跨越午夜
					int currenttime = currenthour * 60
							+ currentminute;
					int starttime = starttimehour * 60 + starttimeminute;
					int endtime = endtimehour * 60 + endtimeminute;

					if (currenttime < starttime
							&& currenttime >= endtime) {
						return true;
					} else {
						return false;
					}
				} else {
					// Window example: 12:00 to 14:00 gives 720 and 840, so notifications go out
					// before 720 or from 840 on. If start equals end, every time passes.
					int currenttime = currenthour * 60
							+ currentminute;
					int starttime = starttimehour * 60 + starttimeminute;
					int endtime = endtimehour * 60 + endtimeminute;

					if (currenttime < starttime
							|| currenttime >= endtime) {
						return true;
					} else {
						return false;
					}
				}
			}

		}
	}
	
	
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}

	/**
	 * 设置用户信息
	 * @param context
	 * @param userIdTmp
	 * @param userTypeTmp
	 */
	public static void setRoleInfo(Context context, int userIdTmp, int userTypeTmp)
	{

		// Writes the keys that onStartCommand reads; commit writes them synchronously before
		// returning.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("userId", userIdTmp);
		editor.putInt("userType", userTypeTmp);
		editor.commit();

		// The statics are also updated, so a thread that is already running uses the new user on
		// its next poll.
		userId = userIdTmp;
		userType = userTypeTmp;
	}

	/**
	 * 设置当前心跳
	 * @param headRate
	 */
	public static void setCurrentHeadRat(int headRate)
	{
		hasChangeHeadRate = true;
		if (headRate >= SLOW_RATE)
		{
			// Integer division picks the multiplier: 1800000/20000 = 90, 60000/20000 = 3,
			// 20000/20000 = 1. A server rate of 50000 would give 2, which means a 40000 ms sleep.
			headCount = SLOW_RATE / SLEEP_TIME;
		}
		else if (headRate >= NOMAL_RATE)
		{
			headCount = NOMAL_RATE / SLEEP_TIME;
		}
		else
		{
			headCount = QUICK_RATE / SLEEP_TIME;
		}
	}

	/**
	 * 修改 心跳频率
	 * @param high
	 * @param middle
	 * @param low
	 */
	public static void reSetHeadRate(int high, int middle, int low)
	{
		// A value of 0 leaves that rate unchanged.
		if (high != 0)
		{
			QUICK_RATE = high;
		}
		if (middle != 0)
		{
			NOMAL_RATE = middle;
		}
		if (low != 0)
		{
			SLOW_RATE = low;
		}
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		// Clearing isAlive lets the thread exit after its current cycle, and resetting startCount
		// lets the next start create a new thread.
		isAlive = false;
		startCount = 0;
		super.onDestroy();
	}

}
