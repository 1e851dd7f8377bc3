/*
 * Stores home–school circle posts in the homeSchoolCircle table and post drafts in
 * HomeSchoolCircleDraft, each row scoped by userId and userType. Posts are keyed by id together
 * with type, drafts by Id alone. Each table has its own pair of mappers: a field mapper turning an
 * object into ContentValues for DBManager's insert and update, and a result mapper turning a
 * cursor into objects. A post's image list is saved as a JSON string through Gson and parsed back
 * with mImageListType, while the list queries return at most the 20 newest posts by dateTime.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.HomeSchoolCircle;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleDraft;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.manager.DBManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeSchoolCircleDao {

	private Context mContext;
	private DBManager dbManager;
	private Gson gson;
	/**
	 * The TypeToken subclass keeps the generic ArrayList<Image> type at runtime, which Gson needs
	 * to build a list of Image objects instead of untyped maps.
	 */
	private Type mImageListType  = new TypeToken<ArrayList<Image>>(){}.getType();
	
	public HomeSchoolCircleDao(Context context){
		mContext = context;
		dbManager = DBManager.getDBManager(context);
		gson = new Gson();
	}
	/**
	 * insert draft
	 * @param object
	 * @param userId
	 * @param userType
	 */
	public void insert(HomeSchoolCircleDraft object,int userId,int userType){
		// Drafts are keyed on the capital-I Id column only, matching the name the draft mappers
		// use.
		String[] key = new String[]{"Id"};
		String[] value = new String[]{String.valueOf(object.getId())};
		dbManager.insert("HomeSchoolCircleDraft", object, key, value, userId, userType, draftFieldMappeRallBack);
	}
	
	/**
	 * insert data
	 * @param object
	 * @param userId
	 * @param userType
	 */
	public void insert(HomeSchoolCircle object,int userId,int userType){
		// Posts are keyed on id and type together, so the same id stored under two types gives two
		// separate keys.
		String[] key = new String[]{"id","type"};
		String[] value = new String[]{String.valueOf(object.getId()),String.valueOf(object.getType())};
		dbManager.insert("homeSchoolCircle", object, key, value, userId, userType, fieldMapperallBack);
	}
	/**
	 * update data
	 * @param object
	 * @param userId
	 * @param userType
	 */
	public void update(HomeSchoolCircle object, int userId, int userType) {
		String WhereClause = "id = ? and userId = ? and userType = ? and type = ?";
		// The type bind argument comes last, matching the order of the placeholders in the clause
		// above.
		String[] whereArgs = new String[] { String.valueOf(object.getId()), String.valueOf(userId), String.valueOf(userType),String.valueOf(object.getType()) };
		dbManager.update("homeSchoolCircle", object, userId, userType, fieldMapperallBack, WhereClause, whereArgs);
	}
	/**
	 * 根据Id 获取
	 * @param Id
	 * @param userId
	 * @param userType
	 * @return
	 */
	public HomeSchoolCircleDraft queryDraftById(int Id,int userId,int userType){
		String[] args = new String[]{String.valueOf(Id),String.valueOf(userId),String.valueOf(userType)};
		// Returns the first draft with this Id in the scope, or null when none is found.
		List<HomeSchoolCircleDraft> list = dbManager.rawQuery("select * from HomeSchoolCircleDraft where Id = ? and userId = ? and userType = ?", args, draftResultMapper);
		HomeSchoolCircleDraft  object =null;
		if(list != null && list.size() != 0){
			object = list.get(0);
		}
		return object;
	}
	
	/**
	 * 根据Id 获取消息
	 * @param userId
	 * @param userType
	 * @param id
	 * @return HomeSchoolCircle
	 */
	public HomeSchoolCircle queryById(int userId, int userType, int id) {
		// The type is not part of this lookup; when one id exists under several types, the row
		// returned is whichever the query yields first.
		String sql = "select * from homeSchoolCircle where userId = ? and userType = ? and id = ?";
		String[] args = new String[] { String.valueOf(userId), String.valueOf(userType), String.valueOf(id) };
		List<HomeSchoolCircle> list = dbManager.rawQuery(sql, args, ResultMapper);
		HomeSchoolCircle object = null;
		if (list != null && list.size() > 0) {
			object = list.get(0);
		}
		return object;
	}
	
	/**
	 * insert data
	 * @param list
	 */
	public void insert(List<HomeSchoolCircle> list, int userId, int userType){
		// A null or empty list is skipped without any database call.
		if (list != null && list.size() > 0) {
			for (HomeSchoolCircle homeSchoolCircle : list) {
				insert(homeSchoolCircle, userId, userType);
			}
		}
	}
	
	/**
	 * 
	 * @param userId
	 * @param userType
	 * @param type
	 * @return
	 */
	public List<HomeSchoolCircle> queryCircleList(int userId,int userType,int type){
		// Returns at most 20 rows, newest dateTime first, comparing dateTime values as they are
		// stored in the column.
		String sql = "select * from homeSchoolCircle where userId = ? and userType = ? and type = ? order by dateTime desc limit 0,20";
		String[] args = new String[]{String.valueOf(userId),String.valueOf(userType),String.valueOf(type)};
		List<HomeSchoolCircle> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	/**
	 * 
	 * @param userId
	 * @param userType
	 * @param type
	 * @param isPull  1 查询比dateTime新的记录, 0 查询比dateTime旧的记录
	 * @return
	 */
	public List<HomeSchoolCircle> queryCircleList(int userId,int userType,int type, int isPull, String dateTime){
		String sql = "";
		// With isPull 1 and the newest shown post's dateTime, this yields up to 20 newer posts,
		// but the descending order means that when 30 newer posts exist the 20 newest come back,
		// not the 20 right after that post.
		if (isPull == 1) {
			sql = "select * from homeSchoolCircle where userId = ? and userType = ? and type = ? and dateTime > ? order by dateTime desc limit 0,20";
		} else if (isPull == 0) {
			sql = "select * from homeSchoolCircle where userId = ? and userType = ? and type = ? and dateTime < ? order by dateTime desc limit 0,20";
		}
		// String.valueOf turns a null dateTime into the text "null", which is then compared
		// against the column.
		String[] args = new String[]{String.valueOf(userId),String.valueOf(userType),String.valueOf(type),String.valueOf(dateTime)};
		List<HomeSchoolCircle> list = dbManager.rawQuery(sql, args, ResultMapper);
		return list;
	}
	
	public int queryCount(int userId,int userType){
		return dbManager.queryCount("homeSchoolCircle", userId, userType);
	}
	
	/**
	 * 清除家校圈信息
	 * @param userId
	 * @param userType
	 * @param type
	 */
	public void clearHomeSchoolCircle(int userId,int userType,int type){
		// Removes every post of one type in the scope; drafts are in another table and are not
		// touched.
		String WhereClause = "userId = ? and userType = ? and type = ?";
		String[] whereArgs = new String[]{String.valueOf(userId),String.valueOf(userType),String.valueOf(type)};
		dbManager.delete("homeSchoolCircle", WhereClause, whereArgs);
	}
	 
	public int deleteMsgById(int userId,int userType,int weiboId){
		// Passes the lowercase id column and the post id to DBManager with the scope and returns
		// its int result.
		return dbManager.deleteById("homeSchoolCircle","id", String.valueOf(weiboId),userId,userType);
	}
	
	
	private DBManager.IResultMapperCallBack<HomeSchoolCircle> ResultMapper = new DBManager.IResultMapperCallBack<HomeSchoolCircle>() {

		@Override
		public List<HomeSchoolCircle> resultMapper(Cursor cursor) {
			List<HomeSchoolCircle> result = new ArrayList<HomeSchoolCircle>();
			while (cursor.moveToNext()) {
				HomeSchoolCircle object = new HomeSchoolCircle();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setId(cursor.getInt(cursor.getColumnIndex("id")));
				object.setType(cursor.getInt(cursor.getColumnIndex("type")));
				object.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
				object.setGoodCount(cursor.getInt(cursor.getColumnIndex("goodCount")));
				object.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
				object.setContent(cursor.getString(cursor.getColumnIndex("content")));
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				object.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
				object.setIsPraise(cursor.getInt(cursor.getColumnIndex("isPraise")));
				object.setSenderId(cursor.getInt(cursor.getColumnIndex("senderId")));
				object.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
				// The images column holds the JSON written by fieldMapperallBack; Gson returns
				// null for a null string, so such a row gets a null image list.
				String imagesStr = cursor.getString(cursor.getColumnIndex("images"));
				try {
					List<Image> images = gson.fromJson(imagesStr, mImageListType);
					object.setImages(images);
				} catch (Exception e) {
					// When the JSON fails to parse, the error is printed and the post is still
					// added with its images left unset.
					e.printStackTrace();
				}
				result.add(object);
			}
			return result;
		}
	};
	
	private DBManager.IFieldMapperCallBack<HomeSchoolCircle> fieldMapperallBack = new DBManager.IFieldMapperCallBack<HomeSchoolCircle>() {

		@Override
		public ContentValues fieldMapper(HomeSchoolCircle object) {
			ContentValues result = new ContentValues();
			result.put("userId", object.getUserId());
			result.put("userType", object.getUserType());
			result.put("id", object.getId());
			result.put("type", object.getType());
			result.put("dateTime", object.getDateTime());
			result.put("goodCount", object.getGoodCount());
			result.put("commentCount", object.getCommentCount());
			result.put("content", object.getContent());
			result.put("name", object.getName());
			result.put("avatarThumb", object.getAvatarThumb());
			result.put("isPraise", object.getIsPraise());
			result.put("senderId", object.getSenderId());
			result.put("senderType", object.getSenderType());
			// Gson writes a null image list as the text "null"; if serialization throws, the
			// images column is left out of the values instead.
			String images  = null;
			try {
				images = gson.toJson(object.getImages());
				result.put("images", images);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result;
		}
	};
	
	private DBManager.IResultMapperCallBack<HomeSchoolCircleDraft> draftResultMapper = new DBManager.IResultMapperCallBack<HomeSchoolCircleDraft>() {

		@Override
		public List<HomeSchoolCircleDraft> resultMapper(Cursor cursor) {
			List<HomeSchoolCircleDraft> result = new ArrayList<HomeSchoolCircleDraft>();
			while (cursor.moveToNext()) {
				// The draft mapper reads the capital-I Id column, unlike the post mapper's
				// lowercase id.
				HomeSchoolCircleDraft msg = new HomeSchoolCircleDraft();
				msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				msg.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				msg.setcreated(cursor.getString(cursor.getColumnIndex("created")));
				msg.setmsgtype(cursor.getInt(cursor.getColumnIndex("msgtype")));
				msg.settext(cursor.getString(cursor.getColumnIndex("text")));
				msg.seturl(cursor.getString(cursor.getColumnIndex("url")));
				result.add(msg);
			}
			return result;
		}
	};
	
	private DBManager.IFieldMapperCallBack<HomeSchoolCircleDraft> draftFieldMappeRallBack = new DBManager.IFieldMapperCallBack<HomeSchoolCircleDraft>() {

		@Override
		public ContentValues fieldMapper(HomeSchoolCircleDraft msg) {
			// Keys here must match those draftResultMapper reads, so a saved draft reads back with
			// the same text, url and msgtype.
			ContentValues result = new ContentValues();
			result.put("userId", msg.getUserId());
			result.put("userType", msg.getUserType());
			result.put("Id", msg.getId());
			result.put("created", msg.getcreated());
			result.put("msgtype", msg.getmsgtype());
			result.put("text", msg.gettext());
			result.put("url", msg.geturl());
			return result;
		}
	};

}
