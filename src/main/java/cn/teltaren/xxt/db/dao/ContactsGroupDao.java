/*
 * Persists contact groups in the "contactGroup" table, keyed by the string groupId and scoped by
 * userId and userType. The field mapper writes a group's name, type, contact amount and index (as
 * the "number" column), and the result mapper reads the same columns back. Queries return the
 * scope's groups in ascending or descending index order, or filter by groupId or groupName.
 * queryById uses DBManager's single-row lookup instead of rawQuery.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsGroupDao {
	private DBManager dbManager;
	private Context mContext;
	
	public ContactsGroupDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
	}
	
	/**
	 * Builds one ContactGroup per row, starting at the cursor's current position; the index is
	 * read from "number".
	 */
	private DBManager.IResultMapperCallBack<ContactGroup> resultMapper = 
			new DBManager.IResultMapperCallBack<ContactGroup>() {
		@Override
		public List<ContactGroup> resultMapper(Cursor cursor) {
			List<ContactGroup> list = new ArrayList<ContactGroup>();
			while (cursor.moveToNext()) {
				ContactGroup c = new ContactGroup();
				c.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				c.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				c.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
				c.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
				c.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
				c.setContactAmount(cursor.getInt(cursor.getColumnIndex("contactAmount")));
				c.setIndex(cursor.getInt(cursor.getColumnIndex("number")));
				list.add(c);
			}
			return list;
		}
	};
	
	/**
	 * Writes the same seven columns the result mapper reads, with getIndex stored under "number".
	 */
	private DBManager.IFieldMapperCallBack<ContactGroup> fieldMappeRallBack = 
			new DBManager.IFieldMapperCallBack<ContactGroup>() {
		@Override
		public ContentValues fieldMapper(ContactGroup c) {
			ContentValues values = new ContentValues();
			values.put("userId",c.getUserId());
			values.put("userType",c.getUserType());
			values.put("groupId", c.getGroupId());
			values.put("groupName", c.getGroupName());
			values.put("groupType", c.getGroupType());
			values.put("contactAmount", c.getContactAmount());
			values.put("number", c.getIndex());
			return values;
		}
	};

	/**
	 * Passes groupId alone as the key column to DBManager.insert, together with the user scope.
	 */
	public void insert(ContactGroup c,int userId,int userType){
		String[] key = {"groupId"};
		String[] value = { String.valueOf(c.getGroupId())};
		dbManager.insert("contactGroup", c,key,value,userId,userType,fieldMappeRallBack);
	}
	
	public void update(ContactGroup c,int userId,int userType){
		String WhereClause="groupId = ? and userId = ? and userType = ?";
		// Filters on the userId and userType arguments, not on the group's own.
		String[] whereArgs = {String.valueOf(c.getGroupId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("contactGroup",c, userId, userType, fieldMappeRallBack, WhereClause, whereArgs);
	}
	
	
	/**
	 * Inserts groups one by one in list order; an empty list writes nothing.
	 */
	public void insert(List<ContactGroup> list,int userId,int userType){
		for(ContactGroup contactGroup :list){
			insert(contactGroup, userId, userType);
		}
	}
	
	
	public List<ContactGroup> queryAllGroup(int userId,int userType){
		// Ascending number puts the lowest index first; queryAllGroupDesc runs the same query in
		// reverse order.
		String sql = "select * from contactGroup where userId = ? and userType = ? order by number asc";
		String[] whereArgs ={String.valueOf(userId),String.valueOf(userType)};
		List<ContactGroup> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}

	public List<ContactGroup> queryAllGroupDesc(int userId,int userType){
		String sql = "select * from contactGroup where userId = ? and userType = ? order by number desc";
		String[] whereArgs ={String.valueOf(userId ),String.valueOf(userType)};
		List<ContactGroup> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}
	
	/**
	 * Returns a list, which is empty when no group in the scope has this groupId.
	 */
	public List<ContactGroup> queryByGroupId(String groupId,int userId,int userType){
		String sql = "select * from contactGroup where groupId = ? and userId = ? and userType = ?";
		String[] whereArgs ={groupId,String.valueOf(userId),String.valueOf(userType)};
		List<ContactGroup> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}
	
	/**
	 * Matches the name exactly rather than with LIKE, so under SQLite's default = comparison
	 * "Teachers" does not match "teachers".
	 */
	public List<ContactGroup> queryByGroupName(String groupName,int userId,int userType){
		String sql = "select * from contactGroup where groupName = ? and userId = ? and userType = ?";
		String[] whereArgs ={groupName,String.valueOf(userId),String.valueOf(userType)};
		List<ContactGroup> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}
	
	public boolean firstByGroupName(String groupName){
		return true;
	}
	
	public ContactGroup queryById(int id,int userId,int userType) {
		 // Turns the int id into text for the groupId column, so 7 becomes "7".
		 // DBManager.queryById then applies the user scope and the result mapper to return a
		 // single group.
		 return dbManager.queryById("contactGroup", "groupId", String.valueOf(id), userId, userType, resultMapper);
	}
	
	public int queryCount(int userId,int userType){
		return dbManager.queryCount("contactGroup", userId, userType);
	}
	
	/**
	 * Removes all groups for this user scope and leaves other users' groups in place.
	 */
	public void deleteAll(int userId,int userType){
		String WhereClause="userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("contactGroup", WhereClause, whereArgs);
	}
	
}
