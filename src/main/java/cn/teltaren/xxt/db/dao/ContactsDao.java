/*
 * Persists contacts in the "contact" table, where a contact is identified by contactId together
 * with contactType and scoped by userId and userType. A field mapper and a result mapper convert
 * between Contact beans and rows. The bean's index is kept in the "number" column, which the group
 * query sorts on. Queries return lists by group or by keyword, or a single contact, and writes go
 * through DBManager's insert, update and delete.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsDao {
	private DBManager dbManager;
	private Context mContext;
	
	public ContactsDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
	}
	
	/**
	 * Builds one Contact per row, starting at the cursor's current position. The index comes from
	 * the column "number", and remarks is read here even though the field mapper does not write
	 * it.
	 */
	private DBManager.IResultMapperCallBack<Contact> resultMapper =
			new DBManager.IResultMapperCallBack<Contact>() {
		@Override
		public List<Contact> resultMapper(Cursor cursor) {
			List<Contact> list = new ArrayList<Contact>();
			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				c.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				c.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
				c.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
				c.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
				c.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
				c.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
				c.setContactType(cursor.getInt(cursor.getColumnIndex("contactType")));
				c.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				c.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				c.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
				c.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				c.setMessageEnable(cursor.getInt(cursor.getColumnIndex("messageEnable")));
				c.setDialReq(cursor.getString(cursor.getColumnIndex("dialReq")));
				c.setIndex(cursor.getInt(cursor.getColumnIndex("number")));
				list.add(c);
			}
			return list;
		}
	};
	
	/**
	 * Fills every column the result mapper reads except remarks, and stores getIndex under
	 * "number".
	 */
	private DBManager.IFieldMapperCallBack<Contact> fieldMappeRallBack =
			new DBManager.IFieldMapperCallBack<Contact>() {
		@Override
		public ContentValues fieldMapper(Contact c) {
			ContentValues values = new ContentValues();
			values.put("userId",c.getUserId());
			values.put("userType",c.getUserType());
			values.put("contactId", c.getContactId());
			values.put("contactName", c.getContactName());
			values.put("contactType", c.getContactType());
			values.put("avatar", c.getAvatar());
			values.put("avatarThumb", c.getAvatarThumb());
			values.put("phone", c.getPhone());
			values.put("messageEnable", c.getMessageEnable());
			values.put("dialReq", c.getDialReq());
			values.put("groupId", c.getGroupId());
			values.put("groupName", c.getGroupName());
			values.put("groupType", c.getGroupType());
			values.put("number", c.getIndex());
			return values;
		}
	};

	/**
	 * Two key columns identify a contact. For example, contactId 12 of contactType 1 gives key
	 * {"contactId","contactType"} and value {"12","1"}, so the same id with another type is a
	 * separate row as far as DBManager is concerned.
	 */
	public void insert(Contact c,int userId,int userType){
		String[] key = {"contactId","contactType"};
		String[] value = { String.valueOf(c.getContactId()), String.valueOf(c.getContactType())};
		dbManager.insert("contact", c,key,value,userId,userType,fieldMappeRallBack);
	}
	
	/**
	 * Inserts contacts one at a time in list order; an empty list writes nothing.
	 */
	public void insert(List<Contact> list,int userId,int userType){
		for(Contact contact :list){
			insert(contact, userId, userType);
		}
	}
	
	public List<Contact> queryByGroupId(String groupId,int userId,int userType){
		// Sorts by number descending, so the contact with the highest index in the group comes
		// first.
		String sql = "select * from contact where groupId = ? and userId = ? and userType = ? order by number desc";
		String[] whereArgs ={groupId,String.valueOf(userId),String.valueOf(userType)};
		List<Contact> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}
	
	public List<Contact> queryWithKeyWord(String key,int userId,int userType){
		// The parentheses keep the OR inside the user filter; without them, a phone match from
		// another user's rows would be returned too.
		String sql = "select * from contact where (phone like ? or contactName like ?) " +
				     "and userId = ? and userType = ?";
		// The keyword is wrapped in % for both columns, so "138" matches any phone or name that
		// contains it.
		String[] whereArgs ={"%" + key + "%","%" + key + "%",String.valueOf(userId),String.valueOf(userType)};
		List<Contact> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		return list;
	}
	
	public Contact queryById(int contactId,int contactType,int userId,int userType){
		String sql = "select * from contact where contactId = ? and contactType = ? and userId = ? and userType = ?";
		String[] whereArgs ={String.valueOf(contactId),String.valueOf(contactType),String.valueOf(userId),String.valueOf(userType)};
		List<Contact> list = dbManager.rawQuery(sql, whereArgs, resultMapper);
		// Yields null when the result is null or empty; otherwise returns the first row, with no
		// order specified.
		if (list == null || list.size() == 0)return null;
		return list.get(0);
	}
	
	public int queryCount(int userId,int userType){
		return dbManager.queryCount("contact", userId, userType);
	}
	
	/**
	 * Changes only the number column, through the ContentValues overload of update. The match
	 * ignores contactType, so every type that shares this contactId in the scope gets the same
	 * index.
	 */
	public void updateIndexById(int contactId,int index,int userID,int userType){
		ContentValues cv = new ContentValues();
		cv.put("number",index);
		String whereArgs = "contactId = ? and userId = ? and userType = ?";
		String[] args = {String.valueOf(contactId),String.valueOf(userID),String.valueOf(userType)};
		dbManager.update("contact", cv, whereArgs, args);
	}
	
	public void deleteAll(int userId,int userType){
		String WhereClause="userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("contact", WhereClause, whereArgs);
	}

	/**
	 * 删除联系人
	 */
	public void deleteContactInfo(int contactId,int userId,int userType) {
		// Like updateIndexById, matches on contactId without contactType, so it deletes every type
		// with that id for this user.
		String whereClause = "contactId = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(contactId),String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("contact", whereClause, whereArgs);
	}
	
}
