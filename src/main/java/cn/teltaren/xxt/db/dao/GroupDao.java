/*
 * Keeps group chat records in the GroupList table, each row scoped by userId and userType and
 * identified by the group's id. Full-object writes go through fieldMapperallBack and reads through
 * ResultMapper, with DBManager running the statements; updateGroupName instead builds its own
 * ContentValues so only the name column changes. Lookups return either the first matching row or a
 * list, and deletes remove either one group or every group in the scope.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊Dao
 */
public class GroupDao {
	private Context mContext;
	private DBManager dbManager;

	public GroupDao(Context context) {
		this.mContext = context;
		dbManager = DBManager.getDBManager(context);
	}

	public void insert(GroupList object, int userId, int userType) {
		String[] key = new String[] { "id" };
		String[] value = new String[] { String.valueOf(object.getid()) };
		// The lowercase id column and the group's id are handed to DBManager as the row key along
		// with the scope.
		dbManager.insert("GroupList", object, key, value, userId, userType, fieldMapperallBack);
	}

	public void update(GroupList object, int userId, int userType) {
		// Matches by group id and scope; the mapper then writes every mapped column from the
		// object, including its own userId and userType.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(object.getid()), String.valueOf(userId), String.valueOf(userType) };
		dbManager.update("GroupList", object, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}
	
	public void updateGroupName(int id, String name ,int userId, int userType) {
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(id), String.valueOf(userId), String.valueOf(userType) };
		// Only the name column is put into the values, so this update leaves creator, status and
		// image columns untouched.
		ContentValues values = new ContentValues();
		values.put("name", name);
		dbManager.update("GroupList", values, WhereClause, whereArgs);
	}
	
	public void insert(List<GroupList> object, int userId, int userType) {
		// Inserts one group per DBManager call; a null list throws NullPointerException from the
		// loop.
		for (GroupList grade : object) {
			insert(grade, userId, userType);
		}
	}
	
	public GroupList queryGroup(int id, int userId, int userType){
		String sql = "select * from GroupList where id = ? and userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(id), String.valueOf(userId), String.valueOf(userType) };
		List<GroupList> list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		GroupList  object =null;
		// Returns the first row DBManager yields, or null when the mapper produced no list or an
		// empty one.
		if(list != null && list.size() != 0){
			object = list.get(0);
		}
		return object;
		
	}

	public List<GroupList> queryGroupList(int userId, int userType) {
		String sql = "select * from GroupList where userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(userType) };
		List<GroupList> list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		return list;
	}
	
	public List<GroupList> queryGroupList(int userId, int userType,String groupName) {
		// Name is matched exactly with =, so groups whose names differ only in letter case or
		// spacing are not returned.
		String sql = "select * from GroupList where userId = ? and userType = ? and name = ?";
		String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(userType),groupName };
		List<GroupList> list = dbManager.rawQuery(sql, whereArgs, ResultMapper);
		return list;
	}

	public int queryCount(int userId, int userType) {
		return dbManager.queryCount("GroupList", userId, userType);
	}

	public void deleteAll(int userId, int userType) {
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("GroupList", WhereClause, whereArgs);
	}
	
	public void deleteGroup(int groupId, int userId, int userType) {
		String WhereClause = "id = ? and userId = ? and userType = ?";
		// Unlike deleteAll, this narrows the delete to one group id within the scope.
		String[] whereArgs = new String[] { String.valueOf(groupId), String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("GroupList", WhereClause, whereArgs);
	}
	

	private DBManager.IResultMapperCallBack<GroupList> ResultMapper = new DBManager.IResultMapperCallBack<GroupList>() {

		@Override
		public List<GroupList> resultMapper(Cursor cursor) {
			List<GroupList> result = new ArrayList<GroupList>();
			// Reads every row from the cursor's current position; original and thumb are read as
			// strings and the counters and ids as ints.
			while (cursor.moveToNext()) {
				GroupList object = new GroupList();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setid(cursor.getInt(cursor.getColumnIndex("id")));
				object.setcreatorId(cursor.getInt(cursor.getColumnIndex("creatorId")));
				object.setcreatorType(cursor.getInt(cursor.getColumnIndex("creatorType")));
				object.setstatus(cursor.getInt(cursor.getColumnIndex("status")));
				object.setoriginal(cursor.getString(cursor.getColumnIndex("original")));
				object.setthumb(cursor.getString(cursor.getColumnIndex("thumb")));
				object.setname(cursor.getString(cursor.getColumnIndex("name")));
				result.add(object);
			}
			return result;
		}
	};

	private DBManager.IFieldMapperCallBack<GroupList> fieldMapperallBack = new DBManager.IFieldMapperCallBack<GroupList>() {

		@Override
		public ContentValues fieldMapper(GroupList object) {
			// Column keys must stay identical to those read in ResultMapper so a saved group reads
			// back with the same fields.
			ContentValues result = new ContentValues();
			result.put("userId", object.getUserId());
			result.put("userType", object.getUserType());
			result.put("id", object.getid());
			result.put("creatorId", object.getcreatorId());
			result.put("creatorType", object.getcreatorType());
			result.put("name", object.getname());
			result.put("original", object.getoriginal());
			result.put("thumb", object.getthumb());
			result.put("status", object.getstatus());
			return result;
		}
	};
}
