/*
 * Maps Grade objects to and from the grade table, where each row is scoped by userId and userType.
 * Writes turn a Grade into ContentValues through fieldMapperallBack and reads turn a cursor into a
 * list through ResultMapper, while DBManager runs the SQL itself. Column names written by the
 * field mapper and read by the result mapper have to stay in step with each other and with the
 * table.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class GradeDao {
	private Context mContext;
	private DBManager dbManager;

	public GradeDao(Context context) {
		this.mContext = context;
		dbManager = DBManager.getDBManager(context);
	}

	public void insert(Grade object, int userId, int userType) {
		// The Id column and its value are handed to DBManager together with the user scope as the
		// key identifying this grade's row.
		String[] key = new String[] { "Id" };
		String[] value = new String[] { String.valueOf(object.getId()) };
		dbManager.insert("grade", object, key, value, userId, userType, fieldMapperallBack);
	}

	public void update(Grade object, int userId, int userType) {
		// Matches one grade by Id inside the caller's scope; the mapper writes the object's own
		// userId and userType, while the arguments only go to DBManager and the WHERE clause.
		String WhereClause = "Id = ? and userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(object.getId()), String.valueOf(userId), String.valueOf(userType) };
		dbManager.update("grade", object, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}

	public void insert(List<Grade> object, int userId, int userType) {
		// Each grade is a separate DBManager insert call; a null list throws NullPointerException
		// from the loop.
		for (Grade grade : object) {
			insert(grade, userId, userType);
		}
	}

	public List<Grade> queryGradeList(int userId, int userType) {
		String sql = "select * from grade where userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(userType) };
		List<Grade> list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		return list;
	}

	public int queryCount(int userId, int userType) {
		// Counting is delegated to DBManager with the table name and the user scope.
		return dbManager.queryCount("grade", userId, userType);
	}

	public void deleteAll(int userId, int userType) {
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("grade", WhereClause, whereArgs);
	}

	private DBManager.IResultMapperCallBack<Grade> ResultMapper = new DBManager.IResultMapperCallBack<Grade>() {

		@Override
		public List<Grade> resultMapper(Cursor cursor) {
			List<Grade> result = new ArrayList<Grade>();
			// Reads from the cursor's current position forward, so a cursor already moved past its
			// rows yields an empty list.
			while (cursor.moveToNext()) {
				Grade object = new Grade();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				result.add(object);
			}
			return result;
		}
	};
	private DBManager.IFieldMapperCallBack<Grade> fieldMapperallBack = new DBManager.IFieldMapperCallBack<Grade>() {

		@Override
		public ContentValues fieldMapper(Grade object) {
			// Keys here must match the names ResultMapper reads back, for example "Id" with a
			// capital I.
			ContentValues result = new ContentValues();
			result.put("userId", object.getUserId());
			result.put("userType", object.getUserType());
			result.put("Id", object.getId());
			result.put("name", object.getName());
			return result;
		}
	};
}
