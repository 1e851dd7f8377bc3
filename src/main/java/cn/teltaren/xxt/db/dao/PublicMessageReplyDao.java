/*
 * Stores and reads public-account message replies in the PublicMessageReply table through
 * DBManager. Two callbacks convert between PublicMessageReply objects and rows: the field mapper
 * builds ContentValues for inserts, and the result mapper turns a cursor into a list for both
 * queries. Every query and the delete are scoped to one userId and userType, so replies saved for
 * different users stay apart. The time query and the delete further narrow to a single pid.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.PublicMessageReply;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * PublicMessageReplyDao 公众号消息回复数据库操作类
 * @className PublicMessageReplyDao.java
 */
public class PublicMessageReplyDao {

	/**
	 * Obtained once in the constructor; every method here goes through it.
	 */
	private DBManager dbManager;

	public PublicMessageReplyDao(Context mContext) {

		dbManager = DBManager.getDBManager(mContext);
	}

	/** *******************************************数据库字段映射*********************************************** */
	private DBManager.IResultMapperCallBack<PublicMessageReply> ResultMapper = new DBManager.IResultMapperCallBack<PublicMessageReply>() {

		@Override
		public List<PublicMessageReply> resultMapper(Cursor cursor) {
			List<PublicMessageReply> list = new ArrayList<PublicMessageReply>();
			// Each pass reads one row, so a query with no matches returns an empty list, not null.
			while (cursor.moveToNext()) {
				PublicMessageReply f = new PublicMessageReply();
				f.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				f
						.setUserType(cursor.getInt(cursor
								.getColumnIndex("userType")));
				f.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				f.setContent(cursor.getString(cursor.getColumnIndex("content")));
				f.setReplyType(cursor.getInt(cursor
						.getColumnIndex("replyType")));
				f.setcreateDt(cursor.getString(cursor
						.getColumnIndex("createDt")));
				// lastGroupId is read as a long, while the other id columns are read as ints.
				f.setLastGroupId(cursor.getLong(cursor
						.getColumnIndex("lastGroupId")));
				f.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				f.setReplyId(cursor.getInt(cursor.getColumnIndex("replyId")));
				list.add(f);
			}
			return list;
		}
	};

	private DBManager.IFieldMapperCallBack<PublicMessageReply> fieldMapperallBack = new DBManager.IFieldMapperCallBack<PublicMessageReply>() {

		@Override
		public ContentValues fieldMapper(PublicMessageReply f) {
			ContentValues values = new ContentValues();
			values.put("userId", f.getUserId());
			values.put("userType", f.getUserType());
			values.put("createDt", f.getcreateDt());
			values.put("content", f.getContent());
			values.put("avatar", f.getAvatar());
			values.put("pid", f.getPid());
			values.put("lastGroupId", f.getLastGroupId());
			values.put("replyType", f.getReplyType());
			values.put("replyId", f.getReplyId());
			return values;
		}
	};

	// 消息的插入
	public void insert(PublicMessageReply obj, int userId, int userType) {

		// replyId is passed as the key column and its value, together with the owner's userId and
		// userType.
		String[] key = { "replyId" };
		String[] value = { String.valueOf(obj.getReplyId()) };

		dbManager.insertPublicMessageReply("PublicMessageReply", obj, key,
				value, userId, userType, fieldMapperallBack);
	}

	// 消息的查询
	public List<PublicMessageReply> queryByTime(int pid, String startTime,
			String endTime, int userId, int userType) {

		// Both time bounds are strict, so a reply whose createDt equals startTime or endTime is
		// left out. Results come newest first.
		String sql = "select * from PublicMessageReply where pid = ? and userId = ? and userType = ? and createDt > ? and createDt < ? order by createDt desc";
		String[] args = new String[] { String.valueOf(pid),
				String.valueOf(userId), String.valueOf(userType),
				String.valueOf(startTime), String.valueOf(endTime) };
		List<PublicMessageReply> list = dbManager
				.rawQuery(sql, args, ResultMapper);
		return list;
	}

	// 消息的查询
	public List<PublicMessageReply> queryAll(int userId, int userType) {

		// There is no pid filter and no ORDER BY, so replies of every pid for this user come back
		// in the database's own order.
		String sql = "select * from PublicMessageReply where userId = ? and userType = ? ";
		String[] args = new String[] { String.valueOf(userId),
				String.valueOf(userType) };
		List<PublicMessageReply> list = dbManager
				.rawQuery(sql, args, ResultMapper);

		return list;
	}

	// 删除消息
	public void deleteReply(int pid, int userId, int userType) {

		// Removes every reply under this pid for this user only. Another user's replies with the
		// same pid stay in place.
		String whereClause = "pid = ? and userId = ? and userType = ? ";
		String[] whereArgs = new String[] { String.valueOf(pid),
				String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("PublicMessageReply", whereClause, whereArgs);
	}
}
