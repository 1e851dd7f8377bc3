/*
 * Stores subjects, each with an id, a name and an icon URL, in the subject table through
 * DBManager, scoped by userId and userType. Both mappers share the same five column names. Beyond
 * the plain list query, querySubjectListToMap builds a name-keyed map in memory from that list.
 * querySubjectByName asks SQLite for an exact name match and keeps the first row.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目op
 * 
 */
public class SubjectDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	public SubjectDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<Subject> ResultMapper = new IResultMapperCallBack<Subject>() {

		// Builds one Subject per cursor row; a cursor with no rows yields an empty list.
		@Override
		public List<Subject> resultMapper(Cursor cursor) {
			List<Subject> list = new ArrayList<Subject>();

			while (cursor.moveToNext()) {
				Subject object = new Subject();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));
				object.setId(cursor.getInt(cursor.getColumnIndex("id")));
				object.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				object.setIconUrl(cursor.getString(cursor
						.getColumnIndex("iconUrl")));
				list.add(object);
			}

			return list;
		}
	};
	
	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<Subject> fieldMapperallBack = new IFieldMapperCallBack<Subject>() {

		// Puts all five fields, id included, so the same values serve both insert and update.
		@Override
		public ContentValues fieldMapper(Subject object) {
			ContentValues values = new ContentValues();
			values.put("userId", object.getUserId());
			values.put("userType", object.getUserType());
			values.put("id", object.getId());
			values.put("name", object.getName());
			values.put("iconUrl", object.getIconUrl());
			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(Subject object, int userID, int userType) {
		// The id as text is the single key value given to DBManager.insert.
		String[] key = { "id" };
		String[] value = { String.valueOf(object.getId()) };
		dbManager.insert("subject", object, key, value, userID, userType,
				fieldMapperallBack);
	}

	/**
	 * update
	 */
	public void update(Subject object, int userID, int userType) {
		// Binds the subject id, userID and userType in that order.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(object.getId()),
				String.valueOf(userID),
				String.valueOf(userType) };
		dbManager.update("subject", object, userID, userType,
				fieldMapperallBack, WhereClause, whereArgs);

	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<Subject> list, int userID, int userType) {
		// Inserts subjects one by one in list order.
		for (Subject subject : list) {
			insert(subject, userID, userType);
		}
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<Subject> querySubjectList(int userId, int userType) {
		// There is no ORDER BY, so the list comes back in SQLite's row order, and the map builder
		// below depends on that order.
		String sql = "select * from subject where userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId),
				String.valueOf(userType) };
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 查询 相同科目name合并在一起 代码实现
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public Map<String, Subject> querySubjectListToMap(int userId, int userType) {
		// The caller always gets a map, which is empty when the query finds nothing or returns
		// null.
		Map<String, Subject> map = new HashMap<String, Subject>();
		List<Subject> list = querySubjectList(userId, userType);
		// Both branches return the same map; the check only decides whether the loop runs.
		if (null != list && list.size() > 0) {
			for (Subject s : list) {
				// Subjects with the same name collapse to one entry, and a later row replaces an
				// earlier one, e.g. ids 4 and 9 both named Math leave only the one read last.
				map.put(s.getName(), s);
			}
			return map;
		} else {
			return map;
		}
	}
	
	public Subject querySubjectByName(int userId, int userType, String subName){
		Subject result = null;
		List<Subject> list = null;
		// Matches the name exactly, not with LIKE, and only within the user pair.
		String sql = "select * from subject where userId = ? and userType = ? and name = ?";
		String[] whereArgs = { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(subName) };
		list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		// If several rows share the name, only the first is returned; if none match, the result
		// stays null.
		if(null != list && list.size() > 0){
			result = list.get(0);
		}
		return result;
		
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// Hands the table name and user pair to DBManager for the count.
		return dbManager.queryCount("subject", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Deletes every subject of this user pair.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("subject", WhereClause, whereArgs);
	}

}
