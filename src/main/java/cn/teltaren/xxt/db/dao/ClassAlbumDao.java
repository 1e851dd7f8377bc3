/*
 * Stores class albums and their photos in two tables, ClassAlbumList and ClassPictruesList, and
 * scopes every row by a userId and userType pair. Each query, update and delete filters on that
 * pair. Two field mappers turn a bean into ContentValues for DBManager's insert and update, and
 * two result mappers turn a cursor back into beans. Reading albums is nested: the album mapper
 * runs a second query for each row through queryClassPictruesList, so each returned album already
 * carries its photos, newest first. Deleting an album leaves its photo rows to deletePictrue or
 * deleteAll.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ClassAlbumDao {
	/**
	 * All SQL in this class goes through this manager, which is taken from DBManager.getDBManager
	 * with the constructor's context.
	 */
	private DBManager dbManager;
	private Context mContext;
	
	public ClassAlbumDao(Context context) {
		this.mContext = context;
		this.dbManager = DBManager.getDBManager(context);
	}
	
	/**
	 * Reads rows from the cursor's current position to the end, one ClassAlbum per row. Every
	 * column named below must be in the result, which the select * queries on ClassAlbumList
	 * supply.
	 */
	private DBManager.IResultMapperCallBack<ClassAlbum> classAlbumResultMapper =
			new DBManager.IResultMapperCallBack<ClassAlbum>() {
		@Override
		public List<ClassAlbum> resultMapper(Cursor cursor) {
			List<ClassAlbum> list = new ArrayList<ClassAlbum>();
			while (cursor.moveToNext()) {
				ClassAlbum object = new ClassAlbum();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setalbumId(cursor.getLong(cursor.getColumnIndex("albumId")));
				object.setclassId(cursor.getLong(cursor.getColumnIndex("classId")));
				object.setcomments(cursor.getInt(cursor.getColumnIndex("comments")));
				object.setcreated(cursor.getString(cursor.getColumnIndex("created")));
				object.setlikes(cursor.getInt(cursor.getColumnIndex("likes")));
				object.setname(cursor.getString(cursor.getColumnIndex("name")));
				object.setphotos(cursor.getInt(cursor.getColumnIndex("photos")));
				// Runs one extra query per album row, matching photos by this row's albumId,
				// userId and userType. A list of N albums therefore costs N+1 queries, and each
				// album's photos come back ordered by created descending.
				object.setphotoItems(queryClassPictruesList(object.getalbumId(),object.getUserId(),object.getUserType()));
				list.add(object);
			}
			return list;
		}
	};
	
	/**
	 * Walks the photo rows the same way as the album mapper, but it issues no further queries.
	 */
	private DBManager.IResultMapperCallBack<ClassPictrues> classPictruesResultMapper =
			new DBManager.IResultMapperCallBack<ClassPictrues>() {
		@Override
		public List<ClassPictrues> resultMapper(Cursor cursor) {
			List<ClassPictrues> list = new ArrayList<ClassPictrues>();
			while (cursor.moveToNext()) {
				ClassPictrues object = new ClassPictrues();
				object.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				object.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				object.setalbumId(cursor.getLong(cursor.getColumnIndex("albumId")));
				object.setcreated(cursor.getString(cursor.getColumnIndex("created")));
				object.setoriginal(cursor.getString(cursor.getColumnIndex("original")));
				object.setphotoId(cursor.getLong(cursor.getColumnIndex("photoId")));
				object.setthumb(cursor.getString(cursor.getColumnIndex("thumb")));
				list.add(object);
			}
			return list;
		}
	};
	
	/**
	 * The bean's own userId and userType go into the values, while DBManager's insert and update
	 * also receive the scope arguments separately. photoItems is not written here, because photos
	 * live only in ClassPictruesList.
	 */
	private DBManager.IFieldMapperCallBack<ClassAlbum> classAlbumfieldMapperallBack =
			new DBManager.IFieldMapperCallBack<ClassAlbum>() {
		@Override
		public ContentValues fieldMapper(ClassAlbum object) {
			ContentValues values = new ContentValues();
			values.put("userId",object.getUserId());
			values.put("userType",object.getUserType());
			values.put("albumId",object.getalbumId());
			values.put("classId",object.getclassId());
			values.put("comments",object.getcomments());
			values.put("created",object.getcreated());
			values.put("likes",object.getlikes());
			values.put("name",object.getname());
			values.put("photos",object.getphotos());
			return values;
		}
	};
	
	private DBManager.IFieldMapperCallBack<ClassPictrues> classPictruesfieldMapperallBack =
			new DBManager.IFieldMapperCallBack<ClassPictrues>() {
		@Override
		public ContentValues fieldMapper(ClassPictrues object) {
			ContentValues values = new ContentValues();
			values.put("userId",object.getUserId());
			values.put("userType",object.getUserType());
			values.put("albumId",object.getalbumId());
			values.put("created",object.getcreated());
			values.put("original",object.getoriginal());
			values.put("photoId",object.getphotoId());
			values.put("thumb",object.getthumb());
			return values;
		}
	};

	/**
	 * Passes albumId as the single key column, with its value as text, to DBManager.insert along
	 * with the user scope and the album field mapper. For example, album 42 gives key {"albumId"}
	 * and value {"42"}.
	 */
	public void insert(ClassAlbum classAlbum ,int userId,int userType){
		String[] key = {"albumId"};
		String[] value = { String.valueOf(classAlbum.getalbumId())};
		dbManager.insert("ClassAlbumList", classAlbum,key,value,userId,userType,classAlbumfieldMapperallBack);
	}
	
	/**
	 * Has the same shape as the album insert, but is keyed on photoId and writes to
	 * ClassPictruesList.
	 */
	public void insert(ClassPictrues classPictrues ,int userId,int userType){
		String[] key = {"photoId"};
		String[] value = { String.valueOf(classPictrues.getphotoId())};
		dbManager.insert("ClassPictruesList", classPictrues,key,value,userId,userType,classPictruesfieldMapperallBack);
	}
	
	/**
	 * Inserts one album at a time in list order; an empty list writes nothing.
	 */
	public void insertClassAlbum(List<ClassAlbum> list,int userId,int userType){
		for(ClassAlbum classAlbum :list){
			insert(classAlbum, userId, userType);
		}
	}
	
	/**
	 * Inserts photos one by one in list order, each keyed by its own photoId.
	 */
	public void insertClassPictrues(List<ClassPictrues> list,int userId,int userType){
		for(ClassPictrues classPictrues :list){
			insert(classPictrues, userId, userType);
		}
	}
	
	/**
	 * The where clause uses the userId and userType arguments, the same values DBManager writes
	 * into the row.
	 */
	public void update(ClassAlbum object ,int userId,int userType){
		String WhereClause="albumId = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(object.getalbumId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("ClassAlbumList",object, userId, userType, classAlbumfieldMapperallBack, WhereClause, whereArgs);
	}
	
	public void update(ClassPictrues object ,int userId,int userType){
		String WhereClause="photoId = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(object.getphotoId()),String.valueOf(userId),String.valueOf(userType)};
		dbManager.update("ClassPictruesList",object, userId, userType, classPictruesfieldMapperallBack, WhereClause, whereArgs);
	}
	
	/**
	 * Returns albums in no particular order, unlike the search overload; the mapper fills each
	 * album's photoItems.
	 */
	public List<ClassAlbum> queryClassAlbumList(int userId,int userType){
		String sql = "select * from ClassAlbumList where userId = ? and userType = ? ";
		String[] whereArgs ={String.valueOf(userId),String.valueOf(userType)};
		return dbManager.rawQuery(sql, whereArgs, classAlbumResultMapper);
	}
	
	public List<ClassAlbum> queryClassAlbumList(String searchtext,int userId,int userType){
		String sql = "select * from ClassAlbumList where userId = ? and userType = ? and name like ? order by created desc";
		// The search text is wrapped in % on both sides, so "art" becomes "%art%" and matches any
		// name that contains it. A null searchtext becomes "%null%" through Java string
		// concatenation, and a % or _ inside the text acts as a LIKE wildcard.
		String[] whereArgs ={String.valueOf(userId),String.valueOf(userType),"%" + searchtext + "%"};
		return dbManager.rawQuery(sql, whereArgs, classAlbumResultMapper);
	}
	
	public List<ClassPictrues> queryClassPictruesList(long albumId,int userId,int userType){
		String sql = "select * from ClassPictruesList where albumId = ? and userId = ? and userType = ? order by created desc ";
		String[] whereArgs ={String.valueOf(albumId),String.valueOf(userId),String.valueOf(userType)};
		return dbManager.rawQuery(sql, whereArgs, classPictruesResultMapper);
	}
	
	/**
	 * Returns the first match, which is the newest under the created desc order. Returns null when
	 * DBManager gives back null or no rows.
	 */
	public ClassPictrues queryClassPictrue(long albumId, long photoId,int userId,int userType){
		String sql = "select * from ClassPictruesList where albumId = ? and photoId = ? and userId = ? and userType = ? order by created desc ";
		String[] whereArgs ={String.valueOf(albumId),String.valueOf(photoId),String.valueOf(userId),String.valueOf(userType)};
		List<ClassPictrues> list = dbManager.rawQuery(sql, whereArgs, classPictruesResultMapper);
		if (list == null || list.size() == 0)return null;
		return list.get(0);
	}
	
	
	/**
	 * Passes tablename straight through, so callers choose ClassAlbumList or ClassPictruesList.
	 */
	public int queryCount(String tablename,int userId,int userType){
		return dbManager.queryCount(tablename, userId, userType);
	}
	
	/**
	 * Clears every row of the given table for this user scope only. Call it once for each table to
	 * clear both albums and photos.
	 */
	public void deleteAll(String tablename,int userId,int userType){
		String WhereClause="userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete(tablename, WhereClause, whereArgs);
	}
	
	/**
	 * Removes only the album row; its photo rows in ClassPictruesList stay until deletePictrue or
	 * deleteAll removes them.
	 */
	public void deleteAlbum(long albumId,int userId,int userType){
		String WhereClause="albumId = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(albumId),String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("ClassAlbumList", WhereClause, whereArgs);
	}
	
	/**
	 * Matches by photoId within the user scope, not by album.
	 */
	public void deletePictrue(long photoId,int userId,int userType){
		String WhereClause="photoId = ? and userId = ? and userType = ?";
		String[] whereArgs = {String.valueOf(photoId),String.valueOf(userId),String.valueOf(userType)};
		dbManager.delete("ClassPictruesList", WhereClause, whereArgs);
	}
	
	
	
}
