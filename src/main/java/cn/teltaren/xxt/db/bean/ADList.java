/*
 * Describes one advertisement row: string constants give the table and column names,
 * CREATE_TABLE_SQL and DROP_TABLE_SQL create and remove that table, and the private fields with
 * their getters and setters hold one row's values in memory. The table also has userId and
 * userType columns, which have no field in this class.
 */
package cn.teltaren.xxt.db.bean;

public class ADList extends BaseBean {
	public static final String TABLE_NAME = "ADList";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ORDERNUM = "orderNum";
	public static final String TYPE = "type";
	public static final String ORIGINAL = "original";//原图
	public static final String THUMB = "thumb";//缩略图
	public static final String URL = "url";//广告类型URL
	public static final String STATUS = "status";//广告状态
	/**
	 * Rows are keyed by userId, userType and the ad id together, so the same id can appear once
	 * for each user and user type. id is stored as varchar, which matches the String field.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(userId  integer,userType  integer," + ID + " varchar, "
			+NAME + " varchar, "
			+ ORDERNUM + " integer, "
			+ TYPE + " integer, "
			+ ORIGINAL + " varchar, "
			+ THUMB + " varchar, "
			+ URL + " varchar, "
			+ STATUS + " integer, "
            +"primary key(userId,userType,"+ID+"));";
	
	/**
	 * Uses "if exists", so running it when the table is absent does not fail.
	 */
	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private String id; // 广告标识
	private String name; // 广告名称
	private String url; // 详情链接地址
	private int status;
	private int orderNum;
	private int type;
	private String original; // 原图
	private String thumb; // 缩略图



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public int getorderNum() {
		return orderNum;
	}

	public void setorderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public int getstatus() {
		return status;
	}

	public void setstatus(int status) {
		this.status = status;
	}

}
