/*
 * Stores and reads SMS template rows in the SMSTemplate table through the shared DBManager, and
 * every method takes a userId and userType pair that scopes the rows it touches. Two anonymous
 * callbacks do the conversion: the field mapper turns a template into ContentValues for writes,
 * and the result mapper turns each cursor row back into a template. Both use the same six column
 * names, so a template that is written can be read back whole. Insert hands DBManager the id
 * column and its value, update and delete build parameterised where clauses, and the queries pass
 * SQL with ? placeholders and the result mapper to rawQuery.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.SMSTemplate;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板op
 * 
 */
public class SMSTemplateDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	/**
	 * Gets the manager from DBManager.getDBManager with the given context; every query and write
	 * below goes through that manager.
	 */
	public SMSTemplateDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<SMSTemplate> ResultMapper = new IResultMapperCallBack<SMSTemplate>() {

		// Walks the cursor with moveToNext and builds one template per row, so a cursor with no
		// rows yields an empty list, not null. Columns are looked up by name, so they must match
		// the names the field mapper writes.
		@Override
		public List<SMSTemplate> resultMapper(Cursor cursor) {

			List<SMSTemplate> list = new ArrayList<SMSTemplate>();

			while (cursor.moveToNext()) {

				SMSTemplate SMStemplate = new SMSTemplate();

				SMStemplate.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));

				SMStemplate.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));

				SMStemplate.setId(cursor.getInt(cursor.getColumnIndex("id")));

				SMStemplate.setContent(cursor.getString(cursor
						.getColumnIndex("content")));

				SMStemplate.setType(cursor.getInt(cursor
						.getColumnIndex("type")));

				SMStemplate.setTemplateUseNum(cursor.getInt(cursor
						.getColumnIndex("templateUseNum")));

				list.add(SMStemplate);

			}

			return list;
		}
	};

	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<SMSTemplate> fieldMapperallBack = new IFieldMapperCallBack<SMSTemplate>() {

		// Puts every template field, id included, so an update also writes the template's own id
		// back into the row.
		@Override
		public ContentValues fieldMapper(SMSTemplate SMStemplate) {

			ContentValues values = new ContentValues();

			values.put("userId", SMStemplate.getUserId());
			values.put("userType", SMStemplate.getUserType());
			values.put("id", SMStemplate.getId());
			values.put("content", SMStemplate.getContent());
			values.put("type", SMStemplate.getType());
			values.put("templateUseNum", SMStemplate.getTemplateUseNum());

			return values;
		}
	};

	/**
	 * 插入
	 */
	public void insert(SMSTemplate smstemplate, int userID, int userType) {

		// The key and value arrays pair by position: column id goes with the template id as text,
		// e.g. {"id"} and {"42"} for id 42.
		String[] key = { "id" };
		String[] value = { String.valueOf(smstemplate.getId()) };

		dbManager.insert("SMSTemplate", smstemplate, key, value, userID,
				userType, fieldMapperallBack);
	}

	/**
	 * update
	 */
	public void update(SMSTemplate SMStemplate, int userID, int userType) {

		// Placeholders bind in order to the template id, userID and userType, so only the row with
		// this id under this user is changed.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(SMStemplate.getId()),
				String.valueOf(userID),
				String.valueOf(userType) };

		dbManager.update("SMSTemplate", SMStemplate, userID, userType,
				fieldMapperallBack, WhereClause, whereArgs);

	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<SMSTemplate> list, int userID, int userType) {
		// Makes one insert call per template in list order; an empty list writes nothing.
		for (SMSTemplate smsTemplate : list) {
			insert(smsTemplate, userID, userType);
		}
	}

	/**
	 * 查询，类型为0时查询全部类型
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<SMSTemplate> querySMSTemplateList(int userId, int userType,
			int smsTemplateType) {
		// A type of 0 drops the type filter and returns all of the user's templates; any other
		// value, e.g. 3, adds type = ? bound to "3". Both branches sort by id, highest first.
		if (smsTemplateType == 0) {
			String sql = "select * from SMSTemplate where userId = ? and userType = ? order by id desc";
			String[] whereArgs = { String.valueOf(userId),
					String.valueOf(userType), };
			return dbManager.rawQuery(sql, whereArgs, ResultMapper);
		} else {
			String sql = "select * from SMSTemplate where userId = ? and userType = ? and type = ? order by id desc";
			String[] whereArgs = { String.valueOf(userId),
					String.valueOf(userType), String.valueOf(smsTemplateType) };
			return dbManager.rawQuery(sql, whereArgs, ResultMapper);
		}

	}
	
	/**
	 * 根据关键字查询短信内容
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<SMSTemplate> querySMSTemplateByKey(int userId, int userType,
			String key) {
		
			// The key is wrapped in % on both sides, so content holding it anywhere matches, e.g.
			// key "exam" matches "exam tomorrow". A % or _ inside the key also acts as a LIKE
			// wildcard. There is no ORDER BY, so rows come back in SQLite's order.
			String sql = "select * from SMSTemplate where userId = ? and userType = ? and content like ?";
			String[] whereArgs = { String.valueOf(userId),
					String.valueOf(userType), "%" + key + "%" };
			return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// Hands the table name and user pair to DBManager, which does the counting.
		return dbManager.queryCount("SMSTemplate", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Removes every template of this user pair, whatever its type.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("SMSTemplate", WhereClause, whereArgs);
	}

}
