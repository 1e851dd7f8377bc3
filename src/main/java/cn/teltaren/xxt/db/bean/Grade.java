/*
 * A bean for one grade owned by a user, together with the SQL for its local table.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 年级（表 grade）
 */
public class Grade extends BaseBean {
	public static final String TABLE_NAME = "grade";
	/**
	 * ID and NAME are spliced into CREATE_TABLE_SQL, which builds to "create table if not exists
	 * grade(userId integer,userType integer,Id integer,name varchar,primary
	 * key(userId,userType,Id));".
	 */
	public static final String ID = "Id";
	public static final String NAME = "name";

	/**
	 * 列名与 GradeDao 读写的列一致：userId, userType, Id, name
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(" +

			"userId integer," +

			"userType integer," +

			ID + " integer," +

			NAME + " varchar," +

			"primary key(" + "userId" + "," + "userType" + "," + ID + ")"

			+ ");";

	/**
	 * This is unique only together with the owner, as the composite primary key shows.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
