/*
 * Keeps template titles, each a type and a name, in the SMSTemplateTitle table through DBManager,
 * and each title belongs to a userId and userType pair. The field mapper and the result mapper use
 * the same four columns, so a title written with insert or update reads back with all its fields.
 * The table has no id column: the type value is both the key passed to insert and the column that
 * picks the row in update.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.SMSTemplateTitle;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板标题op
 * 
 */
public class SMSTemplateTitleDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	public SMSTemplateTitleDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<SMSTemplateTitle> ResultMapper = new IResultMapperCallBack<SMSTemplateTitle>() {

		// Builds one title per cursor row, reading columns by name; a cursor with no rows gives an
		// empty list.
		@Override
		public List<SMSTemplateTitle> resultMapper(Cursor cursor) {

			List<SMSTemplateTitle> list = new ArrayList<SMSTemplateTitle>();

			while (cursor.moveToNext()) {

				SMSTemplateTitle SMStemplateTitle = new SMSTemplateTitle();

				SMStemplateTitle.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));

				SMStemplateTitle.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));

				SMStemplateTitle.setType(cursor.getInt(cursor
						.getColumnIndex("type")));

				SMStemplateTitle.setName(cursor.getString(cursor
						.getColumnIndex("name")));

			
				list.add(SMStemplateTitle);

			}

			return list;
		}
	};

	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<SMSTemplateTitle> fieldMapperallBack = new IFieldMapperCallBack<SMSTemplateTitle>() {

		// Type goes in with the other fields, so update writes back the same type it matched on.
		@Override
		public ContentValues fieldMapper(SMSTemplateTitle SMStemplateTitle) {

			ContentValues values = new ContentValues();

			values.put("userId", SMStemplateTitle.getUserId());
			values.put("userType", SMStemplateTitle.getUserType());
			values.put("type", SMStemplateTitle.getType());
			values.put("name", SMStemplateTitle.getName());

			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(SMSTemplateTitle smsTemplateTitle, int userID, int userType) {

		// Type, not an id, is the key handed to DBManager.insert, e.g. {"type"} with {"2"} for a
		// title of type 2.
		String[] key = { "type" };
		String[] value = { String.valueOf(smsTemplateTitle.getType()) };

		dbManager.insert("SMSTemplateTitle", smsTemplateTitle, key, value, userID,
				userType, fieldMapperallBack);
	}

	/**
	 * update
	 */
	public void update(SMSTemplateTitle smsTemplateTitle, int userID, int userType) {

		// Binds type, userID and userType in that order, so it changes the title of one type under
		// one user.
		String WhereClause = "type = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(smsTemplateTitle.getType()),
				String.valueOf(userID),
				String.valueOf(userType) };

		dbManager.update("SMSTemplateTitle", smsTemplateTitle, userID, userType,
				fieldMapperallBack, WhereClause, whereArgs);

	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<SMSTemplateTitle> list, int userID, int userType) {
		// Makes one insert call per title in list order.
		for (SMSTemplateTitle smsTemplateTitle : list) {
			insert(smsTemplateTitle, userID, userType);
		}
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<SMSTemplateTitle> querySMSTemplateTitleList(int userId, int userType) {
		// There is no ORDER BY, so titles come back in SQLite's row order.
		String sql = "select * from SMSTemplateTitle where userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId),
				String.valueOf(userType) };
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// Hands the table name and user pair to DBManager for the count.
		return dbManager.queryCount("SMSTemplateTitle", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Clears all titles of this user pair.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("SMSTemplateTitle", WhereClause, whereArgs);
	}

}
