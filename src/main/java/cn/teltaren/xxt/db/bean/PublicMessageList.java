/*
 * Stores one public message thread entry and its PublicMessageList table: groupId, pid, message
 * type and the inherited createDt each get a column, keyed per account by userId, userType and
 * groupId. The item list is kept in memory only and has no column.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

public class PublicMessageList extends PublicMessageCommon {
	public static final String TABLE_NAME = "PublicMessageList";
	public static final String GROUPID = "groupId";// 每一条数据的唯一标示
	public static final String PID = "pid";// 主题的唯一标示
	public static final String MSGTYPE = "msgType";// 主题的mime类型
	public static final String CREATEDT = "createDt";// 创建日期
	/**
	 * groupId is declared long to hold the long field, and createDt is varchar because the
	 * inherited field is a String.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  " + TABLE_NAME 
			+ "(userId integer,userType"
			+ " integer,"+ GROUPID + " long, " 
			+ PID + " integer, " 
			+ MSGTYPE + " integer, " 
			+ CREATEDT + " varchar,"
			+ "primary key(userId,"
			+ "userType,"+GROUPID+"));";
	public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

	private long groupId;
	private int pid;
	private int msgType;
	/**
	 * Null until setItems is called; the getter returns the stored list object itself.
	 */
	private List<PublicMessageListItem> items;
	
	
	public List<PublicMessageListItem> getItems() {
		return items;
	}

	public void setItems(List<PublicMessageListItem> items) {
		this.items = items;
	}

	public long getGroupid() {
		return groupId;
	}

	public void setGroupid(long groupId) {
		this.groupId = groupId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	
}
