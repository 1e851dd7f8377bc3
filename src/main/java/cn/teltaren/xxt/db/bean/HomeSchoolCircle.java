/*
 * A bean for one home-school circle post: who posted it, its scope type, its text and pictures,
 * its like and comment counts, and whether the current user liked it. It is owned through BaseBean
 * like the other table beans. Comments have only a getter.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 家校圈动态（表 homeSchoolCircle）
 */
public class HomeSchoolCircle extends BaseBean {
	/**
	 * The post id, which HomeSchoolCircleMyMessage.dynamicId refers back to.
	 */
	private int id;
	/**
	 * 1 班圈，2 教师圈，3 校圈
	 */
	private int type;
	private int senderId;
	private int senderType;
	private String dateTime;
	/**
	 * Plain counters, so changing isPraise does not adjust goodCount by itself.
	 */
	private int goodCount;
	private int commentCount;
	private String content;
	private String name;
	private String avatarThumb;
	/**
	 * 当前用户是否赞过：0 否，1 是
	 */
	private int isPraise;
	/**
	 * Can be null when the post has no pictures.
	 */
	private List<Image> images;
	/**
	 * 评论，只在服务器返回的数据中，不入库
	 */
	private List<HomeSchoolCircleReply> comments;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	/**
	 * There is no setter, so this list is null unless something writes the field directly.
	 */
	public List<HomeSchoolCircleReply> getComments() {
		return comments;
	}
}
