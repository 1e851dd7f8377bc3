/*
 * Maps rows of the suggestions table to Suggestions objects and back, through two callbacks handed
 * to the shared DBManager. The result mapper turns cursor rows into beans, and the field mapper
 * turns a bean into ContentValues. Both store the audio field as a Gson JSON string. Writes and
 * reads are keyed by the userId and userType that callers pass, and reads come back a page at a
 * time, newest dateTime first.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.Suggestions;
import cn.teltaren.xxt.manager.DBManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsDao {

    private Context mContext;
    private DBManager dbManager;
    /**
     * Shared by both mappers and assigned in the constructor. The mappers are built as field
     * initializers before the constructor body runs, but they only touch it when called, which is
     * after construction.
     */
    private Gson gson;


    private DBManager.IResultMapperCallBack<Suggestions> ResultMapper = new DBManager.IResultMapperCallBack<Suggestions>() {
        @Override
        public List<Suggestions> resultMapper(Cursor resultCursor) {
            List<Suggestions> list = new ArrayList<Suggestions>();
            // Walks every remaining row from the cursor's current position, so an empty cursor
            // yields an empty list rather than null.
            while (resultCursor.moveToNext()) {
                Suggestions app = new Suggestions();
                app.setUserId(resultCursor.getInt(resultCursor.getColumnIndex("userId")));
                app.setUserType(resultCursor.getInt(resultCursor.getColumnIndex("userType")));
                app.setId(resultCursor.getInt(resultCursor.getColumnIndex("id")));
                app.setContent(resultCursor.getString(resultCursor.getColumnIndex("content")));
                app.setThumb(resultCursor.getString(resultCursor.getColumnIndex("thumb")));
                app.setOriginal(resultCursor.getString(resultCursor.getColumnIndex("original")));
                app.setSuggester(resultCursor.getString(resultCursor.getColumnIndex("suggester")));
                app.setAvatarThumb(resultCursor.getString(resultCursor.getColumnIndex("avatarThumb")));


                String audioStr = resultCursor.getString(resultCursor.getColumnIndex("audio"));
                try {
                    // The column holds a single serialized Audio object
                    Audio audio = gson.fromJson(audioStr, Audio.class);
                    app.setAudio(audio);
                } catch (Exception e) {
                    // A row whose audio text fails to parse is still added to the list, with its
                    // audio left unset.
                    e.printStackTrace();
                }

                app.setStatus(resultCursor.getInt(resultCursor.getColumnIndex("status")));
                app.setDateTime(resultCursor.getString(resultCursor.getColumnIndex("dateTime")));
                list.add(app);
            }
            return list;
        }
    };


    private DBManager.IFieldMapperCallBack<Suggestions> fieldMapperallBack = new DBManager.IFieldMapperCallBack<Suggestions>() {
        @Override
        public ContentValues fieldMapper(Suggestions obj) {
            ContentValues value = new ContentValues();
            value.put("userId", obj.getUserId());
            value.put("userType", obj.getUserType());
            value.put("id", obj.getId());
            value.put("content", obj.getContent());
            value.put("thumb", obj.getThumb());
            value.put("original", obj.getOriginal());
            value.put("suggester", obj.getSuggester());
            value.put("avatarThumb", obj.getAvatarThumb());


            // The put only runs after serialization succeeds, so if toJson throws, the audio key
            // is left out of the values entirely instead of being stored as empty text.
            String audios = "";
			try {
				audios = gson.toJson(obj.getAudio());
				value.put("audio", audios);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			value.put("status", obj.getStatus());
			value.put("dateTime", obj.getDateTime());
			
            return value;
        }
    };
	
	public SuggestionsDao(Context context) {
        mContext = context;
        dbManager = DBManager.getDBManager(context);
        gson = new Gson();
    }
	

	public void insert(Suggestions obj,int userId,int userType){
        String[] key = new String[]{"id"};
        String []value = new String[]{String.valueOf(obj.getId())};
        // The id column and its value go to DBManager.insert as the key pair, alongside the userId
        // and userType passed in here.
        dbManager.insert("suggestions", obj, key, value, userId, userType, fieldMapperallBack);
    }


    /**
     * The where clause takes id from obj and userId and userType from the parameters. The
     * parameters also go to DBManager.
     */
    public void update(Suggestions obj,int userId,int userType){
        String WhereClause = "id = ? and userId = ? and userType = ?";
        String []whereArgs = new String[]{String.valueOf(obj.getId()),String.valueOf(userId),
        		String.valueOf(userType)};
        dbManager.update("suggestions", obj, userId, userType, fieldMapperallBack,WhereClause, whereArgs);
    }

    /**
     * Inserts the items one by one in list order, each through the single-object insert with the
     * same user pair.
     */
    public void insert(List<Suggestions> list,int userId,int userType){
        for (Suggestions obj : list) {
            insert(obj,userId,userType);
        }
    }
	
	public List<Suggestions> queryByPage(int index, int pageSize,int userId,int userType){
        // Pages are zero-based. For example, index 2 with pageSize 10 gives offset 20 and limit
        // 10, which returns rows 21 to 30 of this user's suggestions, newest first.
        String sql = "select * from suggestions where userId = ? and userType = ? order by dateTime desc limit ?,?";
        String []args = new String[]{String.valueOf(userId),String.valueOf(userType),
        		String.valueOf(index * pageSize),String.valueOf(pageSize)};
        List<Suggestions> list = dbManager.rawQuery(sql, args, ResultMapper);
        return list;
    }

    public int queryCount(int userId,int userType){
        // DBManager counts the rows for the same userId and userType pair that the paged query
        // filters on.
        return dbManager.queryCount("suggestions", userId, userType);
    }
	
}
