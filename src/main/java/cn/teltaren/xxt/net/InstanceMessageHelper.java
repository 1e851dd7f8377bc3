/*
 * Static helpers used by IMService's poll: insertReceiverMessage fills in the receiver, chat id,
 * sort key and avatars of each incoming ChatMessage before storing it, and feedbackMessageReaded
 * reports the received message ids back to the server. queryAllUnreadMessageCount totals unread
 * chat rows for the notification, and isIMServiceRunning looks for IMService among the running
 * services.
 */
package cn.teltaren.xxt.net;

import android.app.ActivityManager;
import android.content.Context;

import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 即时消息辅助方法
 */
public final class InstanceMessageHelper
{

    /**
     * Both DAO fields are replaced on every insertReceiverMessage call.
     */
    private static ContactsDao contactsDao = null;

    private static GroupDao groupDao = null;

    /**
     * 插入新消息
     *
     * @param context
     * @param items
     */
    public static void insertReceiverMessage(Context context, List<ChatMessage> items, int userId, int userType)
    {

        ChatMessageDao chatMessagedao = new ChatMessageDao(context);
        contactsDao = new ContactsDao(context);
        groupDao = new GroupDao(context);
        for (ChatMessage chatMessage : items)
        {

            int senderId = chatMessage.getSenderId();
            int senderType = chatMessage.getSenderType();

            int groupId = chatMessage.getgroupId();

            chatMessage.setgroupId(groupId);

            // Every message is stored as received by the current user.
            chatMessage.setReceiverId(userId);

            chatMessage.setReceiverType(userType);
            // The sort key is the insert time in milliseconds, so a batch is ordered as it arrives
            // in the list.
            chatMessage.setSortGist(new Date().getTime());
            LogUtil.showLog("insertReceiverMessage", "" + chatMessage.getSortGist(), 0);
            // 是否是群消息
            if (chatMessage.getmessageType() == 3)
            {
                // Type 3 is handled as a group message, keyed "groupId" + groupId, so group 8
                // becomes "groupId8", the same key IMService uses when deleting.
                GroupList group = groupDao.queryGroup(groupId, userId, userType);
                chatMessage.setChatId("groupId" + chatMessage.getgroupId());
                chatMessage.setReceiverName(chatMessage.getGroupName());
                // For a group not stored locally, the default group image is used unless the
                // message carries its own avatar.
                if (null == group)
                {
                    if (StringUtil.isEmpty(chatMessage.getAvatar()))
                    {
                        chatMessage.setAvatar("drawable://" + R.drawable.public_group_avatar);
                        chatMessage.setAvatarThumb("drawable://" + R.drawable.public_group_avatar);
                        chatMessage.setChatAvatarThumb("drawable://" + R.drawable.public_group_avatar);
                    }
                    else
                    {
                        chatMessage.setAvatar(chatMessage.getAvatar());
                        chatMessage.setAvatarThumb(chatMessage.getAvatar());
                    }
                }
                else
                {
                    // For a stored group, the chat thumbnail comes from the group record, and the
                    // group's stored name is refreshed from the message.
                    chatMessage.setAvatar(chatMessage.getAvatar());
                    chatMessage.setAvatarThumb(chatMessage.getAvatar());
                    chatMessage.setChatAvatarThumb(group.getthumb());
                    group.setname(chatMessage.getGroupName());
                    groupDao.update(group, userId, userType);
                }
            }
            else
            {
                Contact contact = contactsDao.queryById(senderId, senderType, userId, userType);
                // The chat id joins sender id and type as text; for example, sender 12 of type 2
                // gives "122".
                chatMessage.setChatId("" + chatMessage.getSenderId() + chatMessage.getSenderType());
                // Avatar order: the message's own, then the stored contact's, then the default
                // head image.
                if (StringUtil.isEmpty(chatMessage.getAvatar()))
                {
                    if (null == contact)
                    {
                        chatMessage.setAvatar("drawable://" + R.drawable.public_user_head_nomal);
                        chatMessage.setAvatarThumb("drawable://" + R.drawable.public_user_head_nomal);
                        chatMessage.setChatAvatarThumb("drawable://" + R.drawable.public_user_head_nomal);
                    }
                    else
                    {
                        chatMessage.setAvatar(contact.getAvatar());
                        chatMessage.setAvatarThumb(contact.getAvatarThumb());
                        chatMessage.setChatAvatarThumb(contact.getAvatarThumb());
                    }
                }
                else
                {
                    chatMessage.setAvatar(chatMessage.getAvatar());
                    chatMessage.setAvatarThumb(chatMessage.getAvatar());
                    chatMessage.setChatAvatarThumb(chatMessage.getAvatar());
                }
            }

            chatMessagedao.insert(chatMessage, userId, userType);

        }
    }

    /**
     * 反馈新消息的阅读状态，失败时最多尝试两次
     *
     * @param context
     * @param chatMessagelist
     */
    public static void feedbackMessageReaded(Context context, List<ChatMessage> chatMessagelist)
    {

        // The set removes duplicate message ids before they are sent.
        Set<String> msgIdSet = new HashSet<String>();
        for (ChatMessage chatMessage : chatMessagelist)
        {
            msgIdSet.add(chatMessage.getMsgId());
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msgIds", msgIdSet.toArray());

        // At most two attempts are made: the first failure sets count to 1 and retries, a second
        // failure reaches 2 and stops, and success leaves through the final break.
        int count = 0;
        while (true)
        {
            try
            {
                MessageApi.feedbackReadedMessage(context, map);
            }
            catch (Exception e)
            {
                count++;
                e.printStackTrace();
                if (count < 2)
                {
                    continue;
                }
                else
                {
                    break;
                }

            }
            break;
        }
    }

    /**
     * 根据userId，type未读消息
     *
     * @param context
     * @return
     */
    public static int queryAllUnreadMessageCount(Context context, int userId, int userType)
    {
        int unreadMessageCount = 0;
        ChatMessageDao chatMessagedao = new ChatMessageDao(context);
        // Counts unread rows across all chats of this user, with a fresh DAO for each call.
        unreadMessageCount = chatMessagedao.queryAllUnreadMessageCount(userId, userType);

        return unreadMessageCount;
    }

    public static boolean isIMServiceRunning(Context context)
    {

        boolean isRuning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(30);
        if (runningServiceInfos.size() > 0)
        {

            String imServiceName = IMService.class.getName();
            boolean bContain = false;
            String runServiceName = "";
            for (int j = 0; j < runningServiceInfos.size(); ++j)
            {

                runServiceName = runningServiceInfos.get(j).service.getClassName();
                // Matches on IMService's fully qualified class name.
                if (runServiceName.equals(imServiceName))
                {
                    bContain = true;
                    break;
                }
            }
            if (bContain)
            {
                return true;
            }
        }
        else
        {
            return false;
        }
        // Reached only when services are listed but none is IMService, so the result is false.
        return isRuning;

    }

}
