/*
 * Describes a saved draft with text, a url, a message type and a creation time string, along with
 * the table name, column names and SQL to create and drop its table. Rows are keyed by userId,
 * userType and Id, so each account keeps its own drafts.
 */
package cn.teltaren.xxt.db.bean;

public class HomeSchoolCircleDraft extends BaseBean{
	public static final String TABLE_NAME = "HomeSchoolCircleDraft";
	public static final String ID = "Id";
	public static final String TEXT = "text";
	public static final String URL = "url";
	public static final String MSGTYPE = "msgtype";
	public static final String CREATED = "created";
	/**
	 * The key column constant is the capitalised "Id", matching the field's spelling.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "+ TABLE_NAME +"(userId integer,userType integer,"
			+HomeSchoolCircleDraft.ID+" integer, "+
			HomeSchoolCircleDraft.TEXT+" varchar, "+
			HomeSchoolCircleDraft.URL+" varchar, "+
			HomeSchoolCircleDraft.MSGTYPE+" integer, "+
			HomeSchoolCircleDraft.CREATED+" varchar, "+
			"primary key(userId,userType,"+ID+"));";
	public static final String DROP_TABLE_SQL = "drop table if exists "+TABLE_NAME;

	private int Id;
	private String text;
	private String created;//创建时间
	private String url;
	private int msgtype;
	
	/**
	 * Returns the int Id widened to long, while the setter still takes an int.
	 */
	public long getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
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
