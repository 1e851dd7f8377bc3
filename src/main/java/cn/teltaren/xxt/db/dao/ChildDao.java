/*
 * Stores and reads rows of the "child" table for one account, named by a userId and userType pair,
 * through a shared DBManager. Two mapper callbacks that DBManager calls convert between Child
 * objects and columns: one turns a cursor into a list, the other turns a Child into ContentValues.
 * Insert keys on the child's Id, while updates, queries, counts and deletes are scoped by userId
 * and userType.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Child;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ChildDao {
	private DBManager dbManager;
	private Context mContext;
	
	/**
	 * Reads every remaining cursor row by column name; an empty cursor gives an empty list.
	 */
	private DBManager.IResultMapperCallBack<Child> ResultMapper = new DBManager.IResultMapperCallBack<Child>() {
		
		@Override
		public List<Child> resultMapper(Cursor cursor) {
			List<Child> list = new ArrayList<Child>(); 
			while(cursor.moveToNext()){
				Child child = new Child();
				child.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				child.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				child.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				child.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				child.setName(cursor.getString(cursor.getColumnIndex("name")));
				
				list.add(child);
			}
			return list;
		}
	};
	
	/**
	 * Writes the same five column names that ResultMapper reads, so a renamed column must change
	 * in both.
	 */
	private DBManager.IFieldMapperCallBack<Child> fieldMapperallBack = new DBManager.IFieldMapperCallBack<Child>() {
		
		@Override
		public ContentValues fieldMapper(Child child) {
			ContentValues values = new ContentValues();
			values.put("userId", child.getUserId());
			values.put("userType", child.getUserType());
			values.put("Id", child.getId());
			values.put("avatarThumb", child.getAvatarThumb());
			values.put("name", child.getName());
			
			return values;
		}
	};
	
	public ChildDao(Context context){
		mContext = context;
		dbManager = DBManager.getDBManager(context);
	}
	
	public void insert(Child child,int userId,int userType){
		// Key names and values pair by position, so a child with id 7 sends "Id" with "7".
		String[] key = {"Id"};
		String[] value = {String.valueOf(child.getId())};
		dbManager.insert("child", child, key, value, userId, userType, fieldMapperallBack);
	}
	
	public void update(Child child,int userId,int userType){
		String WhereClause = "Id = ? and userId = ? and userType = ?";
		// The row is matched by the child's id and the userId and userType parameters, which also
		// go to DBManager.
		String[] whereArgs = {String.valueOf(child.getId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("child", child, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}
	
	public void insert(List<Child> list,int userId,int userType){
		// Each child is a separate DBManager insert; an empty list does nothing.
		for(Child child:list){
			insert(child,userId,userType);
		}
	}
	
	public List<Child> queryChildList(int userId,int userType){
		String sql = "select * from child where userId = ? and userType = ?";
		// The ints bind as strings, so userId 12 and userType 1 become "12" and "1".
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}
	
	public int queryCount(int userId,int userType){
		return dbManager.queryCount("child", userId, userType);
	}
	
	/**
	 * 删除所有孩子
	 */
	public void deleteAll(int userId,int userType){
		// There is no Id condition, so every child row of that account is removed.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("child", WhereClause, whereArgs);
	}
	
}
