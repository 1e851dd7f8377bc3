/*
 * Caches notices in the "notice" table through the shared DBManager, scoped by userId and
 * userType. One callback, fieldMapperallBack, maps a Notice to ContentValues for insert and
 * update. Another, ResultMapper, maps cursor rows back into Notice objects for the query methods.
 * Inserts use the notice id as the key column, update matches on id plus the user fields, and the
 * queries return notices newest first by dateTime, either by page, by time, or as the first N
 * rows.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知缓存  数据处理类
 * 
 * 
 */
public class NoticeDao {

	private Context mContext;
	private DBManager dbManager;
	
	public NoticeDao(Context mContext) {
		this.mContext = mContext;
		this.dbManager = DBManager.getDBManager(mContext);
	}

	/**
	 * Walks all remaining cursor rows and reads each column by name, so queries must return every
	 * column listed here; select * does.
	 */
	private DBManager.IResultMapperCallBack<Notice> ResultMapper = new DBManager.IResultMapperCallBack<Notice>() {

		@Override
		public List<Notice> resultMapper(Cursor cursor) {
			List<Notice> list = new ArrayList<Notice>();
			Notice notice = null;
			while (cursor.moveToNext()) {
				notice = new Notice();
				
				notice.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				notice.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				notice.setId(cursor.getInt(cursor.getColumnIndex("id")));
				notice.setSenderId(cursor.getInt(
						cursor.getColumnIndex("senderId")));
				notice.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
				notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
				notice.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				notice.setOriginal(cursor.getString(cursor.getColumnIndex("original")));
				notice.setType(cursor.getInt(cursor.getColumnIndex("type")));
				notice.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
				notice.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
				notice.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				list.add(notice);
			}
			return list;
		}
	};

	/**
	 * Copies all thirteen Notice fields into columns of the same name, and this one mapping serves
	 * both insert and update.
	 */
	private DBManager.IFieldMapperCallBack<Notice> fieldMapperallBack = new DBManager.IFieldMapperCallBack<Notice>() {

		@Override
		public ContentValues fieldMapper(Notice notice) {
			ContentValues values = new ContentValues();
			values.put("userId", notice.getUserId());
			values.put("userType", notice.getUserType());
			values.put("id", notice.getId());
			values.put("senderId", notice.getSenderId());
			values.put("senderName", notice.getSenderName());
			values.put("title", notice.getTitle());
			values.put("content", notice.getContent());
			values.put("thumb", notice.getThumb());
			values.put("original", notice.getOriginal());
			values.put("type", notice.getType());
			values.put("startDate", notice.getStartDate());
			values.put("endDate", notice.getEndDate());
			values.put("dateTime", notice.getDateTime());
			return values;
		}

	};


	/**
	 * 插入通知数据
	 * 
	 * @param notice
	 */
	public void insert(Notice notice,int userId,int userType) {
		// Only the notice id is used as the key column for DBManager.insert, unlike message
		// history, which keys on msgId and type.
		String [] key =  {"id"};
	    String [] value = {String.valueOf(notice.getId())};
		dbManager.insert("notice", notice,key,value,userId,userType, fieldMapperallBack);
	}
	
	/**
	 * 更新行数据
	 * 
	 * @param notice
	 */
	public void update(Notice notice,int userId,int userType) {
		// The row is matched by the notice's id and by the userId and
		// userType parameters.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String [] whereArgs = {String.valueOf(notice.getId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("notice", notice,userId,userType, fieldMapperallBack,WhereClause,whereArgs);
	}
	
	/**
	 * 批量插入通知数据
	 * 
	 * @param noticeList
	 */
	public void insert(List<Notice> noticeList,int userId,int userType) {
		// A null or empty list does nothing; otherwise each notice is inserted on its own.
		if(noticeList != null && noticeList.size() > 0){
			for (Notice notice: noticeList) {
				insert(notice,userId,userType);
			}
		}
	}
	
	/**
	 * 查询通知数据
	 */
	public List<Notice> queryByPage(int start,int pageSize,int userId,int userType) {
		String sql = "select * from notice where userId = ? and userType = ?  order by dateTime desc limit ?,? ";
		// start is a page index, not a row offset: start=2 with pageSize=10 gives offset 20, which
		// returns rows 21 to 30 in newest-first order.
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(start*pageSize),String.valueOf(pageSize)};
		List<Notice> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
		
	}
	
	/**
	 * 根据时间查询通知
	 */
	public List<Notice> queryByTime(String dateTime,int pullType,int userId,int userType) {
		String sql = "";
		// A pullType of 1 loads notices newer than dateTime and 0 loads older ones; either way the
		// result is newest first and at most ten rows.
		if(pullType == 1){
			sql = "select * from notice where userId = ? and userType = ? and dateTime > ? order by dateTime desc limit 0,10";
		}else if(pullType == 0){
			sql = "select * from notice where userId = ? and userType = ? and dateTime < ? order by dateTime desc limit 0,10";
		}
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(dateTime)};
		List<Notice> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	/**
	 * 根据数量查询通知
	 */
	public List<Notice> queryAll(int pageSize,int userId,int userType) {
		// Returns the first pageSize notices, newest first, with a fixed offset of 0.
		String sql = "select * from notice where userId = ? and userType = ?  order by dateTime desc limit 0,?";
		String [] args = {String.valueOf(userId),String.valueOf(userType),String.valueOf(pageSize)};
		List<Notice> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	/**
	 * 查询用户通知数量
	 */
	public int queryCount(int userId,int userType) {
		// The counting is done by DBManager for the notice table, filtered by this user's id and
		// type.
		return dbManager.queryCount("notice", userId, userType);
	}



}
