/*
 * Keeps one account's circle replies in the homeSchoolCircleReply table, grouped under a parentId,
 * through the DBManager fetched in the constructor. fieldMapperallBack turns a bean into
 * ContentValues for writes, and ResultMapper turns cursor rows into beans for reads. Every query
 * and the delete filter on userId and userType. Reads can also be narrowed to one parentId and
 * sorted newest dateTime first, with queryByTime paging ten rows at a time.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleReply;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class HomeSchoolCircleReplyDao {

	private Context mContext;
	private DBManager dbManager;
	
	/**
	 * Reads each of the eight columns by name for every remaining row, so the queries select *. No
	 * rows give an empty list.
	 */
	private DBManager.IResultMapperCallBack<HomeSchoolCircleReply> ResultMapper = new DBManager.IResultMapperCallBack<HomeSchoolCircleReply>() {
		
		@Override
		public List<HomeSchoolCircleReply> resultMapper(Cursor cursor) {
			List<HomeSchoolCircleReply> list = new ArrayList<HomeSchoolCircleReply>();
			while (cursor.moveToNext()) {
				// 从cursor数据库中获取到的值存入对应的对象
				HomeSchoolCircleReply reply = new HomeSchoolCircleReply();
				reply.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				reply.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				reply.setId(cursor.getInt(cursor.getColumnIndex("id")));
				reply.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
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
	 * Mirrors ResultMapper's eight columns. The stored userId and userType come from the bean, not
	 * from the method arguments.
	 */
	private DBManager.IFieldMapperCallBack<HomeSchoolCircleReply> fieldMapperallBack = new DBManager.IFieldMapperCallBack<HomeSchoolCircleReply>() {

		@Override
		public ContentValues fieldMapper(HomeSchoolCircleReply reply) {
			ContentValues values = new ContentValues();
			values.put("userId", reply.getUserId());
			values.put("userType", reply.getUserType());
			values.put("id", reply.getId());
			values.put("parentId", reply.getParentId());
			values.put("name", reply.getName());
			values.put("content", reply.getContent());
			values.put("avatarThumb", reply.getAvatarThumb());
			values.put("dateTime", reply.getDateTime());
			return values;
		}
	};
	
	public HomeSchoolCircleReplyDao(Context context) {
		this.mContext = context;
		dbManager = DBManager.getDBManager(mContext);

	}

	/**
	 * Passes id as the key column and the bean's id as text to DBManager.insert, along with the
	 * account.
	 */
	public void insert(HomeSchoolCircleReply reply, int userId, int userType) {
		String[] key = { "id" };
		String[] value = { String.valueOf(reply.getId()) };
		dbManager.insert("homeSchoolCircleReply", reply, key, value,userId,userType,
				fieldMapperallBack);
	}

	/**
	 * The where clause uses the bean's own id and the userId and userType
	 * arguments.
	 */
	public void update(HomeSchoolCircleReply reply, int userId, int userType) {
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(reply.getId()), String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("homeSchoolCircleReply", reply,userId,userType,
				fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * A null or empty list is skipped by the guard. Otherwise each reply goes through the
	 * single-item insert with the same account.
	 */
	public void insert(List<HomeSchoolCircleReply> list, int userId, int userType) {
		if(list!=null&&list.size()>0){
			for (HomeSchoolCircleReply homeSchoolCircleReply : list) {
				insert(homeSchoolCircleReply, userId, userType);
			}
		}
	}

	/**
	 * Returns all replies under one parentId for the account, newest dateTime first.
	 */
	public List<HomeSchoolCircleReply> queryReplyList(int userId, int userType,int parentId) {
		String sql = "select * from homeSchoolCircleReply where userId = ? and userType = ? and parentId = ? order by dateTime desc";
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(parentId)};
		List<HomeSchoolCircleReply> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

	/**
	 * type 1 compares dateTime greater than time, and any other value less than. Either way the
	 * ten newest matches come back. For example, type 0 with 30 older replies returns the newest
	 * ten of those 30.
	 */
	public List<HomeSchoolCircleReply> queryByTime(int userId, int userType,int parentId, String time, int type) {
		String sql = "";
		if (type == 1) {
			sql = "select * from homeSchoolCircleReply where userId = ? and userType = ? and parentId = ? and dateTime > ? order by dateTime desc limit 0,10";
		} else {
			sql = "select * from homeSchoolCircleReply where userId = ? and userType = ? and parentId = ? and dateTime < ? order by dateTime desc limit 0,10";
		}
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(parentId), String.valueOf(time)};
		List<HomeSchoolCircleReply> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

	/**
	 * The count goes through DBManager with only table and account, so it spans every parentId.
	 */
	public int queryCount(int userId, int userType) {
		return dbManager.queryCount("homeSchoolCircleReply", userId, userType);
	}

	/**
	 * Deletes every reply of the account whose parentId equals weiboId, which clears the whole
	 * thread under that parent.
	 */
	public void deleteByCircleMsgId(int userId, int userType, int weiboId) {
		String whereClause = "userId = ? and userType = ? and parentId = ?";
		String[] whereArgs = {String.valueOf(userId), String.valueOf(userType), String.valueOf(weiboId)};
		dbManager.delete("homeSchoolCircleReply", whereClause, whereArgs);
	}
}
