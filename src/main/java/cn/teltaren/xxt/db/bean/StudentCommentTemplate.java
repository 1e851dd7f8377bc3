/*
 * Type and content are exposed read-only: this class itself never assigns them.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 点评模板：类别和模板内容
 */
public class StudentCommentTemplate {
	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
