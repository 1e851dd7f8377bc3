/*
 * Caches question-and-reply list items in the "askreply" table through DBManager, scoped to a
 * userId and userType pair. Audio is stored as one JSON object and images as a JSON list. Both are
 * written with the shared Gson in the field mapper and parsed back in the result mapper, which
 * uses a TypeToken for the list. Inserts pass "id" as the key column, updates match on id plus the
 * user pair, and pages are counted from 1, newest dateTime first.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.manager.DBManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地问答列表
 * 
 */
public class AskReplyDao {

	private DBManager dbManager;
	private Context mContext;
    private Gson gson;
    
	public AskReplyDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
		// One Gson instance serves both mappers for the audio and images JSON.
		gson = new Gson();
	}

	/**
	 * TypeTokens keep the generic element types for Gson at runtime. Audio is stored as one JSON
	 * object, images as a JSON list.
	 */
	private Type mImagesListType = new TypeToken<ArrayList<Image>>() {}.getType();
	
	private DBManager.IResultMapperCallBack<AskReplyListItem> ResultMapper = new DBManager.IResultMapperCallBack<AskReplyListItem>() {
		@Override
		public List<AskReplyListItem> resultMapper(Cursor cursor) {
			List<AskReplyListItem> list = new ArrayList<AskReplyListItem>();
			while (cursor.moveToNext()) {
				AskReplyListItem entity = new AskReplyListItem();
				entity.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				entity.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
				entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
				
				// The images text is read here but parsed further down, in the same try block as
				// audio.
				String imagesStr = cursor.getString(cursor.getColumnIndex("images"));
				entity.setQuestioner(cursor.getString(cursor.getColumnIndex("questioner")));
				entity.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				String audioStr = cursor.getString(cursor.getColumnIndex("audio"));
				
				// Audio is parsed before images in one try. If audio parsing throws, images are
				// never parsed and the item keeps neither. If only images fail, the audio already
				// set stays. The row is added either way.
				try {
					Audio audio = gson.fromJson(audioStr, Audio.class);
					entity.setAudio(audio);
					List<Image> images = gson.fromJson(imagesStr, mImagesListType);
					entity.setImages(images);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				entity.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
				entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				
				entity.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				list.add(entity);
			}
			return list;
		}
	};

	private DBManager.IFieldMapperCallBack<AskReplyListItem> fieldMapperallBack = new DBManager.IFieldMapperCallBack<AskReplyListItem>() {

		@Override
		public ContentValues fieldMapper(AskReplyListItem entity) {
			ContentValues values = new ContentValues();
			values.put("userId", entity.getUserId());
			values.put("userType", entity.getUserType());
			values.put("id", entity.getId());
			values.put("content", entity.getContent());
			values.put("questioner", entity.getQuestioner());
			values.put("avatarThumb", entity.getAvatarThumb());
			// Same order as in reading: if serializing audio throws, neither the audio nor the
			// images column is put. If only images fail, audio is still in the values.
			try {
				String audios = gson.toJson(entity.getAudio());
				values.put("audio", audios);
				String images = gson.toJson(entity.getImages());
				values.put("images", images);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			values.put("subject", entity.getSubject());
			values.put("status", entity.getStatus());
			values.put("dateTime", entity.getDateTime());
			return values;
		}
	};

	/**
	 * 插入
	 * 
	 * @param entity
	 */
	public void insert(AskReplyListItem entity, int userId, int userType) {
		String[] key = { "id" };
		// The int id is converted to a string to serve as the key value for the "id" column.
		String[] value = { String.valueOf(entity.getId()) };
		dbManager.insert("askreply", entity, key, value, userId, userType, fieldMapperallBack);
	}

	/**
	 * 更新插入
	 * 
	 * @param entity
	 */
	public void update(AskReplyListItem entity, int userId, int userType) {
		// The row is matched on the entity's own id and on the userId and userType arguments, which
		// also go to DBManager.
		String WhereClause = "id = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(entity.getId()),
				String.valueOf(userId), String.valueOf(userType)};
		dbManager.update("askreply", entity, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<AskReplyListItem> list, int userId, int userType) {
		// Items are inserted one by one in list order; an empty list writes nothing.
		for (AskReplyListItem object : list) {
			insert(object, userId, userType);
		}
	}


	/**
	 * 按时间降序分页查询。page从1开始，所以起始点为(page-1)*pageSize
	 * 
	 * @param page
	 * @param pageSize
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<AskReplyListItem> queryByPage(int page, int pageSize, int userId,
			int userType) {
		// Pages start at 1, unlike AnswersDao: page 3 with pageSize 20 gives start 40, the 41st to
		// 60th newest rows. Page 0 gives a negative start.
		int start = (page-1)*pageSize; 
		String sql = " select * from askreply"
				+ " where userId = ? and userType = ? order by dateTime desc limit ?,? ";
		// The order must match the placeholders: userId, userType, then the offset and count of
		// the limit clause.
		String args[] = { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(start), String.valueOf(pageSize) };
		List<AskReplyListItem> list = dbManager.rawQuery(sql, args, ResultMapper);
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
		return dbManager.queryCount("askreply", userId, userType);
	}

}
