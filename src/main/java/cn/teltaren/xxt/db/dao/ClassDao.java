/*
 * Persists the user's class list in the "class" table, where each row is a ClassItem with an id
 * and a name, scoped by userId and userType. One field mapper builds ContentValues for inserts and
 * updates, and one result mapper rebuilds ClassItem beans from a cursor. Every query and delete
 * filters on the same user scope pair.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ClassDao {
	/**
	 * All reads and writes in this class go through this manager, which is obtained from the
	 * constructor's context.
	 */
	private DBManager dbManager;
	private Context mContext;
	
	public ClassDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
	}
	
	/**
	 * Walks the cursor from its current position and copies the four columns into a new ClassItem
	 * for each row. An empty result gives an empty list.
	 */
	private DBManager.IResultMapperCallBack<ClassItem> ResultMapper =
			new DBManager.IResultMapperCallBack<ClassItem>() {
		@Override
		public List<ClassItem> resultMapper(Cursor cursor) {
			List<ClassItem> list = new ArrayList<ClassItem>();
			while (cursor.moveToNext()) {
				ClassItem classItem = new ClassItem();
				classItem.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				classItem.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
		    	classItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
		    	classItem.setName(cursor.getString(cursor.getColumnIndex("name")));
		    	list.add(classItem);
			}
			return list;
		}
	};
	
	/**
	 * Writes the item's own userId and userType alongside id and name; DBManager also receives the
	 * scope arguments separately.
	 */
	private DBManager.IFieldMapperCallBack<ClassItem> fieldMapperallBack =
			new DBManager.IFieldMapperCallBack<ClassItem>() {
		@Override
		public ContentValues fieldMapper(ClassItem classItem) {
			ContentValues values = new ContentValues();
			values.put("userId",classItem.getUserId());
			values.put("userType",classItem.getUserType());
			values.put("id",classItem.getId());
			values.put("name",classItem.getName());
			return values;
		}
	};

	/**
	 * Passes the class id as the key column to DBManager.insert. For example, id 5 gives key
	 * {"id"} and value {"5"}.
	 */
	public void insert(ClassItem classItem,int userId,int userType){
		String[] key = {"id"};
		String[] value = { String.valueOf(classItem.getId())};
		dbManager.insert("class", classItem,key,value,userId,userType,fieldMapperallBack);
	}
	
	/**
	 * Matches on the userId and userType arguments, not on the item's own.
	 */
	public void update(ClassItem classItem,int userId,int userType){
		String WhereClause="id = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(classItem.getId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("class",classItem, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}
	
	
	/**
	 * Loops over the single-item insert in list order; an empty list writes nothing.
	 */
	public void insert(List<ClassItem> list,int userId,int userType){
		for(ClassItem classItem :list){
			insert(classItem, userId, userType);
		}
	}
	
	
	/**
	 * Returns rows in the table's own order, since the query has no order by clause.
	 */
	public List<ClassItem> queryClassItemList(int userId,int userType){
		String sql = "select * from class where userId = ? and userType = ?";
		String[] whereArgs ={String.valueOf(userId),String.valueOf(userType)};
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	public int queryCount(int userId,int userType){
		return dbManager.queryCount("class", userId, userType);
	}
	
	/**
	 * Removes every class row for this user scope only.
	 */
	public void deleteAll(int userId,int userType){
		String WhereClause="userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("class", WhereClause, whereArgs);
	}
}
