/*
 * Holds the details for one class photo: comment and like counts, whether it is liked, the likers
 * text and the list of comment items. Each field has a getter and setter, and the class declares
 * no table of its own.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

public class ClassPictureDetail extends BaseBean{
	
	private int comments;
	private int likes;
	private int isLike;
	private String likers;
	private List<ClassPictureDetailComment> items;
	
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
	public String getlikers() {
		return likers;
	}
	public void setlikers(String likers) {
		this.likers = likers;
	}
	public List<ClassPictureDetailComment> getitems() {
		return items;
	}
	public void setitems(List<ClassPictureDetailComment> items) {
		this.items = items;
	}

	
}
