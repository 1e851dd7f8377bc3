/*
 * Represents one reply in a public message thread and its PublicMessageReply table: reply id, last
 * group id, pid, reply type, avatar, content and the inherited createDt. Rows are keyed per
 * account by userId, userType and replyId. replyType is compared with MY_REPLY_TYPE (1) or
 * SERVICE_REPLY_TYPE (2).
 */
package cn.teltaren.xxt.db.bean;

public class PublicMessageReply extends PublicMessageCommon{
	public static final String TABLE_NAME = "PublicMessageReply";
	public static final String REPLYID = "replyId";
	public static final String PID = "pid";
	public static final String LASTGROUPID = "lastGroupId";
	public static final String AVATAR ="avatar";
	public static final String CONTENT ="content";
	public static final String REPLYTYPE ="replyType";
	public static final String CREATEDT = "createDt";
	
	public static final int MY_REPLY_TYPE = 1;
	public static final int SERVICE_REPLY_TYPE = 2;
	/**
	 * lastGroupId is declared long to match the long field; replyId, pid and replyType are integer
	 * columns for the int fields.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  " + TABLE_NAME + "(" 
			+ "userId integer,userType integer,"
			+ REPLYID + " integer," 
			+ LASTGROUPID + " long, "
			+ PID + " integer, " 
			+ REPLYTYPE + " integer, " 
			+ AVATAR + " varchar,"
			+ CONTENT + " varchar," 
			+ CREATEDT + " varchar," 
			+ "primary key(userId,userType,"+REPLYID+"));";
	public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	
	private String content;
	private int replyType;
	private String avatar;
	private int pid;
	private long lastGroupId;
	private int replyId;
	
	/**
	 * isShow is public, has no column, and starts true for every new instance.
	 */
	public boolean isShow = true;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public long getLastGroupId() {
		return lastGroupId;
	}

	public void setLastGroupId(long lastGroupId) {
		this.lastGroupId = lastGroupId;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}
	

}
