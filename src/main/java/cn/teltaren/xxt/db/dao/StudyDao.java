/*
 * Reads and writes study list entries in the StudyList table through DBManager, scoped by userId
 * and userType. Here id is held as a String, so it goes into argument arrays as it is, with no
 * conversion. Both mappers cover the same nine columns. The list query returns only rows whose
 * status is 2, in ascending orderNum order, so entries written with any other status are stored
 * but not listed.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.StudyList;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习列表op
 * 
 */
public class StudyDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	public StudyDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<StudyList> ResultMapper = new IResultMapperCallBack<StudyList>() {

		// Reads id, desc, name, original and thumb as text and type, orderNum and status as
		// integers, one StudyList per row; an empty cursor gives an empty list.
		@Override
		public List<StudyList> resultMapper(Cursor cursor) {
			List<StudyList> list = new ArrayList<StudyList>();

			while (cursor.moveToNext()) {
				StudyList object = new StudyList();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));
				object.setid(cursor.getString(cursor.getColumnIndex("id")));
				object.setdesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				object.setname(cursor.getString(cursor
						.getColumnIndex("name")));
				object.setoriginal(cursor.getString(cursor
						.getColumnIndex("original")));
				object.setthumb(cursor.getString(cursor
						.getColumnIndex("thumb")));
				object.settype(cursor.getInt(cursor.getColumnIndex("type")));
				object.setorderNum(cursor.getInt(cursor.getColumnIndex("orderNum")));
				object.setstatus(cursor.getInt(cursor.getColumnIndex("status")));

				list.add(object);
			}

			return list;
		}
	};

	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<StudyList> fieldMapperallBack = new IFieldMapperCallBack<StudyList>() {

		// Writes all nine fields, including status, which decides whether queryStudyList shows the
		// entry.
		@Override
		public ContentValues fieldMapper(StudyList object) {
			ContentValues values = new ContentValues();
			values.put("userId", object.getUserId());
			values.put("userType", object.getUserType());
			values.put("id", object.getid());
			values.put("desc", object.getdesc());
			values.put("name", object.getname());
			values.put("original", object.getoriginal());
			values.put("thumb", object.getthumb());
			values.put("type", object.gettype());
			values.put("orderNum", object.getorderNum());
			values.put("status", object.getstatus());
			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(StudyList object, int userID, int userType) {
		// The string id goes into the value array unchanged.
		String[] key = { "id" };
		String[] value = { object.getid() };
		dbManager.insert("StudyList", object, key, value, userID, userType,
				fieldMapperallBack);
	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<StudyList> list, int userID, int userType) {
		// Makes one insert call per entry in list order.
		for (StudyList study : list) {
			insert(study, userID, userType);
		}
	}

	/**
	 * update
	 */
	public void update(StudyList object, int userID, int userType) {
		// Placeholders bind userId, userType and id in that order. The user values come from the
		// object, while the userID and userType parameters are passed on to DBManager.update.
		String WhereClause = "userId = ? and userType = ? and id = ?";
		String[] whereArgs = { 
				String.valueOf(object.getUserId()),
				String.valueOf(object.getUserType()), object.getid() };
		dbManager.update("StudyList", object, userID, userType,
				fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<StudyList> queryStudyList(int userId, int userType) {
		// Skips entries whose status is not 2 and sorts the rest by orderNum, e.g. orderNum 1, 3,
		// 2 come back as 1, 2, 3.
		String sql = "select * from StudyList where userId = ? and userType = ? and status=2  order by orderNum asc";
		String[] whereArgs = { String.valueOf(userId),
				String.valueOf(userType) };
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// DBManager receives only the table and the user pair, with none of queryStudyList's
		// status filter.
		return dbManager.queryCount("StudyList", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Clears all entries of this user pair, whatever their status.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("StudyList", WhereClause, whereArgs);
	}

}
