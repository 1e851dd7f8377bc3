/*
 * Holds one study-list entry (id, name, description, original, thumb, type, order number, status)
 * and the SQL for its StudyList table, which is keyed on userId, userType and id.
 */
package cn.teltaren.xxt.db.bean;

public class StudyList extends BaseBean {
	
	public static final String TABLE_NAME = "StudyList";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESC = "desc";

	public static final String ORIGINAL = "original";

	public static final String THUMB = "thumb";
	public static final String TYPE = "type";
	public static final String ORDERNUM = "orderNum";
	public static final String STATUS = "status";

	/**
	 * id is stored as varchar here, matching the String field, and each id is unique for each
	 * user.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(" +

			"userId integer," +

			"userType integer," +

			ID + " varchar, " +

					NAME + " varchar, " +

					DESC + " varchar, " +

					ORIGINAL + " varchar, " +

					THUMB + " varchar, " +

					TYPE + " integer, " +

					ORDERNUM + " integer, " +

					STATUS + " integer, " +

					"primary key(" + "userId" + "," + "userType" + "," + ID + ")"

					+ ");";

	public static final String DROP_TABLE_SQL = "drop table if exists "

			+ TABLE_NAME;
	private String id;
	private String name;
	private String desc;
	private String original;
	private String thumb;
	/**
	 * type starts at 1, while the other int fields start at 0 and the Strings at null.
	 */
	private int type = 1;
	private int orderNum;
	private int status;

	/**
	 * The accessors use lower-case names such as getid and setname, and callers must use that
	 * exact spelling.
	 */
	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getdesc() {
		return desc;
	}

	public void setdesc(String desc) {
		this.desc = desc;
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

	public int gettype() {
		return type;
	}

	public void settype(int type) {
		this.type = type;
	}
	
	public int getorderNum() {
		return orderNum;
	}

	public void setorderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	
	public int getstatus() {
		return status;
	}

	public void setstatus(int status) {
		this.status = status;
	}
}
