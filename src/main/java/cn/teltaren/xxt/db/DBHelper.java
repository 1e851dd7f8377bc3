/*
 * Opens the app's SQLCipher database file at schema version 700 and hands out one cached helper
 * through getInstance. For a file with no schema yet, onCreate builds the tables in one
 * transaction, then deletes a separately named database file at a fixed path and clears the
 * SP_NEWMESSAGE preference. For an older file, onUpgrade runs chained migration blocks in their
 * own transaction, clears saved login keys through reLogin, and then calls onCreate so tables the
 * old file lacks get added. Most tables are keyed first by userId and userType, or BELONG_USER_ID
 * and ACCOUNT_TYPE, so several accounts share one file.
 */
package cn.teltaren.xxt.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.teltaren.xxt.config.MyConstants;
import cn.teltaren.xxt.db.bean.Answers;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The SQLiteOpenHelper base from SQLCipher reads the file's stored version when the database is
 * first opened. It calls onCreate for a new file, or onUpgrade when the stored version is below
 * the one given to the constructor.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    /**
     * Schema version numbers run 100 apart; only 700 goes to the base constructor as the current
     * version, and onUpgrade switches on the lower values. A file already at 700 has no case of
     * its own, so raising the version also needs a block for 700, or such files get only
     * onCreate's new tables.
     */
    private static final int DATABASE_VERSION_1_0_0 = 100;
    private static final int DATABASE_VERSION_1_0_1 = 200;
    private static final int DATABASE_VERSION_1_0_2 = 300;
    private static final int DATABASE_VERSION_1_0_3 = 400;
    private static final int DATABASE_VERSION_1_0_4 = 500;
    private static final int DATABASE_VERSION_1_5_0 = 600;
    private static final int DATABASE_VERSION_2_0_5 = 700;

    /**
     * Context used for preference access in onCreate and reLogin; since getInstance stores the
     * helper in a static field, the context given to the first call stays referenced for as long
     * as that field holds the helper.
     */
    private Context mContext;
    private static DBHelper mdbHelper;
    
    /**
     * Public and not final: the constructor reads it once, so a new value only affects helpers
     * built afterwards, including the first getInstance call if it is set before that call;
     * onUpgrade also prints it in its log lines.
     */
    public static String databaseName = "teltaren_encrypt.db";

    /**
     * Passes no cursor factory and version 700; the base class defers opening the file, so
     * onCreate and onUpgrade run on the first database request, not here.
     */
    public DBHelper(Context context) {
        super(context, databaseName, null, DATABASE_VERSION_2_0_5);
        mContext = context;
    }
    
    /**
     * Builds the helper lazily on the first call and returns that same object afterwards. The
     * context passed to later calls is ignored, so getInstance(a) followed by getInstance(b)
     * yields a helper still bound to a.
     */
    public static DBHelper getInstance(Context context){
        if(mdbHelper == null){
        	mdbHelper = new DBHelper(context);
        }
        return mdbHelper;
    }

    /**
     * Runs both for a new file and at the end of every onUpgrade, so each step must tolerate an
     * existing schema: the create statements use if not exists, and the file deletion and
     * preference removal repeat on every upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One transaction covers every create statement, so a failure in any of them leaves no
        // partial schema behind.
        db.beginTransaction();
        
        // With if not exists, an existing table is left as it is, including any columns it lacks;
        // only the ALTER statements in onUpgrade add columns to old tables. Because keys begin
        // with the account columns, the same item id can be stored once per account. MAGAZINEMENU
        // and MAGAZINECHAPTERITEM declare no key, so inserting the same values twice makes
        // duplicate rows. By SQLite's affinity rules, columns declared long get numeric affinity
        // and varchar columns get text affinity.
        try {
            //广告列表
            db.execSQL("create table if not exists  ADList" +
                    "(" +
                    "userId  integer," +
                    "userType  integer," +
                    "id varchar, " +
                    "name varchar, " +
                    "orderNum integer, " +
                    "type integer, " +
                    "original varchar, " +
                    "thumb varchar, " +
                    "url varchar, " +
                    "status integer, " +
                    "primary key(userId,userType,id));");
            
            //问答列表
            db.execSQL(AskReplyListItem.CREATE_TABLE_SQL);

            //我的回答
            db.execSQL(Answers.CREATE_TABLE_SQL);

            //会话列表
            db.execSQL("create table if not exists  message" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "msgId varchar," +
                    "senderId integer," +
                    "senderType integer," +
                    "senderName varchar," +
                    "avatar varchar," +
                    "avatarThumb varchar," +
                    "content varchar," +
                    "messageType integer," +
                    "images varchar," +
                    "audios varchar," +
                    "pubMsg varchar," +
                    "dateTime varchar," +
                    "groupId integer," +
                    "receiverId integer," +
                    "receiverType integer," +
                    "receiverName varchar," +
                    "chatId varchar," +
                    "chatAvatarThumb varchar, " +
                    "sortGist long, " +
                    "isReaded integer, " +
                    "primary key(userId,userType,msgId));");
            
            //会话草稿箱
            db.execSQL("create table if not exists  ChatMessageDraft" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "chatId varchar, " +
                    "text varchar, " +
                    "url varchar, " +
                    "msgtype integer, " +
                    "created varchar, " +
                    "primary key(userId,userType,chatId));");

            //班级相册列表
            db.execSQL("create table if not exists  ClassAlbumList" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "albumId long, " +
                    "classId long, " +
                    "name varchar, " +
                    "photos integer, " +
                    "comments integer, " +
                    "likes integer, " +
                    "created varchar, " +
                    "primary key(userId,userType,albumId));");
            
            //班级相册图片列表
            db.execSQL("create table if not exists  ClassPictruesList" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "photoId long, " +
                    "albumId long, " +
                    "original varchar, " +
                    "thumb varchar, " +
                    "created varchar, " +
                    "primary key(userId,userType,photoId));");
            
            //班级
            db.execSQL("create table if not exists  class" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id integer," +
                    "name varchar," +
                    "primary key(userId,userType,id));");
            //联系人
            db.execSQL("create table if not exists contact" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "contactId integer," +
                    "contactName varchar," +
                    "contactType integer," +
                    "avatar varchar," +
                    "avatarThumb varchar," +
                    "remarks varchar," +
                    "phone varchar," +
                    "messageEnable integer," +
                    "dialReq varchar," +
                    "groupId varchar," +
                    "groupName varchar," +
                    "groupType integer," +
                    "number integer," +
                    "primary key(userId,userType,contactId,contactType));");
            //联系人组
            db.execSQL("create table if not exists contactGroup" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "groupId varchar," +
                    "groupName varchar," +
                    "groupType integer," +
                    "contactAmount integer," +
                    "number integer," +
                    "primary key(userId,userType,groupId));");
            //年级
            db.execSQL(Grade.CREATE_TABLE_SQL);
            //群列表
            db.execSQL("create table if not exists  GroupList" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id integer," +
                    "name varchar," +
                    "creatorId long," +
                    "creatorType integer," +
                    "original varchar," +
                    "thumb varchar," +
                    "status integer," +
                    "primary key(userId,userType,id));");
            //家校圈
            db.execSQL("create table if not exists  homeSchoolCircle" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id integer," +
                    "type integer," +
                    "senderId integer," +
                    "senderType integer," +
                    "dateTime varchar," +
                    "goodCount integer," +
                    "commentCount integer," +
                    "content varchar," +
                    "name varchar," +
                    "avatarThumb varchar," +
                    "images varchar," +
                    "audios varchar," +
                    "isPraise integer," +
                    "primary key(userId,userType,id,type));");
            //家校圈草稿
            db.execSQL("create table if not exists  HomeSchoolCircleDraft" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "Id integer, " +
                    "text varchar, " +
                    "url varchar, " +
                    "msgtype integer, " +
                    "created varchar, " +
                    "primary key(userId,userType,Id));");
            //家校圈回复列表
            db.execSQL("create table if not exists  homeSchoolCircleReply" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id integer," +
                    "parentId integer," +
                    "name varchar," +
                    "content varchar," +
                    "avatarThumb varchar," +
                    "dateTime varchar," +
                    "primary key(userId,userType,id));");
            //家校圈我的消息列表
            db.execSQL("create table if not exists  homeSchoolCircleMyMessage" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "dynamicId integer," +
                    "id integer," +
                    "type integer," +
                    "isRead integer," +
                    "name varchar," +
                    "content varchar," +
                    "avatarThumb varchar," +
                    "dateTime varchar," +
                    "primary key(userId,userType,id));");
            //作业列表
            db.execSQL("create table if not exists  homework" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "homeworkId integer," +
                    "subject varchar," +
                    "classId integer," +
                    "className varchar," +
                    "title varchar," +
                    "content varchar," +
                    "thumb varchar," +
                    "original varchar," +
                    "dateTime varchar," +
                    "finishDateTime varchar," +
                    "primary key(userId,userType,homeworkId));");
            //发送成功列表
            db.execSQL("create table if not exists  messagehistory" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "msgId integer," +
                    "receiver varchar," +
                    "receiverCount integer," +
                    "content varchar," +
                    "images varchar," +
                    "audios varchar," +
                    "dateTime varchar," +
                    "type integer," +
                    "primary key(userId,userType,msgId,type));");
            //通知列表
            db.execSQL("create table if not exists notice" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id integer," +
                    "senderId integer," +
                    "senderName varchar," +
                    "title varchar," +
                    "content varchar," +
                    "original varchar," +
                    "thumb varchar," +
                    "type integer," +
                    "startDate varchar," +
                    "endDate varchar," +
                    "dateTime varchar," +
                    "primary key(userId,userType,id));");
            
            //学习情况列表
            db.execSQL("create table if not exists  StudyList" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id varchar, " +
                    "name varchar, " +
                    "desc varchar, " +
                    "original varchar, " +
                    "thumb varchar, " +
                    "type integer, " +
                    "orderNum integer, " +
                    "status integer, " +
                    "primary key(userId,userType,id));");
            
            //公共号消息列表
            db.execSQL("create table if not exists  PublicMessage" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "pid integer," +
                    "name varchar," +
                    "content varchar," +
                    "imgUrl varchar," +
                    "dt varchar, " +
                    "num integer, " +
                    "primary key(userId,userType,pid));");
            
            //公众号子项
            db.execSQL(
            		"create table if not exists  PublicMessageList" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"groupId long, " +
            		"pid integer, " +
            		"msgType integer, " +
            		"createDt varchar," +
            		"primary key(userId,userType,groupId));");
            
            //公众号子列表
            db.execSQL(
            		"create table if not exists  PublicMessageListItem" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"msgId integer," +
            		"title varchar," +
            		"summary varchar," +
            		"url varchar," +
            		"imgUrl varchar," +
            		"groupId long," +
            		"primary key(userId,userType,msgId));");
            
            //角色
            db.execSQL(
            		"create table if not exists role" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"account varchar," +
            		"userName varchar," +
            		"avatar varchar," +
            		"avatarThumb varchar," +
            		"schoolName varchar," +
            		"phone varchar," +
            		"schoolId integer," +
            		"classId integer," +
            		"className varchar," +
            		"roleCode varchar," +
            		"areaAbb integer," +
            		"extendPageURL varchar," +
            		"ctdEnable integer," +
            		"primary key(userId,userType));");
            
            //短信模板
            db.execSQL(
            		"create table if not exists SMSTemplate" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"id integer," +
            		"content varchar," +
            		"type integer," +
            		"templateUseNum integer," +
            		"primary key(userId,userType,id));");
            
            //短信模板分类
            db.execSQL(
            		"create table if not exists  SMSTemplateTitle" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"type integer," +
            		"name varchar," +
            		"primary key(userId,userType,type));");
            
            //学生信息
            db.execSQL(
            		Student.CREATE_TABLE_SQL);
            
            //学科
            db.execSQL(
            		"create table if not exists  subject" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"id integer," +
            		"name varchar," +
            		"iconUrl varchar," +
            		"primary key(userId,userType,id));");
            
            //设置
            db.execSQL(
            		"create table if not exists  UserSetting" +
            		"(" +
            		"userId integer," +
            		"userType integer," +
            		"pushHomeschoolcomment integer," +
            		"pushChatmessage integer," +
            		"pushClassalbumcomment integer," +
            		"pushDisturb integer," +
            		"pushStarttimehour integer," +
            		"pushStarttimeminute integer," +
            		"pushEndtimehour integer," +
            		"pushEndtimeminute integer," +
            		"uploadmode integer," +
            		"downloadmode integer," +
            		"primary key(userId,userType));");
            
            
            //杂志
            db.execSQL(
            		"CREATE TABLE IF NOT EXISTS [MAGAZINE] ( [NAME] TEXT, " +
            		" [POST_ID] INTEGER , [CATEGORY] TEXT , [COVER_THUMB] TEXT , " +
            		"[COVER_ORIGINAL] TEXT , [POSTNUMBER] INTEGER, [POSTDATE] TEXT , " +
            		"[STATUS] INTEGER , [READ_NUMBER] INTEGER , [BELONG_USER_ID] INTEGER NOT NULL , " +
            		"[ACCOUNT_TYPE] INTEGER NOT NULL ," +
            		"CONSTRAINT PK PRIMARY KEY ([BELONG_USER_ID],[ACCOUNT_TYPE],[POST_ID]));");
            //杂志章节
            db.execSQL(
            		"CREATE TABLE IF NOT EXISTS [MAGAZINEMENU] ( [POST_ID] INTEGER , [DIRECTORY_ID] INTEGER , " +
            		"[DIRECTORY_LOGO] TEXT , [DIRECTORY_NAME] TEXT , [BELONG_USER_ID] INTEGER NOT NULL , " +
            		"[ACCOUNT_TYPE] INTEGER NOT NULL );");
            //杂志子项
            db.execSQL("CREATE TABLE IF NOT EXISTS [MAGAZINECHAPTERITEM] ( [POST_ID] INTEGER , " +
            		"[DIRECTORY_ID] INTEGER , [CHAPTER_ID] INTEGER , [CATEGORY] TEXT , [TITLE] TEXT , " +
            		"[HEAD_IMAGE] TEXT , [IS_HEAD] INTEGER , [BELONG_USER_ID] INTEGER NOT NULL , " +
            		"[ACCOUNT_TYPE] INTEGER NOT NULL );");
            //缓存
            db.execSQL("CREATE TABLE IF NOT EXISTS [GLOBAL] ( [KEY] TEXT NOT NULL, " +
            		" [VALUE] TEXT , [BELONG_USER_ID] INTEGER NOT NULL , [ACCOUNT_TYPE] INTEGER" +
            		" NOT NULL " +
            		", CONSTRAINT PK PRIMARY KEY ([KEY],[BELONG_USER_ID],[ACCOUNT_TYPE]));");
            
            /********************** 公众号分割线------***********************************/
        	
            /**
             * 公众号回复表，存放用户发送的回复
             */
            db.execSQL("create table if not exists  PublicMessageReply" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "replyId integer," +
                    "lastGroupId long, " +
                    "pid integer, " +
                    "replyType integer, " +
                    "avatar varchar,"+
                    "content varchar," +
                    "createDt varchar," +
                    "primary key(userId,userType,replyId));");
        	/********************** 邮件箱分割线------***********************************/
            db.execSQL("create table if not exists  MailBoxReplyList" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id varchar, " +
                    "msgId integer, " +
                    "content varchar, " +
                    "dateTime varchar," +
                    "sending integer," +
                    "sendFailed integer," +
                    "notSend integer," +
                    "primary key(userId,userType,id));");
            // MailBox and MailBoxReplyList are keyed by the text id, with msgId as an ordinary
            // column, so several rows for one account may carry the same msgId.
            db.execSQL("create table if not exists  MailBox" +
                    "(" +
                    "userId integer," +
                    "userType integer," +
                    "id varchar, " +
                    "status integer, " +
                    "msgId integer, " +
                    "primary key(userId,userType,id));");
            // Reached only if every execSQL above succeeded; an exception skips it, endTransaction
            // then rolls every table back, and the exception leaves onCreate before the file
            // deletion and preference removal below.
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed; it commits only when
            // setTransactionSuccessful has run.
            db.endTransaction();
        }
        
    	// Runs after the schema commit and outside the transaction; any exception from deleting
    	// the separately named file at this fixed path is printed and swallowed, so onCreate still
    	// reaches the preference removal.
    	try {
			FileUtil.deleteFile("/data/data/cn.teltaren.xxt.guangdong/databases/teltaren.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
    
    	// Clears the SP_NEWMESSAGE entry through SharedPreferencesUtil each time onCreate runs,
    	// which includes every upgrade, so the entry under that key does not survive a schema
    	// change.
    	SharedPreferencesUtil.remove(mContext, MyConstants.SP_NEWMESSAGE);
    }
    

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Receives the stored version as oldVersion and 700 as newVersion, and logs the file name
        // and both numbers before changing anything.
        Log.i(TAG, "onUpgrade " + databaseName + "从" + oldVersion + "升级到" + newVersion);
        // Every migration block shares this one transaction, so they commit together or not at
        // all. Preferences cleared by reLogin are written at once and stay cleared even if a later
        // statement rolls the SQL back.
        db.beginTransaction();
        
        try {
	        // The blocks chain: each case falls through to every later block up to the 600 block's
	        // break, so upgrading from 400 to 700 runs the 400, 500 and 600 blocks and then
	        // onCreate. Versions 100 to 300 start at the 400 block; any other value changes nothing.
	        switch (oldVersion) {
	            case DATABASE_VERSION_1_0_0:
	            case DATABASE_VERSION_1_0_1:
	            case DATABASE_VERSION_1_0_2:
	            // These ALTER statements only suit files from this version or older, because
	            // onCreate already defines these columns. Adding a column that exists fails, which
	            // rolls back the whole switch, including the delete above.
	            case DATABASE_VERSION_1_0_3:
	            	//清空消息表中的消息
	            	db.delete("message", null, null);
	                //角色添加了联系电话字段
	                db.execSQL(DBUpdate.SQL_UPDATE_VERSION150_01);
	                //消息添加了所属群ID字段
	                db.execSQL(DBUpdate.SQL_UPDATE_VERSION150_02);
	                //消息添加了消息类型字段
	                db.execSQL(DBUpdate.SQL_UPDATE_VERSION150_03);
	              //需要重新登陆
	                reLogin();
	            // Adds the two homeSchoolCircle sender columns. Files at 400 or older also pass
	            // through here, so an upgrade from 400 calls reLogin three times, and the later
	            // calls only repeat removals of keys already gone.
	            case DATABASE_VERSION_1_0_4:
	            	//家校圈添加了发送者ID字段
	                db.execSQL(DBUpdate.SQL_UPDATE_VERSION150_04);
	            	//家校圈添加了发送者类型字段
	                db.execSQL(DBUpdate.SQL_UPDATE_VERSION150_05);
	                //需要重新登陆
	                reLogin();
	            // Last block in the chain: every listed upgrade ends here, emptying
	            // homeSchoolCircle and homeSchoolCircleReply while keeping both tables and their
	            // columns, then clearing the login keys.
	            case DATABASE_VERSION_1_5_0:
	            	//家校圈数据发生改变，删除缓存
	            	Log.i(TAG, "onUpgrade " + databaseName + "从" + oldVersion + "升级到" + newVersion + "，家校圈数据迁移，删除旧版的家校圈缓存");
		        	// The where clause 1 is true for each row, so every row is deleted, just as
		        	// with a null clause.
		        	db.delete("homeSchoolCircle", "1", null);
		        	db.delete("homeSchoolCircleReply", "1", null);
		        	//需要重新登陆
		            reLogin();
		            // Ends the fall-through, so an upgrade from 600 runs only this block before
		            // onCreate.
		            break;
	            // Even when the switch does nothing, for example with oldVersion 650, the
	            // transaction still commits and onCreate below still runs.
	            default:
	                break;
	        }
	        // Reached only when every statement in the chosen blocks succeeded. A throw skips
	        // this, the finally rolls back all blocks, and onCreate below is never called.
	        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the migration transaction has closed, in a second transaction. Because its
        // statements use if not exists, it only adds tables the old file lacks and leaves migrated
        // tables alone; it also repeats the file deletion and the SP_NEWMESSAGE removal.
        onCreate(db);
    }
    
    /**
     * Removes isAutomaticLogin, userId, userType and sessionKey from the accountSharedPrefrences
     * file and touches nothing in the database. Removing keys that are already absent has no
     * effect, so repeated calls during one upgrade do no harm.
     */
    private void reLogin(){
    	 // The file name must match, with its spelling as it stands, whatever code reads these
    	 // keys; MODE_PRIVATE limits access to this app.
    	 SharedPreferences mAccountSharedPrefrences = mContext.getSharedPreferences("accountSharedPrefrences",
                 Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = mAccountSharedPrefrences.edit();
         editor.remove("isAutomaticLogin");
         editor.remove("userId");
         editor.remove("userType");
         editor.remove("sessionKey");
         // commit writes synchronously before returning, so the keys are gone before the upgrade
         // goes on; its boolean result is not checked.
         editor.commit();
    }
}
