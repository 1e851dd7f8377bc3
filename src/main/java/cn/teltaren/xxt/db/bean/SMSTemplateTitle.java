/*
 * Pairs an SMS template category's numeric code (type) with its display name. Both are plain
 * read-write fields.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 短信模板分类（表 SMSTemplateTitle）
 */
public class SMSTemplateTitle extends BaseBean {
	private int type;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
