/*
 * One comment on a class photo, made of a name and text, with lowercase accessor names.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 班级相册照片的一条评论
 */
public class ClassPictureDetailComment {
	private String name;
	private String content;

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		this.content = content;
	}
}
