/*
 * Maps ADList objects to and from rows of the "ADList" table through the shared DBManager, with
 * every operation tied to one userId and userType pair. Writes use the field mapper, which turns
 * an object into ContentValues keyed by column name. Reads use the result mapper, which walks a
 * cursor into a list. Inserts pass "id" as the key column. The list query returns only rows with
 * status 2, and deleteAll clears every row of one user pair.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.ADList;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ADDao {
	private DBManager dbManager;
	private Context mContext;

	public ADDao(Context context) {
		this.mContext = context;
		// The manager is fetched once here, so every method of this object works through that one
		// DBManager.
		this.dbManager = DBManager.getDBManager(context);
	}

	/**
	 * Columns are looked up by name, so each query must return all ten of them; for a missing name
	 * getColumnIndex returns -1. The loop starts from the cursor's initial position, so a fresh
	 * cursor yields each row once, and an empty cursor gives an empty list.
	 */
	private DBManager.IResultMapperCallBack<ADList> ResultMapper = new DBManager.IResultMapperCallBack<ADList>() {
		@Override
		public List<ADList> resultMapper(Cursor cursor) {
			List<ADList> adlist = new ArrayList<ADList>();
			while (cursor.moveToNext()) {
				ADList object = new ADList();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setId(cursor.getString(cursor.getColumnIndex("id")));
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				object.setType(cursor.getInt(cursor.getColumnIndex("type")));
				object.setorderNum(cursor.getInt(cursor.getColumnIndex("orderNum")));
				object.setstatus(cursor.getInt(cursor.getColumnIndex("status")));
				object.setoriginal(cursor.getString(cursor.getColumnIndex("original")));
				object.setthumb(cursor.getString(cursor.getColumnIndex("thumb")));
				object.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				adlist.add(object);
			}
			return adlist;
		}
	};

	/**
	 * Writes the same ten columns the result mapper reads, taking userId and userType from the
	 * object itself; the userId and userType arguments of insert and update are passed to
	 * DBManager separately.
	 */
	private DBManager.IFieldMapperCallBack<ADList> fieldMapperallBack = new DBManager.IFieldMapperCallBack<ADList>() {
		@Override
		public ContentValues fieldMapper(ADList object) {
			ContentValues values = new ContentValues();
			values.put("userId", object.getUserId());
			values.put("userType", object.getUserType());
			values.put("id", object.getId());
			values.put("name", object.getName());
			values.put("type", object.getType());
			values.put("orderNum", object.getorderNum());
			values.put("original", object.getoriginal());
			values.put("thumb", object.getthumb());
			values.put("url", object.getUrl());
			values.put("status", object.getstatus());
			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(ADList object, int mUserId, int mUserType) {
		// The key column name and the object's id string are paired by position, so both arrays
		// must stay the same length and order.
		String[] key = { "id" };
		String[] value = { object.getId() };
		dbManager.insert("ADList", object, key, value, mUserId, mUserType, fieldMapperallBack);
	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<ADList> list, int mUserId, int mUserType) {
		// Elements are inserted one by one in list order through the single insert; an empty list
		// writes nothing, and a null list throws NullPointerException in the for-each.
		for (ADList object : list) {
			insert(object, mUserId, mUserType);
		}
	}

	/**
	 * 更新自己
	 * 
	 * @param object
	 *            userId + userType
	 */
	public void update(ADList object, int mUserId, int mUserType) {
		// The row is picked by the userId and userType arguments, which are also passed to
		// DBManager, and by the object's id.
		String WhereClause = "userId = ? and userType = ? and id = ?";
		String[] whereArgs = { String.valueOf(mUserId), String.valueOf(mUserType), object.getId() };
		dbManager.update("ADList", object, mUserId, mUserType, fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<ADList> queryADList(int userId, int userType) {
		// Only rows with status 2 are returned, lowest orderNum first; rows with orderNum 3, 1, 2
		// come back as 1, 2, 3.
		String sql = "select * from ADList where userId = ? and userType = ? and status=2  order by orderNum asc";
		String args[] = { String.valueOf(userId), String.valueOf(userType) };
		return dbManager.rawQuery(sql, args, ResultMapper);
	}

	public int queryCount(int userId, int userType) {
		// Only the table name and user pair are passed, not a status, so this count is not tied to
		// the status 2 filter of queryADList.
		return dbManager.queryCount("ADList", userId, userType);
	}

	public void deleteAll(int userId, int userType) {
		// Matches every row of the user pair whatever its id or status.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("ADList", WhereClause, whereArgs);
	}
}
