/*
 * Collects string constants: fourteen values that spell their constant names in mixed case, two
 * first-login keys, and four keys with the sp_ prefix. DBHelper.onCreate passes SP_NEWMESSAGE to
 * SharedPreferencesUtil.remove, so changing that value changes which stored entry the call clears.
 */
package cn.teltaren.xxt.config;

public class MyConstants {
	public static final String HOMESCHOOLCIRCLE = "HomeSchoolCircle";
	public static final String PUBLISHHOMESCHOOLCIRCLE = "publishHomeSchoolCircle";
	public static final String SYNCCLASS = "SyncClass";
	public static final String CONTACTS = "Contacts";
	public static final String PUBLISHNOTICE = "publishNotice";
	public static final String PUBLISHHOMEWORK = "publishHomework";
	public static final String PUBLISHSTUDENTCOMMENT = "publishStudentComment";
	public static final String PUBLISHFEEDBACK = "publishFeedback";
	public static final String SETTING = "Setting";
	public static final String ASKREPLY = "AskReply";
	public static final String MASSSMS = "MassSMS";
	public static final String STUDY = "Study";
	public static final String MESSAGEHISTORY = "MessageHistory";
	public static final String MESSAGE = "Message";
	
	public static final String FIRST_LOGIN = "is_first_login";
	public static final String FIRST_LOGIN_TIME = "first_login_time";
	
	public static final String SP_NEWMESSAGE = "sp_newmessage";
	public static final String SP_PUBLICMESSAGE = "sp_publicmessage";
	public static final String SP_SCREENWIDTH = "sp_screenwidth";
	public static final String SP_SCREENHEIGHT = "sp_screenheight";
	
}
