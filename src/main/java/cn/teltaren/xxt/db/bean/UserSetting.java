/*
 * Stores one user's notification and transfer preferences together with the SQL for the
 * UserSetting table. The table has one row for each userId and userType pair, and each column has
 * an int field of the same name. The defaults, which apply until the setters overwrite them, turn
 * the three push kinds on and do-not-disturb off. They also set a quiet window from 23:00 to 08:00
 * and set both transfer modes to 1.
 */
package cn.teltaren.xxt.db.bean;

public class UserSetting extends BaseBean {

	public static final String TABLE_NAME = "UserSetting";
	public static final String PUSHHOMESCHOOLCOMMENT = "pushHomeschoolcomment";
	public static final String PUSHCHATMESSAGE = "pushChatmessage";
	public static final String PUSHCLASSALBUMCOMMENT = "pushClassalbumcomment";
	public static final String PUSHDISTURB = "pushDisturb";

	public static final String PUSHSTARTTIMEHOUR = "pushStarttimehour";
	public static final String PUSHSTARTTIMEMINUTE = "pushStarttimeminute";
	public static final String PUSHENDTIMEHOUR = "pushEndtimehour";
	public static final String PUSHENDTIMEMINUTE = "pushEndtimeminute";

	public static final String UPLOADMODE = "uploadmode";
	public static final String DOWNLOADMODE = "downloadmode";

	/**
	 * Every setting column is an integer, and the primary key userId plus userType allows only one
	 * settings row per user.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME
			+ "("

			+ "userId integer," +

			"userType integer," +

			PUSHHOMESCHOOLCOMMENT + " integer," +

			PUSHCHATMESSAGE + " integer," +

			PUSHCLASSALBUMCOMMENT + " integer," +

			PUSHDISTURB + " integer," +

			PUSHSTARTTIMEHOUR + " integer," +

			PUSHSTARTTIMEMINUTE + " integer," +

			PUSHENDTIMEHOUR + " integer," +

			PUSHENDTIMEMINUTE + " integer," +

			UPLOADMODE + " integer," +

			DOWNLOADMODE + " integer," +

			"primary key(" + "userId" + "," + "userType" + ")"

			+ ");";

	public static final String DROP_TABLE_SQL = "drop table if exists "

	+ TABLE_NAME;
	/**
	 * The three push toggles start at 1 and pushDisturb starts at 0.
	 */
	private int pushHomeschoolcomment = 1;
	private int pushChatmessage = 1;
	private int pushClassalbumcomment = 1;
	private int pushDisturb = 0;

	/**
	 * The default start hour of 23 is later than the end hour of 8, so the window crosses
	 * midnight, and code comparing times must allow start > end.
	 */
	private int pushStarttimehour = 23;
	private int pushStarttimeminute = 0;
	private int pushEndtimehour = 8;
	private int pushEndtimeminute = 0;

	/**
	 * Both upload and download modes start at 1.
	 */
	private int uploadmode = 1;
	private int downloadmode = 1;

	/**
	 * Accessor names keep a lower-case first letter after get/set, such as getpushDisturb, and
	 * must be called with that spelling.
	 */
	public int getpushHomeschoolcomment() {
		return pushHomeschoolcomment;
	}

	public void setpushHomeschoolcomment(int pushHomeschoolcomment) {
		this.pushHomeschoolcomment = pushHomeschoolcomment;
	}

	public int getpushChatmessage() {
		return pushChatmessage;
	}

	public void setpushChatmessage(int pushChatmessage) {
		this.pushChatmessage = pushChatmessage;
	}

	public int getpushClassalbumcomment() {
		return pushClassalbumcomment;
	}

	public void setpushClassalbumcomment(int pushClassalbumcomment) {
		this.pushClassalbumcomment = pushClassalbumcomment;
	}

	public int getpushDisturb() {
		return pushDisturb;
	}

	public void setpushDisturb(int pushDisturb) {
		this.pushDisturb = pushDisturb;
	}

	public int getpushStarttimehour() {
		return pushStarttimehour;
	}

	public void setpushStarttimehour(int pushStarttimehour) {
		this.pushStarttimehour = pushStarttimehour;
	}

	public int getpushStarttimeminute() {
		return pushStarttimeminute;
	}

	public void setpushStarttimeminute(int pushStarttimeminute) {
		this.pushStarttimeminute = pushStarttimeminute;
	}

	public int getpushEndtimehour() {
		return pushEndtimehour;
	}

	public void setpushEndtimehour(int pushEndtimehour) {
		this.pushEndtimehour = pushEndtimehour;
	}

	public int getpushEndtimeminute() {
		return pushEndtimeminute;
	}

	public void setpushEndtimeminute(int pushEndtimeminute) {
		this.pushEndtimeminute = pushEndtimeminute;
	}

	public int getuploadmode() {
		return uploadmode;
	}

	public void setuploadmode(int uploadmode) {
		this.uploadmode = uploadmode;
	}

	public int getdownloadmode() {
		return downloadmode;
	}

	public void setdownloadmode(int downloadmode) {
		this.downloadmode = downloadmode;
	}

}
