/*
 * Persists one account's homework items in the homework table through the DBManager fetched in the
 * constructor. fieldMapperallBack maps a bean's twelve fields to ContentValues for writes, and
 * ResultMapper maps cursor rows back for reads. Every query filters on userId and userType and
 * sorts by dateTime descending. Callers get a first page from queryHomeworkList, then page around
 * a dateTime with queryByTime or queryByOldTime.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkDao {

	private Context mContext;
	private DBManager dbManager;
	
	/**
	 * Reads all twelve columns by name for each remaining row, which is why every select uses *.
	 * An empty cursor returns an empty list.
	 */
	private DBManager.IResultMapperCallBack<HomeWork> ResultMapper = new DBManager.IResultMapperCallBack<HomeWork>() {
		
		@Override
		public List<HomeWork> resultMapper(Cursor cursor) {
			List<HomeWork> list = new ArrayList<HomeWork>();
			while (cursor.moveToNext()) {
				// 从cursor数据库中获取到的值存入对应的对象
				HomeWork homework = new HomeWork();
				homework.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				homework.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				homework.setHomeworkId(cursor.getInt(cursor.getColumnIndex("homeworkId")));
				homework.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
				homework.setClassId(cursor.getInt(cursor.getColumnIndex("classId")));
				homework.setClassName(cursor.getString(cursor.getColumnIndex("className")));
				homework.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				homework.setContent(cursor.getString(cursor.getColumnIndex("content")));
				homework.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				homework.setOriginal(cursor.getString(cursor.getColumnIndex("original")));
				homework.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				homework.setFinishDateTime(cursor.getString(cursor.getColumnIndex("finishDateTime")));
				list.add(homework);
			}
			return list;
		}
	};
	
	/**
	 * Must list the same columns ResultMapper reads. userId and userType are taken from the bean,
	 * not from the insert arguments.
	 */
	private DBManager.IFieldMapperCallBack<HomeWork> fieldMapperallBack = new DBManager.IFieldMapperCallBack<HomeWork>() {

		@Override
		public ContentValues fieldMapper(HomeWork homework) {
			ContentValues values = new ContentValues();
			values.put("userId", homework.getUserId());
			values.put("userType", homework.getUserType());
			values.put("homeworkId", homework.getHomeworkId());
			values.put("subject", homework.getSubject());
			values.put("classId", homework.getClassId());
			values.put("className", homework.getClassName());
			values.put("title", homework.getTitle());
			values.put("content", homework.getContent());
			values.put("thumb", homework.getThumb());
			values.put("original", homework.getOriginal());
			values.put("dateTime", homework.getDateTime());
			values.put("finishDateTime", homework.getFinishDateTime());
			return values;
		}
	};
	
	public HomeWorkDao(Context context) {
		mContext = context;
		dbManager = DBManager.getDBManager(mContext);

	}

	/**
	 * Gives DBManager.insert the key column homeworkId with the bean's homeworkId as text, plus
	 * the account.
	 */
	public void insert(HomeWork homework, int userId, int userType) {
		String[] key = { "homeworkId" };
		String[] value = { String.valueOf(homework.getHomeworkId()) };
		dbManager.insert("homework", homework, key, value,userId,userType,
				fieldMapperallBack);
	}

	/**
	 * The where clause takes homeworkId from the bean and userId and userType from the
	 * arguments.
	 */
	public void update(HomeWork homework, int userId, int userType) {
		// Matches one homework by its own homeworkId, limited to the account passed in.
		String WhereClause = "homeworkId = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(homework.getHomeworkId()), String.valueOf(userId), String.valueOf(userType)};
		dbManager.update("homework", homework,userId,userType,
				fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * The guard makes a null or empty list a no-op. Each item otherwise reuses the single-item
	 * insert.
	 */
	public void insert(List<HomeWork> list, int userId, int userType) {
		if(list != null && list.size() > 0){
			for (HomeWork homeWork : list) {
				insert(homeWork, userId, userType);
			}
		}
	}

	/**
	 * type 1 selects items newer than time, and type 0 selects older ones. Both return at most the
	 * ten newest matches. For example, type 1 with 15 newer items returns the ten most recent.
	 */
	public List<HomeWork> queryByTime(String time, int type, int userId, int userType) {
		String sql = "";
		if(type == 1) {
			sql = "select * from homework where userId = ? and userType = ? and dateTime > ? order by dateTime desc limit 0,10";
		} else if (type == 0) {
			sql = "select * from homework where userId = ? and userType = ? and dateTime < ? order by dateTime desc limit 0,10";
		}
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(time)};
		List<HomeWork> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	/**
	 * Has no limit clause, so every older row for the account returns. The int time is turned into
	 * text before it is compared with dateTime.
	 */
	public List<HomeWork> queryByOldTime(int time, int pageSize, int userId, int userType) {
		String sql = "select * from homework where userId = ? and userType = ? and dateTime < ? order by dateTime desc";
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(time)};
		List<HomeWork> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}

	public List<HomeWork> queryHomeworkList(int pageSize, int userId, int userType) {
		// The row cap is a bound parameter. For example, pageSize 20 binds "20" and returns the 20
		// newest items.
		String sql = "select * from homework where userId = ? and userType = ? order by dateTime desc limit 0,?";
		String[] args = {String.valueOf(userId), String.valueOf(userType), String.valueOf(pageSize)};
		List<HomeWork> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	public int queryCount(int userId, int userType) {
		// Counts through DBManager for the whole account, without any dateTime filter.
		return dbManager.queryCount("homework", userId, userType);
	}
	
}
