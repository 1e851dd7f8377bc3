/*
 * Represents one group and the database table that stores it: the string constants name the table
 * and its columns, and CREATE_TABLE_SQL and DROP_TABLE_SQL are built from them. Rows are keyed by
 * userId and userType plus the group id, so the same group id can be stored once for each account.
 * The bean holds the id, name, creator id and type, status and two image strings, while userId and
 * userType exist as columns only.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

public class GroupList extends BaseBean implements Serializable{

	public static final String TABLE_NAME = "GroupList";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CREATORID = "creatorId";
	public static final String CREATORTYPE = "creatorType";
	public static final String STATUS = "status";
	public static final String ORIGINAL = "original";
	public static final String THUMB = "thumb";
			
	/**
	 * Column names come from the constants above, so renaming a constant changes the schema text;
	 * "if not exists" lets the statement run again without error once the table exists.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "+ TABLE_NAME +"(userId integer,userType integer,"
			+GroupList.ID+" integer,"+
			GroupList.NAME+" varchar,"+
			GroupList.CREATORID+" long,"+
			GroupList.CREATORTYPE+" integer,"+
			GroupList.ORIGINAL+" varchar,"+
			GroupList.THUMB+" varchar,"+
			GroupList.STATUS+
			" integer,primary key(userId,userType,"+ID+"));";
	public static final String DROP_TABLE_SQL = "drop table if exists "+TABLE_NAME;
	
	/**
	 * The id is one part of the composite primary key.
	 */
	private int id;
	private String name;
	private long creatorId;
	private int creatorType;
	private int status;
	
	private String original;
	private String thumb;
	
	public int getid() {
		return id;
	}
	public void setid(int id) {
		this.id = id;
	}
	public String getname() {
		return name;
	}
	public void setname(String name) {
		this.name = name;
	}
	public long getcreatorId() {
		return creatorId;
	}
	public void setcreatorId(long creatorId) {
		this.creatorId = creatorId;
	}
	public int getcreatorType() {
		return creatorType;
	}
	public void setcreatorType(int creatorType) {
		this.creatorType = creatorType;
	}
	public int getstatus() {
		return status;
	}
	public void setstatus(int status) {
		this.status = status;
	}
	public String getoriginal() {
		return original;
	}
	public void setoriginal(String original) {
		this.original = original;
	}
	public String getthumb() {
		return thumb;
	}
	public void setthumb(String thumb) {
		this.thumb = thumb;
	}
	
	
}
