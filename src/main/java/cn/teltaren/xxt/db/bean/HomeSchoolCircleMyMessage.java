/*
 * A bean for one item in the user's home-school circle message list. It links back to a post
 * through dynamicId and records who acted, what they wrote, when, and whether the item was seen.
 * The read flag is kept locally.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 家校圈“我的消息”：别人对我的动态的评论或赞（表 homeSchoolCircleMyMessage）
 */
public class HomeSchoolCircleMyMessage extends BaseBean {
	private int id;
	/**
	 * 所属动态的 id
	 */
	private int dynamicId;
	/**
	 * A plain int whose values are not checked anywhere in this class.
	 */
	private int type;
	/**
	 * 0 未读，1 已读；由客户端填写
	 */
	private int isRead;
	private String name;
	private String content;
	private String avatarThumb;
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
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
