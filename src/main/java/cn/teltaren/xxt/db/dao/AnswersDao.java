/*
 * Keeps the user's answers in the "answers" table through DBManager, scoped to a userId and
 * userType pair. Plain fields map column to column, while audio is kept as a JSON string: the
 * field mapper serializes it with Gson and the result mapper parses it back. Inserts pass "id" as
 * the key column, updates match on id plus the user pair, and reads come back newest dateTime
 * first in pages counted from 0.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Answers;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.manager.DBManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地我的回答列表
 * 
 */
public class AnswersDao {

	private DBManager dbManager;
	private Context mContext;
    private Gson gson;
	public AnswersDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
		// One Gson instance serves both mappers for the audio JSON.
		gson = new Gson();
	}

	
	private DBManager.IResultMapperCallBack<Answers> ResultMapper = new DBManager.IResultMapperCallBack<Answers>() {
		@Override
		public List<Answers> resultMapper(Cursor cursor) {
			List<Answers> list = new ArrayList<Answers>();
			while (cursor.moveToNext()) {
				Answers answer = new Answers();
				answer.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				answer.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				// id is an int in this table; insert and update turn it into a string for their
				// arguments.
				answer.setId(cursor.getInt(cursor.getColumnIndex("id")));
				answer.setContent(cursor.getString(cursor.getColumnIndex("content")));
				answer.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				answer.setOriginal(cursor.getString(cursor.getColumnIndex("original")));
				answer.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
				answer.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				
				String audioStr = cursor.getString(cursor.getColumnIndex("audio"));
				// If parsing throws, the stack trace is printed and the answer keeps no audio, but
				// the row is still added to the list. A null column parses to a null audio.
				try {
					Audio audio = gson.fromJson(audioStr, Audio.class);
					answer.setAudio(audio);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				answer.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				list.add(answer);
			}
			return list;
		}
	};

	private DBManager.IFieldMapperCallBack<Answers> fieldMapperallBack = new DBManager.IFieldMapperCallBack<Answers>() {

		@Override
		public ContentValues fieldMapper(Answers answer) {
			ContentValues values = new ContentValues();
			values.put("userId", answer.getUserId());
			values.put("userType", answer.getUserType());
			values.put("id", answer.getId());
			values.put("content", answer.getContent());
			values.put("thumb", answer.getThumb());
			values.put("original", answer.getOriginal());
			values.put("answerer", answer.getAnswerer());
			values.put("avatarThumb", answer.getAvatarThumb());
			// Gson writes a null audio as the text "null", which the result mapper parses back to
			// null. If serializing throws, the audio column is left out of the values.
			try {
				String audios = gson.toJson(answer.getAudio());
				values.put("audio", audios);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			values.put("dateTime", answer.getDateTime());
			return values;
		}
	};

	/**
	 * 插入
	 * 
	 * @param answer
	 */
	public void insert(Answers answer, int userId, int userType) {
		String[] key = { "id" };
		// Converted to a string because the key values are passed as strings.
		String[] value = { String.valueOf(answer.getId()) };
		dbManager.insert("answers", answer, key, value, userId, userType, fieldMapperallBack);
	}

	/**
	 * 更新插入
	 * 
	 * @param answer
	 */
	public void update(Answers answer, int userId, int userType) {
		// The row is matched on the answer's own id and on the userId and userType arguments, which
		// also go to DBManager.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(answer.getId()), String.valueOf(userId),
				String.valueOf(userType)};
		dbManager.update("answers", answer, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<Answers> list, int userId, int userType) {
		// Each answer goes through the single insert in list order; an empty list writes nothing.
		for (Answers object : list) {
			insert(object, userId, userType);
		}
	}

	/**
	 * 按时间降序分页查询。page从0开始，所以起始点为page*pageSize
	 * 
	 * @param page
	 * @param pageSize
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<Answers> queryByPage(int page, int pageSize, int userId,
			int userType) {
		// Paging uses SQLite's "limit offset, count" form, so the first bound argument is the
		// offset and the second the page size.
		String sql = "select * from answers where userId = ? and userType = ?"
				+ " order by dateTime desc limit ?,?";
		// Pages start at 0: page 2 with pageSize 10 gives offset 20, the 21st to 30th newest rows.
		// For very large values page * pageSize overflows int and becomes negative.
		String[] args = { String.valueOf(userId), String.valueOf(userType),
				String.valueOf(page * pageSize), String.valueOf(pageSize) };
		List<Answers> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	/**
	 * 获取数据库中问答记录的总数
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// Counts are delegated to DBManager with the table name and user pair.
		return dbManager.queryCount("answers", userId, userType);
	}

}
