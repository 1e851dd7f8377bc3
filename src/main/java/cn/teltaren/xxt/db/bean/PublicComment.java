/*
 * Read-only commenter name, creation time and text of one article comment. The accessors use
 * lowercase names such as getname and getcontent.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 公众号文章的一条评论
 */
public class PublicComment {
	private String name;
	private String createTime;
	private String content;

	public String getname() {
		return name;
	}

	public String getcreateTime() {
		return createTime;
	}

	public String getcontent() {
		return content;
	}
}
