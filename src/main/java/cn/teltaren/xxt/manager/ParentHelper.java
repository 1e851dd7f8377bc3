/*
 * Stores per-user cached values in one SharedPreferences file: the school message time, the reply
 * refresh time and unread counts per command. init chooses the file name from the current role, so
 * it has to run before the getters and setters. Until it runs, they use the field's initial value.
 */
package cn.teltaren.xxt.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.Role;

/**
 * 家长常用数据缓存类
 *
 */
public class ParentHelper {

	/**
	 * Static, so every caller shares the file name set by the most recent init.
	 */
	private static String SCHOOL_MESSAGE_PREFRENCES = "";
	
	/**
	 * 初始化缓存数据
	 * @param mContext
	 */
	public static void init(Context mContext){
		AppContext app = (AppContext) mContext.getApplicationContext();
		Role role = app.getCurrentRole();
		if(role != null){
			int userId = role.getUserId();
			int userType = role.getUserType();
			// For example, user 42 with type 1 gives "42_1_schoolMessageSharedPrefrences", so each
			// role gets its own file.
			String key = String.valueOf(userId)+"_"+String.valueOf(userType);
			SCHOOL_MESSAGE_PREFRENCES = key + "_" + "schoolMessageSharedPrefrences";
		}else{
			// With no current role, all users share one unprefixed file name.
			SCHOOL_MESSAGE_PREFRENCES = "schoolMessageSharedPrefrences";
		}
	}
	/**
	 * 获取本地缓存时间
	 * @param context
	 * @return
	 */
	public static String getSchoolMessageDateTime(Context context) {
    	SharedPreferences schoolMessageDateTime = context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);
	    // Returns null when no time has been stored yet.
	    return schoolMessageDateTime.getString("schoolMessageDateTime", null);
	}
	/**
	 * 设置本地缓存时间
	 * @param context
	 * @param schoolMessageDateTime
	 */
	public static void setSchoolMessageDateTime(Context context, String schoolMessageDateTime) {
		SharedPreferences preferences= context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
			editor.putString("schoolMessageDateTime", schoolMessageDateTime);
			// commit writes synchronously on the calling thread.
			editor.commit();
	}
    /**
	 * 获取互动回复最后刷新时间
	 * @param context
	 * @return
	 */
	public static String getAskReplyLastUpdateTime(Context context) {
    	SharedPreferences schoolMessageDateTime = context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);
	    return schoolMessageDateTime.getString("AskReplyLastUpdateTime", null);
	}
	/**
	 * 设置互动回复最后刷新时间
	 * @param context
	 * @param lastUpdateTime
	 */
	public static void setAskReplyLastUpdateTime(Context context, String lastUpdateTime) {
		SharedPreferences preferences= context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
			editor.putString("AskReplyLastUpdateTime", lastUpdateTime);
			editor.commit();
	}
    
    /**
	 * 获取指定命令类型的未读消息数
	 * @param context
	 * @param cmd
	 * @return
	 */
	public static int getMsgUnReadNumByCmd(Context context, String cmd) {
		SharedPreferences preferences= context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);
		// The key is "MsgCmd" plus cmd, so cmd "5" reads "MsgCmd5". It returns 0 when nothing is
		// stored.
		int headNum = preferences.getInt("MsgCmd" + cmd, 0);
		return headNum;
	}
	/**
	 * 设置指定命令的未读消息数
	 * @param context
	 * @param cmd
	 * @param msgCount
	 */
	public static void setMsgUnReadNumByCmd(Context context, String cmd, int msgCount) {
		SharedPreferences preferences= context.getSharedPreferences(SCHOOL_MESSAGE_PREFRENCES, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("MsgCmd" +cmd, msgCount);
		editor.commit();
	}
}
