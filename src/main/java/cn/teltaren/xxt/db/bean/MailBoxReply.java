/*
 * Represents one reply in a mailbox thread and the MailBoxReplyList table that stores it: a string
 * id, the message id it belongs to, content, a time string and three int send-state fields. Rows
 * are keyed by userId, userType and the string id, so the id only has to be unique within one
 * account.
 */
package cn.teltaren.xxt.db.bean;

public class MailBoxReply extends BaseBean{
	public static final String TABLE_NAME = "MailBoxReplyList";
	public static final String ID = "id";
	public static final String MSGID = "msgId";
	public static final String CONTENT = "content";
	public static final String DATETIME = "dateTime";
	public static final String SENDING = "sending";
	public static final String SENDFAILED = "sendFailed";
	public static final String NOTSEND = "notSend";
	/**
	 * The id column is varchar because the field is a String; the three send-state columns are
	 * integer to hold the int fields.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  " + TABLE_NAME + "(" 
			+ "userId integer,userType integer,"
			+ ID + " varchar, " 
			+ MSGID + " integer, " 
			+ CONTENT + " varchar, "
			+ DATETIME + " varchar," 
			+ SENDING + " integer," 
			+ SENDFAILED + " integer," 
			+ NOTSEND + " integer," 
			+ "primary key(userId,userType,"+ID+"));";
	public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	
	private String id;
	private int msgId;
	private String content;
	private String dateTime;
	private int sending;
	/**
	 * Its getter and setter use the spelling Sendfailed, while the column constant is sendFailed.
	 */
	private int sendfailed;
	private int notSend;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public int getSending() {
		return sending;
	}
	public void setSending(int sending) {
		this.sending = sending;
	}
	public int getSendfailed() {
		return sendfailed;
	}
	public void setSendfailed(int sendfailed) {
		this.sendfailed = sendfailed;
	}
	public int getNotSend() {
		return notSend;
	}
	public void setNotSend(int notSend) {
		this.notSend = notSend;
	}
	
}
