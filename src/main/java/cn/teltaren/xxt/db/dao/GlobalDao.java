/*
 * Stores key/value strings in the GLOBAL table, with every read and write scoped to the user id
 * and account type of the UserInfo given at construction. Each write runs as a single execSQL call
 * between beginTransaction and endTransaction, and success is reported only when execSQL returns
 * without throwing. query_one reads the rows for a key and, when none are found or the query
 * throws SQLiteException, inserts an item with an empty value and returns it instead of null.
 */
package cn.teltaren.xxt.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import cn.teltaren.xxt.db.bean.GlobalItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;

public class GlobalDao {
	/** 杂志的最后更新时间 */
	public static final String KEY_MAGAZINE_UPDATE_TIME = "MAGAZINE_UPDATE_TIME";
	
	private Context mContext;
	private DBManager dbManager;
	private UserInfo user;
	
	/**
	 * Parameter order is key, value, user id, account type, which is the order insert passes them.
	 */
	private final String SQL_INSERT = "INSERT OR REPLACE INTO [GLOBAL] ( " +
			"[KEY] , [VALUE] , [BELONG_USER_ID] , [ACCOUNT_TYPE] ) VALUES (?,?,?,?) ;";
	/**
	 * The value comes first here, then the three WHERE arguments, so update binds getValue before
	 * getKey.
	 */
	private final String SQL_UPDATE = "UPDATE [GLOBAL] SET " +
			" [VALUE] = ? "+
			"WHERE [KEY] = ? AND [BELONG_USER_ID]=? AND [ACCOUNT_TYPE]=? ;";
	private final String SQL_DELETE = "DELETE FROM [GLOBAL] WHERE [KEY] = ? AND " +
			"[BELONG_USER_ID]=? AND [ACCOUNT_TYPE]=? ;";
	private final String SQL_FIND_BY_KEY = "SELECT [KEY],[VALUE] FROM [GLOBAL] WHERE [KEY]=? AND [BELONG_USER_ID]=? AND [ACCOUNT_TYPE]=?;";
	
	/**
	 * 默认实例化
	 * @param context
	 * @param user
	 */
	public GlobalDao(final Context context,UserInfo user){
		mContext = context;
		this.user = user;
		dbManager = DBManager.getDBManager(context);
	}
	/**
	 * 写入记录
	 * @param item
	 * @return
	 */
	public boolean insert(GlobalItem item){
		boolean result = false;
		// result stays false until execSQL returns, and the finally block hands it to
		// endTransaction, so the outcome of the statement decides how the transaction ends even
		// when an exception was caught.
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_INSERT,item.getKey(),item.getValue(),
					user.getUserId(),user.getAccountType());
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	/**
	 * 更新数据
	 * @param item
	 * @return
	 */
	public boolean update(GlobalItem item){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_UPDATE,item.getValue(),
					item.getKey(),user.getUserId(),user.getAccountType());
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	/**
	 * 删除记录
	 * @param key
	 * @return
	 */
	public boolean delete(String key){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			// String.valueOf turns a null key into the four-letter string "null", so a null key
			// only matches a row stored under that text.
			dbManager.execSQL(SQL_DELETE,String.valueOf(key),
					user.getUserId(),user.getAccountType());
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	/**
	 * 查询(本方法只返回第一条满足条件的值)
	 * @param key
	 * @return
	 */
	public GlobalItem query_one(String key){
		ArrayList<GlobalItem> list = new ArrayList<GlobalItem>();
		try {
			// User id and account type are converted to strings because rawQuery takes its bind
			// arguments as strings.
			Cursor cur = dbManager.rawQuery(SQL_FIND_BY_KEY, key,String.valueOf(user.getUserId()),
					String.valueOf(user.getAccountType()));
			if (cur != null) {
				while (cur.moveToNext()) {
					GlobalItem g = pack(cur);
					list.add(g);
				}
				cur.close();
			}
		}catch (SQLiteException e) {
			GlobalItem g = new GlobalItem();
			g.setKey(key);
			g.setValue("");
			insert(g);
			return g;
		}
		// Only the first matching row is returned; with no rows, an empty-valued item is inserted
		// so the next call for the key finds it.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			GlobalItem g = new GlobalItem();
			g.setKey(key);
			g.setValue("");
			insert(g);
			return g;
		}
	}
	
	/**
	 * cursor转 GlobalItem类 对象
	 * @param cursor
	 * @return
	 */
	public GlobalItem pack(Cursor cursor) {
		// Returns null when the cursor is null or not positioned on a row; it reads the KEY and
		// VALUE columns by name, the two columns SQL_FIND_BY_KEY selects.
		GlobalItem g = null;
		if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			g = new GlobalItem();
			g.setKey(cursor.getString(cursor.getColumnIndex("KEY")));
			g.setValue(cursor.getString(cursor.getColumnIndex("VALUE")));
		}
		return g;
	}
}
