/*
 * Holds one SMS template's id, text, numeric type and usage count, along with the SQL that creates
 * and drops the SMSTemplate table.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 短信模板
 * 
 */
public class SMSTemplate extends BaseBean {
	public static final String TABLE_NAME = "SMSTemplate";

	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String TEMPLATE_USE_NUM = "templateUseNum";

	/**
	 * The primary key is userId, userType and id together, so the same template id can be stored
	 * once for each user. The userId and userType column names are written as literals and have no
	 * matching fields in this class.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(" +

			"userId integer," +

			"userType integer," +

			ID + " integer," +

			CONTENT + " varchar," +

			TYPE + " integer," +

			TEMPLATE_USE_NUM + " integer," +

			"primary key(" + "userId" + "," + "userType" + "," + ID + ")"

			+ ");";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private int id;
	private String content;
	private int type;

	private int templateUseNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTemplateUseNum() {
		return templateUseNum;
	}

	public void setTemplateUseNum(int templateUseNum) {
		this.templateUseNum = templateUseNum;
	}


	/**
	 * The description includes all four fields this class declares.
	 */
	@Override
	public String toString() {
		return "SMSTemplate [id=" + id + ", content=" + content + ", type="
				+ type + ", templateUseNum=" + templateUseNum + "]";
	}

}
