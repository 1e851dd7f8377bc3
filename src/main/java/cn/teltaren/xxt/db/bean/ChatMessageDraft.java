/*
 * Describes one row of the ChatMessageDraft table: the constants name the table and its columns,
 * CREATE_TABLE_SQL builds it, and the fields with their lower-case getters and setters hold one
 * row in memory.
 */
package cn.teltaren.xxt.db.bean;

public class ChatMessageDraft extends BaseBean {
	public static final String TABLE_NAME = "ChatMessageDraft";
	public static final String CHATID = "chatId";
	public static final String TEXT = "text";
	public static final String URL = "url";
	public static final String MSGTYPE = "msgtype";
	public static final String CREATED = "created";

	/**
	 * The primary key of userId, userType and chatId allows at most one stored draft row per chat
	 * for a given user and user type.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(userId integer,userType integer," + CHATID + " varchar, " +
			TEXT + " varchar, "
			+ URL + " varchar, "
			 + MSGTYPE + " integer, "
			 + CREATED + " varchar, "
			+ "primary key(userId,userType,"+CHATID+"));";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private String chatId;
	private String text;
	private String url;
	private int msgtype;
	private String created;

	public String getchatId() {
		return chatId;
	}

	public void setchatId(String chatId) {
		this.chatId = chatId;
	}

	public String gettext() {
		return text;
	}

	public void settext(String text) {
		this.text = text;
	}
	
	public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}	
	public int getmsgtype() {
		return msgtype;
	}

	public void setmsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
	public String getcreated() {
		return created;
	}

	public void setcreated(String created) {
		this.created = created;
	}
}
