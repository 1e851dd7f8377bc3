/*
 * Stores the replies to a letter in the MailBoxReplyList table, per account, through the DBManager
 * fetched in the constructor. fieldMapperallBack turns a reply into ContentValues for insert,
 * including its sending, sendFailed and notSend flags. ResultMapper rebuilds replies from rows.
 * queryAll returns one letter's replies for an account, newest dateTime first.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.MailBoxReply;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class MailBoxReplyDao {

	private DBManager dbManager;

	/**
	 * Reads eight columns by name per row. The flag column is spelled sendFailed in the table and
	 * Sendfailed in the bean accessors.
	 */
	private DBManager.IResultMapperCallBack<MailBoxReply> ResultMapper = new DBManager.IResultMapperCallBack<MailBoxReply>() {
		@Override
		public List<MailBoxReply> resultMapper(Cursor cursor) {
			List<MailBoxReply> list = new ArrayList<MailBoxReply>();
			while (cursor.moveToNext()) {
				MailBoxReply reply = new MailBoxReply();
				reply.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				reply.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				reply.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				reply.setContent(cursor.getString(cursor.getColumnIndex("content")));
				reply.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				reply.setSending(cursor.getInt(cursor.getColumnIndex("sending")));
				reply.setSendfailed(cursor.getInt(cursor.getColumnIndex("sendFailed")));
				reply.setNotSend(cursor.getInt(cursor.getColumnIndex("notSend")));
				list.add(reply);
			}
			return list;
		}
	};

	private DBManager.IFieldMapperCallBack<MailBoxReply> fieldMapperallBack = new DBManager.IFieldMapperCallBack<MailBoxReply>() {

		@Override
		public ContentValues fieldMapper(MailBoxReply reply) {
			ContentValues values = new ContentValues();
			values.put("userId", reply.getUserId());
			values.put("userType", reply.getUserType());
			values.put("msgId", reply.getMsgId());
			values.put("content", reply.getContent());
			values.put("dateTime", reply.getDateTime());
			values.put("sending", reply.getSending());
			values.put("sendFailed", reply.getSendfailed());
			values.put("notSend", reply.getNotSend());
			return values;
		}
	};

	public MailBoxReplyDao(Context context) {
		dbManager = DBManager.getDBManager(context);
	}

	public void insert(MailBoxReply reply, int userId, int userType) {
		// Two key columns pair msgId with the reply's dateTime, so several replies to one letter
		// carry distinct key values when their times differ.
		String[] key = { "msgId", "dateTime" };
		String[] value = { String.valueOf(reply.getMsgId()), reply.getDateTime() };
		dbManager.insert("MailBoxReplyList", reply, key, value, userId, userType, fieldMapperallBack);
	}

	public List<MailBoxReply> queryAll(int msgId, int userId, int userType) {
		// Filters on msgId as well as the account, so replies to other letters never mix in. No
		// rows give an empty list.
		String sql = "select * from MailBoxReplyList where msgId = ? and userId = ? and userType = ?  order by dateTime desc";
		String[] args = { String.valueOf(msgId), String.valueOf(userId), String.valueOf(userType) };
		List<MailBoxReply> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

}
