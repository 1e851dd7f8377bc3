/*
 * Carries one homework assignment as mutable fields: ids, subject and class names, title, text,
 * two image addresses and two time strings. Because it implements Serializable, the whole object
 * can be handed to another screen through Java serialization. Every accessor only stores or
 * returns its field, with no validation.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

/**
 * 作业（表 homework）；作为 Serializable 传给作业详情页
 */
public class HomeWork extends BaseBean implements Serializable {
	/**
	 * Fixing the UID at 1 stops Java from computing one from the class shape. A serialized copy is
	 * then still accepted after members change compatibly, and fields missing from the stream keep
	 * their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int homeworkId;
	/**
	 * 学科名称
	 */
	private String subject;
	private int classId;
	private String className;
	private String title;
	private String content;
	private String thumb;
	private String original;
	private String dateTime;
	/**
	 * finishDateTime is a time text separate from dateTime. Neither is parsed or compared here.
	 */
	private String finishDateTime;

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getFinishDateTime() {
		return finishDateTime;
	}

	public void setFinishDateTime(String finishDateTime) {
		this.finishDateTime = finishDateTime;
	}
}
