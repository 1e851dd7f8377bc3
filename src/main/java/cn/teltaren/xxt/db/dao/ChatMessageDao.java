package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.ChatMessageDraft;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.MessageList;
import cn.teltaren.xxt.db.bean.PubMsg;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the message and ChatMessageDraft tables. Every row carries the owning account's
 * userId and userType, and the queries filter on them. Images, audios and pubMsg are stored as
 * Gson JSON text.
 */
public class ChatMessageDao {

	/**
	 * A TypeToken subclass keeps the generic type, so Gson builds Audio elements instead of
	 * generic maps. The same applies to the image list.
	 */
	private Type mAudioListType = new TypeToken<ArrayList<Audio>>() {
	}.getType();
	
	private Type mImageListType = new TypeToken<ArrayList<Image>>() {
	}.getType();
	private Type pubMsgType = new TypeToken<PubMsg>() {
	}.getType();
	
	private Context mContext;
	private DBManager dbManager;
	
	private Gson gson;
	
	public ChatMessageDao(Context context){
		mContext = context;
		dbManager = DBManager.getDBManager(context);
		gson = new Gson();
	}
	
	
	
	/**
	 * 插入消息报文到数据库
	 * @param chatMessage
	 * @param userId
	 * @param userType
	 */
	public void insert(ChatMessage chatMessage,int userId,int userType){
		// msgId is the key column handed to DBManager.insert together with its value.
		String[] key = {"msgId"};
		String[] value = {String.valueOf(chatMessage.getMsgId())};
		dbManager.insert("message", chatMessage, key, value, userId, userType, fieldMappeRallBack);
	}
	
	/**
	 * 插入消息草稿到数据库
	 * @param c
	 * @param idFieldName
	 * @param idVaule
	 * @param userId
	 * @param userType
	 */
	public void insert(ChatMessageDraft c,String idFieldName,int idVaule,int userId,int userType){
		String[] key = {"chatId"};
		String[] value = {String.valueOf(c.getchatId())};
		dbManager.insert("ChatMessageDraft", c, key, value, userId, userType, draftFieldMappeRallBack);
	}
	
	/**
	 * 插入消息报文到数据库
	 * @param list
	 * @param userId
	 * @param userType
	 */
	public void insert(List<ChatMessage> list,int userId,int userType){
		// One insert per message. An empty list writes nothing.
		for(ChatMessage c:list){
			insert(c,userId,userType);
		}
	}
	
	
	
	
	/**
	 * 根据id查询一条消息草稿
	 * @param chatId
	 * @param userId
	 * @param userType
	 * @return
	 */
	public ChatMessageDraft queryDraftById(String chatId,int userId,int userType){
		String[] args = {String.valueOf(chatId),String.valueOf(userId),String.valueOf(userType)};
		List<ChatMessageDraft> list = dbManager.rawQuery("select * from ChatMessageDraft where chatId = ? and userId = ? and userType = ?",args, draftResultMapper );
		// Returns null when no row matches. If several rows match, only the first is returned.
		return (list != null && list.size() != 0)?list.get(0):null;
	}
	
	
	
	/**
	 * 根据id查询一条消息
	 * @param msgId
	 * @param userId
	 * @param userType
	 * @return
	 */
	public ChatMessage queryById(int msgId,int userId,int userType){
		String[] args = {String.valueOf(msgId),String.valueOf(userId),String.valueOf(userType)};
		List<ChatMessage> list = dbManager.rawQuery("select * from message where msgId = ? and userId = ? and userType = ?",args, resultMapper );
		return (list != null && list.size() != 0)?list.get(0):null;
	}
	
	
	
	/**
	 * 聊天记录查询 
	 * @param sendId
	 * @param sendType
	 * @param receiverId
	 * @param receiverType
	 * @param pageStart
	 * @return
	 */
	public List<ChatMessage> queryChatHistory(int sendId,int sendType,int receiverId,int receiverType,int pageStart){
		// The four ids appear twice in swapped order to match both directions of the conversation.
		// The last argument is a row offset, not a page number.
		String[] args = {String.valueOf(sendId),String.valueOf(sendType),String.valueOf(receiverId),String.valueOf(receiverType),
				String.valueOf(receiverId),String.valueOf(receiverType),String.valueOf(sendId),String.valueOf(sendType),
				String.valueOf(pageStart)  };
		// Group rows (messageType 3) are left out. Rows come newest first, 10 at a time; pageStart 20
		// skips the 20 newest and returns the next 10.
		List<ChatMessage> list = dbManager.rawQuery("select * from message where messageType<>3 and ((senderId = ? and senderType = ? " +
				"and receiverId = ? and receiverType = ?) or (senderId = ? and senderType = ? and receiverId = ?" +
				" and receiverType = ?)) order by sortGist desc limit ?,10",args, resultMapper );
		for(ChatMessage chatMessage:list){
			System.out.println("list ---> "+chatMessage.getContent()+",sort = "+chatMessage.getSortGist());
		}
		// The query returns newest first, so the page is reversed to ascending sortGist for
		// display.
		Collections.reverse(list);
		for(ChatMessage chatMessage:list){
			System.out.println("list +++++> "+chatMessage.getContent()+",sort = "+chatMessage.getSortGist());
		}
		return list;
	}
	
	
	/**
	 * 获取群聊消息记录
	 * @param groupId
	 * @param userId
	 * @param userType
	 * @param pageStart
	 * @return
	 */
	public List<ChatMessage> queryGroupHistory(int groupId,int userId,int userType,int pageStart){
		String[] args = {String.valueOf(groupId),String.valueOf(userId),String.valueOf(userType),String.valueOf(pageStart)};
		// Group messages are messageType 3 and are still scoped to the owning account.
		List<ChatMessage> list = dbManager.rawQuery("select * from message where groupId = ? and userId = ? and userType = ? and messageType=3 " +
				" order by sortGist desc limit ?,10",args, resultMapper );
		
		Collections.reverse(list);//查询结果为最新在前，反转后按时间先后排列
		return list;
	}
	
	/**
	 * 查询未读的消息总数
	 *@param userId
	 * @param userType
	 */
	public int queryAllUnreadMessageCount(int userId,int userType){
		int unReadSum = 0;
		// isReaded is 1 for unread and 0 for read (setReaded writes 0), so its sum is the unread
		// count. If no rows match, sum gives NULL and the result is 0.
		String sql = "select  sum(isReaded) as unReadSum  from message where userId = ? and userType = ? ";
		String[] args = {String.valueOf(userId),String.valueOf(userType)};
		Cursor cursor = dbManager.rawQuery(sql, args);
		// The aggregate query yields a single row.
		while(cursor.moveToNext()){
			unReadSum = cursor.getInt(cursor.getColumnIndex("unReadSum"));
		}
		cursor.close();
		return unReadSum;
	}
	
	/**
	 * Builds one conversation-list entry per chatId. In SQLite the bare columns of each group come
	 * from one row of that group; with sum() that row is not picked by dateTime.
	 */
	public List<MessageList> queryAllMessage(GroupDao dao,int userId,int userType){
		String sql = "select  sum(isReaded) as unReadSum ,* from message where userId = ? and userType = ? group by chatId order by dateTime desc";
		String[] args = {String.valueOf(userId),String.valueOf(userType)};
		List<MessageList> list=new ArrayList<MessageList>();
		Cursor cursor = dbManager.rawQuery(sql, args);
		while(cursor.moveToNext()){
			
			MessageList msg = new MessageList();
			msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
			msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
			msg.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
			msg.setContactAvatarThumb(cursor.getString(cursor.getColumnIndex("chatAvatarThumb")));
			msg.setchatType(cursor.getInt(cursor.getColumnIndex("messageType")));
			msg.setgroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
			msg.setUnReadSum(cursor.getInt(cursor.getColumnIndex("unReadSum")));//获取未读消息数量
			int chattype = cursor.getInt(cursor.getColumnIndex("messageType"));//获取消息类型
			// imgs, audios
			String imagesStr = cursor.getString((cursor.getColumnIndex("images")));
			String audiosStr = cursor.getString((cursor.getColumnIndex("audios")));
			int senderId = cursor.getInt(cursor.getColumnIndex("senderId"));
			int senderType = cursor.getInt(cursor.getColumnIndex("senderType"));
			// When the account itself sent the row, the other party is the receiver; otherwise it
			// is the sender.
			if (senderId == userId && senderType == userType) {//发送
				msg.setContactId(cursor.getInt(cursor.getColumnIndex("receiverId")));
				msg.setContactType(cursor.getInt(cursor.getColumnIndex("receiverType")));
				msg.setContactName(cursor.getString(cursor.getColumnIndex("receiverName")));
			} else {//接收的
				msg.setContactId(cursor.getInt(cursor.getColumnIndex("senderId")));
				msg.setContactType(cursor.getInt(cursor.getColumnIndex("senderType")));
				msg.setContactName(cursor.getString(cursor.getColumnIndex("senderName")));
			}
			msg.setMsgType(1);
			// Preview priority is messageType 1, then 2, then audio, then images, then plain
			// content. A row with both audio and images shows the voice label. Gson writes a null
			// list as "null" and an empty list as "[]", so both count as none.
			String content;
			//如果是群发消息 增加群发消息字段
			if(chattype==1){
				content="[群发消息]";
			}else if(chattype==2){ //如果是链接 增加链接字段
				content="[链接]";
			}
			else if (!StringUtil.isEmpty(audiosStr)&&!"null".equals(audiosStr)&&!"[]".equals(audiosStr)) {
				content = "[语音]";
			}
			else if (!StringUtil.isEmpty(imagesStr)&&!"null".equals(imagesStr)&&!"[]".equals(imagesStr)) {
				content = "[图片]";
			} else {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
			// For group chat the name becomes the group name, falling back to receiverName. The
			// preview is prefixed with the sender, for example "name:[图片]".
			if (chattype == 3) {//群聊
				GroupList group = dao.queryGroup(msg.getgroupId(), userId, userType);//获取群信息
				if(group != null){
					msg.setContactName(group.getname());
				}else{
					msg.setContactName(cursor.getString(cursor.getColumnIndex("receiverName")));
				}
				content = cursor.getString(cursor.getColumnIndex("senderName"))
						+ ":" + content;
			}
			msg.setContent(content);
			
			list.add(msg);
		}
		if(cursor!=null){
			cursor.close();
		}
		return list;
	}
	
	
	
	/**
	 * 查询某个时间上的新消息
	 * @param sendId
	 * @param sendType
	 * @param receiverId
	 * @param receiverType
	 * @param updateTime
	 */
	public List<ChatMessage> queryNewMessage(int sendId, int sendType,int receiverId,int receiverType, String updateTime){
		// datetime() compares normalized timestamps. The comparison is strict, so a message at
		// exactly updateTime is excluded. Only messages from sender to receiver are returned. An
		// unparsable updateTime gives NULL and therefore no rows.
		String sql = "select * from message where senderId = ? and senderType = ? and receiverId = ? and receiverType = ? and datetime(dateTime)  >  datetime(?) order by  dateTime asc ";
		String[] args = {String.valueOf(sendId),String.valueOf(sendType),String.valueOf(receiverId),String.valueOf(receiverType),updateTime};
		List<ChatMessage> list = dbManager.rawQuery(sql,args, resultMapper);
		return list;
	}
	
	
	
	/**
	 * 设置为已读
	 * @param senderId
	 * @param senderType
	 * @param userId
	 * @param userType
	 */
	public void setReaded(int senderId, int senderType, int userId, int userType){
	
		String[] whereArgs = new String[] {String.valueOf(senderId),String.valueOf(senderType),
				String.valueOf(userId),String.valueOf(userType)};
		
		ContentValues values = new ContentValues();
		// 0 marks read, which removes the row from the sum(isReaded) unread count. Every non-group
		// row from that sender is changed.
		values.put("isReaded", "0");
		dbManager.update("message", values, "senderId = ? and senderType = ? and userId = ? and userType = ? and messageType<>3", whereArgs);
		
	}
	/**
	 * 群聊设为已读
	 * @param groupId
	 * @param userId
	 * @param userType
	 */
	public void setReaded(int groupId, int userId, int userType){
		
		String[] whereArgs = new String[] {String.valueOf(groupId),
				String.valueOf(userId),String.valueOf(userType)};
		
		ContentValues values = new ContentValues();
		values.put("isReaded", "0");
		// Unlike the one-to-one variant, this does not filter on messageType.
		dbManager.update("message", values, "groupId = ?  and userId = ? and userType = ?", whereArgs);
		
	}
	
	/**
	 * 分页查询返回一页指定数量的消息
	 * @param userId
	 * @param userType
	 * @param page
	 * @param pageSize
	 */
	public List<ChatMessage> queryByPage(int userId, int userType, int page, int pageSize){
		String sql = "select * from message where userId = ? and userType = ? limit ?,?";
		
		// page is zero-based: page 2 with pageSize 20 starts at offset 40. With no order by
		// clause, which rows fall on a page follows SQLite's scan order.
		int beginPostion = page*pageSize;
		
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(beginPostion), String.valueOf(pageSize)};
		
		List<ChatMessage> list = dbManager.rawQuery(sql,args,resultMapper);
		
		return list;
	}
	
	/**
	 * 把数据库中跟该用户相关的头像路径全部改成新的头像路径
	 * @param contact
	 * @param userId
	 * @param userType
	 */
	public void updateAvatarThumb(Contact contact,int userId,int userType){
		int contactId = contact.getContactId();
		int contactType = contact.getContactType();
		String avatarThumb = contact.getAvatarThumb();
		String[] whereArgs = new String[] {String.valueOf(contactId),
				String.valueOf(contactType),String.valueOf(userId),String.valueOf(userType)};
		
		ContentValues values = new ContentValues();
		// chatAvatarThumb is what the conversation list shows as the contact's avatar. Only rows
		// sent by the contact are updated.
		values.put("avatarThumb", avatarThumb);
		values.put("chatAvatarThumb", avatarThumb);
		
		dbManager.update("message", values, "senderId = ? and senderType = ? and userId = ? and userType = ?", whereArgs);
		
	}
	
	/**
	 * 把数据库中跟自己相关的头像路径全部改成新的头像路径
	 * @param role
	 * @param userId
	 * @param userType
	 */
	public void updateSelfAvatarThumb(Role role,int userId,int userType){
		// Only the account's own sent rows are updated. chatAvatarThumb is left as is because the
		// list uses it for the contact.
		String avatarThumb = role.getAvatarThumb();
		String[] whereArgs = new String[] {String.valueOf(userId),
				String.valueOf(userType),String.valueOf(userId),String.valueOf(userType)};
		
		ContentValues values = new ContentValues();
		values.put("avatarThumb", avatarThumb);
		
		dbManager.update("message", values, "senderId = ? and senderType = ? and userId = ? and userType = ?", whereArgs);
	}
	
	/**
	 * 删除某个会话的所有消息
	 * @param chatId
	 * @param userId
	 * @param userType
	 */
	public void deleteMessage(String chatId, int userId, int userType){
		// chatId is a string column and is matched as given.
		String WhereClause = "chatId = ? and userId = ? and userType = ?";
		String[] whereArgs = {chatId,String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("message", WhereClause, whereArgs);
	}
	
	
	
	
	/**
	* 字段到值的映射
	*/
	private DBManager.IFieldMapperCallBack<ChatMessageDraft> draftFieldMappeRallBack = new DBManager.IFieldMapperCallBack<ChatMessageDraft>() {
			// These column names must match those read back by draftResultMapper.
			@Override
			public ContentValues fieldMapper(ChatMessageDraft msg) {
				ContentValues values = new ContentValues();
				values.put("userId", msg.getUserId());
				values.put("userType", msg.getUserType());
				values.put("chatId", msg.getchatId());
				values.put("created", msg.getcreated());
				values.put("msgtype", msg.getmsgtype());
				values.put("text", msg.gettext());
				values.put("url", msg.geturl());
				return values;
			}
		};
	
	
	/**
	 * 字段到值的映射
	 */
	private DBManager.IFieldMapperCallBack<ChatMessage> fieldMappeRallBack = new DBManager.IFieldMapperCallBack<ChatMessage>() {
		@Override
		public ContentValues fieldMapper(ChatMessage msg) {
			ContentValues values = new ContentValues();
			values.put("userId", msg.getUserId());
			values.put("userType", msg.getUserType());
			values.put("groupId", msg.getgroupId());
			values.put("receiverId", msg.getReceiverId());
			values.put("receiverType", msg.getReceiverType());
			values.put("receiverName", msg.getReceiverName());
			values.put("chatId", msg.getChatId());
			values.put("chatAvatarThumb", msg.getChatAvatarThumb());
			values.put("isReaded", msg.getIsReaded());
			values.put("msgId", msg.getMsgId());
			values.put("senderId", msg.getSenderId());
			values.put("senderType", msg.getSenderType());
			values.put("avatar", msg.getAvatar());
			values.put("avatarThumb", msg.getAvatarThumb());
			values.put("senderName", msg.getSenderName());
			values.put("content", msg.getContent());
			values.put("messageType", msg.getmessageType());
			values.put("dateTime", msg.getDateTime());
			// sortGist is the ordering key used by the history page queries.
			values.put("sortGist", msg.getSortGist());
		
			
			// Null lists and objects are written as the text "null". If serialization throws,
			// these three columns are left out and the other columns are still returned.
			try {
				String images = gson.toJson(msg.getImages());
				values.put("images", images);
				
				String audios = gson.toJson(msg.getAudios());
				values.put("audios", audios);
				
				String pubMsg=gson.toJson(msg.getpubMsg());
				values.put("pubMsg", pubMsg);
			} catch (Exception e) {
				e.printStackTrace();
			};
			
			return values;
		}
	};
	
	/**
	 * 将查询结果映射到实体类映射
	 */
	private DBManager.IResultMapperCallBack<ChatMessageDraft> draftResultMapper = new DBManager.IResultMapperCallBack<ChatMessageDraft>() {

		@Override
		public List<ChatMessageDraft> resultMapper(Cursor cursor) {
			List<ChatMessageDraft> list = new ArrayList<ChatMessageDraft>();
			
			while(cursor.moveToNext()){
				ChatMessageDraft msg = new ChatMessageDraft();
				msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				msg.setchatId(cursor.getString(cursor.getColumnIndex("chatId")));
				msg.setcreated(cursor.getString(cursor.getColumnIndex("created")));
				msg.setmsgtype(cursor.getInt(cursor.getColumnIndex("msgtype")));
				msg.settext(cursor.getString(cursor.getColumnIndex("text")));
				msg.seturl(cursor.getString(cursor.getColumnIndex("url")));
				list.add(msg);
			}
			
			return list;
		}
	};
	
	
	
	
	
	/**
	 * 将查询结果映射到实体类映射
	 */
	private DBManager.IResultMapperCallBack<ChatMessage> resultMapper = new DBManager.IResultMapperCallBack<ChatMessage>() {

		// Column names must match those written by fieldMappeRallBack. A missing column gives
		// index -1, and reading it fails.
		@Override
		public List<ChatMessage> resultMapper(Cursor cursor) {
			List<ChatMessage> list = new ArrayList<ChatMessage>();
			
			while(cursor.moveToNext()){
				ChatMessage msg = new ChatMessage();
				msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				msg.setgroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
				msg.setReceiverId(cursor.getInt(cursor.getColumnIndex("receiverId")));
				msg.setReceiverType(cursor.getInt(cursor.getColumnIndex("receiverType")));
				msg.setReceiverName(cursor.getString(cursor.getColumnIndex("receiverName")));
				msg.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
				msg.setChatAvatarThumb(cursor.getString(cursor.getColumnIndex("chatAvatarThumb")));
				msg.setIsReaded(cursor.getInt(cursor.getColumnIndex("isReaded")));
				msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
				msg.setSenderId(cursor.getInt(cursor.getColumnIndex("senderId")));
				msg.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
				msg.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				msg.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msg.setmessageType(cursor.getInt(cursor.getColumnIndex("messageType")));
				msg.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				msg.setSortGist(cursor.getLong(cursor.getColumnIndex("sortGist")));
				
				String imagesStr = cursor.getString(cursor.getColumnIndex("images"));
				String audiosStr = cursor.getString(cursor.getColumnIndex("audios"));
				String pubMsgStr = cursor.getString(cursor.getColumnIndex("pubMsg"));
				// The setters run only after all three parses. Any parse failure leaves images,
				// audios and pubMsg unset, but the message is still added. A NULL column parses to
				// null.
				try {
					List<Image> images = gson.fromJson(imagesStr, mImageListType);
					List<Audio> audios = gson.fromJson(audiosStr, mAudioListType);
					PubMsg pubMsg= gson.fromJson(pubMsgStr, pubMsgType);
					
					msg.setImages(images);
					msg.setAudios(audios);
					msg.setpubMsg(pubMsg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				list.add(msg);
			}
			
			return list;
		}
	};
	
	
	
}
