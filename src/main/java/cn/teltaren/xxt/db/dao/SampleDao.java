/*
 * Maps Child objects to rows of the child table through DBManager, with rows scoped by userId and
 * userType. The result mapper and the field mapper share five column names: userId, userType, Id,
 * avatarThumb and name. Besides the list query, it offers a lookup of one child by Id, which uses
 * the same rawQuery call and keeps only the first row.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Child;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample orm
 * 
 */
public class SampleDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	public SampleDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<Child> ResultMapper = new IResultMapperCallBack<Child>() {

		// Builds one Child per row, reading the capitalised Id column; an empty cursor returns an
		// empty list.
		@Override
		public List<Child> resultMapper(Cursor cursor) {
			List<Child> list = new ArrayList<Child>();

			while (cursor.moveToNext()) {
				Child object = new Child();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));
				object.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				object.setAvatarThumb(cursor.getString(cursor
						.getColumnIndex("avatarThumb")));
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				list.add(object);
			}

			return list;
		}
	};

	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<Child> fieldMapperallBack = new IFieldMapperCallBack<Child>() {

		// Puts all five fields, Id included, so the same values serve both insert and update.
		@Override
		public ContentValues fieldMapper(Child object) {
			ContentValues values = new ContentValues();
			values.put("userId", object.getUserId());
			values.put("userType", object.getUserType());
			values.put("Id", object.getId());
			values.put("avatarThumb", object.getAvatarThumb());
			values.put("name", object.getName());
			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(Child object, int userID, int userType) {
		// The Id column name and the Id as text go in as a one-element key and value pair.
		String[] key = { "Id" };
		String[] value = { String.valueOf(object.getId()) };
		dbManager.insert("child", object, key, value, userID, userType,
				fieldMapperallBack);
	}

	/**
	 * update
	 */
	public void update(Child object, int userID, int userType) {
		// Binds the child Id, userID and userType in that order.
		String WhereClause = "Id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(object.getId()),
				String.valueOf(userID),
				String.valueOf(userType) };
		dbManager.update("child", object, userID, userType, fieldMapperallBack,
				WhereClause, whereArgs);

	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<Child> list, int userID, int userType) {
		// Inserts each child in list order; an empty list writes nothing.
		for (Child child : list) {
			insert(child, userID, userType);
		}
	}

	/**
	 * 查询
	 * 
	 * @param Id
	 * @param userId
	 * @param userType
	 * @return
	 */
	public Child queryChild(int Id, int userId, int userType) {
		// Filters on Id and the user pair together, so a row with the same Id under a different
		// user is not returned.
		String sql = "select * from child where Id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(Id), String.valueOf(userId),
				String.valueOf(userType) };
		List<Child> list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		// A null or empty result gives null; otherwise the first row is returned, e.g. with two
		// matching rows only the first one SQLite yields comes back.
		return (list == null || list.size() == 0) ? null : list.get(0);
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<Child> queryChildList(int userId, int userType) {
		// Returns every child of the user pair, in no set order.
		String sql = "select * from child where userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// Hands the table name and user pair to DBManager for the count.
		return dbManager.queryCount("child", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Deletes all children of this user pair.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("child", WhereClause, whereArgs);
	}

}
