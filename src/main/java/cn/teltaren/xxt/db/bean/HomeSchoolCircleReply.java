/*
 * Holds one reply to a home-school circle post as plain mutable fields with one getter and one
 * setter each. Values are only stored and returned, with no checks, so parentId stays 0 until a
 * caller sets it.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 家校圈动态的评论（表 homeSchoolCircleReply）
 */
public class HomeSchoolCircleReply extends BaseBean {
	private int id;
	/**
	 * 所属动态的 id，由客户端填写
	 */
	private int parentId;
	private String name;
	private String content;
	private String avatarThumb;
	/**
	 * The time is kept as text exactly as given. Nothing here parses or orders it.
	 */
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
