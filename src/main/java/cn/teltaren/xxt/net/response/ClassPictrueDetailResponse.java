/*
 * Groups a picture's details: a likers string, comments and likes counts, an int isLike value and
 * a list of ClassPictureDetailComment items. Every accessor except getItems and setItems keeps the
 * field's lower-case first letter, as in getlikes.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassPictureDetailComment;

import java.util.List;

/**
 * 照片详情
 * 
 * 
 */
public class ClassPictrueDetailResponse extends BaseResponse {
	private String likers;
	/**
	 * A count held as an int, separate from items; nothing here keeps it equal to the size of that
	 * list.
	 */
	private int comments;
	private int likes;
	private int isLike;
	private List<ClassPictureDetailComment> items;

	public String getlikers() {
		return likers;
	}

	public void setlikers(String likers) {
		this.likers = likers;
	}

	public int getcomments() {
		return comments;
	}

	public void setcomments(int comments) {
		this.comments = comments;
	}

	public int getlikes() {
		return likes;
	}

	public void setlikes(int likes) {
		this.likes = likes;
	}

	public int getisLike() {
		return isLike;
	}

	public void setisLike(int isLike) {
		this.isLike = isLike;
	}

	public List<ClassPictureDetailComment> getItems() {
		return items;
	}

	public void setItems(List<ClassPictureDetailComment> items) {
		this.items = items;
	}

}
