/*
 * Records, per account, which letters by msgId are stored locally in the MailBox table and each
 * one's status value, through the DBManager fetched in the constructor. fieldMapperallBack maps a
 * bean to ContentValues for insert, and ResultMapper maps rows back for the list queries. Presence
 * checks and status reads look up rows by msgId plus userId and userType, and the status update
 * uses the same match.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.MailBox;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class MailBoxDao {

	private DBManager dbManager;

	/**
	 * Reads four columns by name per row, and the selects here use *. No rows give an empty list.
	 */
	private DBManager.IResultMapperCallBack<MailBox> ResultMapper = new DBManager.IResultMapperCallBack<MailBox>() {
		@Override
		public List<MailBox> resultMapper(Cursor cursor) {
			List<MailBox> list = new ArrayList<MailBox>();
			while (cursor.moveToNext()) {
				MailBox mailBox = new MailBox();
				mailBox.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				mailBox.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				mailBox.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				mailBox.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(mailBox);
			}
			return list;
		}
	};

	private DBManager.IFieldMapperCallBack<MailBox> fieldMapperallBack = new DBManager.IFieldMapperCallBack<MailBox>() {

		@Override
		public ContentValues fieldMapper(MailBox mailBox) {
			ContentValues values = new ContentValues();
			values.put("userId", mailBox.getUserId());
			values.put("userType", mailBox.getUserType());
			values.put("msgId", mailBox.getMsgId());
			values.put("status", mailBox.getStatus());
			return values;
		}
	};

	public MailBoxDao(Context context) {
		dbManager = DBManager.getDBManager(context);
	}

	public void insert(MailBox mailBox, int userId, int userType) {
		String[] key = { "msgId" };
		// Uses msgId as the key column passed to DBManager.insert, with the bean's msgId as text.
		String[] value = { String.valueOf(mailBox.getMsgId()) };
		dbManager.insert("MailBox", mailBox, key, value, userId, userType, fieldMapperallBack);
	}

	public List<MailBox> queryAll(int userId, int userType) {
		String sql = "select * from MailBox where userId = ? and userType = ? ";
		String[] args = { String.valueOf(userId), String.valueOf(userType) };
		List<MailBox> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	// 判断此条信件是否下载过到本地
	public int queryByMsgId(int msgId, int userId, int userType) {
		String sql = "select * from MailBox where userId = ? and userType = ? and msgId = ? ";
		String[] args = { String.valueOf(userId), String.valueOf(userType), String.valueOf(msgId) };
		List<MailBox> list = dbManager.rawQuery(sql, args, ResultMapper);
		// Returns the matching row count, so any value above zero means a row exists for that
		// msgId.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	// 返回信件的读取状态
	public int queryStatusByMsgId(int msgId, int userId, int userType) {
		String sql = "select * from MailBox where userId = ? and userType = ? and msgId = ? ";
		String[] args = { String.valueOf(userId), String.valueOf(userType), String.valueOf(msgId) };
		// Uses the rawQuery overload that returns the cursor itself and reads status from the
		// first matching row. With no match the result stays 0.
		Cursor cursor = dbManager.rawQuery(sql, args);
		int status = 0;
		if(cursor != null && cursor.moveToNext()) {
			status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		cursor.close();
		return status;
	}
	
	public void updateStatusByMsgId(int status, int msgId, int userId, int userType) {
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(msgId)};
		ContentValues values = new ContentValues();
		values.put("status", status);
		// The ContentValues holds status alone, so only that column changes on matching rows.
		dbManager.update("MailBox", values, " userId = ? and userType = ? and msgId = ?", args);
	}
}
