/*
 * Wraps one SQLCipher-encrypted database for the whole app behind a lazily created singleton that
 * opens it in the constructor; most methods reopen it through dbHelper when the shared handle is
 * null or closed. Writes take an IFieldMapperCallBack that turns a bean into ContentValues, and
 * list reads take an IResultMapperCallBack that turns a Cursor into a list. Per-user rows are
 * scoped by the userId and userType columns, which insert and update add to the values and
 * deleteById, queryById and queryCount add to the where clause.
 */
package cn.teltaren.xxt.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.teltaren.xxt.db.DBHelper;
import cn.teltaren.xxt.db.bean.PublicMessageReply;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库管理类（数据库加密处理）
 * 
 */
public final class DBManager{

	public static final String TAG = "DBManager";

	private Context mContext = null;

	private DBHelper dbHelper = null ;

	/**
	 * Shared handle for every operation; it is null after closeDb until a later method reopens it.
	 */
	private SQLiteDatabase db = null ;

	private static DBManager mDBManagerInstance = null;   
	
    private DBManager(Context cx) {   
    	mContext = cx;
        if (dbHelper == null) {
        	 // SQLCipher's native libraries must be loaded before the helper can open an encrypted
        	 // database.
        	 SQLiteDatabase.loadLibs(cx);
             dbHelper = DBHelper.getInstance(cx);
             db = dbHelper.getWritableDatabase("secret_key");
		}
       
    }   
    /**
     * Double-checked locking so that concurrent first callers create only one instance; the
     * Context from the first call is kept and later arguments are ignored.
     */
    public static DBManager getDBManager(Context cx) {   
        if (mDBManagerInstance == null) {   
            synchronized (DBManager.class) {   
            	if (mDBManagerInstance == null) {   
            		mDBManagerInstance = new DBManager(cx);   
                }   
            }   
        }   
        return mDBManagerInstance;   
    }   
	
	/**
	 * Returns the number of rows changed; any failure, including a failed reopen, is swallowed and
	 * reported as 0.
	 */
	public int update(String name, ContentValues values, String where, String[] whereArgs){

		int result = 0;

		try {

			if (db == null || !db.isOpen()) {

				db = dbHelper.getWritableDatabase("secret_key");

			}

			result = db.update(name, values, where, whereArgs);

		} catch (Exception e) {
		}

		return result;

	}

	/**
	 * Replaces a user's row rather than appending: it first deletes rows with the same userId,
	 * userType and key values, then inserts the mapped values, returning the new row id or -1 on
	 * failure.
	 */
	public final<T> long insert(String tableName, T t,String [] primaryKey ,String []primaryVaule ,int userid, int usertype,IFieldMapperCallBack<T> callBack) {

		long result = -1 ;

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		ContentValues cv = callBack.fieldMapper(t);

		cv.put("userId", userid);

		cv.put("userType", usertype);
		try {

			String where = "userId = ? and userType = ? ";
			List<String> list =new ArrayList<String>();
			list.add(String.valueOf(userid));
			list.add(String.valueOf(usertype));
			// Adds one "and key = ?" term per value, so primaryKey needs at least as many entries
			// as primaryVaule. For example, key msgId with value "7" for user 3, type 1 gives args
			// 3, 1, 7. A shorter key array throws inside the try, and the call returns -1.
			for(int i=0;i<primaryVaule.length;i ++){
				where = where+" and "+primaryKey[i] + " = ? ";
				list.add(primaryVaule[i]);
			}
			// 先删除同一用户下主键相同的旧记录，再插入新记录
			long deleteid = db.delete(tableName, where, StringUtil.ListToString(list));
			if(deleteid>0){
				LogUtil.showLog(TAG, tableName+"删除成功  "+deleteid, 0);
			}

			// SQLite itself returns -1 when the insert fails without throwing.
			result = db.insert(tableName, null, cv);

			if(result>0){
				LogUtil.showLog(TAG, tableName+"插入成功  "+result, 0);
			}

		} catch (Exception e) {
			do {
				e.printStackTrace();
			} while (false);
			result = -1;
		}
		return result ;

	}
  
   /***
    * 插入推送回复记录信息
    * @param tableName
    * @param publicMessageReplys
    * @param primaryKey
    * @param primaryVaule
    * @param userid
    * @param usertype
    * @param callBack
    * @return
    */
	public long insertPublicMessageReply(String tableName, PublicMessageReply publicMessageReplys,String [] primaryKey ,String []primaryVaule ,int userid, int usertype,IFieldMapperCallBack<PublicMessageReply> callBack) {

		// Unlike insert, there is no delete first, so repeated calls add separate reply rows.
		long result = -1 ;

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		ContentValues cv = callBack.fieldMapper(publicMessageReplys);

		cv.put("userId", userid);

		cv.put("userType", usertype);
		try {


			result = db.insert(tableName, null, cv);

			if(result>0){
				LogUtil.showLog(TAG, tableName+"插入成功  "+result, 0);
			}

		} catch (Exception e) {
			do {
				e.printStackTrace();
			} while (false);
			result = -1;
		}
		return result ;

	}

	/**
	 * 批量插入角色信息
	 * @param tableName
	 * @param list
	 * @param callBack 
	 */
	public void insertRoles(String tableName,List<Role> list,IFieldMapperCallBack<Role> callBack) {
		// Uses the handle as it is and adds no userId or userType. A null list does nothing, and a
		// row that throws is logged and skipped while the rest are still inserted.
		if (list != null) {
			for(Role role:list){
				ContentValues cv = callBack.fieldMapper(role);
				try {
					db.insert(tableName, null, cv);
				} catch (Exception e) {
					do {
						e.printStackTrace();
					} while (false);
				}
			}
		}
		
		

	}
	
	
	/**
	 * Has no try block, so database errors reach the caller. It returns the number of rows
	 * deleted.
	 */
	public final int delete(String table, String where, String[] whereArgs){
		
		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		
		return db.delete(table, where, whereArgs);		
		
	}
	

    public final int deleteById(String tableName,String ColumnNme, String value,int userId,int userType){

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}

		// The column name goes into the SQL text, while the value and the user scope are bound as
		// arguments.
		String whereClauses = ColumnNme+" = ? and userId = ? and userType = ?";

		String[] whereArgs = {value, String.valueOf(userId), String.valueOf(userType)};

		return db.delete(tableName, whereClauses, whereArgs);

	}

	public final<T> int update(String tableName,T t,int userid, int usertype,IFieldMapperCallBack<T> callBack, String whereClause , String[] whereArgs) {

		int result = 0 ;

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		ContentValues cv = callBack.fieldMapper(t);

		cv.put("userId", userid);

		cv.put("userType", usertype);
		try {

			// Only rows matched by the caller's where clause change, but userId and userType are
			// overwritten in each of them.
			result = db.update(tableName, cv, whereClause, whereArgs);

		} catch (Exception e) {
			do {
				e.printStackTrace();
			} while (false);
		}
		return result ;

	}

	/**
	 * Returns an open Cursor that the caller must close.
	 */
	public final Cursor query(String tableName, String[] columns, String whereStr, String[] selectionArgs) {

		if (db == null || !db.isOpen()) {

			db = dbHelper.getReadableDatabase("secret_key");

		}

		return db.query(tableName, columns, whereStr, selectionArgs, null, null, null);
	
	}
	

    public final <T> T queryById(String tableName, String ColumnNme, String value,  int userid, int usertype,IResultMapperCallBack<T> callBack){

		T result = null ;

		try {

			// When rawQuery returns null after an error, size() throws, the catch logs it, and
			// null is returned, the same as when nothing matches.
			String rawsql = "select * from " + tableName + " where " + ColumnNme + " = ? and userId = ? and userType = ?";

			String[] selectionArgs = {value, String.valueOf(userid), String.valueOf(usertype)};

			List<T> resultlist = rawQuery(rawsql, selectionArgs, callBack);

			if (resultlist.size() > 0) {

				result = resultlist.get(0);
				
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return result ;

	}

	/**
	 * <p>
	 * 根据sql语句,取出表中的数据并由callBack映射为结果列表
	 * <p>
	 * Cursor在方法内关闭；出错时返回null
	 * 
	 * @param rawsql
	 *            sql语句
	 * @param selectionArgs
	 *            替换掉sql语句中的占位符？
	 * @param callBack
	 *            结果映射
	 * 
	 * @return 映射后的结果列表
	 * **/	
    public final <T> List<T> rawQuery(String rawsql, String[] selectionArgs, IResultMapperCallBack<T> callBack) {

		List<T> result = null;

		try {

			if (db == null || !db.isOpen()) {

				db = dbHelper.getReadableDatabase("secret_key");

			}

			Cursor cursor = db.rawQuery(rawsql, selectionArgs);

			// The mapper reads the cursor before it is closed here, so it must copy everything it
			// needs into the returned objects.
			result = callBack.resultMapper(cursor);
			
			if (!cursor.isClosed()) {
				
				cursor.close();
				
			}

		} catch (Exception e) {

			e.printStackTrace();

			result = null;
		}

		return result;

	}

	/**
	 * Returns an open Cursor for the caller to close, or null when the query throws.
	 */
	public Cursor rawQuery(String sql, String... strings) {

		Cursor result = null;

		if (db == null || !db.isOpen()) {

			Log.e(TAG, "database is null or didn't open!");

			db = dbHelper.getReadableDatabase("secret_key");

		}

		try {

			result = db.rawQuery(sql, strings);

			Log.d(TAG, "query success!");

		} catch (Exception e) {

			Log.e(TAG, "query faild!");

			e.printStackTrace();
		}

		return result;

	}

	public final int queryCount(String tableName, int userid, int usertype){

		if (db == null || !db.isOpen()) {

			db = dbHelper.getReadableDatabase("secret_key");

		}

		String[] columns = {"userId"};

		String selection = "userId = ? and userType = ?";

		String[] selectionArgs = {String.valueOf(userid),String.valueOf(usertype)};

		Cursor cursor = query(tableName, columns, selection, selectionArgs);

		// The count is the number of matching rows in the user's scope, read from the cursor
		// before it is closed.
		int result = cursor.getCount();

		cursor.close();

		return result;

	}

	public final void ExecSQL(String sql) {

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object... objs) {

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}
		db.execSQL(sql, objs);
	}

	/**
	 * Setting the handle to null makes most later calls reopen the database through dbHelper.
	 */
	public void closeDb() {

		if (db != null) {

			db.close();

			db = null;
		}

	}

	public void beginTransaction() {

		if (db != null) {

			db.beginTransaction();

		}

	}

	/**
	 * Without setTransactionSuccessful, ending the transaction rolls back everything since
	 * beginTransaction. Both calls do nothing when the handle is null.
	 */
	public void endTransaction(boolean success) {

		if (db != null) {

			if (success) {

				db.setTransactionSuccessful();
				

			}
			
			db.endTransaction();
		}

	}


	public Cursor rawQuery(String sql) {

		Cursor result = null;

		if (db == null||!db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}

		try {

			result = db.rawQuery(sql, null);

			Log.d(TAG, "query success!");

		} catch (Exception e) {

			Log.e(TAG, "query faild!");

			e.printStackTrace();
		}

		return result;

	}

	public Cursor rawQuery_(String sql, String... strings) {

		Cursor result = null;

		if (db == null || !db.isOpen()) {

			db = dbHelper.getWritableDatabase("secret_key");

		}

		try {

			result = db.rawQuery(sql, strings);

			Log.d(TAG, "query success!");

		} catch (Exception e) {

			Log.e(TAG, "query faild!");

			e.printStackTrace();
		}

		return result;

	}
	
		
	/**
	 * Maps one bean to the column values to write; insert and update then add userId and userType
	 * to the result.
	 */
	public static interface IFieldMapperCallBack<T> {

		/*
		 * 初始字段的值
		 */
		public ContentValues fieldMapper(T t);

	}

	/**
	 * Reads every row of the cursor it is given; rawQuery closes the cursor after this returns.
	 */
	public static interface IResultMapperCallBack<T> {

		/*
		 * 映射查询结果，返回处理好的结果
		 */
		public List<T> resultMapper(Cursor cursor);

	}

	
}
