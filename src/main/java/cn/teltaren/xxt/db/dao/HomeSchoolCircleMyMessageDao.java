/*
 * Stores and reads one account's circle messages in the homeSchoolCircleMyMessage table through
 * the DBManager fetched in the constructor. fieldMapperallBack turns a bean into ContentValues for
 * insert and update. ResultMapper turns each cursor row back into a bean for every rawQuery. All
 * queries and the delete filter on the given userId and userType, and the list queries sort by
 * dateTime descending. Callers can page with queryByTime, using queryNewDateTime as the newest
 * anchor, count unread rows, or drop every row tied to one dynamicId.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the homeSchoolCircleMyMessage table. Rows are kept per account: every query
 * filters on userId and userType.
 */
public class HomeSchoolCircleMyMessageDao {

	private Context mContext;
	private DBManager dbManager;
	
	/**
	 * Builds one bean per remaining cursor row and reads each column by name, which is why every
	 * query here selects *. An empty cursor yields an empty list, not null.
	 */
	private DBManager.IResultMapperCallBack<HomeSchoolCircleMyMessage> ResultMapper = new DBManager.IResultMapperCallBack<HomeSchoolCircleMyMessage>() {
		
		@Override
		public List<HomeSchoolCircleMyMessage> resultMapper(Cursor cursor) {
			List<HomeSchoolCircleMyMessage> list = new ArrayList<HomeSchoolCircleMyMessage>();
			while (cursor.moveToNext()) {
				// 从cursor数据库中获取到的值存入对应的对象
				HomeSchoolCircleMyMessage reply = new HomeSchoolCircleMyMessage();
				reply.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				reply.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				reply.setId(cursor.getInt(cursor.getColumnIndex("id")));
				reply.setDynamicId(cursor.getInt(cursor.getColumnIndex("dynamicId")));
				reply.setType(cursor.getInt(cursor.getColumnIndex("type")));
				reply.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				reply.setName(cursor.getString(cursor.getColumnIndex("name")));
				reply.setContent(cursor.getString(cursor.getColumnIndex("content")));
				reply.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				reply.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				list.add(reply);
			}
			return list;
		}
	};
	
	/**
	 * Writes the same ten columns that ResultMapper reads, so a new column needs adding in both.
	 * userId and userType come from the bean's getters here, not from the insert or update
	 * arguments.
	 */
	private DBManager.IFieldMapperCallBack<HomeSchoolCircleMyMessage> fieldMapperallBack = new DBManager.IFieldMapperCallBack<HomeSchoolCircleMyMessage>() {

		@Override
		public ContentValues fieldMapper(HomeSchoolCircleMyMessage reply) {
			ContentValues values = new ContentValues();
			values.put("userId", reply.getUserId());
			values.put("userType", reply.getUserType());
			values.put("id", reply.getId());
			values.put("dynamicId", reply.getDynamicId());
			values.put("type", reply.getType());
			values.put("isRead", reply.getIsRead());
			values.put("name", reply.getName());
			values.put("content", reply.getContent());
			values.put("avatarThumb", reply.getAvatarThumb());
			values.put("dateTime", reply.getDateTime());
			return values;
		}
	};
	
	public HomeSchoolCircleMyMessageDao(Context context) {
		mContext = context;
		dbManager = DBManager.getDBManager(mContext);

	}

	/**
	 * Hands DBManager.insert the key column id with the bean's id as text, together with the
	 * account and fieldMapperallBack.
	 */
	public void insert(HomeSchoolCircleMyMessage reply, int userId, int userType) {
		String[] key = { "id" };
		String[] value = { String.valueOf(reply.getId()) };
		dbManager.insert("homeSchoolCircleMyMessage", reply, key, value,userId,userType,
				fieldMapperallBack);
	}

	/**
	 * The where clause takes id from the bean itself and userId and userType from the
	 * arguments.
	 */
	public void update(HomeSchoolCircleMyMessage reply, int userId, int userType) {
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(reply.getId()), String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("homeSchoolCircleMyMessage", reply,userId,userType,
				fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * Delegates each element to the single-item insert, so all of them get the same key handling.
	 * A null list throws at the loop, and an empty list does nothing.
	 */
	public void insert(List<HomeSchoolCircleMyMessage> list, int userId, int userType) {
		for (HomeSchoolCircleMyMessage homeSchoolCircleMyMessage : list) {
			insert(homeSchoolCircleMyMessage, userId, userType);
		}
	}

	/**
	 * Order follows SQLite's comparison of the stored dateTime values, so it is chronological only
	 * if those strings sort that way.
	 */
	public List<HomeSchoolCircleMyMessage> queryReplyList(int userId, int userType) {
		String sql = "select * from homeSchoolCircleMyMessage where userId = ? and userType = ? order by dateTime desc";
		String[] args = {String.valueOf(userId), String.valueOf(userType)};
		List<HomeSchoolCircleMyMessage> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

	/**
	 * type 1 picks rows newer than time, and any other value picks older ones; both keep only the
	 * newest ten. For example, with 25 rows newer than time and type 1, the ten newest of those 25
	 * return, not the ten closest to time.
	 */
	public List<HomeSchoolCircleMyMessage> queryByTime(int userId, int userType, String time, int type) {
		String sql = "";
		if (type == 1) {
			sql = "select * from homeSchoolCircleMyMessage where userId = ? and userType = ? and dateTime > ? order by dateTime desc limit 0,10";
		} else {
			sql = "select * from homeSchoolCircleMyMessage where userId = ? and userType = ? and dateTime < ? order by dateTime desc limit 0,10";
		}
		// A null time passes through String.valueOf as the text null and is bound as the
		// comparison value.
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(time)};
		List<HomeSchoolCircleMyMessage> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

	// 获取最新的dateTime
	public String queryNewDateTime(int userId, int userType) {
		// Stays empty when the account has no rows, so callers get an empty string rather than
		// null.
		String updateTime = "";
		String[] args = {String.valueOf(userId), String.valueOf(userType)};
		String sql = "select * from homeSchoolCircleMyMessage where userId = ? and userType = ? order by dateTime desc limit 0,1";
		List<HomeSchoolCircleMyMessage> list = dbManager.rawQuery(sql, args, ResultMapper);
		if (list != null && list.size() > 0) {
			updateTime = list.get(0).getDateTime();
		}
		return updateTime;
	}

	/**
	 * Counts rows with isRead 0 by loading them all and taking the list size. For example, three
	 * unread rows give 3. A null or empty result gives 0.
	 */
	public int queryUnReadNum(int userId, int userType) {
		String sql= "select * from homeSchoolCircleMyMessage where userId = ? and userType = ? and isRead = ? order by dateTime desc";
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(0)};
		List<HomeSchoolCircleMyMessage> list = dbManager.rawQuery(sql, args, ResultMapper);
		if (list == null || list.size() == 0) {
			return 0;
		}
		return list.size();
	}
	
	public int queryCount(int userId, int userType) {
		return dbManager.queryCount("homeSchoolCircleMyMessage", userId, userType);
		
	}

	/**
	 * Removes every row of the account whose dynamicId equals weiboId.
	 */
	public void deleteByCircleMsgId(int userId, int userType, int weiboId) {
		String whereClause = "userId = ? and userType = ? and dynamicId = ?";
		String[] whereArgs = {String.valueOf(userId), String.valueOf(userType), String.valueOf(weiboId)};
		dbManager.delete("homeSchoolCircleMyMessage", whereClause, whereArgs);
	}
	
}
