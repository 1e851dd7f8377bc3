/*
 * Stores and reads sent-message history in the "messagehistory" table through the shared
 * DBManager, with rows scoped by userId and userType. Two callbacks do the conversion:
 * fieldMappeRallBack turns a MessageHistroy into ContentValues for inserts, and resultMapper turns
 * query cursors back into MessageHistroy objects. The image and audio lists do not fit a single
 * column, so they are stored as Gson JSON text and parsed back with the captured list types. The
 * query methods build parameterized SQL and pass resultMapper to DBManager.rawQuery.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.manager.DBManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表  数据处理类
 * 
 * 
 */
public class MessageHistoryDao {

	private Context mContext;
	private DBManager dbManager;
	/**
	 * Shared by both mapper callbacks so that images and audios are written and read with the same
	 * Gson instance.
	 */
	private Gson gson;
	
	public MessageHistoryDao(Context mContext) {
		this.mContext = mContext;
		this.dbManager = DBManager.getDBManager(mContext);
		this.gson = new Gson();
	}
	
	/**
	 * Gson needs these captured generic types to build ArrayList<Audio> and ArrayList<Image> from
	 * JSON; a raw List class would produce lists of generic maps instead.
	 */
	private Type mAudioListType = new TypeToken<ArrayList<Audio>>() {}.getType();
	private Type mImageListType = new TypeToken<ArrayList<Image>>() {}.getType();

	/**
	 * 自定义结果集映射处理回调接口
	 */
	private DBManager.IResultMapperCallBack<MessageHistroy> resultMapper = new DBManager.IResultMapperCallBack<MessageHistroy>() {

		// Reads every row from the cursor's current position onward and looks up each column by
		// name, so the query must select these columns, as the select * queries below do.
		@Override
		public List<MessageHistroy> resultMapper(Cursor cursor) {
			List<MessageHistroy> list = new ArrayList<MessageHistroy>();
			MessageHistroy msg = null;
			while (cursor.moveToNext()) {
				msg = new MessageHistroy();
				msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				msg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				msg.setReceiver(cursor.getString(cursor
						.getColumnIndex("receiver")));
				msg.setReceiverCount(cursor.getInt(cursor.getColumnIndex("receiverCount")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msg.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
				String imagesStr = cursor.getString(cursor.getColumnIndex("images"));
				String audiosStr = cursor.getString(cursor.getColumnIndex("audios"));
				// A JSON parse failure is only printed; the row is still added to the list, with
				// whatever images and audios a fresh MessageHistroy holds.
				try{
					List<Image> images = gson.fromJson(imagesStr,mImageListType);
					List<Audio> audios = gson.fromJson(audiosStr,mAudioListType);
					msg.setImages(images);
					msg.setAudios(audios);
				}catch(Exception e){
					e.printStackTrace();
				}
				list.add(msg);
			}
			return list;
		}
	};

	/**
	 * 自定义字段映射关系实现类
	 */
	private DBManager.IFieldMapperCallBack<MessageHistroy> fieldMappeRallBack = new DBManager.IFieldMapperCallBack<MessageHistroy>() {

		@Override
		public ContentValues fieldMapper(MessageHistroy msg) {
			ContentValues values = new ContentValues();
			values.put("userId", msg.getUserId());
			values.put("userType", msg.getUserType());
			values.put("msgId", msg.getMsgId());
			values.put("receiver", msg.getReceiver());
			values.put("receiverCount", msg.getReceiverCount());
			values.put("content", msg.getContent());
			values.put("dateTime", msg.getDateTime());
			values.put("type", msg.getType());
			// The lists are written as JSON text, which resultMapper parses back with the matching
			// type tokens.
			try{
				String images = gson.toJson(msg.getImages());
				values.put("images", images);
				String audios = gson.toJson(msg.getAudios());
				values.put("audios", audios);
			}catch(Exception e){
				e.printStackTrace();
			}
			return values;
		}
	};

	/**
	 * 将会话消息添加到数据库
	 * 
	 * @param MessageHistroy
	 */
	public void insert(MessageHistroy MessageHistroy,int userId,int userType) {
		// msgId and type together form the key that is passed to DBManager.insert, along with the
		// owning userId and userType.
		String [] key =  {"msgId","type"};
	    String [] value = {String.valueOf(MessageHistroy.getMsgId()),String.valueOf(MessageHistroy.getType())};
		dbManager.insert("messagehistory", MessageHistroy,key,value,userId,userType, fieldMappeRallBack);
	}
	
	/**
	 * 批量插入会话消息
	 * 
	 * @param MessageHistroyList
	 */
	public void insert(List<MessageHistroy> MessageHistroyList,int userId,int userType) {
		// Each element goes through the single-row insert, so every message makes its own
		// DBManager.insert call with the same key columns.
		for (MessageHistroy c : MessageHistroyList) {
			insert(c,userId,userType);
		}
	}
	
	/**
	 * 查询用户会话消息
	 */
	public MessageHistroy queryById(int id,int type,int userId,int userType) {
		String sql = "select * from messagehistory where msgId = ? and type = ? and userId = ? and userType = ?";
		String [] args = {String.valueOf(id),String.valueOf(type),String.valueOf(userId),String.valueOf(userType)};
		List<MessageHistroy> list = dbManager.rawQuery(sql, args, resultMapper);
		// Returns null when no row matches; if several rows match, the first one in result order
		// is returned.
		if(list == null || list.size() == 0){
			return null;
		}else{
			return list.get(0);
		}
		
	}
	
	
	/**
	 * 分页查询会话消息
	 */
	public List<MessageHistroy> queryByPage(int userId,int userType, int type) {
		// The offset is fixed at 0, so this returns at most the ten newest messages of the given
		// type for the user.
		String sql = "select * from messagehistory where userId = ? and userType = ? and type = ?  order by dateTime desc " + "limit 0"+ "," + 10;
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(type)};
		List<MessageHistroy> list = dbManager.rawQuery(sql, args, resultMapper);
		return list;
		
	}

	/**
	 * 根据时间查询会话消息
	 */
	public List<MessageHistroy> queryByTime(int userId,int userType,int type,String dateTime,int pullType) {
		String sql = "";
		// A pullType of 1 fetches messages newer than dateTime, and 0 fetches older ones; both
		// return newest first and are capped at ten.
		if(pullType == 1){
			sql = "select * from messagehistory where userId = ? and userType = ? and type = ? and dateTime > ? order by dateTime desc limit 0,10";
		}else if(pullType == 0){
			sql = "select * from messagehistory where userId = ? and userType = ? and type = ? and dateTime < ? order by dateTime desc limit 0,10";
		}
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(type),String.valueOf(dateTime)};
		List<MessageHistroy> list = dbManager.rawQuery(sql, args, resultMapper);
		return list;
	}
	
	/**
	 * 根据关键字查询会话消息
	 */
	public List<MessageHistroy> queryByKeyStr(int userId,int userType,int type,String keyStr) {
		String sql = "select * from messagehistory where userId = ? and userType = ? and type = ? and (content like ? or receiver like ?)";
		// keyStr is wrapped for a substring match, e.g. "abc" becomes "%abc%", and the same
		// pattern is bound to both content and receiver; a % or _ inside keyStr still works as a
		// LIKE wildcard.
		String like = "%" + keyStr + "%";
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(type),like,like};
		List<MessageHistroy> list = dbManager.rawQuery(sql, args, resultMapper);
		return list;
	}
	
	
}
