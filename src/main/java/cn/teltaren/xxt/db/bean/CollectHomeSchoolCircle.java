/*
 * A read-only bean for a collected home-school circle post, with author, time, text, avatar and
 * pictures.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 收藏的家校圈动态
 */
public class CollectHomeSchoolCircle {
	private String name;
	private String dateTime;
	private String content;
	private String avatarThumb;
	/**
	 * Can be null when the post has no pictures.
	 */
	private List<Image> images;

	public String getName() {
		return name;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getContent() {
		return content;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public List<Image> getImages() {
		return images;
	}
}
