/*
 * Keeps push and transfer settings per userId and userType pair in the UserSetting table,
 * converting between cursor rows, UserSetting beans and ContentValues through two callbacks given
 * to DBManager. Reads return the first matching row, or a fresh bean of default values when none
 * exists. Updates and deletes match on the user pair alone, because the mappers carry no id
 * column.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.UserSetting;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public class UserSettingDao {
	
	private Context mContext;
    private DBManager dbManager;


    private DBManager.IResultMapperCallBack<UserSetting> ResultMapper = new DBManager.IResultMapperCallBack<UserSetting>() {
        @Override
        public List<UserSetting> resultMapper(Cursor resultCursor) {
            List<UserSetting> list = new ArrayList<UserSetting>();
            // Reads every row from the current cursor position. The column names must match those
            // written by the field mapper below.
            while (resultCursor.moveToNext()) {
                UserSetting app = new UserSetting();
                app.setUserId(resultCursor.getInt(resultCursor.getColumnIndex("userId")));
                app.setUserType(resultCursor.getInt(resultCursor.getColumnIndex("userType")));
                app.setpushChatmessage(resultCursor.getInt(resultCursor.getColumnIndex("pushChatmessage")));
                app.setpushClassalbumcomment(resultCursor.getInt(resultCursor.getColumnIndex("pushClassalbumcomment")));
                app.setpushHomeschoolcomment(resultCursor.getInt(resultCursor.getColumnIndex("pushHomeschoolcomment")));
                app.setpushStarttimehour(resultCursor.getInt(resultCursor.getColumnIndex("pushStarttimehour")));
                app.setpushStarttimeminute(resultCursor.getInt(resultCursor.getColumnIndex("pushStarttimeminute")));
                app.setpushEndtimehour(resultCursor.getInt(resultCursor.getColumnIndex("pushEndtimehour")));
                app.setpushEndtimeminute(resultCursor.getInt(resultCursor.getColumnIndex("pushEndtimeminute")));
                app.setpushDisturb(resultCursor.getInt(resultCursor.getColumnIndex("pushDisturb")));
                app.setuploadmode(resultCursor.getInt(resultCursor.getColumnIndex("uploadmode")));
                app.setdownloadmode(resultCursor.getInt(resultCursor.getColumnIndex("downloadmode")));
                list.add(app);
            }
            return list;
        }
    };


    private DBManager.IFieldMapperCallBack<UserSetting> fieldMapperallBack = new DBManager.IFieldMapperCallBack<UserSetting>() {
        @Override
        public ContentValues fieldMapper(UserSetting obj) {
            // Writes the same twelve columns that the result mapper reads, so every field written
            // here is read back by queries.
            ContentValues value = new ContentValues();
            value.put("userId", obj.getUserId());
            value.put("userType", obj.getUserType());
            value.put("pushChatmessage", obj.getpushChatmessage());
            value.put("pushClassalbumcomment", obj.getpushClassalbumcomment());
            value.put("pushDisturb", obj.getpushDisturb());
            value.put("pushEndtimehour", obj.getpushEndtimehour());
            value.put("pushEndtimeminute", obj.getpushEndtimeminute());
            value.put("pushHomeschoolcomment", obj.getpushHomeschoolcomment());
            value.put("pushStarttimehour", obj.getpushStarttimehour());
            value.put("pushStarttimeminute", obj.getpushStarttimeminute());
            value.put("uploadmode", obj.getuploadmode());
            value.put("downloadmode", obj.getdownloadmode());
            
            return value;
        }
    };
	
	public UserSettingDao(Context context) {
        mContext = context;
        dbManager = DBManager.getDBManager(context);
    }
	

	public void insert(UserSetting obj,int userId,int userType){
        // Unlike the suggestions insert, no key columns or values are passed, so DBManager gets
        // only the userId and userType pair besides the bean.
        String[] key = new String[]{};
        String []value = new String[]{};
        dbManager.insert("UserSetting", obj, key, value, userId, userType, fieldMapperallBack);
    }


    /**
     * The match uses the userId and userType parameters, which are also passed through to
     * DBManager.
     */
    public void update(UserSetting obj,int userId,int userType){
        // The clause has no id, so every row of this user pair receives the same values.
        String WhereClause = "userId = ? and userType = ?";
        String []whereArgs = new String[]{String.valueOf(userId),
        		String.valueOf(userType)};
        dbManager.update("UserSetting", obj, userId, userType, fieldMapperallBack,WhereClause, whereArgs);
    }
    
    public UserSetting queryUserSetting(int userId,int userType){
        String sql = "select * from UserSetting where userId = ? and userType = ?";
        String []args = new String[]{String.valueOf(userId),String.valueOf(userType)};
        List<UserSetting> list = dbManager.rawQuery(sql, args, ResultMapper);
        // If several rows exist, only the first is used. If there are none, the defaults are
        // returned without being saved, so they reach the table only through a later insert.
        return list.size() > 0 ? list.get(0) : getDefaultObject();
    }
    
    
    /**
     * 获取默认值
     */
    private UserSetting getDefaultObject(){
    	// The bean's own userId and userType are left unset. The defaults are 1 for all three push
    	// flags, pushDisturb 0, a start time of 23:00, an end time of 08:00, and 1 for both
    	// transfer modes.
    	UserSetting obj = new UserSetting();
    	obj.setpushHomeschoolcomment(1);
    	obj.setpushChatmessage(1);
    	obj.setpushClassalbumcomment(1);
    	obj.setpushDisturb(0);
    	obj.setpushEndtimehour(8);
    	obj.setpushEndtimeminute(0);
    	obj.setpushStarttimehour(23);
    	obj.setpushStarttimeminute(0);
    	obj.setuploadmode(1);
    	obj.setdownloadmode(1);
    	return obj;
    }

    public int queryCount(int userId,int userType){
        // Counts the rows for the user pair. When this is 0, queryUserSetting falls back to the
        // defaults.
        return dbManager.queryCount("UserSetting", userId, userType);
    }
    
    public void deleteAll(int userId,int userType){
        String WhereClause = "userId = ? and userType = ?";
        String []whereArgs = new String[]{String.valueOf(userId),String.valueOf(userType)};
        // Removes every row of the user pair, after which queryUserSetting returns the defaults
        // again.
        dbManager.delete("UserSetting", WhereClause, whereArgs);
    }

}
