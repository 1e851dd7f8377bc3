/*
 * Describes one child row: constants give the child table and its columns, CREATE_TABLE_SQL keys
 * rows by userId, userType and Id, and the fields with their getters and setters hold one row in
 * memory.
 */
package cn.teltaren.xxt.db.bean;

public class Child extends BaseBean {
	public static final String TABLE_NAME = "child";
	public static final String ID = "Id";
	public static final String AVATARTHUMB = "avatarThumb";
	public static final String NAME = "name";
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(userId integer,userType integer,"
			+ ID + " integer," 
			+ AVATARTHUMB + " varchar," 
			+ NAME + " varchar," + "primary key(userId,userType,"
			+ ID + ")" + ");";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private Integer Id;
	private String avatarThumb;
	private String name;

	public Integer getId() {
		return Id;
	}

	public void setId(Integer Id) {
		this.Id = Id;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;

	}

	@Override
	public String toString() {
		return "Child [Id=" + Id + ", avatarThumb="
				+ avatarThumb + ", name=" + name + "]";
	}
	
	
}
